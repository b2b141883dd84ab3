/*
 * Drives client-side bug-swarm effects on a target entity through a per-target state map fed by
 * setStage. Stage 1 sprays KIKAI_BUG particles from the caster toward the target while the swarm
 * timer runs, and from SWARM_TRAVEL_TICKS on it keeps three Effekseer cocoon layers alive. Stage 2
 * swaps those layers for a single vortex emitter. Stage 3 bursts particles from the target toward
 * the caster and drops the state, and zero or below just drops it. Each client tick ages every
 * state and re-creates emitters that no longer exist, while each emitter's pre-draw callback
 * re-reads ACTIVE every frame to follow the target and to stop itself once its stage no longer
 * matches.
 */
package com.welbevo.shukakureborn.client.clans.aburame;

import com.welbevo.shukakureborn.common.ShukakuReborn;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side tracked-entity Effekseer loops for Mushitatsumaki.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public final class MushitatsumakiVfxTracker {

    /**
     * Cocoon layers are numbered from 1, so arrays indexed by layer need MAX_COCOON_LAYER + 1
     * slots.
     */
    private static final int MAX_COCOON_LAYER = 3;
    private static final int STAGE_COCOON = 1;
    private static final int STAGE_TORNADO = 2;
    private static final int STAGE_COLLAPSE = 3;
    /**
     * The swarm is emitted on stage ages up to and including this value, and the full cocoon
     * starts once stageAge reaches it, so at age 18 both run together.
     */
    private static final int SWARM_TRAVEL_TICKS = 18;
    private static final float LAYER_1_Y_OFFSET = 0.02f;
    private static final float LAYER_2_Y_OFFSET = 0.02f;
    /**
     * Layer 3 sits lower than layers 1 and 2, and the offset switch also uses it for any layer
     * number other than 1 or 2.
     */
    private static final float LAYER_3_Y_OFFSET = -0.58f;
    private static final float LAYER_1_SCALE = 1.0f;
    private static final float LAYER_2_SCALE = 1.12f;
    private static final float FULL_COCOON_LAYER_3_SCALE = 1.55f;
    private static final float VORTEX_SCALE = 1.0f;
    /**
     * Keyed by target entity id and read by onClientTick and by every emitter's pre-draw callback,
     * so removing an entry also makes those callbacks stop their emitters on the next draw.
     */
    private static final Map<Integer, State> ACTIVE = new HashMap<>();
    private static final Random RNG = new Random();

    private MushitatsumakiVfxTracker() {
    }

    /**
     * Zero or negative removes the target's effects, stage 3 plays the collapse burst before
     * removing them, and any other stage creates or updates the entry; stageAge restarts at 0 only
     * when the stored stage differs, so repeating the same stage keeps the swarm timer running.
     */
    public static void setStage(int targetEntityId, int casterEntityId, int stage) {
        if (stage <= 0) {
            stop(targetEntityId);
            return;
        }
        if (stage == STAGE_COLLAPSE) {
            // The burst does not read ACTIVE, so it fires even when no entry exists for the
            // target.
            spawnCollapse(targetEntityId, casterEntityId);
            stop(targetEntityId);
            return;
        }
        State state = ACTIVE.computeIfAbsent(targetEntityId, ignored -> new State());
        if (state.stage != stage) {
            state.stageAge = 0;
        }
        state.casterEntityId = casterEntityId;
        state.stage = Mth.m_14045_(stage, STAGE_COCOON, STAGE_TORNADO);
    }

    public static void stop(int targetEntityId) {
        State state = ACTIVE.remove(targetEntityId);
        if (state != null) {
            state.stopAll(targetEntityId);
        }
    }

    /**
     * Called when f_91073_ is null and on logout; each state's emitters are stopped before the map
     * is emptied.
     */
    public static void clearAll() {
        for (Map.Entry<Integer, State> entry : ACTIVE.entrySet()) {
            entry.getValue().stopAll(entry.getKey());
        }
        ACTIVE.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // All the work runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Without f_91073_ no target can be looked up, so every tracked effect is torn down.
        if (mc.f_91073_ == null) {
            clearAll();
            return;
        }
        if (ACTIVE.isEmpty()) {
            return;
        }

        // An explicit iterator lets entries be removed while the map is walked; removing through
        // ACTIVE directly inside this loop would break the iteration.
        Iterator<Map.Entry<Integer, State>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, State> entry = it.next();
            Entity entity = mc.f_91073_.m_6815_(entry.getKey());
            // A target that no longer resolves to a LivingEntity, or that fails m_6084_, loses its
            // emitters and its entry.
            if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
                entry.getValue().stopAll(entry.getKey());
                it.remove();
                continue;
            }
            // tick runs before ensure, so a newly staged entry is first seen by ensure with
            // stageAge 1.
            entry.getValue().tick();
            entry.getValue().ensure(target, entry.getKey());
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
    }

    /**
     * Spawns 64 KIKAI_BUG particles scattered around the target's mid-height, each moving along
     * the target-to-caster direction plus jitter. Nothing happens when f_91073_ is null or the
     * target is not a LivingEntity, and a missing caster aims the burst at a point 1.0 above the
     * start, that is, straight up.
     */
    private static void spawnCollapse(int targetEntityId, int casterEntityId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Entity targetEntity = mc.f_91073_.m_6815_(targetEntityId);
        Entity casterEntity = mc.f_91073_.m_6815_(casterEntityId);
        if (!(targetEntity instanceof LivingEntity target)) {
            return;
        }

        Vec3 from = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        Vec3 to = (casterEntity instanceof LivingEntity caster)
                ? caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.5, 0.0)
                : from.m_82520_(0.0, 1.0, 0.0);
        Vec3 dir = to.m_82546_(from);
        // dir is normalized only when m_82556_ exceeds 1.0E-7; otherwise it is used as it is, and
        // the random jitter alone moves the particles.
        if (dir.m_82556_() > 1.0E-7) {
            dir = dir.m_82541_();
        }

        for (int i = 0; i < 64; i++) {
            // Speed along dir ranges from 0.20 to 0.48; the jitter adds up to ±0.08 on x and z and
            // ±0.06 on y, e.g. a draw of 1.0 gives 0.5 * 0.16 = 0.08.
            double speed = 0.20 + (RNG.nextDouble() * 0.28);
            double vx = (dir.f_82479_ * speed) + ((RNG.nextDouble() - 0.5) * 0.16);
            double vy = (dir.f_82480_ * speed) + ((RNG.nextDouble() - 0.5) * 0.12);
            double vz = (dir.f_82481_ * speed) + ((RNG.nextDouble() - 0.5) * 0.16);
            mc.f_91073_.m_7106_(
                    ParticleRegistry.KIKAI_BUG.get(),
                    from.f_82479_ + ((RNG.nextDouble() - 0.5) * 1.2),
                    from.f_82480_ + ((RNG.nextDouble() - 0.5) * 1.2),
                    from.f_82481_ + ((RNG.nextDouble() - 0.5) * 1.2),
                    vx,
                    vy,
                    vz
            );
        }
    }

    /**
     * Each axis is uniform in [-radius, radius), because (r - 0.5) * 2 maps a draw r in [0, 1) to
     * [-1, 1); xzRadius sets only x, and z uses its own radius.
     */
    private static Vec3 randomOffset(double xzRadius, double yRadius, double zRadius) {
        return new Vec3(
                (RNG.nextDouble() - 0.5) * 2.0 * xzRadius,
                (RNG.nextDouble() - 0.5) * 2.0 * yRadius,
                (RNG.nextDouble() - 0.5) * 2.0 * zRadius
        );
    }

    /**
     * Per-target effect state; index 0 of cocoonEmitters is never used.
     */
    private static final class State {
        private final ParticleEmitter[] cocoonEmitters = new ParticleEmitter[MAX_COCOON_LAYER + 1];
        private ParticleEmitter vortex;
        /**
         * Stays -1 until setStage stores the caster id.
         */
        private int casterEntityId = -1;
        private int stage;
        private int stageAge;

        private void tick() {
            stageAge++;
        }

        /**
         * Stage 1 keeps the swarm going, adds all cocoon layers from SWARM_TRAVEL_TICKS on and
         * stops any vortex. Every other stage stops the cocoon, and stage 2 also respawns the
         * vortex when it is null or exists() is false.
         */
        private void ensure(LivingEntity target, int targetEntityId) {
            if (stage == STAGE_COCOON) {
                spawnTravelSwarm(target);
                if (stageAge >= SWARM_TRAVEL_TICKS) {
                    ensureFullCocoon(target, targetEntityId);
                }
                stopVortex();
                return;
            }

            stopCocoon();
            if (stage == STAGE_TORNADO && (vortex == null || !vortex.exists())) {
                vortex = spawnVortex(target, targetEntityId);
            }
        }

        /**
         * The particle count grows with progress: age 9 gives 9/18 = 0.5, so 18 + 5 = 23
         * particles, and age 18 gives 28. Nothing is emitted while the caster id does not resolve
         * to a LivingEntity.
         */
        private void spawnTravelSwarm(LivingEntity target) {
            if (stageAge > SWARM_TRAVEL_TICKS) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) {
                return;
            }
            Entity casterEntity = mc.f_91073_.m_6815_(casterEntityId);
            if (!(casterEntity instanceof LivingEntity caster)) {
                return;
            }

            Vec3 from = caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.55, 0.0);
            Vec3 to = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
            double baseProgress = Mth.m_14008_(stageAge / (double) SWARM_TRAVEL_TICKS, 0.0, 1.0);
            int count = 18 + (int) (baseProgress * 10.0);
            for (int i = 0; i < count; i++) {
                Vec3 start = from.m_82549_(randomOffset(0.45, 0.65, 0.45));
                // Start and aim points are scattered independently, so paths cross and fan out
                // instead of forming one line; a pair that lands on the same point is skipped
                // rather than normalized.
                Vec3 aim = to.m_82549_(randomOffset(0.85, 1.15, 0.85));
                Vec3 dir = aim.m_82546_(start);
                if (dir.m_82556_() < 1.0E-7) {
                    continue;
                }
                dir = dir.m_82541_();

                // Base speed ranges from 0.18 to 0.42, plus up to 0.08 more as progress reaches 1.
                double speed = 0.18 + (RNG.nextDouble() * 0.24) + (baseProgress * 0.08);
                Vec3 chaos = randomOffset(0.18, 0.14, 0.18);
                Vec3 velocity = dir.m_82490_(speed).m_82549_(chaos);

                mc.f_91073_.m_7106_(
                        ParticleRegistry.KIKAI_BUG.get(),
                        start.f_82479_,
                        start.f_82480_,
                        start.f_82481_,
                        velocity.f_82479_,
                        velocity.f_82480_,
                        velocity.f_82481_
                );
            }
        }

        /**
         * Any layer whose emitter is null or no longer exists is started again, so a layer that
         * ended or was cleared by its callback returns on the next tick.
         */
        private void ensureFullCocoon(LivingEntity target, int targetEntityId) {
            for (int layer = 1; layer <= MAX_COCOON_LAYER; layer++) {
                ParticleEmitter emitter = cocoonEmitters[layer];
                if (emitter == null || !emitter.exists()) {
                    cocoonEmitters[layer] = spawnCocoonLayer(target, targetEntityId, layer);
                }
            }
        }

        /**
         * Plays effect aburame/aburame_stun_<layer> in the shukakureborn namespace. It returns
         * null when the effect is not registered or when anything throws, so a failing layer is
         * tried again on every later tick.
         */
        private ParticleEmitter spawnCocoonLayer(LivingEntity target, int targetEntityId, int layer) {
            try {
                EffectDefinition def = EffectRegistry.get(new ResourceLocation("shukakureborn", "aburame/aburame_stun_" + layer));
                if (def == null) {
                    return null;
                }
                ParticleEmitter emitter = def.play();
                applyCocoonScale(emitter, layer);
                updateCocoonEmitterPosition(target, emitter, layer, 0.0f);
                // Runs each frame before drawing and looks up ACTIVE by id rather than using this
                // state, so it also sees when the entry was removed or replaced.
                emitter.addPreDrawCallback((em, partialTick) -> {
                    State state = ACTIVE.get(targetEntityId);
                    if (state == null || state.stage != STAGE_COCOON || !target.m_6084_()) {
                        em.stop();
                        // The slot is cleared only while it still holds this emitter, so a newer
                        // emitter already stored there is kept.
                        if (state != null && state.cocoonEmitters[layer] == em) {
                            state.cocoonEmitters[layer] = null;
                        }
                        return;
                    }
                    // Scale and position are set again every frame, with partialTick smoothing the
                    // position between ticks.
                    state.applyCocoonScale(em, layer);
                    updateCocoonEmitterPosition(target, em, layer, partialTick);
                });
                return emitter;
            } catch (Exception ex) {
                ShukakuReborn.LOGGER.warn("Failed to start Mushitatsumaki cocoon layer {} VFX", layer, ex);
                return null;
            }
        }

        /**
         * Layer 3 and any other number fall to the default, FULL_COCOON_LAYER_3_SCALE.
         */
        private void applyCocoonScale(ParticleEmitter emitter, int layer) {
            float scale = switch (layer) {
                case 1 -> LAYER_1_SCALE;
                case 2 -> LAYER_2_SCALE;
                default -> FULL_COCOON_LAYER_3_SCALE;
            };
            emitter.setScale(scale, scale, scale);
        }

        /**
         * Follows the same play, place and callback pattern as the cocoon layers, with stage 2 as
         * the condition for staying alive; unlike a cocoon layer, a missing definition is also
         * logged.
         */
        private ParticleEmitter spawnVortex(LivingEntity target, int targetEntityId) {
            try {
                EffectDefinition def = EffectRegistry.get(ModEffeks.ABURAME_VORTEX.effek);
                if (def == null) {
                    ShukakuReborn.LOGGER.warn("Missing Effekseer effect: {}", ModEffeks.ABURAME_VORTEX.effek);
                    return null;
                }
                ParticleEmitter emitter = def.play();
                emitter.setScale(VORTEX_SCALE, VORTEX_SCALE, VORTEX_SCALE);
                updateEmitterPosition(target, emitter, 0.0f);
                emitter.addPreDrawCallback((em, partialTick) -> {
                    State state = ACTIVE.get(targetEntityId);
                    if (state == null || state.stage != STAGE_TORNADO || !target.m_6084_()) {
                        em.stop();
                        if (state != null && state.vortex == em) {
                            state.vortex = null;
                        }
                        return;
                    }
                    em.setScale(VORTEX_SCALE, VORTEX_SCALE, VORTEX_SCALE);
                    updateEmitterPosition(target, em, partialTick);
                });
                return emitter;
            } catch (Exception ex) {
                ShukakuReborn.LOGGER.warn("Failed to start Mushitatsumaki vortex VFX", ex);
                return null;
            }
        }

        /**
         * Nulling the field after stop lets ensure spawn a fresh vortex later.
         */
        private void stopVortex() {
            if (vortex != null) {
                vortex.stop();
                vortex = null;
            }
        }

        private void stopCocoon() {
            for (int i = 1; i <= MAX_COCOON_LAYER; i++) {
                if (cocoonEmitters[i] != null) {
                    cocoonEmitters[i].stop();
                    cocoonEmitters[i] = null;
                }
            }
        }

        /**
         * Stops the vortex and every cocoon layer, whatever the current stage.
         */
        private void stopAll(int targetEntityId) {
            stopVortex();
            stopCocoon();
        }
    }

    /**
     * Each coordinate comes from an Mth.m_14139_ blend driven by partialTick and then gets the
     * layer's y offset. The yaw is 180 minus the m_14179_ blend of f_20884_ and f_20883_,
     * converted to radians and passed as the second rotation component; e.g. a blended value of 90
     * gives 90 degrees, about 1.571 radians.
     */
    private static void updateCocoonEmitterPosition(LivingEntity target, ParticleEmitter emitter, int layer, float partialTick) {
        float x = (float) Mth.m_14139_(partialTick, target.f_19790_, target.m_20185_());
        float y = (float) Mth.m_14139_(partialTick, target.f_19791_, target.m_20186_());
        float z = (float) Mth.m_14139_(partialTick, target.f_19792_, target.m_20189_());
        float yaw = (float) Math.toRadians(
                180.0f - Mth.m_14179_(partialTick, target.f_20884_, target.f_20883_)
        );

        float yOffset = switch (layer) {
            case 1 -> LAYER_1_Y_OFFSET;
            case 2 -> LAYER_2_Y_OFFSET;
            default -> LAYER_3_Y_OFFSET;
        };

        emitter.setPosition(x, y + yOffset, z);
        emitter.setRotation(0.0f, yaw, 0.0f);
    }

    /**
     * Uses the same blended position as the cocoon layers, but with no y offset and all rotation
     * components at zero.
     */
    private static void updateEmitterPosition(LivingEntity target, ParticleEmitter emitter, float partialTick) {
        float x = (float) Mth.m_14139_(partialTick, target.f_19790_, target.m_20185_());
        float y = (float) Mth.m_14139_(partialTick, target.f_19791_, target.m_20186_());
        float z = (float) Mth.m_14139_(partialTick, target.f_19792_, target.m_20189_());
        emitter.setPosition(x, y, z);
        emitter.setRotation(0.0f, 0.0f, 0.0f);
    }
}
