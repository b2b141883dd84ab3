// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.Tesselator;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

/** Keeps the particle providers and the live particles: creates, ticks, draws them and drops the dead. */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final TextureManager textures;
    private ClientLevel level;

    public ParticleEngine(ClientLevel level, TextureManager textures) {
        this.level = level;
        this.textures = textures;
    }

    public void m_107342_(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void m_107381_(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }

    /**
     * Registers a provider made from the type's sprite set: the particle atlas sprites of the textures that its
     * description, assets/NS/particles/ID.json, names; without one the set stays empty and its first pick fails.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        Optional<Resource> description = Minecraft.m_91087_().m_91098_().m_213713_(new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json"));
        if (description.isPresent()) {
            try (Reader in = new InputStreamReader(description.get().m_215507_(), StandardCharsets.UTF_8)) {
                for (JsonElement texture : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("textures")) {
                    ResourceLocation t = new ResourceLocation(texture.getAsString());
                    sprites.add(new TextureAtlasSprite(TextureAtlas.f_118260_, new ResourceLocation(t.m_135827_(), "particle/" + t.m_135815_())));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Failed to load description for particle " + id, e);
            }
        }
        providers.put(type, registration.create(new SpriteSet() {
            @Override public TextureAtlasSprite m_5819_(int age, int lifetime) { return sprites.get(age * (sprites.size() - 1) / lifetime); }

            @Override public TextureAtlasSprite m_213979_(RandomSource random) { return sprites.get(random.m_188503_(sprites.size())); }
        }));
    }

    public void m_107344_(Particle particle) { particles.add(particle); }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        Particle p = provider == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (p != null) m_107344_(p);
        return p;
    }

    public void m_107388_() {
        for (Particle p : new ArrayList<>(particles)) p.m_5989_();
        particles.removeIf(p -> !p.m_107276_());
    }

    /** Draws the live particles, grouped by render type, into the tesselator's recording buffer. */
    public void render(Camera camera, float partialTick) {
        Map<ParticleRenderType, List<Particle>> byType = new LinkedHashMap<>();
        for (Particle p : particles) byType.computeIfAbsent(p.m_7556_(), k -> new ArrayList<>()).add(p);
        Tesselator t = Tesselator.m_85913_();
        byType.forEach((type, list) -> {
            if (type == ParticleRenderType.f_107434_) return;
            type.m_6505_(t.m_85915_(), textures);
            for (Particle p : list) p.m_5744_(t.m_85915_(), camera, partialTick);
            type.m_6294_(t);
        });
    }

    public List<Particle> particles() { return particles; }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
