package com.welbevo.shukakureborn.client.renderer.layer;

/**
 * Eye / face shape registry.
 *
 * Keeps all eye & face adjustment values
 * in one place so cosmetic rendering logic stays clean.
 *
 * It uses nested records so we can configure:
 *  - pivot
 *  - scale
 *  - model rotation
 *  - per-side offsets  (EyeSide)
 *  - optional local mirror flag for *that side's* UV/texture orientation
 *
 *  .mirrorX(true)   = "we need to mirror UV X for this side"
 *  .mirrorX(false)  = "normal UV"
 */
public final class EyeRenderRegistry {

    private EyeRenderRegistry() {}

    // =========================
    // DATA RECORDS
    // =========================

    /**
     * One side's data.
     *
     * offsetX / offsetY / offsetZ are the offsets for this side.
     *
     * mirrorX:
     *    if true => U is flipped for this side's eye LOCALLY.
     */
    public record EyeSide(

            float offsetX,
            float offsetY,
            float offsetZ,

            boolean mirrorX          // UV flip for THIS side only
    ) {
        /**
         * Negates offsetX only and keeps mirrorX, e.g. 0.070 becomes -0.070.
         */
        public EyeSide mirroredX() {
            return new EyeSide(-offsetX, offsetY, offsetZ, mirrorX);
        }

        /**
         * Like mirroredX, but also inverts mirrorX, so the derived side flips its UV as well.
         */
        public EyeSide mirroredAndFlipped() {
            return new EyeSide(-offsetX, offsetY, offsetZ, !mirrorX);
        }
    }

    /**
     * Full eye config.
     *
     * - pivotX/Y/Z: where on the player head we attach the eye quad.
     * - scale:      eye size (1.0 = normal).
     * - modelRotX/Y/Z: rotates the eye quad itself.
     * - signPitch / signYaw: multipliers for the head rotation.
     * - left / right: per-side data.
     */
    public record Config(

            float pivotX,             // offset to player model : where to attach [X] to the Player PivotPoint (Bone-Layer)
            float pivotY,             // offset to player model : where to attach [Y] to the Player PivotPoint (Bone-Layer)
            float pivotZ,             // offset to player model : where to attach [Z] to the Player PivotPoint (Bone-Layer)

            float scale,              // eye size ratio [0 = nothing | 1 = normal | 2 = double size]

            float modelRotX,          // model [X] rotation in deg
            float modelRotY,          // model [Y] rotation in deg
            float modelRotZ,          // model [Z] rotation in deg

            float signPitch,          // head pitch (X) [look up/down]
            float signYaw,            // head yaw (Y)   [look left/right]

            EyeSide left,
            EyeSide right
    ) {}

    // =========================
    // PUBLIC API
    // =========================

    public static Config getEyeConfig(String eyeName) {
        // Null and unknown names both fall back to defaultConfig, so callers never get null.
        if (eyeName == null) return defaultConfig();
        return switch (eyeName) {
            case "eye1" -> eye1Config();
            case "eye2" -> eye2Config();
            default     -> defaultConfig();
        };
    }

    /**
     * Local face adjustments for a face shape.
     *
     * dx/dy/dz are offsets applied to the whole face.
     */
    public record FaceAdjust(

            float dx,
            float dy,
            float dz
    ) {}

    public static FaceAdjust getFaceAdjust(String faceName) {
        // Null or unknown face names give zeroAdjust and never null.
        if (faceName == null) return zeroAdjust();
        return switch (faceName) {
            case "face1" -> face1Adjust();
            default      -> zeroAdjust();
        };
    }

    // =========================
    // PER-EYE CONFIGS
    // =========================

    private static Config eye1Config() {
        // Left and right mirror each other on X (0.070 and -0.070) with equal Z, and neither flips
        // its UV.
        EyeSide left = new EyeSide(0.070f,  0.000f,  0.111f,  false );
        EyeSide right = new EyeSide(-0.070f,  -0.000f,  0.111f,  false );

        // Pivot, rotation and signs match defaultConfig. Only scale (0.7 vs 0.9) and the side
        // offsets differ.
        return new Config(
                0.0f, 1.500f, 0.0f,      // pivot on head
                0.7f,                  // scale
                0.0f, 180.0f, 0.0f,    // eye quad rot (deg)
                -1.0f, -1.0f,           // sign multipliers
                left, right
        );
    }

    /**
     * Returns exactly the default config, so eye2 and unknown names render alike.
     */
    private static Config eye2Config() {
        // default config
        return defaultConfig();
    }

    // FACE 1

    private static FaceAdjust face1Adjust() {
        // All zeros, so face1 gives the same result as zeroAdjust.
        return new FaceAdjust(
                0.000f, 0.000f, 0.000f
        );
    }

    // =========================
    // DEFAULTS
    // =========================

    private static Config defaultConfig() {
        // Records are immutable, so one instance can serve as both left and right without either
        // side changing the other.
        EyeSide side = new EyeSide(
                0f, 0f, 0.038f,
                false
        );

        return new Config(
                0.0f, 1.500f, 0.0f,      // pivotXYZ

                0.9f,                  // scale

                0.0f, 180.0f, 0.0f,    // modelRotXYZ

                -1.0f, -1.0f,           // signPitch/signYaw

                side, side
        );
    }

    private static FaceAdjust zeroAdjust() {
        return new FaceAdjust(0f, 0f, 0f);
    }
}
