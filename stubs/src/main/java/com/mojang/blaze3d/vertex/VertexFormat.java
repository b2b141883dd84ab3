// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) { this.name = name; }

    @Override public String toString() { return name; }

    public enum Mode {
        LINES, TRIANGLES, TRIANGLE_STRIP, QUADS
    }
}
