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
 * Client-side state machine for the Kage Nui shadow VFX.
 *
 * States:
 *   SEARCHING  — the shadow travels from caster toward the target entity
 *   PINNED     — needles pin the target; circles appear
 *   RELEASED   — circles and needles fade out, then the entry is removed
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KageNuiVfxTracker {

    public static final byte STATE_SEARCHING = 0;
    public static final byte STATE_PINNED    = 1;
    public static final byte STATE_RELEASED  = 2;

    public static final class ShadowState {
        public final int  casterId;
        public int        targetId;
        public byte       phase;
        /** 0→1 animation progress; reset to 0 on each phase transition, advanced per client tick. */
        public float      phaseProgress;
        /** Speed multiplier received from server. */
        public final float speedMult;
        /** Fatigue tier received from server with the SEARCHING state. */
        public byte  fatigueTier;
        /** System.currentTimeMillis() when this state was created. */
        public final long sessionStartAt;
        /**
         * System.currentTimeMillis() when phase became PINNED.
         * -1 = not yet recorded.
         * Used by {@link #pinSecondsLeft()}.
         */
        public long pinnedAt;

        /**
         * fatigueTier stays 0 and pinnedAt stays -1 unless receive sets them.
         */
        public ShadowState(int casterId, int targetId, byte phase, float speedMult) {
            this.casterId    = casterId;
            this.targetId    = targetId;
            this.phase       = phase;
            this.phaseProgress = 0f;
            this.speedMult     = speedMult;
            this.sessionStartAt = System.currentTimeMillis();
            this.pinnedAt       = -1L;
        }

        /** 0 → shadow is fully back at caster, 1 → fully at target. */
        public float getShadowProgress(float pt) {
            // Progress gains 0.05 * speedMult per tick, so at speedMult 1 the shadow reaches the
            // target at prog 0.5, which is 10 ticks.
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                case STATE_SEARCHING -> Math.min(1f, prog * 2f);          // reaches target in half the duration
                case STATE_PINNED    -> 1f;
                case STATE_RELEASED  -> Math.max(0f, 1f - prog * 8f);     // pull-back 4× faster than travel
                default              -> 0f;
            };
        }

        /** Alpha: 0 transparent → 1 opaque. */
        public float getAlpha(float pt) {
            // The partial-tick term includes speedMult, matching the stored phaseProgress.
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                case STATE_SEARCHING, STATE_PINNED -> Math.min(1f, prog * 8f);
                case STATE_RELEASED               -> Math.max(0f, 1f - prog * 8f);
                default                          -> 0f;
            };
        }

        /**
         * Per-needle progress, 0→1.
         * Needle i is staggered by i*0.10 progress beyond needle 0's 0.15 delay.
         * During PINNED: entry progress of each needle; during RELEASED: retraction.
         */
        public float getNeedleProgress(int needleIndex, float pt) {
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                case STATE_PINNED    -> {
                    // Needle 0 enters at prog=0.15; each subsequent needle is 0.10 later.
                    float local = prog - 0.15f - needleIndex * 0.10f;
                    yield Math.max(0f, Math.min(1f, local * 8f));  // needle extends over 1/8 of progress
                }
                // All needles retract together and are gone by prog of about 0.083, under 2 ticks
                // at speedMult 1.
                case STATE_RELEASED  -> Math.max(0f, 1f - prog * 12f);
                default              -> 0f;
            };
        }

        /**
         * Circles pop-in progress: transitions 0→1 during PINNED
         * and fades back to 0 during RELEASED.
         */
        public float getCirclesProgress(float pt) {
            float prog = phaseProgress + pt * 0.05f * speedMult;
            return switch (phase) {
                // Circles are full at prog 0.4, which is 8 ticks at speedMult 1. On release they
                // are gone by prog of about 0.167.
                case STATE_PINNED   -> Math.min(1f, prog * 2.5f);
                case STATE_RELEASED -> Math.max(0f, 1f - prog * 6f);
                default             -> 0f;
            };
        }

        /**
         * Float-encoded phase for the shader:
         * 0 = SEARCHING, 1 = PINNED, 2 = RELEASED.
         */
        public float getPhaseFloat() {
            // Any unknown phase byte maps to 0 here rather than passing through.
            return switch (phase) {
                case STATE_SEARCHING -> 0f;
                case STATE_PINNED    -> 1f;
                case STATE_RELEASED  -> 2f;
                default              -> 0f;
            };
        }

        /**
         * Seconds remaining in the 5-second pin-lock countdown.
         * Returns 5.0 if the pinned timestamp hasn't been set yet.
         */
        public float pinSecondsLeft() {
            // Only the PINNED branch of receive sets pinnedAt, so SEARCHING entries report the
            // full 5 s.
            if (pinnedAt < 0L) return 5f;
            // This uses wall-clock time, so the countdown keeps running on ticks where
            // onClientTick returns early. It also continues after RELEASED, because pinnedAt is
            // kept. For example, 2000 ms after pinning this returns 3.0.
            long elapsed = System.currentTimeMillis() - pinnedAt;
            return Math.max(0f, 5f - elapsed / 1000f);
        }
    }

    /** Per-caster shadow state map. Key = casterId. */
    public static final Map<Integer, ShadowState> ACTIVE_SHADOWS = new ConcurrentHashMap<>();

    /**
     * SEARCHING starts a fresh entry; PINNED reuses the existing entry
     * (via {@code computeIfAbsent}) or creates one if none exists.
     */
    public static void receive(int casterId, int targetId, byte state, float speedMult, byte fatigueTier) {
        switch (state) {
            case STATE_SEARCHING -> {
                // SEARCHING replaces any entry for this caster, which restarts sessionStartAt and
                // clears pinnedAt.
                ShadowState s = new ShadowState(casterId, targetId, state, speedMult);
                s.fatigueTier = fatigueTier;
                ACTIVE_SHADOWS.put(casterId, s);
            }
            case STATE_PINNED -> {
                // The fatigueTier argument is ignored on this path, and an entry created here
                // keeps tier 0.
                ShadowState s = ACTIVE_SHADOWS.computeIfAbsent(casterId,
                        k -> new ShadowState(casterId, targetId, state, speedMult));
                s.targetId      = targetId;
                s.phase         = state;
                s.phaseProgress = 0f;
                s.pinnedAt      = System.currentTimeMillis();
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

    // ── Client tick: advance progress and auto-remove completed sessions ──────

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Ticks that return here add no progress, so animations hold rather than skip ahead.
        if (mc.m_91104_()) return;

        ACTIVE_SHADOWS.entrySet().removeIf(entry -> {
            ShadowState s = entry.getValue();
            // At speedMult 1 a released entry is removed 20 ticks later, although everything it
            // draws has faded by prog 0.167. With speedMult 0 or below it never completes, and
            // only the caster check or logout removes it.
            s.phaseProgress += 0.05f * s.speedMult;

            // Remove after RELEASED animation completes
            if (s.phase == STATE_RELEASED && s.phaseProgress >= 1f) return true;

            // Auto-clean if the caster entity disappeared from the level
            if (mc.f_91073_ != null && mc.f_91073_.m_6815_(s.casterId) == null) return true;

            return false;
        });
    }

    // ── Logout cleanup ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids only hold within one connection, so every entry is dropped on logout.
        ACTIVE_SHADOWS.clear();
    }
}
