package com.welbevo.shukakureborn.common.entity.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

/**
 * Melee attack goal for clones with a custom attack reach.
 */
public class CloneMeleeAttackGoal extends MeleeAttackGoal {

    public CloneMeleeAttackGoal(PathfinderMob mob) {
        super(mob, 1.35D, true);
    }

    // Squared attack reach
    @Override
    protected double m_6639_(LivingEntity target) {
        // For own width 0.6 and target width 0.6 this gives 0.36 × 4 + 0.6 + 1 = 3.04.
        float w = this.f_25540_.m_20205_();
        // (2 × own width) squared + target width + 1
        return (double) (w * w * 4.0F) + target.m_20205_() + 1.0D;
    }
}
