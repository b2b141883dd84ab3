// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named region of an atlas; each sprite here spans the whole 0..1 texture space. */
public class TextureAtlasSprite {
    private final ResourceLocation atlas, name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        this.atlas = atlas;
        this.name = name;
    }

    public ResourceLocation atlas() { return atlas; }

    public ResourceLocation name() { return name; }

    public float m_118409_() { return 0f; }

    public float m_118410_() { return 1f; }

    public float m_118411_() { return 0f; }

    public float m_118412_() { return 1f; }
}
