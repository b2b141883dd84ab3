/*
 * Maps eye and face style names to fixed pixel layouts and offsets used when drawing 2D eyes. A
 * null or unrecognised name falls back to the default entry, so callers never receive null.
 */
package com.welbevo.shukakureborn.client.renderer.texture;

public final class Eye2DRegistry {

    private Eye2DRegistry() {}

    public record EyeLayout(int leftX, int leftY, int rightX, int rightY, boolean mirrorRight, float scale) {
    }

    public record FaceAdjust(int dx, int dy) {
    }

    /**
     * Example: "eye2" differs from the default only in rightY (10 instead of 12) and scale (0.05
     * instead of 0.3). Matching is case-sensitive, so any other string yields the default layout.
     */
    public static EyeLayout getEyeLayout(String eyeName) {
        if (eyeName == null) return defaultLayout();
        return switch (eyeName) {
            case "eye2" -> eye2Layout();
            default -> defaultLayout();
        };
    }

    public static FaceAdjust getFaceAdjust(String faceName) {
        if (faceName == null) return zeroAdjust();
        return switch (faceName) {
            case "face1" -> face1Adjust();
            default -> zeroAdjust();
        };
    }

    private static EyeLayout eye2Layout() {
        return new EyeLayout(14, 12, 10, 10, true, 0.05f);
    }

    private static FaceAdjust face1Adjust() {
        return new FaceAdjust(0, 0);
    }

    private static EyeLayout defaultLayout() {
        return new EyeLayout(14, 12, 10, 12, true, 0.3f);
    }

    private static FaceAdjust zeroAdjust() {
        return new FaceAdjust(0, 0);
    }
}
