/*
 * Starts a named particle effect on a client and keeps it attached to an entity, to a bone of its
 * skeleton, or to the entity's body, for a set number of ticks. The server sends the entity id,
 * effect name, bone name, duration, scale and an xyz offset, and the shorter constructors fill in
 * a scale of 2.5 and a zero offset. On the client, ClientHandler resolves the entity and the
 * effect in the shukakureborn namespace, starts the emitter, and registers a pre-draw callback.
 * That callback moves the emitter each frame and stops it once the entity fails its check or the
 * time is up.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.util.JointTrack;

import java.util.function.Supplier;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;

public class S2CStartBoneVfx {

    private final int entityId;
    private final String effectName;
    private final String boneName;
    private final int durationTicks;
    private final float scale;

    /**
     * For the "entity" anchor and for the fallback, the offsets are added directly to the entity
     * position. For bone anchors they are passed to JointTrack as a translation.
     */
    private final float offsetX;
    private final float offsetY;
    private final float offsetZ;

    public S2CStartBoneVfx(int entityId, String effectName, String boneName, int durationTicks) {
        this(entityId, effectName, boneName, durationTicks, 2.5f);
    }

    public S2CStartBoneVfx(int entityId, String effectName, String boneName, int durationTicks, float scale) {
        this(entityId, effectName, boneName, durationTicks, scale, 0f, 0f, 0f);
    }

    /**
     * Unpacks the Vec3f into the three float fields, because only plain floats are encoded.
     */
    public S2CStartBoneVfx(int entityId, String effectName, String boneName, int durationTicks, float scale, Vec3f offset) {
        this(entityId, effectName, boneName, durationTicks, scale, offset.x, offset.y, offset.z);
    }

    public S2CStartBoneVfx(int entityId, String effectName, String boneName, int durationTicks, float scale, float offsetX, float offsetY, float offsetZ) {
        this.entityId = entityId;
        this.effectName = effectName;
        this.boneName = boneName;
        this.durationTicks = durationTicks;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    /**
     * Eight fields are written in a fixed order, with the effect name before the bone name, and
     * decode must read them back identically.
     */
    public static void encode(S2CStartBoneVfx msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130070_(msg.effectName);
        buf.m_130070_(msg.boneName);
        buf.writeInt(msg.durationTicks);
        buf.writeFloat(msg.scale);
        buf.writeFloat(msg.offsetX);
        buf.writeFloat(msg.offsetY);
        buf.writeFloat(msg.offsetZ);
    }

    public static S2CStartBoneVfx decode(FriendlyByteBuf buf) {
        return new S2CStartBoneVfx(
                buf.readInt(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.readInt(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat()
        );
    }

    public static void handle(S2CStartBoneVfx msg, Supplier<NetworkEvent.Context> ctx) {
        // The client-only calls live in the nested ClientHandler, which is reached only through
        // the client branch of DistExecutor.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static class ClientHandler {
        public static void handle(S2CStartBoneVfx msg) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;

            Entity target = mc.f_91073_.m_6815_(msg.entityId);
            if (target == null) return;

            // effectName is used as the path under the shukakureborn namespace. If the registry
            // gives no definition, nothing starts and no callback is registered.
            EffectDefinition def = EffectRegistry.get(new ResourceLocation("shukakureborn", msg.effectName));
            if (def == null) return;

            // Play the emitter and reposition it on the tracked bone before every draw
            ParticleEmitter emitter = def.play();
            emitter.setScale(msg.scale, msg.scale, msg.scale);
            
            // Lifetime is measured in wall-clock milliseconds, counting one tick as 50 ms, so 40
            // ticks gives 2000 ms. Because the check runs only when the emitter draws, time keeps
            // running out even when frames are not drawn.
            long startTime = System.currentTimeMillis();
            long durationMs = msg.durationTicks * 50L;
            
            emitter.addPreDrawCallback((em, pt) -> {
                // Check if entity is still valid and not timed out
                if (!target.m_6084_() || System.currentTimeMillis() - startTime > durationMs) {
                    em.stop();
                    return;
                }

                // The name "entity", in any letter case, anchors to the entity's own position plus
                // the raw offset and skips the bone lookup entirely.
                if (isEntitySpaceAnchor(msg.boneName)) {
                    em.setPosition(
                            (float) (target.m_20185_() + msg.offsetX),
                            (float) (target.m_20186_() + msg.offsetY),
                            (float) (target.m_20189_() + msg.offsetZ)
                    );
                    return;
                }

                Vec3f offset = new Vec3f(msg.offsetX, msg.offsetY, msg.offsetZ);
                Vec3 bonePos = null;
                // The lookup tries the biped joint aliases first and then JointTrack's lookup by
                // the raw bone name, so names outside the switch still place the emitter if
                // JointTrack resolves them.
                Joint joint = resolveBipedJoint(msg.boneName);
                if (joint != null) {
                    bonePos = JointTrack.getJointWithTranslation(target, offset, joint, pt);
                }
                if (bonePos == null) {
                    bonePos = JointTrack.getJointWithTranslation(target, offset, msg.boneName, pt);
                }

                if (bonePos != null) {
                    em.setPosition((float) bonePos.f_82479_, (float) bonePos.f_82480_, (float) bonePos.f_82481_);
                } else {
                    // Fall back to the entity position: feet for "root", mid-body otherwise
                    float fallbackY = "root".equalsIgnoreCase(msg.boneName) ? (float) (target.m_20186_() + msg.offsetY) : (float) (target.m_20186_() + target.m_20206_() * 0.5 + msg.offsetY);
                    em.setPosition(
                            (float) (target.m_20185_() + msg.offsetX),
                            fallbackY,
                            (float) (target.m_20189_() + msg.offsetZ)
                    );
                }

            });
        }

        /**
         * Because of the null check, a null bone name is never treated as the entity anchor.
         */
        private static boolean isEntitySpaceAnchor(String boneName) {
            return boneName != null && "entity".equalsIgnoreCase(boneName);
        }

        /**
         * Matching happens after lower-casing, so "Hand_L", "HANDL" and "hand_l" all give the
         * left-hand joint. Any other name, or null, yields null and leaves the lookup to
         * JointTrack.
         */
        private static Joint resolveBipedJoint(String boneName) {
            if (boneName == null) return null;

            return switch (boneName.toLowerCase()) {
                case "torso" -> Armatures.BIPED.torso;
                case "chest" -> Armatures.BIPED.chest;
                case "head" -> Armatures.BIPED.head;
                case "hand_l", "handl" -> Armatures.BIPED.handL;
                case "hand_r", "handr" -> Armatures.BIPED.handR;
                case "tool_l", "tooll" -> Armatures.BIPED.toolL;
                case "tool_r", "toolr" -> Armatures.BIPED.toolR;
                default -> null;
            };
        }
    }
}
