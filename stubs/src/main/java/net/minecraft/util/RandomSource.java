// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Wraps java.util.Random rather than one of the game's own generators.
     */
    static RandomSource m_216327_() { return new Simple(new Random()); }
    boolean m_188499_();
    double m_188500_();
    float m_188501_();
    int m_188503_(int bound);
    double m_188583_();

    record Simple(Random r) implements RandomSource {
        public boolean m_188499_() { return r.nextBoolean(); }
        public double m_188500_() { return r.nextDouble(); }
        public float m_188501_() { return r.nextFloat(); }
        public int m_188503_(int bound) { return r.nextInt(bound); }
        public double m_188583_() { return r.nextGaussian(); }
    }
}
