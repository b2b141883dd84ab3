package com.welbevo.shukakureborn.client.camera;

import com.welbevo.shukakureborn.client.fx.ScreenFadeOverlay;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/**
 * Orchestrates the State Transformation cinematic camera:
 *  1) Switch to Third-Person Back, hide hands and fade to black
 *  2) At black: switch to Third-Person Front and fade back in while easing into the shot
 *  3) Hold the shot until beginReturn() is called
 *  4) Reverse: fade-to-black, switch to FirstPerson, fade-from-black, restore
 */
public class CinematicCameraManager {

    public enum Phase {
        IDLE,
        FADE_OUT,           // fading to black (into shot)
        SWITCHED,           // black, perspective changed, effects applied
        FADE_IN,            // ending black, shot persists
        HOLD,               // holding the shot
        RETURN_FADE_OUT,    // fading to black before switching back
        RETURN_FADE_IN      // fade from black after switching back
    }

    // Timings (ticks)
    private static Phase phase = Phase.IDLE;
    /**
     * Durations are in client ticks. update converts seconds at 20 per second, so 5 ticks last
     * 0.25 s.
     */
    private static int fadeOutTicks   = 5;     // into shot
    private static int fadeInTicks    = 5;     // in shot
    private static int returnOutTicks = 4;     // back to first-person
    private static int returnInTicks  = 5;     // back to first-person

    /**
     * Counts down in ticks and is clamped at 0, so the exact-zero checks in update fire.
     */
    private static float phaseTickLeft = 0f;

    // Active-shot blend values for camera offsets
    static float fovBlend = 0f;
    static float pitchBlend = 0f;
    static float rollBlend = 0f;
    static float yawBlend = 0f;

    // FOV boost in degrees at full blend
    private static float fovExtraDeg = 18f;

    // Shot composition (feel free to tune)
    private static float targetPitch =  -3f;   // slight look-up
    private static float targetRoll  =  2f;    // subtle tilt
    private static float targetYaw = 18f;   // peek around player (doesn't rotate player model)

    // Cosmetic blends
    static float letterboxBlend = 0f;          // black bars (fade-in helper)
    /**
     * Stays true from beginToFront until RETURN_FADE_IN completes, across every fade phase.
     */
    private static boolean handsHidden = false;

    // -------------- API --------------

    /** Start the cinematic shot. */
    public static void beginToFront(float fovExtraDegParam) {
        // Does nothing when mc.f_91074_ is null, and the phase is left unchanged.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Reset blends
        fovExtraDeg = Math.max(0f, fovExtraDegParam);
        // Blends restart at zero even if a previous shot was still running.
        yawBlend = pitchBlend = rollBlend = fovBlend = 0f;
        letterboxBlend = 0f;

        handsHidden = true;

        // Switch to third-person back right away
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);

        // Start fading into black
        ScreenFadeOverlay.fadeTo(1.0f, fadeOutTicks);

        phase = Phase.FADE_OUT;
        phaseTickLeft = fadeOutTicks;
    }

    /** Start automatic return back to first-person. */
    public static void beginReturn() {
        // Fade to black, then switch back
        ScreenFadeOverlay.fadeTo(1.0f, returnOutTicks);

        // Can be called from any phase. It overwrites the timer and eases out from whatever blend
        // values are current.
        phase = Phase.RETURN_FADE_OUT;
        phaseTickLeft = returnOutTicks;
    }

    /** Advances timers and blends by the given time step. */
    public static void update(float dtSeconds) {
        // Zeroing here means the getters report no offset while idle, even after a shot left
        // mid-blend.
        if (phase == Phase.IDLE) {
            // keep blends zero
            yawBlend = 0f; rollBlend = 0f; pitchBlend = 0f; fovBlend = 0f; letterboxBlend = 0f;
            return;
        }

        // timer
        phaseTickLeft -= (dtSeconds * 20.0f);
        if (phaseTickLeft < 0f) phaseTickLeft = 0f;

        switch (phase) {
            case FADE_OUT -> {
                // Lean into shot FOV/letterbox while fading out
                letterboxBlend += (1.0f - letterboxBlend) * 0.22f;
                fovBlend += (1.0f - fovBlend) * 0.12f;

                // The switch to front view waits for the timer, so it happens under the full black
                // fade.
                if (phaseTickLeft == 0f) {
                    // At black: flip to front view, prep camera deltas
                    Minecraft mc = Minecraft.m_91087_();
                    mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);

                    // Start fading in
                    ScreenFadeOverlay.fadeTo(0.0f, fadeInTicks);
                    phase = Phase.FADE_IN;
                    phaseTickLeft = fadeInTicks;

                    // reset blends before fade-in so it's a clean restart
                    pitchBlend = rollBlend = yawBlend = 0f;
                }
            }
            case FADE_IN -> {
                // Ease toward composed shot while fading in
                fovBlend += (1.0f - fovBlend) * 0.10f;
                pitchBlend += (targetPitch - pitchBlend) * 0.14f;
                rollBlend += (targetRoll  - rollBlend ) * 0.14f;
                yawBlend  += (targetYaw   - yawBlend  ) * 0.18f;

                if (phaseTickLeft == 0f) {
                    // HOLD has no exit of its own. Only beginReturn leaves it.
                    phase = Phase.HOLD; // shot persists until return is started
                }
            }
            case HOLD -> {
                // Hold exactly
            }
            // Letterbox is not eased here, so the bars stay up through the black.
            case RETURN_FADE_OUT -> {
                // Ease out composition
                float k = 0.18f;
                fovBlend   += (0f - fovBlend)   * k;
                pitchBlend += (0f - pitchBlend) * k;
                rollBlend  += (0f - rollBlend)  * k;
                yawBlend   += (0f - yawBlend)   * k;

                if (phaseTickLeft == 0f) {
                    // At black: switch perspective to First Person
                    Minecraft mc = Minecraft.m_91087_();
                    mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);

                    // Start fade-back-in
                    ScreenFadeOverlay.fadeTo(0.0f, returnInTicks);

                    phase = Phase.RETURN_FADE_IN;
                    phaseTickLeft = returnInTicks;
                }
            }
            case RETURN_FADE_IN -> {
                // Fade numbers down
                letterboxBlend += (0f - letterboxBlend) * 0.22f;

                // Blends snap to zero instead of waiting for the ease to reach it.
                if (phaseTickLeft == 0f) {
                    // Final cleanup
                    letterboxBlend = 0f;
                    yawBlend = rollBlend = pitchBlend = fovBlend = 0f;
                    handsHidden = false;      // restore hands
                    phase = Phase.IDLE;       // done
                }
            }
            default -> {}
        }
    }

    /** True while any cinematic phase is active. */
    public static boolean active() {
        return phase != Phase.IDLE;
    }

    /** Letterbox strength (0..1) used by overlay. */
    public static float currentLetterboxBlend() {
        // Clamped to 0..1 because the overlay scales bar height by it.
        return clamp01(letterboxBlend);
    }

    /** True while the cinematic hides the hands. */
    public static boolean hideHandsNow() { return handsHidden; }

    public static double currentFovExtraDeg() {
        // Example: 18 degrees at fovBlend 0.5 adds 9 degrees.
        return Math.max(0f, fovExtraDeg) * clamp01(fovBlend);
    }

    public static float currentPitchAdd() { return pitchBlend; }
    public static float currentRollAdd()  { return rollBlend;  }
    public static float currentYawAdd()   { return yawBlend;   }

    private static float clamp01(float v) { return v < 0f ? 0f : (v > 1f ? 1f : v); }
}
