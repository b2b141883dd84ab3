// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks straight towards the mob's target and strikes it when within reach, once per 20 ticks. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_;
    private final double speedModifier;
    private int ticksUntilNextAttack;

    /**
     * The third argument is ignored here, while Minecraft uses it to keep chasing a target out of
     * sight.
     */
    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob;
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = f_25540_.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public void m_8056_() { ticksUntilNextAttack = 0; }

    @Override
    public void m_8037_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null) return;
        Vec3 to = target.m_20182_().m_82546_(f_25540_.m_20182_());
        double dist = to.m_165924_();
        f_25540_.m_146922_((float) (Math.atan2(to.f_82481_, to.f_82479_) * (180.0 / Math.PI)) - 90.0F);
        if (dist > 1.0E-4) {
            double speed = f_25540_.m_21133_(Attributes.f_22279_) * speedModifier;
            // Steers by setting velocity straight at the target, unlike Minecraft, which paths
            // there.
            f_25540_.m_20256_(new Vec3(to.f_82479_ / dist * speed, f_25540_.m_20184_().f_82480_, to.f_82481_ / dist * speed));
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        if (ticksUntilNextAttack == 0 && f_25540_.m_20280_(target) <= m_6639_(target)) {
            ticksUntilNextAttack = 20;
            f_25540_.m_7327_(target);
        }
    }

    protected double m_6639_(LivingEntity target) {
        double w = f_25540_.m_20205_() * 2.0F;
        return w * w + target.m_20205_();
    }
}
