// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A named shader: its description (shaders/core/NAME.json) and the two programs it names are read, nothing
 * compiles; it has the uniforms the description declares that its programs declare too, and keeps the values and
 * samplers set on it.
 */
public class ShaderInstance {
    private static final Pattern UNIFORM = Pattern.compile("uniform\\s+\\w+\\s+([^;]+);");
    private final String name;
    private final VertexFormat format;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceManager resources, ResourceLocation name, VertexFormat format) throws IOException {
        this(name.m_135827_().equals("minecraft") ? name.m_135815_() : name.toString(), format);
        ResourceLocation description = new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json");
        try (Reader in = new InputStreamReader(open(resources, description), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            Set<String> declared = new HashSet<>();
            for (String program : new String[] {json.get("vertex").getAsString() + ".vsh", json.get("fragment").getAsString() + ".fsh"}) {
                ResourceLocation p = new ResourceLocation(program);
                try (InputStream source = open(resources, new ResourceLocation(p.m_135827_(), "shaders/core/" + p.m_135815_()))) {
                    Matcher m = UNIFORM.matcher(new String(source.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) for (String n : m.group(1).split(",")) declared.add(n.trim());
                }
            }
            // As after linking, a uniform of the description is there only if the programs have it.
            if (json.has("uniforms")) for (JsonElement u : json.getAsJsonArray("uniforms")) {
                String uniform = u.getAsJsonObject().get("name").getAsString();
                if (declared.contains(uniform)) uniforms.put(uniform, new Uniform(uniform));
            }
        } catch (Exception e) {
            throw new IOException("Invalid " + description.m_135815_() + ": " + e.getMessage(), e);
        }
    }

    public ShaderInstance(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
    }

    private static InputStream open(ResourceManager resources, ResourceLocation location) throws IOException {
        return resources.m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString())).m_215507_();
    }

    /** getUniform: null for a uniform that the description or the programs do not declare. */
    public Uniform m_173356_(String name) { return uniforms.get(name); }

    public void m_173350_(String name, Object sampler) { samplers.put(name, sampler); }

    public Object sampler(String name) { return samplers.get(name); }

    public String name() { return name; }

    public VertexFormat format() { return format; }
}
