package com.welbevo.shukakureborn.util;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class JointTrack {

    /**
     * Returns the world-space position of an Epic Fight joint on a living entity.
     *
     * @param ent          the entity who owns the joint
     * @param translation  local translation to apply from the joint's origin
     * @param joint        the Epic Fight joint
     * @param partialTicks partial-tick interpolation
     * @return world-space position, or null if anything is missing
     */
    @Nullable
    public static Vec3 getJointWithTranslation(Entity ent,
                                               Vec3f translation,
                                               Joint joint,
                                               float partialTicks) {
        // The joint is looked up again by name on the entity's own armature.
        if (joint == null) return null;
        return getJointWithTranslation(ent, translation, joint.getName(), partialTicks);
    }

    /**
     * Returns the world-space position given the joint’s name.
     *
     * @param ent          the entity who owns the joint
     * @param translation  local translation to apply
     * @param jointName    the Epic Fight joint’s name
     * @param partialTicks partial-tick interpolation
     * @return world-space position, or null if anything is missing
     */
    @Nullable
    public static Vec3 getJointWithTranslation(Entity ent,
                                               Vec3f translation,
                                               String jointName,
                                               float partialTicks) {
        if (ent == null || translation == null || jointName == null) return null;
        //— Only run on the client side — server can’t render bones anyway
        if (!ent.m_9236_().f_46443_) return null;

        LivingEntityPatch<?> entitypatch =
                EpicFightCapabilities.getEntityPatch(ent, LivingEntityPatch.class);
        // A patch without an armature has no joints to look up.
        if (entitypatch == null || entitypatch.getArmature() == null) return null;

        // Only ClientAnimator has getComposedLayerPose
        Animator rawAnimator = entitypatch.getAnimator();
        if (!(rawAnimator instanceof ClientAnimator animator)) return null;

        // Find the joint by name
        Joint targetJoint = entitypatch.getArmature().searchJointByName(jointName);
        if (targetJoint == null) return null;

        // Interpolate pose
        Pose pose = animator.getComposedLayerPose(partialTicks);

        // Get the model-space transform for this joint
        OpenMatrix4f transformMatrix = entitypatch.getArmature()
                .getBindedTransformFor(pose, targetJoint);

        // Apply local offset
        transformMatrix.translate(translation);

        // Rotate by body yaw
        LivingEntity living = (LivingEntity) entitypatch.getOriginal();
        // Interpolates body yaw from the previous tick to the current one, e.g. 170 to 190 at
        // partial 0.5 gives 180. The translation above was applied in the joint's own frame, so
        // the offset turns with the bone.
        float bodyRot = living.f_20884_
                + (living.f_20883_ - living.f_20884_) * partialTicks;
        // The rotation is multiplied on the left so it applies after the joint transform, turning
        // the result by -(bodyRot + 180) degrees about Y.
        OpenMatrix4f.mul(
                new OpenMatrix4f().rotate(
                        (float) -Math.toRadians(bodyRot + 180F),
                        new Vec3f(0.0F, 1.0F, 0.0F)
                ),
                transformMatrix, transformMatrix
        );

        // Now compute world position
        // interpolated entity position:
        double baseX = living.f_19854_
                + (living.m_20185_() - living.f_19854_) * partialTicks;
        double baseY = living.f_19855_
                + (living.m_20186_() - living.f_19855_) * partialTicks;
        double baseZ = living.f_19856_
                + (living.m_20189_() - living.f_19856_) * partialTicks;

        // m30 to m32 hold the matrix's translation, which is the point relative to the entity's
        // interpolated position.
        return new Vec3(
                transformMatrix.m30 + baseX,
                transformMatrix.m31 + baseY,
                transformMatrix.m32 + baseZ
        );
    }
}
