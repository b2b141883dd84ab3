/*
 * Loads the mod's custom shader programs on the client and publishes each one as a static field
 * for render code to bind. Forge calls registerShaders on the mod event bus while resources load.
 * Each registerShader call pairs a freshly built ShaderInstance with a callback that stores it in
 * its field, so these fields stay null until that event has run.
 */
package com.welbevo.shukakureborn.client.renderer.shader;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing on the MOD bus with Dist.CLIENT keeps this class off dedicated servers, where
 * ShaderInstance does not exist.
 */
@Mod.EventBusSubscriber(
        modid = "shukakureborn",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModShaders {

    /**
     * Written only through the registration callbacks below. Render code must tolerate null before
     * registration and should read the field each time it draws rather than keep a copy, since a
     * resource reload may store a new instance.
     */
    public static ShaderInstance ENERGY_BEAM;
    public static ShaderInstance DISSOLVE_SHADER;
    public static ShaderInstance KAGEMANE_SHADOW;
    public static ShaderInstance KAGE_NUI_NEEDLE;
    public static ShaderInstance SAND_STREAM;
    public static ShaderInstance FRONT_LOTUS_SAND;

    /**
     * The ShaderInstance constructor reads each program's definition through the event's resource
     * provider and throws IOException if it cannot be read; that exception propagates out of this
     * handler.
     */
    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {

        // energy_beam is built with a different vertex format constant from the four shaders
        // below, so geometry drawn with ENERGY_BEAM must be submitted in that format.
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "energy_beam"),
                        DefaultVertexFormat.f_85820_),
                shader -> ENERGY_BEAM = shader);

        // The path given to ResourceLocation must match the shader definition under the
        // shukakureborn namespace.
        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "kagemane_shadow"),
                        DefaultVertexFormat.f_85817_),
                shader -> KAGEMANE_SHADOW = shader);

        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "kage_nui_needle"),
                        DefaultVertexFormat.f_85817_),
                shader -> KAGE_NUI_NEEDLE = shader);

        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "sand_stream"),
                        DefaultVertexFormat.f_85817_),
                shader -> SAND_STREAM = shader);

        event.registerShader(
                new ShaderInstance(
                        event.getResourceProvider(),
                        new ResourceLocation("shukakureborn", "front_lotus_sand"),
                        DefaultVertexFormat.f_85817_),
                shader -> FRONT_LOTUS_SAND = shader);
    }
}
