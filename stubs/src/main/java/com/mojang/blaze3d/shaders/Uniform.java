// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package com.mojang.blaze3d.shaders;

/** A shader uniform: keeps the values set on it. */
public class Uniform {
    private final String name;
    private float[] values = new float[0];

    public Uniform(String name) { this.name = name; }

    public String name() { return name; }

    public void m_5985_(float v) { values = new float[] {v}; }

    public float[] values() { return values; }
}
