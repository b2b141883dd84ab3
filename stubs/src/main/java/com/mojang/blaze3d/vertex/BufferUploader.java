// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package com.mojang.blaze3d.vertex;

/** "Draws" a finished buffer: it is kept as the last draw and counted, nothing reaches a GPU. */
public class BufferUploader {
    private static BufferBuilder.RenderedBuffer last;
    private static long draws, vertices;

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        last = buffer;
        draws++;
        vertices += buffer.vertices().size();
    }

    public static BufferBuilder.RenderedBuffer lastDraw() { return last; }

    public static long drawCount() { return draws; }

    public static long vertexCount() { return vertices; }
}
