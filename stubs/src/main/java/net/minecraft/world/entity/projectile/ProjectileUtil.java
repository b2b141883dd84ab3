// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** What the entity meets moving by its motion this tick: the nearest entity before any block, else the block hit (or a miss). */
    public static HitResult m_278158_(Entity entity, Predicate<Entity> filter) {
        Level level = entity.m_9236_();
        Vec3 from = entity.m_20182_();
        Vec3 motion = entity.m_20184_();
        Vec3 to = from.m_82549_(motion);
        HitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        EntityHitResult hit = m_37304_(level, entity, from, to, entity.m_20191_().m_82369_(motion).m_82400_(1.0), filter);
        return hit != null ? hit : block;
    }

    /** The nearest entity in the box (other than the shooter) whose box the segment crosses within the squared distance. */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        return nearest(shooter.m_9236_(), shooter, from, to, box, filter, 0.0, maxDistSqr, true);
    }

    /** The nearest entity in the box (other than the projectile) whose box, grown by 0.3, the segment enters (not one it starts inside). */
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        return nearest(level, projectile, from, to, box, filter, 0.3, Double.MAX_VALUE, false);
    }

    private static EntityHitResult nearest(Level level, Entity self, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double grow, double maxDistSqr, boolean inside) {
        double best = maxDistSqr;
        Entity found = null;
        Vec3 at = null;
        AABB start = new AABB(from.f_82479_, from.f_82480_, from.f_82481_, from.f_82479_, from.f_82480_, from.f_82481_);
        for (Entity e : level.m_6249_(self, box, filter)) {
            AABB eb = e.m_20191_().m_82400_(grow);
            if (inside && eb.m_82381_(start)) {
                if (best >= 0.0) { best = 0.0; found = e; at = from; }
                continue;
            }
            Optional<Vec3> clip = eb.m_82371_(from, to);
            if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d < best) { best = d; found = e; at = clip.get(); }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }
}
