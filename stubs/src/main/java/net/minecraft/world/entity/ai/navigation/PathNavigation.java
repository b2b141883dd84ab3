// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks the mob in a straight line towards the target point until it is within a block of it. */
public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean m_26571_() { return target == null; }

    public void m_26573_() { target = null; }

    public void m_7638_() {
        if (target == null) return;
        Vec3 to = target.m_82546_(mob.m_20182_());
        double dist = to.m_165924_();
        if (dist < 1.0) { target = null; return; }
        double v = mob.m_21133_(Attributes.f_22279_) * speed;
        mob.m_146922_((float) Math.toDegrees(Math.atan2(to.f_82481_, to.f_82479_)) - 90.0F);
        mob.m_20334_(to.f_82479_ / dist * v, mob.m_20184_().f_82480_, to.f_82481_ / dist * v);
    }
}
