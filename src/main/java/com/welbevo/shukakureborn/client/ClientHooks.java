/*
 * Static entry points that open the training and character-creation screens and load a
 * combat-hotbar tag into the local player's capability.
 */
package com.welbevo.shukakureborn.client;

import com.welbevo.shukakureborn.client.gui.CharacterCreationScreen;
import com.welbevo.shukakureborn.client.gui.training.TrainingScreen;
import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.stats.StatType;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side hooks for opening screens and applying capability syncs.
 */
public final class ClientHooks {
    private ClientHooks() {}

    public static void openTrainingMinigame(StatType stat) {
        Minecraft.m_91087_().m_91152_(new TrainingScreen(stat));
    }

    public static void openClanSelect() {
        Minecraft.m_91087_().m_91152_(new CharacterCreationScreen());
    }

    public static void applyCombatHotbarSync(CompoundTag tag) {
        Player p = Minecraft.m_91087_().f_91074_;
        // A sync that arrives with no local player is dropped, not queued.
        if (p == null) return;
        p.getCapability(CombatHotbarProvider.CAPABILITY).ifPresent(cap -> cap.load(tag));
    }
}
