// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** A named piece of draw state: its setup and clear actions run around each draw that uses it. */
public abstract class RenderStateShard {
    private final String name;
    private final Runnable setup, clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    public void m_110185_() { setup.run(); }

    public void m_110188_() { clear.run(); }

    @Override public String toString() { return name; }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader_state_shard", () -> RenderSystem.setShader(shader), () -> {});
            this.shader = shader;
        }

        public Supplier<ShaderInstance> shader() { return shader; }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * blur and mipmap are ignored here; Minecraft sets the texture's filtering from them.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture_state_shard", () -> RenderSystem.setShaderTexture(0, texture), () -> {});
            this.texture = texture;
        }

        public ResourceLocation texture() { return texture; }
    }

    public static class BooleanStateShard extends RenderStateShard {
        protected final boolean enabled;

        BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) {
            super(name, setup, clear);
            this.enabled = enabled;
        }

        public boolean enabled() { return enabled; }
    }

    public static class CullStateShard extends BooleanStateShard {
        /**
         * Culling is never switched off here; Minecraft disables it while cull is false.
         */
        public CullStateShard(boolean cull) { super("cull", () -> {}, () -> {}, cull); }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) { super("lightmap", () -> {}, () -> {}, lightmap); }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay", () -> {}, () -> {}, overlay); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        /** GL_ALWAYS: no depth test. */
        private static final int ALWAYS = 519;

        /**
         * Only toggles the depth test; Minecraft also applies the given function and restores the
         * default on clear.
         */
        public DepthTestStateShard(String name, int function) {
            super("depth_test", () -> { if (function != ALWAYS) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest(); },
                    () -> { if (function != ALWAYS) RenderSystem.disableDepthTest(); else RenderSystem.enableDepthTest(); });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * color is ignored here; Minecraft also masks colour writes when it is false.
         */
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask_state", () -> { if (!depth) RenderSystem.depthMask(false); }, () -> { if (!depth) RenderSystem.depthMask(true); });
        }
    }
}
