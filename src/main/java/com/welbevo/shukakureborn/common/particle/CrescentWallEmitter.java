package com.welbevo.shukakureborn.common.particle;

import com.welbevo.shukakureborn.common.particle.fx.FireCrescentParticleData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns fire-crescent particles in a 2D crescent-wall arc (arc covers (360 - openDeg) degrees).
 */
public final class CrescentWallEmitter {
    private CrescentWallEmitter() {}

    /**
     * @param radiusInner inner radius (blocks)
     * @param radiusOuter outer radius (blocks)
     * @param openDeg     angular opening (degrees). Crescent filled arc = (360 - openDeg)
     * @param ttl         base lifetime in ticks
     * @param density     spawn density multiplier
     * @param spawnFrames number of depth layers to spawn across
     */
    public static void spawn(ServerPlayer player,
                             float radiusInner, float radiusOuter,
                             float openDeg, int ttl, float density,
                             int spawnFrames) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        final Vec3 eye = player.m_146892_();
        final Vec3 look = player.m_20154_().m_82541_();
        final Vec3 up = Math.abs(look.f_82480_) > 0.999 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        final Vec3 right = look.m_82537_(up).m_82541_();
        // right and surfUp together span the plane facing the player. Ring angles are measured in
        // that plane, and 90 degrees points along surfUp.
        Vec3 surfUp = right.m_82537_(look).m_82541_();

        // slight forward offset so particles don't spawn inside the player's eye
        final Vec3 center = eye.m_82549_(look.m_82490_(0.05));

        // filled arc = 360 - openDeg, centered at the bottom with the opening at the top
        final double clampedOpenDeg = Math.max(0.0, Math.min(300.0, openDeg));
        // The clamp keeps the filled arc between 60 and 360 degrees.
        final double filledArcDeg = 360.0 - clampedOpenDeg;
        // Example: openDeg 60 gives a0 = 120 and a1 = 420, so the gap spans 60 to 120 degrees
        // around the top.
        final double a0 = 90.0 + clampedOpenDeg * 0.5;
        final double a1 = a0 + filledArcDeg;

        // At density 1 this is about one angle sample per 4 degrees. A 300-degree arc gives 75
        // steps, which is 76 samples because the loop is inclusive.
        final int aSteps = (int) Math.ceil(filledArcDeg / 4.0 * density);
        // There are at least 2 radial steps. Density 1 gives 4 steps, which is 5 radii from inner
        // to outer.
        final int rSteps = Math.max(2, (int) (4.0f * density));
        final int zSteps = Math.max(1, spawnFrames);

        // Total particles spawned = (aSteps + 1) * (rSteps + 1) * zSteps.
        for (int iz = 0; iz <= aSteps; iz++) {
            double az = a0 + (a1 - a0) * iz / aSteps;
            double ra = Math.toRadians(az);
            Vec3 ringDir = right.m_82490_(Math.cos(ra)).m_82549_(surfUp.m_82490_(Math.sin(ra)));

            for (int ir = 0; ir <= rSteps; ir++) {
                double rr = radiusInner + (radiusOuter - radiusInner) * ((double) ir / rSteps);

                // With 3 layers the depths are -0.09, 0 and 0.09 along the look direction, plus up
                // to ±0.01 of jitter.
                for (int iz2 = 0; iz2 < zSteps; iz2++) {
                    // thin neon sheet; a single layer sits at depth 0
                    double depth = zSteps > 1 ? ((double) iz2 / (zSteps - 1) - 0.5) * 0.18 : 0.0;
                    Vec3 pos = center
                            .m_82549_(ringDir.m_82490_(rr))
                            .m_82549_(look.m_82490_(depth + (level.f_46441_.m_188500_() - 0.5) * 0.02));

                    Vec3 vr = ringDir;
                    // Tangent to the ring within the facing plane. It is used for the sideways
                    // drift.
                    Vec3 vviewDrift = look.m_82537_(vr).m_82541_();

                    // Keep motion VERY small so particles remain in the crescent.
                    double vrSpeed = 0.015 + level.f_46441_.m_188500_() * 0.015; // outward+jitter
                    double vdrift = (level.f_46441_.m_188500_() - 0.5) * 0.04;    // tangential jitter

                    float size = 0.28f + level.f_46441_.m_188501_() * 0.08f;
                    // nextInt(6) - 3 yields -3 to +2. The result is floored at 8 ticks further
                    // down.
                    int life = ttl + (level.f_46441_.m_188503_(6) - 3); // ±3 ticks

                    FireCrescentParticleData data =
                            new FireCrescentParticleData(
                                    (float) (vr.f_82479_ * vrSpeed + vviewDrift.f_82479_ * vdrift),
                                    (float) (vr.f_82480_ * vrSpeed + vviewDrift.f_82480_ * vdrift),
                                    (float) (vr.f_82481_ * vrSpeed + vviewDrift.f_82481_ * vdrift),
                                    size, Math.max(8, life));

                    level.m_8767_(data,
                            pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            1, 0, 0, 0, 0.0);
                }
            }
        }

        // One sound per call, played after all particles are spawned, at the player's position.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11942_, SoundSource.PLAYERS, 0.9f, 1.25f);
    }
}
