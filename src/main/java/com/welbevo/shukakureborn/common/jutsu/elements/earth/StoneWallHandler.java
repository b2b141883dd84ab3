/*
 * Spawns a stone wall a short way in front of a player and pushes nearby creatures away from it.
 * After a camera shake and a sound, it casts a 2.5-block ray from the eye and takes either the
 * block it hit or the ray's end. It snaps that point to the heightmap surface and spawns an
 * EntityStoneWall centred on that block. It then nudges living entities next to the wall outward
 * and up. The class holds no state, and StoneWallJutsu calls spawn only after its animations
 * finish.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.earth;

import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneWall;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class StoneWallHandler {

    private StoneWallHandler() {
    }

    public static void spawn(ServerPlayer p) {
        Level level = p.m_9236_();

        /* === Camera shake === */
        com.welbevo.shukakureborn.common.entity.EntityCameraShake.cameraShake(p.m_9236_(),
                p.m_20182_(), 12f, 0.12f, 25, 25);

        /* --- Initial SFX --- */
        level.m_6263_(null,
                p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ModSounds.STONE_WALL.get(),
                SoundSource.PLAYERS,
                1.5f, 1.0f);

        /* --- Raycast forward, then snap to the ground --- */
        Vec3 eye = p.m_20299_(1f);
        Vec3 look = p.m_20154_();
        // The ray reaches 2.5 blocks along the look vector, so a wall never lands farther than
        // that before the ground snap.
        Vec3 end = eye.m_82549_(look.m_82490_(2.5));

        ClipContext ray = new ClipContext(eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                p);
        BlockHitResult hit = level.m_45547_(ray);

        // A block hit uses that block's centre; a miss falls back to the ray end, so the wall
        // still appears in open air.
        Vec3 pos = (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK)
                ? Vec3.m_82512_(hit.m_82425_())
                : end;

        // The column's MOTION_BLOCKING_NO_LEAVES surface sets the height, so a hit on a wall face
        // or a point in mid-air still puts the wall on top of the ground in that column.
        BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.m_274446_(pos));

        // Adding 0.5 to x and z centres the wall on the block, while y stays on the block's lower
        // face.
        double x = ground.m_123341_() + 0.5;
        double y = ground.m_123342_();
        double z = ground.m_123343_() + 0.5;

        // Java's % keeps the sign, so the result lies between -360 and 360: 300 gives 390 % 360 =
        // 30, while -100 gives -10.
        float yaw = (p.m_6080_() + 90f) % 360f;

        EntityStoneWall wall = new EntityStoneWall(level, x, y, z, yaw);
        level.m_7967_(wall);

        /* --- Light knockback --- */
        for (Entity e : level.m_45933_(wall, wall.m_20191_().m_82400_(0.6))) {
            if (e instanceof LivingEntity && e != p) {
                // The push is horizontal from the wall centre, made unit length and scaled to
                // 0.35; a creature at (x+3, z) gets (0.35, 0, 0).
                Vec3 push = new Vec3(e.m_20185_() - x, 0, e.m_20189_() - z)
                        .m_82541_().m_82490_(0.35);
                // A fixed 0.25 is added upward on top of the horizontal push.
                e.m_5997_(push.f_82479_, 0.25, push.f_82481_);
                e.f_19864_ = true;
            }
        }
    }
}
