package com.welbevo.shukakureborn.client;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Utility to read skeletal joint world positions while EpicFight mesh is active.
 * <p>
 * Provides a helper to compute world coordinates of a joint from an entity's EpicFight armature.
 * Intended to be used only on the client-side with a living entity that has an EpicFight patch.
 * </p>
 */
public class JointTrackUtil {
    /**
     * Get world position of a jointName for an entityPatch.
     * Returns null if joint not found
     *
     * @param entity    The target living entity
     * @param jointName The name of the joint to query
     * @param offset    Optional local offset to translate the joint matrix
     * @param partialTicks Partial tick used by the animation pose
     * @return The world position as a Vec3, or null if not available
     */
    @SuppressWarnings("deprecation")
    public static Vec3 getJointPos(LivingEntity entity, String jointName, Vec3f offset, float partialTicks) {
        // Resolve EpicFight patch for entity
        LivingEntityPatch<?> ctx = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        // Without an EpicFight patch there is no armature to read, so the caller gets null instead
        // of an exception.
        if (ctx == null) return null;

        // Get armature and search for joint by name
        Armature armature = ctx.getArmature();
        // Lookup is by exact joint name. The pose matrix's m30, m31 and m32 are added to the
        // entity values as is, with no rotation applied, and offset is applied in the joint's
        // local space first.
        Joint joint = armature.searchJointByName(jointName);

        // Calculate the joint's world position using the bind-pose transform
        if (joint != null) {
            // Get current pose matrix for joint
            OpenMatrix4f mat = armature.getBindedTransformFor(armature.getPose(partialTicks), joint);

            // Apply optional local translation offset
            if (offset != null) mat.translate(offset);

            // Convert to world coordinates (add entity body origin)
            return new Vec3((double) mat.m30 + entity.m_20185_(),
                    (double) mat.m31 + entity.m_20186_(),
                    (double) mat.m32 + entity.m_20189_());
        }
        // Reached only when the armature has no joint with that name.
        return null;
    }
}
