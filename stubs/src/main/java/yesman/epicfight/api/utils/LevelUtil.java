// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.api.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LevelUtil {
    /**
     * Fractures the ground in a disc of the given radius on the block layer of center; true when it held a
     * non-air block. With hurtEntities, living entities within the radius (not the caster) take damage equal
     * to the radius (the stand-in's rule).
     */
    public static boolean circleSlamFracture(LivingEntity caster, Level level, Vec3 center, double radius, boolean hurtEntities) {
        int cx = (int) Math.floor(center.f_82479_), cy = (int) Math.floor(center.f_82480_), cz = (int) Math.floor(center.f_82481_);
        int r = (int) Math.ceil(radius);
        boolean fractured = false;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                if (dx * dx + dz * dz <= radius * radius && !level.m_8055_(new BlockPos(cx + dx, cy, cz + dz)).m_60795_()) fractured = true;
        if (hurtEntities) {
            DamageSource source = caster instanceof Player p ? level.m_269111_().m_269075_(p) : level.m_269111_().m_269425_();
            for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(center, center).m_82400_(radius))) {
                if (e != caster && e.m_20182_().m_82554_(center) <= radius) e.m_6469_(source, (float) radius);
            }
        }
        return fractured;
    }
}
