/*
 * When another entity casts a skill while the local player's Sharingan is active and usable, that
 * skill's icon floats above the caster for 60 ticks. show records one reveal per caster, stamped
 * with the local player's tick counter. onRenderLevel, after entities, draws each live reveal as a
 * camera-facing quad and drops reveals that have expired or whose caster is missing or dead. A new
 * cast by the same caster replaces its reveal and restarts the timer.
 */
package com.welbevo.shukakureborn.client.clans.uchiha;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SharinganCastRevealRenderer {
    private static final int DURATION_TICKS = 60;
    private static final int FULL_BRIGHT = 15728880;
    /**
     * Maps the caster entity id to its current reveal.
     */
    private static final Map<Integer, Reveal> REVEALS = new ConcurrentHashMap<>();

    private SharinganCastRevealRenderer() {
    }

    public static void show(int casterId, ResourceLocation skillId) {
        UchihaClientData local = UchihaClientData.local();
        Minecraft mc = Minecraft.m_91087_();
        // The local player's own casts are never revealed, and nothing happens without a local
        // player.
        if (mc.f_91074_ == null || casterId == mc.f_91074_.m_19879_()) {
            return;
        }
        if (local == null || !local.sharinganActive || !local.canUseSharingan()) {
            return;
        }
        // Ages are measured with the same local-player tick counter that onRenderLevel reads.
        REVEALS.put(casterId, new Reveal(skillTexture(skillId), mc.f_91074_.f_19797_));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens once per frame, at the AFTER_ENTITIES stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || REVEALS.isEmpty()) {
            return;
        }

        int now = mc.f_91074_.f_19797_;
        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        // A single pass both draws and prunes: returning true removes the reveal, and false keeps
        // it after drawing.
        REVEALS.entrySet().removeIf(entry -> {
            Reveal reveal = entry.getValue();
            int age = now - reveal.startTick;
            Entity caster = mc.f_91073_.m_6815_(entry.getKey());
            if (age >= DURATION_TICKS || caster == null || !caster.m_6084_()) {
                return true;
            }

            renderIcon(event.getPoseStack(), buffer, caster, camera, reveal.texture, age, event.getPartialTick());
            return false;
        });
        // Flushes the batched quads so they are drawn at this stage.
        buffer.m_109911_();
    }

    private static void renderIcon(PoseStack pose, MultiBufferSource buffer, Entity entity, Vec3 camera, ResourceLocation texture, int age, float partialTick) {
        // The position is interpolated between the previous and current tick and made
        // camera-relative. The icon starts 0.55 above the entity's height and rises 0.004 per
        // tick, about 0.24 by age 59.
        double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()) - camera.f_82479_;
        double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) - camera.f_82480_ + entity.m_20206_() + 0.55D + age * 0.004D;
        double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()) - camera.f_82481_;

        // Fades in over eight ticks and out over the last twelve. Age 4 gives 0.5, so alpha is
        // 127; age 54 gives a fadeOut of 6/12 and also alpha 127.
        float fadeIn = Mth.m_14036_(age / 8.0F, 0.0F, 1.0F);
        float fadeOut = Mth.m_14036_((DURATION_TICKS - age) / 12.0F, 0.0F, 1.0F);
        int alpha = (int) (255.0F * Math.min(fadeIn, fadeOut));

        pose.m_85836_();
        pose.m_85837_(x, y, z);
        // Rotating by the camera orientation keeps the quad facing the viewer.
        pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        // The negative x and y scale keeps the texture upright and unmirrored. The 16-unit quad
        // spans 0.4 blocks.
        pose.m_85841_(-0.025F, -0.025F, 0.025F);

        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110497_(texture));
        // v=1 is on y=8, which the flipped y scale puts at the bottom, so the image's top row is
        // drawn on top.
        addVertex(vc, matrix, -8.0F, 8.0F, 0.0F, 0.0F, 1.0F, alpha);
        addVertex(vc, matrix, 8.0F, 8.0F, 0.0F, 1.0F, 1.0F, alpha);
        addVertex(vc, matrix, 8.0F, -8.0F, 0.0F, 1.0F, 0.0F, alpha);
        addVertex(vc, matrix, -8.0F, -8.0F, 0.0F, 0.0F, 0.0F, alpha);
        pose.m_85849_();
    }

    private static void addVertex(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, float u, float v, int alpha) {
        vc.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_85969_(FULL_BRIGHT)
                .m_5752_();
    }

    /**
     * Icons come from textures/item/skills/ under the skill's namespace. The path
     * lightning_net_shot uses the file named lightning_net_shoot, and every other path uses its
     * own name.
     */
    private static ResourceLocation skillTexture(ResourceLocation skillId) {
        String path = skillId.m_135815_();
        if ("lightning_net_shot".equals(path)) {
            path = "lightning_net_shoot";
        }
        return new ResourceLocation(skillId.m_135827_(), "textures/item/skills/" + path + ".png");
    }

    private record Reveal(ResourceLocation texture, int startTick) {
    }
}
