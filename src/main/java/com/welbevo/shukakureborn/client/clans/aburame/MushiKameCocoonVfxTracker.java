/*
 * Turns a per-entity cocoon stage into up to three layered aaaparticles emitters. setStage creates
 * or updates a State, and a stage of zero or less stops it. The client tick keeps each living
 * entity's emitters matched to its stage: it spawns missing layers and stops those above the
 * stage. Each emitter also has a pre-draw callback that moves it with the entity every frame. The
 * callback stops the emitter once its State leaves ACTIVE, the entity fails m_6084_, or the stage
 * drops below that layer. When mc.f_91073_ is null, and on logout, every emitter is stopped and
 * the map cleared.
 */
package com.welbevo.shukakureborn.client.clans.aburame;

import com.welbevo.shukakureborn.common.ShukakuReborn;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.registry.EffectDefinition;
import mod.chloeprime.aaaparticles.client.registry.EffectRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT)
public final class MushiKameCocoonVfxTracker {

    /**
     * At most three emitters exist. A stage of 4 adds no layer; it only enlarges layer 3 through
     * FULL_COCOON_LAYER_3_SCALE.
     */
    private static final int MAX_LAYER = 3;

    private static final float LAYER_1_Y_OFFSET = 0.02f;
    private static final float LAYER_2_Y_OFFSET = 0.02f;
    private static final float LAYER_3_Y_OFFSET = -0.58f;

    private static final float LAYER_1_SCALE = 1.00f;
    private static final float LAYER_2_SCALE = 1.12f;
    private static final float LAYER_3_SCALE = 1.25f;

    private static final float FULL_COCOON_LAYER_3_SCALE = 1.55f;
    /**
     * Emitter callbacks look their State up here by entity id on every draw, so removing an entry
     * is how a running callback learns to stop.
     */
    private static final Map<Integer, State> ACTIVE = new HashMap<>();

    private MushiKameCocoonVfxTracker() {
    }

    public static void setStage(int entityId, int stage) {
        if (stage <= 0) {
            stop(entityId);
            return;
        }
        // An existing State is reused, so emitters already running survive a stage change; the
        // next tick's ensureEmitters adds or stops layers to match.
        State state = ACTIVE.computeIfAbsent(entityId, ignored -> new State());
        state.stage = Mth.m_14045_(stage, 1, 4);
    }

    public static void stop(int entityId) {
        // The entry is removed before stopping, so any callback that runs afterwards finds no
        // State.
        State state = ACTIVE.remove(entityId);
        if (state != null) {
            state.stopAll();
        }
    }

    public static void clearAll() {
        for (State state : ACTIVE.values()) {
            state.stopAll();
        }
        // Clearing only after every State is stopped leaves no emitter running untracked.
        ACTIVE.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            clearAll();
            return;
        }

        if (ACTIVE.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<Integer, State>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, State> entry = it.next();
            Entity entity = mc.f_91073_.m_6815_(entry.getKey());
            // A null lookup also fails the instanceof test and is cleaned up here.
            if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
                entry.getValue().stopAll();
                it.remove();
                continue;
            }

            // This runs every tick, so a layer whose emitter ended or failed to spawn is recreated
            // on the next tick.
            entry.getValue().ensureEmitters(target, entry.getKey());
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
    }

    private static final class State {
        /**
         * The array has MAX_LAYER + 1 slots so the index equals the layer number; slot 0 is never
         * used.
         */
        private final ParticleEmitter[] emitters = new ParticleEmitter[(MAX_LAYER + 1)];
        private int stage;

        private void ensureEmitters(LivingEntity target, int entityId) {
            // For example, stage 2 keeps layers 1 and 2 and stops layer 3. Stage 4 shows all
            // three.
            int visibleLayers = Math.min(stage, MAX_LAYER);
            for (int layer = 1; layer <= MAX_LAYER; layer++) {
                ParticleEmitter emitter = emitters[layer];
                if (layer <= visibleLayers) {
                    // An emitter that has stopped existing is replaced, so each layer shows as
                    // long as the stage covers it.
                    if (emitter == null || !emitter.exists()) {
                        emitters[layer] = spawnLayer(target, entityId, layer);
                    }
                } else if (emitter != null) {
                    emitter.stop();
                    emitters[layer] = null;
                }
            }
        }

        private ParticleEmitter spawnLayer(LivingEntity target, int entityId, int layer) {
            try {
                // The layer number picks effect aburame_stun_1, _2 or _3. An unregistered effect
                // yields null, and the next tick tries again.
                EffectDefinition def = EffectRegistry.get(new ResourceLocation("shukakureborn", "aburame/aburame_stun_" + layer));
                if (def == null) {
                    return null;
                }
                ParticleEmitter emitter = def.play();
                applyScale(emitter, layer);
                // The emitter is placed at once with partialTick 0 so its first draw is not at a
                // default position.
                updateEmitterPosition(target, emitter, layer, 0.0f);
                // The callback reads its State from ACTIVE instead of holding one, so stop,
                // clearAll or a lower stage ends it on its next draw.
                emitter.addPreDrawCallback((em, partialTick) -> {
                    State state = ACTIVE.get(entityId);
                    if (state == null || !target.m_6084_() || state.stage < layer) {
                        em.stop();
                        // The slot is cleared only if it still holds this emitter, so a
                        // replacement spawned meanwhile is kept.
                        if (state != null && state.emitters[layer] == em) {
                            state.emitters[layer] = null;
                        }
                        return;
                    }
                    // Scale is reapplied on every draw, so layer 3 grows from 1.25 to 1.55 when
                    // the stage reaches 4 without spawning again.
                    state.applyScale(em, layer);
                    updateEmitterPosition(target, em, layer, partialTick);
                });
                return emitter;
            } catch (Exception ex) {
                ShukakuReborn.LOGGER.warn("Failed to start Mushi Kame cocoon layer {} VFX", layer, ex);
            }
            // Any exception is logged and also ends here with null, and the next tick retries.
            return null;
        }

        private void applyScale(ParticleEmitter emitter, int layer) {
            float scale = switch (layer) {
                case 1 -> LAYER_1_SCALE;
                case 2 -> LAYER_2_SCALE;
                // Only layers 1 to 3 are passed in, so default is layer 3.
                default -> stage >= 4 ? FULL_COCOON_LAYER_3_SCALE : LAYER_3_SCALE;
            };
            emitter.setScale(scale, scale, scale);
        }

        private void stopAll() {
            for (int i = 1; i <= MAX_LAYER; i++) {
                if (emitters[i] != null) {
                    emitters[i].stop();
                    emitters[i] = null;
                }
            }
        }
    }

    private static void updateEmitterPosition(LivingEntity target, ParticleEmitter emitter, int layer, float partialTick) {
        float x = (float) Mth.m_14139_(partialTick, target.f_19790_, target.m_20185_());
        float y = (float) Mth.m_14139_(partialTick, target.f_19791_, target.m_20186_());
        float z = (float) Mth.m_14139_(partialTick, target.f_19792_, target.m_20189_());
        // The blended angle is mirrored as 180 minus its value and converted to radians. For
        // example, a blended 0 gives π, and 90 gives π/2.
        float yaw = (float) Math.toRadians(180f - Mth.m_14179_(partialTick, target.f_20884_, target.f_20883_));
        float yOffset = switch (layer) {
            case 1 -> LAYER_1_Y_OFFSET;
            case 2 -> LAYER_2_Y_OFFSET;
            // Layers 1 and 2 sit 0.02 above the entity's y, while layer 3 sits 0.58 below it.
            default -> LAYER_3_Y_OFFSET;
        };
        emitter.setPosition(x, y + yOffset, z);
        emitter.setRotation(0.0f, yaw, 0.0f);
    }
}
