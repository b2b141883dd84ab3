package com.welbevo.shukakureborn.client.gui;

import static org.junit.jupiter.api.Assertions.*;
import static standin.Play.*;

import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The editor's choices reach the server, are kept and synced, and the player's skin becomes the generated one. */
class AppearanceTest {
    @Test
    void aChosenMouthIsKeptSyncedAndDrawnIntoTheSkin() {
        ServerPlayer p = player("Stylist");
        run("as Stylist click 95 145");
        assertEquals("mouth_0", cap(p, NinjaDataProvider.CAPABILITY).getMouthTexture());
        run("as Stylist key escape", "as Stylist click 127 119", "as Stylist click 213 195", "join Viewer", "tick 1");
        assertEquals("mouth_0", cap(clientPlayer(p), NinjaDataProvider.CAPABILITY).getMouthTexture());
        ResourceLocation skin = new ResourceLocation("shukakureborn", "generated_skin/" + p.m_20148_());
        assertEquals(skin, skinOn(Host.clientOf(p), clientPlayer(p)));
        // another player's client sees the same data and skin
        Minecraft viewer = Host.clientOf(player("Viewer"));
        AbstractClientPlayer seen = (AbstractClientPlayer) viewer.f_91073_.m_6815_(p.m_19879_());
        assertEquals("mouth_0", cap(seen, NinjaDataProvider.CAPABILITY).getMouthTexture());
        assertEquals(skin, skinOn(viewer, seen));
    }

    /** The skin that client draws the player with. */
    private static ResourceLocation skinOn(Minecraft client, AbstractClientPlayer player) {
        ResourceLocation[] skin = new ResourceLocation[1];
        Host.onClient(client, () -> skin[0] = player.m_108560_());
        return skin[0];
    }
}
