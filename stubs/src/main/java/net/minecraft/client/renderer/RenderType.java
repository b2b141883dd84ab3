// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new HashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final CompositeState state;

    /**
     * affectsCrumbling and sortOnUpload are dropped here, while Minecraft keeps both for crumbling
     * overlays and translucent sorting.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        this(name, format, mode, bufferSize, null, setup, clear);
    }

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.state = state;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, state, () -> state.shards.forEach(RenderStateShard::m_110185_), () -> state.shards.forEach(RenderStateShard::m_110188_));
    }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public int bufferSize() { return bufferSize; }

    /** The state built by the mod (null for a type made with plain setup and clear actions). */
    public CompositeState state() { return state; }

    private static RenderType cached(String name, ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode, boolean translucent) {
        // Each type here gets only its texture and, if translucent, a plain blend shard, with no
        // shader, lightmap or overlay state; Minecraft gives these types their own shader,
        // transparency and other states.
        return CACHE.computeIfAbsent(texture == null ? name : name + "[" + texture + "]", k -> {
            CompositeState.CompositeStateBuilder b = CompositeState.m_110628_();
            if (texture != null) b.m_173290_(new TextureStateShard(texture, false, false));
            if (translucent) b.m_110685_(new TransparencyStateShard("translucent_transparency", com.mojang.blaze3d.systems.RenderSystem::enableBlend, com.mojang.blaze3d.systems.RenderSystem::disableBlend));
            return m_173215_(name, format, mode, 256, true, translucent, b.m_110691_(false));
        });
    }

    public static RenderType m_110446_(ResourceLocation texture) { return cached("entity_solid", texture, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, false); }

    public static RenderType m_110452_(ResourceLocation texture) { return cached("entity_cutout", texture, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, false); }

    public static RenderType m_110458_(ResourceLocation texture) { return cached("entity_cutout_no_cull", texture, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, false); }

    public static RenderType m_110473_(ResourceLocation texture) { return cached("entity_translucent", texture, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, true); }

    public static RenderType m_110497_(ResourceLocation texture) { return cached("eyes", texture, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, true); }

    public static RenderType m_234338_(ResourceLocation texture) { return cached("entity_translucent_emissive", texture, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, true); }

    public static RenderType m_110475_() { return cached("lightning", null, DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, true); }

    public static RenderType m_110504_() { return cached("lines", null, DefaultVertexFormat.f_85815_, VertexFormat.Mode.LINES, true); }

    public static RenderType m_285907_() { return cached("gui", null, DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, true); }

    public static final class CompositeState {
        final List<RenderStateShard> shards;
        final boolean outline;

        CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = List.copyOf(shards);
            this.outline = outline;
        }

        public List<RenderStateShard> shards() { return shards; }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            private RenderStateShard texture, shader, transparency, depthTest, cull, lightmap, overlay, writeMask;

            public CompositeStateBuilder m_173290_(RenderStateShard s) { texture = s; return this; }

            public CompositeStateBuilder m_173292_(ShaderStateShard s) { shader = s; return this; }

            public CompositeStateBuilder m_110685_(TransparencyStateShard s) { transparency = s; return this; }

            public CompositeStateBuilder m_110663_(DepthTestStateShard s) { depthTest = s; return this; }

            public CompositeStateBuilder m_110661_(CullStateShard s) { cull = s; return this; }

            public CompositeStateBuilder m_110671_(LightmapStateShard s) { lightmap = s; return this; }

            public CompositeStateBuilder m_110677_(OverlayStateShard s) { overlay = s; return this; }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard s) { writeMask = s; return this; }

            /**
             * Unset slots are left out here, while Minecraft fills each with a default state, such
             * as culling on and a less-or-equal depth test.
             */
            public CompositeState m_110691_(boolean outline) {
                List<RenderStateShard> l = new ArrayList<>();
                for (RenderStateShard s : new RenderStateShard[] {texture, shader, transparency, depthTest, cull, lightmap, overlay, writeMask})
                    if (s != null) l.add(s);
                return new CompositeState(l, outline);
            }
        }
    }
}
