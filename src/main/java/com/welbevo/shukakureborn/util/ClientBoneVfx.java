package com.welbevo.shukakureborn.util;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.Vec3f;

public class ClientBoneVfx {

    /**
     * Client-only helper to attach an Effekseer effect to an Epic Fight joint.
     */
    public static void spawnOnBone(
            LivingEntity entity,
            ResourceLocation effectLoc,
            Joint joint,
            Vec3f offset,
            float scale) {
        // Runs only when the entity's level is client-side. Calls on the server return without
        // effect.
        if (entity == null || !entity.m_9236_().f_46443_)
            return;

        // Retrieve registered effect definition
        EffectDefinition def = EffectRegistry.get(effectLoc);
        if (def == null)
            return;

        // Play the effect
        ParticleEmitter emitter = def.play();
        // Same factor on all three axes.
        emitter.setScale(scale, scale, scale);

        // Update position every frame by reading the bone world coordinates
        emitter.addPreDrawCallback(
                (em, partialTick) -> {
                    // Once the entity is no longer alive the emitter is stopped and its position
                    // is not updated again.
                    if (!entity.m_6084_()) {
                        em.stop();
                        return;
                    }
                    // use JointTrack with the given offset
                    Vec3 bonePos = JointTrack.getJointWithTranslation(
                            entity, // target
                            offset, // translation
                            joint, // bone
                            partialTick // interpolation
                    );
                    // Null when the bone cannot be resolved; the effect then keeps its last
                    // position.
                    if (bonePos != null) {
                        // convert to float and update
                        em.setPosition(
                                (float) bonePos.f_82479_,
                                (float) bonePos.f_82480_,
                                (float) bonePos.f_82481_);
                    }
                });
    }
}
