package com.welbevo.shukakureborn.common.network;

import static standin.Play.*;

import com.welbevo.shukakureborn.common.combatbar.CombatHotbarProvider;
import com.welbevo.shukakureborn.common.skill.SkillCapability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import standin.Host;

/** Casting as the combat hotbar does: the skill learned and put in a slot (SetCombatSlotC2S), combat mode on, the slot's key pressed. */
public final class Hotbar {
    private Hotbar() {
    }

    public static void put(ServerPlayer p, int slot, ResourceLocation skill) {
        SkillCapability.get(p).learn(skill);
        Host.onClient(Host.clientOf(p), () -> NetworkHandler.sendServer(new SetCombatSlotC2S(slot, skill)));
    }

    public static void cast(ServerPlayer p, int slot) {
        String as = "as " + p.m_36316_().getName() + " ";
        if (!CombatHotbarProvider.get(p).isCombatMode()) run(as + "key key.shukakureborn.toggle_combat");
        run(as + "key key.shukakureborn.use_slot_" + (slot + 1));
    }
}
