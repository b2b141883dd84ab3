/*
 * Draws a body dummy entity with the player model, dressed in its owner's skin. m_5478_ picks the
 * texture. A missing owner gets the default skin for Util.f_137441_, and an owner already in
 * SKIN_CACHE gets its fetched skin. Any other owner triggers one fetch through requestSkinAsync
 * and shows that owner's default skin until the callback fills the static cache, which every dummy
 * shares.
 */
package com.welbevo.shukakureborn.client.genjutsu.render;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.welbevo.shukakureborn.common.genjutsu.entity.BodyDummyEntity;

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

public class BodyDummyRenderer extends LivingEntityRenderer<BodyDummyEntity, PlayerModel<BodyDummyEntity>> {
    /**
     * Keyed by owner UUID. REQUESTED marks UUIDs already sent for fetching, so each is asked for
     * at most once for the life of the class, even if no SKIN result ever arrives.
     */
    private static final Map<UUID, ResourceLocation> SKIN_CACHE   = new ConcurrentHashMap<>();
    private static final Set<UUID>                   REQUESTED    = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public BodyDummyRenderer(EntityRendererProvider.Context ctx) {
        // The model built here is one instance that every dummy drawn by this renderer shares.
        // 0.3f goes to the base class as the shadow radius.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.3f);
    }

    @Override
    public void m_7392_(BodyDummyEntity e, float yaw, float partialTicks, PoseStack ps, MultiBufferSource buf, int light) {
        // When m_20145_ reports true, the dummy is skipped entirely, before any model state is
        // touched.
        if (e.m_20145_()) {
            return;
        }
        // Reset swing, riding and baby state before rendering.
        this.m_7200_().f_102608_ = 0.0f;
        this.m_7200_().f_102609_  = false;
        this.m_7200_().f_102610_  = false;
        super.m_7392_(e, yaw, partialTicks, ps, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(BodyDummyEntity e) {
        UUID owner = e.getOwner();
        if (owner == null) {
            return DefaultPlayerSkin.m_118627_(Util.f_137441_);
        }
        ResourceLocation cached = SKIN_CACHE.get(owner);
        if (cached != null) {
            return cached;
        }
        requestSkinAsync(owner, e.getOwnerName());
        return DefaultPlayerSkin.m_118627_(owner);
    }

    @Override
    protected boolean m_6512_(BodyDummyEntity e) {
        return false;
    }

    @Override
    protected RenderType m_7225_(BodyDummyEntity e, boolean bodyVisible, boolean translucent, boolean glowing) {
        return super.m_7225_(e, bodyVisible, translucent, glowing);
    }

    private static void requestSkinAsync(UUID uuid, String name) {
        if (REQUESTED.contains(uuid)) {
            return;
        }
        REQUESTED.add(uuid);
        // A null or empty owner name falls back to "Player" so the profile always carries a name.
        // Only SKIN results from the callback are stored.
        GameProfile profile = new GameProfile(uuid, (name != null && !name.isEmpty()) ? name : "Player");
        Minecraft.m_91087_().m_91109_().m_118817_(profile, (type, location, texture) -> {
            if (type == MinecraftProfileTexture.Type.SKIN) {
                SKIN_CACHE.put(uuid, location);
            }
        }, false);
    }
}
