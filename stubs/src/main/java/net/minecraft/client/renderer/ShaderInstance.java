// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A named shader: nothing compiles; the uniforms and samplers set on it are kept. */
public class ShaderInstance {
    private final String name;
    private final VertexFormat format;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceManager resources, ResourceLocation name, VertexFormat format) throws IOException {
        this(name.toString(), format);
    }

    public ShaderInstance(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
    }

    public Uniform m_173356_(String name) { return uniforms.computeIfAbsent(name, Uniform::new); }

    public void m_173350_(String name, Object sampler) { samplers.put(name, sampler); }

    public Object sampler(String name) { return samplers.get(name); }

    public String name() { return name; }

    public VertexFormat format() { return format; }
}
