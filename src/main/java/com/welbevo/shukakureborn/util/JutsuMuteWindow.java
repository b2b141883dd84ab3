package com.welbevo.shukakureborn.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import java.lang.ref.WeakReference;

/**
 * Client-only listener. The mute deadline lives in a static field on the client.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JutsuMuteWindow {
    private JutsuMuteWindow() {}

    // Client-side mute deadline (local player tick count)
    private static int muteUntilTick = 0;

    // Local player instance the deadline belongs to (tick count restarts with a new instance)
    private static WeakReference<LocalPlayer> muteOwner = null;

    // Epic Fight sound namespace
    private static final String EF_NAMESPACE = "epicfight";

    /** Start a short client-side mute window. Call this right when you cast. */
    public static void startMute(int ticks) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        // Overlapping calls only extend the window, and it always lasts at least one tick.
        // Example: at tick 100, startMute(10) mutes until 110, and startMute(3) at tick 105 keeps
        // 110.
        if (muteOwner == null || muteOwner.get() != p) {
            muteOwner = new WeakReference<>(p);
            muteUntilTick = 0;
        }
        muteUntilTick = Math.max(muteUntilTick, p.f_19797_ + Math.max(1, ticks));
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;

        // Only mute while window active
        if (muteOwner == null || muteOwner.get() != p) return;
        if (p.f_19797_ >= muteUntilTick) return;

        SoundInstance s = event.getSound();
        if (s == null) return;

        ResourceLocation id = s.m_7904_();
        if (id == null) return;

        // Mute only player SFX from Epic Fight
        if (s.m_8070_() == SoundSource.PLAYERS && EF_NAMESPACE.equals(id.m_135827_())) {
            event.setSound(null); // cancel just this sound
        }
    }
}
