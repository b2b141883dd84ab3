// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static int m_14107_(double d) { return (int) Math.floor(d); }
    public static int m_14167_(float f) { return (int) Math.ceil(f); }
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double m_14005_(double a, double b) { return Math.max(Math.abs(a), Math.abs(b)); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** Wraps an angle in degrees to [-180, 180). */
    public static float m_14177_(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
    /** Interpolates between two angles in degrees the short way round. */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
}
