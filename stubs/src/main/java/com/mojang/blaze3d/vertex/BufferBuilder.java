// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records the vertices it is given into a list; nothing is uploaded anywhere. */
public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format;
    private boolean building;

    /**
     * The capacity is ignored, because vertices go into a growing list instead of a sized byte
     * buffer.
     */
    public BufferBuilder(int capacity) {}

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices.clear();
    }

    public boolean m_85732_() { return building; }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        RenderedBuffer r = new RenderedBuffer(mode, format, List.copyOf(vertices));
        vertices.clear();
        return r;
    }

    /** The vertices recorded since begin. */
    public List<Vertex> vertices() { return vertices; }

    private Vertex cur() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex started");
        return vertices.get(vertices.size() - 1);
    }

    /**
     * This stub keeps every attribute whatever the format declares, whereas Minecraft writes only
     * the format's elements into its byte buffer.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) {
        Vertex v = new Vertex();
        v.x = (float) x; v.y = (float) y; v.z = (float) z;
        vertices.add(v);
        return this;
    }

    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { cur().color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255); return this; }

    @Override public VertexConsumer m_7421_(float u, float v) { Vertex c = cur(); c.u = u; c.v = v; return this; }

    @Override public VertexConsumer m_7122_(int u, int v) { cur().overlay = u | v << 16; return this; }

    @Override public VertexConsumer m_7120_(int u, int v) { cur().light = u | v << 16; return this; }

    @Override public VertexConsumer m_5601_(float x, float y, float z) { Vertex c = cur(); c.nx = x; c.ny = y; c.nz = z; return this; }

    @Override public void m_5752_() { cur().ended = true; }

    /** One recorded vertex: position, ARGB colour, texture coordinates, packed overlay and light, normal. */
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color = -1, overlay, light;
        public boolean ended;
    }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {}
}
