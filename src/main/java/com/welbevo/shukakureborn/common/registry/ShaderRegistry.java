/*
 * Loads the mod's custom GLSL shader programs on the client and publishes each one through a
 * public static field that renderers read when they draw. On the mod bus, the shader registration
 * event calls a single handler. That handler builds a ShaderInstance for each program name, and
 * the consumer passed with it stores the instance in its field. Every field stays null until the
 * handler has run, so renderers must not draw with these shaders before then.
 */
package com.welbevo.shukakureborn.common.registry;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Centralized shader registration. Renderers reference the shaders through
 * the static fields, e.g. ShaderRegistry.RASENGAN_SHADER_OUTER.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ShaderRegistry {

    // ===== Rasengan Shaders =====
    public static ShaderInstance RASENGAN_SHADER_OUTER;
    /**
     * The four Rasengan layers are separate programs, each loaded from its own name, so each layer
     * can be changed without touching the others.
     */
    public static ShaderInstance RASENGAN_SHADER_MIDDLE;
    public static ShaderInstance RASENGAN_SHADER_INNER;
    public static ShaderInstance RASENGAN_SHADER_CORE;
    /** Not registered in {@link #init}; stays null. */
    public static ShaderInstance RASENGAN_FLASH_SHADER;

    // ===== Water Jutsu Shaders =====
    public static ShaderInstance WATER_PRISON_OUTER;
    public static ShaderInstance WATER_PRISON_INNER;

    // ===== Rinkaichu Shader =====
    public static ShaderInstance RINKAICHU_POISON_PLAYER;

    // ===== Kagemane Shader =====
    public static ShaderInstance KAGEMANE_CONTROLLED;

    // ===== Kodoku Shader =====
    public static ShaderInstance KODOKU_DOME_OUTER;
    public static ShaderInstance KODOKU_DOME_INNER;

    /**
     * The ShaderInstance constructor resolves each name under the mod's shaders/core folder as a
     * .json program definition. The registrations run one after another, so an IOException from
     * any of them leaves the method and the later shaders are never registered. The rinkaichu and
     * kagemane programs are built with a different DefaultVertexFormat constant than the other
     * eight. A renderer using one of these shaders must submit vertices in the same format the
     * shader was created with.
     */
    @SubscribeEvent
    public static void init(RegisterShadersEvent event) throws IOException {
        // Rasengan shaders
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "rasengan_outer"),
                        DefaultVertexFormat.f_85817_),
                shader -> RASENGAN_SHADER_OUTER = shader);

        // Each consumer assigns its field whenever the event hands back the instance, so renderers
        // should read the field at draw time rather than keep their own copy.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "rasengan_middle"),
                        DefaultVertexFormat.f_85817_),
                shader -> RASENGAN_SHADER_MIDDLE = shader);

        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "rasengan_inner"),
                        DefaultVertexFormat.f_85817_),
                shader -> RASENGAN_SHADER_INNER = shader);

        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "rasengan_core"),
                        DefaultVertexFormat.f_85817_),
                shader -> RASENGAN_SHADER_CORE = shader);

        // Water prison shaders
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "water_prison_outer"),
                        DefaultVertexFormat.f_85817_),
                shader -> WATER_PRISON_OUTER = shader);

        // The two water prison programs are loaded as a separate outer and inner pair, in the same
        // way as the kodoku dome pair below.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "water_prison_inner"),
                        DefaultVertexFormat.f_85817_),
                shader -> WATER_PRISON_INNER = shader);

        // Rinkaichu Poison Player
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "rinkaichu_poison_player"),
                        DefaultVertexFormat.f_85812_),
                shader -> RINKAICHU_POISON_PLAYER = shader);

        // Kagemane Controlled overlay
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "kagemane_controlled"),
                        DefaultVertexFormat.f_85812_),
                shader -> KAGEMANE_CONTROLLED = shader);

        // Kodoku Dome shaders
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "kodoku_dome_outer"),
                        DefaultVertexFormat.f_85817_),
                shader -> KODOKU_DOME_OUTER = shader);

        // This is the last registration, so if any earlier shader fails to load, KODOKU_DOME_INNER
        // is left null along with every field after the failure.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "kodoku_dome_inner"),
                        DefaultVertexFormat.f_85817_),
                shader -> KODOKU_DOME_INNER = shader);
    }
}
