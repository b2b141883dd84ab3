/*
 * Runs a two-phase fire-breath ability on the server and keeps its state in the caster's
 * persistent data tag, so startPhased and serverTick share phase, timer, ring time and range.
 * startPhased enters phase 1 (charge), clears the caster's hit set and spawns a ring of crescent
 * particles in front of the eyes. serverTick must be called once per tick for each player. While a
 * phase is active it pins horizontal movement. When the countdown runs out it turns the charge
 * into a 100-tick jet, and when the jet runs out it resets the phase and sends an unlock packet.
 * Each jet tick, applyBreathJet shortens the beam at blocks or stone walls, emits core, shell and
 * surface flame particles, and every DAMAGE_INTERVAL ticks hurts, ignites and marks living
 * entities inside a widening tube.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.fire;

import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneWall;
import com.welbevo.shukakureborn.common.entity.elements.fire.MarkerEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.particle.fx.FireCrescentParticleData;
import com.welbevo.shukakureborn.common.particle.fx.FlameJetFringeParticleData;
import com.welbevo.shukakureborn.common.particle.fx.FlameJetParticleData;
import com.welbevo.shukakureborn.common.particle.fx.SurfaceFlameParticleData;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FireBreathHandler {
    private FireBreathHandler(){}

    // Ajustes de gameplay
    public static final double CONE_ANGLE_DEG = 28.0;
    /**
     * Damage passed to hurt on each damaging tick; a 100-tick jet has 12 such ticks (timer 96, 88,
     * ..., 8), so a target that stays in the tube is hit up to 12 times.
     */
    public static final float  DAMAGE_PER_HIT = 30.0F;
    /**
     * Damage runs only on ticks whose remaining jet timer is divisible by this value.
     */
    public static final int    DAMAGE_INTERVAL = 8;
    public static final int    FIRE_SECONDS    = 5;

    // NBT keys
    private static final String NBT_PHASE    = "fb_phase";    // 0=off,1=charge,2=jet
    /**
     * Counts down by one per tick: from precharge in phase 1, from 100 in phase 2.
     */
    private static final String NBT_TIMER    = "fb_timer";    // contador de fase
    /**
     * Decremented only during the jet and never below 0.
     */
    private static final String NBT_RINGTTL  = "fb_ringttl";  // fade del anillo recto
    /**
     * Stored already clamped to at least 1 block.
     */
    private static final String NBT_MAXRANGE = "fb_maxrange"; // distancia posible

    // Estado servidor
    private static final Map<UUID, Set<UUID>> MARKED_TARGETS_BY_CASTER = new HashMap<>();

    /** true si hay fase activa */
    public static boolean isAnyPhaseActive(ServerPlayer p) {
        return p.getPersistentData().m_128451_(NBT_PHASE) != 0;
    }

    /** Inicia carga (anillo) + flujo. */
    public static void startPhased(ServerPlayer p, int precharge, int jet, int ringExtra, double skillRangeBlocks) {
        CompoundTag tag = p.getPersistentData();
        tag.m_128405_(NBT_PHASE, 1);
        tag.m_128405_(NBT_TIMER, precharge);
        tag.m_128405_(NBT_RINGTTL, precharge + ringExtra);
        tag.m_128347_(NBT_MAXRANGE, Math.max(1.0, skillRangeBlocks));
        // Clearing here lets targets hit in an earlier cast get a fresh marker.
        MARKED_TARGETS_BY_CASTER.remove(p.m_20148_());

        // Bloquea locomoción inmediatamente
        p.m_6858_(false); // deja de esprintar
        // Only X and Z are zeroed; vertical speed is kept, so a falling caster keeps falling.
        p.m_20334_(0.0, p.m_20184_().f_82480_, 0.0); // corta XZ de un frame
        p.f_19864_ = true; // dirty para el cliente

        // Ring from 0.55 to 1.75 blocks with an 80° gap; it lives as long as NBT_RINGTTL and has 3
        // depth layers. With these values the ring has about 56 visible angles × 6 radii × 3
        // layers ≈ 1000 particles in one burst.
        spawnCrescentWall(p, 0.55f, 1.75f, 80f, precharge + ringExtra, 1.0f, 3);
    }

    /** Ticker servidor. */
    public static void serverTick(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData();
        int phase = tag.m_128451_(NBT_PHASE);
        if (phase == 0) return;
        int t = tag.m_128451_(NBT_TIMER);

        // Durante charge/jet: lock total de movimiento cada tick
        if (phase == 1 || phase == 2) {
            // The zeroing in startPhased covers a single tick, so it is repeated here on every
            // tick while phase 1 or 2 is active.
            if (p.m_20142_()) p.m_6858_(false);
            p.m_20334_(0.0, p.m_20184_().f_82480_, 0.0);
            p.f_19864_ = true;
        }

        // The tick that finds the counter at 0 only switches phase and returns, so no jet effects
        // run on it. With precharge 20, the charge runs on t = 20..1 and the jet starts on the
        // 21st tick.
        if (t <= 0) {
            if (phase == 1) {
                tag.m_128405_(NBT_PHASE, 2);
                // The jet timer counts down from here to 1, and the tick that reads 0 ends the
                // ability.
                tag.m_128405_(NBT_TIMER, 100); // +5s
                // sonidos al comenzar el jet
                ServerLevel lvl = (ServerLevel) p.m_9236_();
                // Both start sounds play at the caster's feet with no excluded player.
                lvl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        ModSounds.FIRETHROW_START.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                lvl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        ModSounds.FIRETHROW_JUTSU.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            } else {
                // Ending resets the phase and forgets the hit set; the packet tells the client to
                // release its own movement lock.
                tag.m_128405_(NBT_PHASE, 0);
                MARKED_TARGETS_BY_CASTER.remove(p.m_20148_());
                // liberar movimiento robusto en cliente
                NetworkHandler.send(p, new S2CToggleMovementLock(false));
            }
            return;
        }

        // The current timer value is passed in, and applyBreathJet uses it to pick damage ticks.
        if (phase == 2) applyBreathJet(p, t);

        if (phase == 2) {
            int ring = tag.m_128451_(NBT_RINGTTL);
            if (ring > 0) tag.m_128405_(NBT_RINGTTL, ring - 1);
        }
        // Decrementing after the effects means the jet sees t = 100 down to 1.
        tag.m_128405_(NBT_TIMER, t - 1);
    }

    /* ============================================================
       ======  CARGA: anillo recto (una capa radial + profundidad)
       ============================================================ */
    private static void spawnCrescentWall(ServerPlayer p, float innerR, float outerR, float openDeg,
                                          int lifeTicks, float density, int depthLayers) {
        ServerLevel lvl = (ServerLevel) p.m_9236_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_().m_82541_();
        // Looking almost straight up or down makes look nearly parallel to (0,1,0), and that cross
        // product would be near zero, so the X axis is used instead.
        Vec3 worldUp = (Math.abs(look.f_82480_) < 0.99) ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // right and up together with look form an orthonormal frame for laying out the ring.
        Vec3 right = look.m_82537_(worldUp).m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        // The ring is centred 1.35 blocks ahead of the eyes.
        Vec3 center = eye.m_82549_(look.m_82490_(1.35));

        // The gap is clamped to 0–300°.
        double openRad = Math.toRadians(Math.max(0f, Math.min(300f, openDeg)));
        double aMin = -Math.PI, aMax = Math.PI;
        // One step per 4° (π/45) of visible arc, scaled by density, with at least 24 steps. For an
        // 80° gap, 280° / 4° = 70 steps.
        int arcSteps = Math.max(24, (int)Math.ceil(((2*Math.PI - openRad) / (Math.PI/45.0)) * density));
        int radialSteps = Math.max(3, (int)(5 * density));
        int depthSteps  = Math.max(1, depthLayers);
        // Radial única
        for (int ai = 0; ai <= arcSteps; ai++) {
            double a = aMin + (aMax - aMin) * (ai / (double) arcSteps);
            // The gap is centred on a = 0, where rim equals right, so the opening faces the
            // caster's right.
            if (Math.abs(a) < (openRad * 0.5)) continue;

            Vec3 rim = right.m_82490_(Math.cos(a)).m_82549_(up.m_82490_(Math.sin(a)));
            for (int ri = 0; ri <= radialSteps; ri++) {
                double r = innerR + (outerR - innerR) * (ri / (double) radialSteps);
                for (int di = 0; di < depthSteps; di++) {
                    // With 3 layers the offsets along look are −0.09, 0 and +0.09; a single layer
                    // sits at 0.
                    double d = (depthSteps == 1) ? 0.0 : ((di / (double)(depthSteps - 1)) - 0.5) * 0.18;
                    // A further random shift of up to ±0.01 along look breaks up the layers.
                    Vec3 pos = center.m_82549_(rim.m_82490_(r)).m_82549_(look.m_82490_(d + (lvl.f_46441_.m_188500_() - 0.5) * 0.02));

                    // Dirección: hacia afuera
                    Vec3 outward = rim;                         // radial
                    Vec3 tangent = look.m_82537_(rim).m_82541_(); // tangente al plano frontal

                    // velocidades aleatorias hacia afuera y a lo largo de la tangente
                    double spdOut = 0.015 + lvl.f_46441_.m_188500_() * 0.015;
                    double spdTan = (lvl.f_46441_.m_188500_() - 0.5) * 0.04;

                    float scale = 0.28f + lvl.f_46441_.m_188501_() * 0.08f;
                    // Lifetime is lifeTicks plus −3..+2 (nextInt(6) − 3), never below 8 ticks.
                    int ttl = Math.max(8, lifeTicks + lvl.f_46441_.m_188503_(6) - 3);

                    FireCrescentParticleData pd = new FireCrescentParticleData(
                            (float)(outward.f_82479_ * spdOut + tangent.f_82479_ * spdTan),
                            (float)(outward.f_82480_ * spdOut + tangent.f_82480_ * spdTan),
                            (float)(outward.f_82481_ * spdOut + tangent.f_82481_ * spdTan),
                            scale, ttl
                    );
                    // Each particle is sent one at a time with zero spread and speed; its motion
                    // comes from the velocity in the particle data.
                    lvl.m_8767_(pd, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0.0);
                }
            }
        }
    }

    /* ============================================================
       ======  FLUJO: cono NO decadente + núcleo suave + scorch
       ============================================================ */
    private static void applyBreathJet(ServerPlayer p, int tInPhase) {
        ServerLevel level = (ServerLevel) p.m_9236_();

        // Origen boca cinemático
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_().m_82541_();
        Vec3 worldUp = (Math.abs(look.f_82480_) < 0.99) ? new Vec3(0,1,0) : new Vec3(1,0,0);
        Vec3 right = look.m_82537_(worldUp).m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        // The mouth sits 0.25 below the eyes on the look-relative up axis and 0.30 ahead.
        Vec3 mouth = eye.m_82549_(up.m_82490_(-0.25)).m_82549_(look.m_82490_(0.30));

        double skillRange = Math.max(1.0, p.getPersistentData().m_128459_(NBT_MAXRANGE));
        double effectiveRange = computeEffectiveRange(level, p, mouth, look, skillRange);

        /* ----------------- Parámetros de llama cinemática ----------------- */
        final double MAX_SPAWN_DIST   = effectiveRange * 0.85; // los puntos nunca nacen “justo” en la boca
        // BASE_SPEED is tied to the range, so LIFE_BASE = range / (range/50) is about 50 ticks
        // whatever the range, and LIFE_MIN/MAX are about 45 and 55. If effectiveRange is 0, the
        // quotient is NaN and casts to 0, so every lifetime becomes 0.
        final double BASE_SPEED       = effectiveRange / 50.0; // recorre casi todo el rango
        final double VIS_R_START      = 0.15;                  // radio visual inicial (corta donde nace)
        final double VIS_R_END        = effectiveRange * 0.08; // radio final: se abre hacia el final
        final double SPREAD_SPEED     = 0.08;
        final double SPEED_VARIANCE   = 0.15;

        final int PARTICLES_PER_TICK  = 45;
        final int CORE_RATIO          = 60;   // 60% núcleo
        final int CORE_COUNT          = (int)(PARTICLES_PER_TICK * (CORE_RATIO / 100.0)); // 27
        final int SHELL_COUNT         = PARTICLES_PER_TICK - CORE_COUNT;                  // 18

        final int LIFE_BASE           = (int)(effectiveRange / BASE_SPEED);
        final int LIFE_MIN            = (int)(LIFE_BASE * 0.9);
        final int LIFE_MAX            = (int)(LIFE_BASE * 1.1);

        // helper de perfil radial: crece linealmente hasta MAX_SPAWN_DIST
        java.util.function.DoubleUnaryOperator radiusAt = (dist) -> {
            // Radius grows linearly from 0.15 at the mouth to 8% of the range at MAX_SPAWN_DIST
            // and stays there. With range 20 it is 1.6 at 17 blocks and 0.875 at 8.5.
            double span = Math.max(0.0001, MAX_SPAWN_DIST);
            double t = Math.min(1.0, dist / span);
            return VIS_R_START + (VIS_R_END - VIS_R_START) * t;
        };

        /* ----------------- 1) NÚCLEO COMPACTO CENTRAL ----------------- */
        for (int i = 0; i < CORE_COUNT; i++) {
            // distribución con bias hacia el frente
            double dist = Math.pow(level.f_46441_.m_188500_(), 0.7) * MAX_SPAWN_DIST;
            // dist above is u^0.7, which exceeds u on (0,1), so core samples crowd toward the far
            // end; the core uses only 40% of the profile radius.
            double R = radiusAt.applyAsDouble(dist) * 0.4; // núcleo muy estrecho
            // The square root spreads points evenly over the disc's area instead of piling them at
            // the centre.
            double ru = Math.sqrt(level.f_46441_.m_188500_()) * R;
            double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
            Vec3 radial = right.m_82490_(Math.cos(ang) * ru).m_82549_(up.m_82490_(Math.sin(ang) * ru));

            Vec3 spawn = mouth.m_82549_(look.m_82490_(dist)).m_82549_(radial);
            // Normalising a near-zero offset gives an unstable direction, so particles close to
            // the axis get a random direction perpendicular to look.
            Vec3 radialDir = (ru > 0.01) ? radial.m_82541_() : randomOrtho(level, look);

            // velocidad a lo largo
            double speedMult = 1.0 + (level.f_46441_.m_188500_() - 0.5) * SPEED_VARIANCE;
            // The speed multiplier ranges over 0.925–1.075.
            double vAlong = BASE_SPEED * speedMult;

            // expansión hacia fuera proporcional a qué tan lejos spawnea
            double vOut = SPREAD_SPEED * (dist / Math.max(0.0001, MAX_SPAWN_DIST));
            // The outward push grows with spawn distance up to SPREAD_SPEED at the far end;
            // Gaussian noise (sd 0.02) and a +0.01 lift are added.
            Vec3 vel = look.m_82490_(vAlong).m_82549_(radialDir.m_82490_(vOut))
                    .m_82549_(new Vec3(
                            level.f_46441_.m_188583_() * 0.02,
                            level.f_46441_.m_188583_() * 0.02 + 0.01,
                            level.f_46441_.m_188583_() * 0.02
                    ));

            // nextInt's bound is exclusive, hence the +1 so LIFE_MAX can occur.
            int life = LIFE_MIN + level.f_46441_.m_188503_(LIFE_MAX - LIFE_MIN + 1);
            float sc = 0.12f + level.f_46441_.m_188501_() * 0.06f;

            level.m_8767_(new FlameJetParticleData((float)vel.f_82479_, (float)vel.f_82480_, (float)vel.f_82481_, sc, life),
                    spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 1, 0,0,0, 0.0);
        }

        /* ----------------- 2) ENVOLTURA (cáscara) ----------------- */
        for (int i = 0; i < SHELL_COUNT; i++) {
            // distribución con leve bias al frente para “coronar” la parte alta
            double dist = Math.pow(level.f_46441_.m_188500_(), 0.6) * MAX_SPAWN_DIST;
            // The shell uses the full profile radius, and ru is kept at 60–100% of it, so shell
            // particles hug the outer edge.
            double R = radiusAt.applyAsDouble(dist);
            double ru = (0.6 + 0.4 * level.f_46441_.m_188500_()) * R;
            double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
            Vec3 radial = right.m_82490_(Math.cos(ang) * ru).m_82549_(up.m_82490_(Math.sin(ang) * ru));

            Vec3 spawn = mouth.m_82549_(look.m_82490_(dist)).m_82549_(radial);
            Vec3 radialDir = radial.m_82541_();

            // Shell speed is 0.775–0.925 × 0.9 of BASE_SPEED, slower than the core, and its
            // outward push is 1.2× larger.
            double speedMult = 0.85 + (level.f_46441_.m_188500_() - 0.5) * SPEED_VARIANCE;
            double vAlong = BASE_SPEED * speedMult * 0.9;
            double vOut = SPREAD_SPEED * (dist / Math.max(0.0001, MAX_SPAWN_DIST)) * 1.2;
            Vec3 vel = look.m_82490_(vAlong).m_82549_(radialDir.m_82490_(vOut))
                    .m_82549_(new Vec3(
                            level.f_46441_.m_188583_() * 0.025,
                            level.f_46441_.m_188583_() * 0.025 + 0.008,
                            level.f_46441_.m_188583_() * 0.025
                    ));

            int life = LIFE_MIN + level.f_46441_.m_188503_(LIFE_MAX - LIFE_MIN + 1);
            // Scale is 0.23–0.368, larger than the core's 0.12–0.18.
            float sc = (0.20f + level.f_46441_.m_188501_() * 0.12f) * 1.15f;

            level.m_8767_(new FlameJetFringeParticleData((float)vel.f_82479_, (float)vel.f_82480_, (float)vel.f_82481_, sc, life),
                    spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 1, 0,0,0, 0.0);
        }

        /* ----------------- 3) SQUIGGLY SCORCH MARKS ----------------- */
        final double spreadAngle = Math.toRadians(3.0);
        // Eight block rays per tick, each tilted up to ±1.5° from look in a random direction.
        final int rays = 8;
        for (int i = 0; i < rays; i++) {
            double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double a = (level.f_46441_.m_188500_() - 0.5) * spreadAngle;
            Vec3 jitter = right.m_82490_(Math.cos(ang)).m_82549_(up.m_82490_(Math.sin(ang))).m_82490_(Math.sin(a));
            Vec3 dir = look.m_82490_(Math.cos(a)).m_82549_(jitter).m_82541_();
            // Each ray stops at solid block collision shapes, ignores fluids and runs the full
            // effective range.
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    mouth, mouth.m_82549_(dir.m_82490_(effectiveRange)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p
            ));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                double distToHit = hit.m_82450_().m_82554_(mouth);
                // Hits farther along the beam leave longer-lived surface flames.
                spawnSurfaceSpread(level, hit.m_82434_(), hit.m_82450_(), dir, distToHit, effectiveRange);
            }
        }

        /* ----------------- Daño/afectación ----------------- */
        if ((tInPhase % DAMAGE_INTERVAL) != 0) return;

        // A cube of half-size effectiveRange around the mouth is only a broad query; the precise
        // tube test is done per target.
        AABB box = new AABB(mouth, mouth).m_82400_(effectiveRange);
        // The caster and dead entities are filtered out here.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != p && e.m_6087_());

        // radio de daño: crece linealmente hasta la mitad del rango
        final double DMG_R_START = 0.15;
        // Unlike the visual radius, the damage radius reaches full width at half the range and
        // then stays constant; the floor of 0.16 keeps it above the start value.
        final double DMG_R_END   = Math.max(0.16, effectiveRange * 0.08);
        java.util.function.DoubleUnaryOperator damageRadiusAt = (dist) -> {
            double span = Math.max(0.0001, effectiveRange * 0.5);
            double t = Math.min(1.0, dist / span);
            return DMG_R_START + (DMG_R_END - DMG_R_START) * t;
        };

        for (LivingEntity target : targets) {
            // Targets are tested at their mid-height point.
            Vec3 c = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            Vec3 to = c.m_82546_(mouth);
            double along = look.m_82526_(to);
            // along is the distance along the beam. Targets behind the mouth, within 0.2 of it or
            // past the range are skipped.
            if (along < 0.2 || along > effectiveRange) continue;
            double maxR = damageRadiusAt.applyAsDouble(along);
            Vec3 perp = to.m_82546_(look.m_82490_(along));
            // This is the distance from the beam axis, with a floor of 0.35. Example with range
            // 20: a target 5 blocks along and 0.8 off-axis has maxR 0.875 and is hit.
            if (perp.m_82553_() <= Math.max(0.35, maxR)) {
                // The damage source credits the caster as a player attacker.
                target.m_6469_(level.m_269111_().m_269075_(p), DAMAGE_PER_HIT);
                target.m_20254_(FIRE_SECONDS);
                // A small horizontal push along the look direction with a slight lift.
                target.m_5997_(look.f_82479_ * 0.03, 0.01, look.f_82481_ * 0.03);
                spawnHitMarkerOnce((ServerLevel) target.m_9236_(), p, target);
            }
        }
    }

    // ======= Auxiliares =======

    /** Detecta alcance efectivo:
     *  - choca con bloques sólidos (usa ClipContext) y también con entidades "EntityStoneWall"
     *    a lo largo del haz (sumado al entity picker de Projectile).
     */
    private static double computeEffectiveRange(ServerLevel level, ServerPlayer p, Vec3 mouth, Vec3 look, double skillRange) {
        // Returns the shorter of the block-hit distance and the first stone-wall hit, or
        // skillRange if neither is hit.
        Vec3 end = mouth.m_82549_(look.m_82490_(skillRange));

        // 1) Choque contra bloques sólidos
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                mouth, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p
        ));
        double distBlock = skillRange;
        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            distBlock = blockHit.m_82450_().m_82554_(mouth);
            // Shortening end keeps the entity pick below from finding walls behind the block.
            end = blockHit.m_82450_(); // acorta end para evitar entidades que quedan más allá del bloqueo
        }

        // 2) Choque contra tus EntityStoneWall
        AABB scanArea = p.m_20191_()
                .m_82369_(look.m_82490_(distBlock))
                .m_82400_(1.0); // "ensancha" el AABB del jugador a lo largo del rayo
        // Only EntityStoneWall counts as an obstacle, searched within distBlock (passed squared)
        // inside the caster's box swept along the beam and grown by 1.
        EntityHitResult entityHit = ProjectileUtil.m_37287_(
                p, mouth, end, scanArea,
                e -> e instanceof EntityStoneWall, distBlock * distBlock
        );
        if (entityHit != null) {
            double distEntity = entityHit.m_82450_().m_82554_(mouth);
            if (distEntity < distBlock) return Math.max(0.0, distEntity);
        }

        return distBlock;
    }

    /**
     * Picks a uniformly random unit direction perpendicular to look, using the same fallback axis
     * as the main frame.
     */
    private static Vec3 randomOrtho(ServerLevel level, Vec3 look) {
        Vec3 any = (Math.abs(look.f_82480_) < 0.99) ? new Vec3(0,1,0) : new Vec3(1,0,0);
        Vec3 ortho = look.m_82537_(any).m_82541_();
        double a = level.f_46441_.m_188500_() * 2 * Math.PI;
        Vec3 ortho2 = look.m_82537_(ortho).m_82541_();
        return ortho.m_82490_(Math.cos(a)).m_82549_(ortho2.m_82490_(Math.sin(a)));
    }

    /**
     * Emits 10–17 flame tongues that slide across the hit face in random in-plane directions.
     */
    private static void spawnSurfaceSpread(ServerLevel level, Direction face, Vec3 hitPos, Vec3 dir, double distToHit, double maxRange) {
        // n = normal de la cara; u/v ortogonales
        Vec3 n = Vec3.m_82528_(face.m_122436_()).m_82541_();
        // X is used when the face is horizontal, so the cross product with the normal is never
        // near zero.
        Vec3 u = (Math.abs(n.f_82480_) > 0.9 ? new Vec3(1,0,0) : new Vec3(0,1,0)).m_82537_(n).m_82541_();
        Vec3 v = n.m_82537_(u).m_82541_();

        int tongues = 10 + level.f_46441_.m_188503_(8);
        double distanceFactor = Math.min(1.0, distToHit / maxRange);
        // Base life is 8–18 ticks. Example: a hit at 10 of 20 blocks gives factor 0.5 and baseLife
        // 13.
        int baseLife = (int)(8 + distanceFactor * 10);

        for (int i=0;i<tongues;i++){
            double ang = level.f_46441_.m_188500_() * 2 * Math.PI;
            Vec3 tangentDir = u.m_82490_(Math.cos(ang)).m_82549_(v.m_82490_(Math.sin(ang)));
            double speed = 0.06 + level.f_46441_.m_188500_() * 0.08;
            int life = baseLife + level.f_46441_.m_188503_(6);
            float scale = 0.10f + level.f_46441_.m_188501_() * 0.12f;

            // Spawn points are jittered ±0.125 within the face plane and raised 0.001 off it.
            Vec3 spawn = hitPos.m_82549_(u.m_82490_((level.f_46441_.m_188500_()-0.5)*0.25))
                    .m_82549_(v.m_82490_((level.f_46441_.m_188500_()-0.5)*0.25))
                    .m_82549_(n.m_82490_(0.001));

            level.m_8767_(new SurfaceFlameParticleData(
                            (float)(tangentDir.f_82479_*speed), (float)(tangentDir.f_82480_*speed), (float)(tangentDir.f_82481_*speed),
                            (float)n.f_82479_, (float)n.f_82480_, (float)n.f_82481_,
                            scale, life),
                    spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 1, 0,0,0, 0.0);
        }
    }

    private static void spawnHitMarkerOnce(ServerLevel level, ServerPlayer caster, LivingEntity target) {
        // The set is created on first use per caster and cleared by startPhased and serverTick.
        Set<UUID> marked = MARKED_TARGETS_BY_CASTER.computeIfAbsent(caster.m_20148_(), k -> new HashSet<>());
        UUID tid = target.m_20148_();
        if (marked.contains(tid)) return;
        marked.add(tid);

        Vec3 center = target.m_20191_().m_82399_();
        double x = center.f_82479_, z = center.f_82481_;
        // The marker goes on the ground below the target when found; the horizontal position is
        // then moved randomly by up to 0.6 blocks.
        double y = findGroundY(level, x, target.m_20186_(), z);

        double r = level.f_46441_.m_188500_() * 0.6;
        double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
        x += Math.cos(a) * r; z += Math.sin(a) * r;

        MarkerEntity marker = new MarkerEntity(EntityRegistry.empty_entity, level, 1200);
        marker.m_6034_(x, y, z);
        level.m_7967_(marker);
    }

    /**
     * Checks at most 7 levels, from floor(startY) down, and returns y + 0.01 for the first level
     * whose block underneath is not air. Example: startY 64.0 above a solid block at 63 returns
     * 64.01.
     */
    private static double findGroundY(ServerLevel level, double x, double startY, double z) {
        int yStart = (int)Math.floor(startY);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy <= 6; dy++) {
            int y = yStart - dy;
            pos.m_122169_(x, y - 1, z);
            BlockState below = level.m_8055_(pos);
            if (!below.m_60795_()) return y + 0.01;
        }
        // If all 7 blocks below are air, the marker stays at the target's own Y.
        return startY;
    }
}
