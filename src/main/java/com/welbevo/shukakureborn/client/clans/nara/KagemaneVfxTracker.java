package com.welbevo.shukakureborn.client.clans.nara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side state machine for the Kagemane shadow-grab VFX.
 *
 * States:
 *   SEARCHING  — the shadow travels from caster toward the target entity
 *   CONNECTED  — the shadow holds the target
 *   RELEASED   — the shadow retracts to the caster and fades out
 *
 * Lifecycle:
 *   STATE_SEARCHING → new entry created
 *   STATE_CONNECTED → same entry, phase updated in place
 *   STATE_RELEASED  → same entry, phase updated in place
 *   Once RELEASED animation completes → removed from map by {@link #onClientTick}.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KagemaneVfxTracker {

    /**
     * These values pass straight through getPhaseFloat, so they must stay 0, 1 and 2.
     */
    public static final byte STATE_SEARCHING = 0;
    public static final byte STATE_CONNECTED  = 1;
    public static final byte STATE_RELEASED   = 2;

    public static final class ShadowState {
        public final int   casterId;
        public int         targetId;
        public byte        phase;
        /** 0→1 animation progress; reset to 0 on each phase transition, advanced per client tick. */
        public float       phaseProgress;
        /** Speed multiplier received from server. */
        public final float speedMult;
        /** Fatigue tier received from server with the SEARCHING state. */
        public byte        fatigueTier;
        /** System.currentTimeMillis() when this state was created. */
        public final long  sessionStartAt;
        /**
         * System.currentTimeMillis() when phase became CONNECTED.
         * -1 = not yet recorded.
         */
        public long        connectedAt;

        /**
         * fatigueTier stays 0 and connectedAt stays -1 unless receive sets them.
         */
        public ShadowState(int casterId, int targetId, byte phase, float speedMult) {
            this.casterId      = casterId;
            this.targetId      = targetId;
            this.phase         = phase;
            this.phaseProgress = 0f;
            this.speedMult     = speedMult;
            this.sessionStartAt = System.currentTimeMillis();
            this.connectedAt   = -1L;
        }

        /** 0 → shadow is fully back at caster, 1 → fully at target. */
        public float getShadowProgress(float pt) {
            // Progress gains 0.05 * speedMult per tick, so at speedMult 1 SEARCHING reaches the
            // target at prog 0.5, which is 10 ticks.
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                case STATE_SEARCHING -> Math.min(1f, prog * 2f); // fast approach: reaches target in half the duration
                case STATE_CONNECTED -> Math.min(1f, prog * 2.5f); // completes pull-in to target in ~40% of duration, holds attached
                case STATE_RELEASED  -> Math.max(0f, 1f - prog * 5f); // retracts in ~20% of release duration
                default              -> 0f;
            };
        }

        /** Alpha: 0 transparent → 1 opaque. */
        public float getAlpha(float pt) {
            // The partial-tick term includes speedMult, matching the stored phaseProgress. Full
            // opacity comes at prog 0.125.
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                case STATE_SEARCHING, STATE_CONNECTED -> Math.min(1f, prog * 8f);
                case STATE_RELEASED               -> Math.max(0f, 1f - prog * 5f); // exit fade matches retraction speed
                default                          -> 0f;
            };
        }

        /** Float-encoded phase for the shader: 0=SEARCHING, 1=CONNECTED, 2=RELEASED. */
        public float getPhaseFloat() { return (float) phase; }
    }

    /** Per-caster shadow state map. Key = casterId. */
    public static final Map<Integer, ShadowState> ACTIVE_SHADOWS = new ConcurrentHashMap<>();

    /**
     * Applies a state update for a caster.
     * Phase mapping: 0=SEARCHING, 1=CONNECTED, 2=RELEASED.
     */
    public static void receive(int casterId, int targetId, byte state, float speedMult, byte fatigueTier) {
        switch (state) {
            case STATE_SEARCHING -> {
                // SEARCHING replaces any entry for this caster, which restarts sessionStartAt and
                // clears connectedAt.
                ShadowState s = new ShadowState(casterId, targetId, state, speedMult);
                s.fatigueTier = fatigueTier;
                ACTIVE_SHADOWS.put(casterId, s);
            }
            case STATE_CONNECTED -> {
                // The fatigueTier argument is ignored on this path, and an entry created here
                // keeps tier 0.
                ShadowState s = ACTIVE_SHADOWS.computeIfAbsent(casterId,
                        k -> new ShadowState(casterId, targetId, state, speedMult));
                s.targetId      = targetId;
                s.phase         = state;
                s.phaseProgress = 0f;
                s.connectedAt   = System.currentTimeMillis();
            }
            case STATE_RELEASED -> {
                // A RELEASED for a caster with no entry is ignored, as is any unknown state byte.
                ShadowState s = ACTIVE_SHADOWS.get(casterId);
                if (s != null) {
                    s.phase         = state;
                    s.phaseProgress = 0f;
                }
            }
        }
    }

    /** Overload that uses fatigue tier 0. */
    public static void receive(int casterId, int targetId, byte state, float speedMult) {
        // Only the SEARCHING branch stores the tier, so for the other states this overload behaves
        // the same as the full one.
        receive(casterId, targetId, state, speedMult, (byte) 0);
    }

    // ── Client tick: advance progress and auto-remove completed / orphaned sessions ──────

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Ticks that return here add no progress, so animations hold rather than skip ahead.
        if (mc.m_91104_()) return;

        ACTIVE_SHADOWS.entrySet().removeIf(entry -> {
            ShadowState s = entry.getValue();
            // At speedMult 1 a released entry is removed 20 ticks later, although the shadow is
            // invisible from prog 0.2. With speedMult 0 or below it never completes, and only the
            // caster check or logout removes it.
            s.phaseProgress += 0.05f * s.speedMult;

            // Remove after RELEASED animation completes
            if (s.phase == STATE_RELEASED && s.phaseProgress >= 1f) return true;

            // Auto-clean if the caster entity disappeared from the level
            if (mc.f_91073_ != null) {
                // This check runs in every phase, so an orphaned entry is dropped even without a
                // RELEASED update.
                if (mc.f_91073_.m_6815_(s.casterId) == null) return true;
            }
            return false;
        });
    }

    // ── Logout cleanup ───────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids only hold within one connection, so every entry is dropped on logout.
        ACTIVE_SHADOWS.clear();
    }
}
