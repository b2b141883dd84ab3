/*
 * Draws an illusion human with the player model and the skin of whatever UUID the entity reports
 * through getSkinUuid. m_5478_ chooses the texture for both drawing and the render type. It
 * returns the cached skin if present; otherwise it starts one asynchronous fetch and returns the
 * default skin for that UUID until the callback stores the real one in the static SKIN_CACHE.
 */
package com.welbevo.shukakureborn.client.genjutsu.render;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.genjutsu.entity.IllusionHumanEntity;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class IllusionHumanRenderer extends LivingEntityRenderer<IllusionHumanEntity, PlayerModel<IllusionHumanEntity>> {
    /**
     * Shared by every illusion human, so two illusions copying the same UUID reuse one fetched
     * skin. REQUESTED keeps a UUID from being sent for fetching twice.
     */
    private static final Map<UUID, ResourceLocation> SKIN_CACHE  = new ConcurrentHashMap<>();
    private static final Set<UUID>                   REQUESTED   = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public IllusionHumanRenderer(EntityRendererProvider.Context ctx) {
        // 0.35f goes to the base class as the shadow radius. The single model instance built here
        // is reused for every illusion drawn.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.35f);
    }

    @Override
    public void m_7392_(IllusionHumanEntity e, float yaw, float partialTicks, PoseStack ps, MultiBufferSource buf, int light) {
        // Reset swing, riding and baby state before rendering.
        this.m_7200_().f_102608_ = 0.0f;
        this.m_7200_().f_102609_ = false;
        this.m_7200_().f_102610_ = false;
        super.m_7392_(e, yaw, partialTicks, ps, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(IllusionHumanEntity e) {
        UUID u = e.getSkinUuid();
        // Without a skin UUID the entity gets the fixed default skin for Util.f_137441_, and no
        // fetch is made.
        if (u == null) {
            return DefaultPlayerSkin.m_118627_(Util.f_137441_);
        }
        ResourceLocation cached = SKIN_CACHE.get(u);
        if (cached != null) {
            return cached;
        }
        requestSkinAsync(u, e.getSkinName());
        // fallback while loading: default skin for this UUID
        return DefaultPlayerSkin.m_118627_(u);
    }

    @Override
    protected boolean m_6512_(IllusionHumanEntity e) {
        return false;
    }

    /**
     * Calling m_5478_ here means the render type picks up a skin as soon as it is cached. While it
     * is not cached, m_5478_ may call requestSkinAsync again, which returns at once for UUIDs
     * already requested.
     */
    @Override
    protected RenderType m_7225_(IllusionHumanEntity e, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Same render type regardless of the visibility flags.
        return RenderType.m_110473_(m_5478_(e));
    }

    private static void requestSkinAsync(UUID uuid, String name) {
        if (REQUESTED.contains(uuid)) return;
        REQUESTED.add(uuid);
        // A null or empty name becomes "Player" in the profile handed to the fetch.
        GameProfile profile = new GameProfile(uuid, (name != null && !name.isEmpty()) ? name : "Player");
        // Ask client to fetch textures; callback fires when resolved
        Minecraft.m_91087_().m_91109_().m_118817_(profile, (type, location, texture) -> {
            if (type == MinecraftProfileTexture.Type.SKIN) {
                SKIN_CACHE.put(uuid, location);
            }
        }, false); // false => not "require secure"
    }
}
