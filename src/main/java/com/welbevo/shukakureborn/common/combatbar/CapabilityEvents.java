/*
 * Attaches a combat hotbar capability to each player entity, and copies its state from the old
 * player to the new one when Forge clones a player. Both static handlers are registered on the
 * Forge bus by the class annotation.
 */
package com.welbevo.shukakureborn.common.combatbar;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CapabilityEvents {

    /**
     * Fixed key for the attachment; it is shared by every player's capability.
     */
    private static final ResourceLocation KEY =
            new ResourceLocation("shukakureborn", "combat_hotbar");

    @SubscribeEvent
    public static void attach(final AttachCapabilitiesEvent<Entity> e) {
        // Non-player entities get no provider, so capability lookups on them find nothing.
        if (e.getObject() instanceof Player) {
            e.addCapability(KEY, new CombatHotbarProvider());
        }
    }

    @SubscribeEvent
    public static void clone(final PlayerEvent.Clone e) {
        // The original's capabilities are revived before reading because Forge invalidates them on
        // the removed entity, and ifPresent would otherwise skip the copy. They are invalidated
        // again once the copy is done.
        e.getOriginal().reviveCaps();
        // The copy goes through save on the old data and load on the new, and nothing is copied if
        // either player lacks the capability.
        e.getOriginal().getCapability(CombatHotbarProvider.CAPABILITY).ifPresent(
                old -> e.getEntity().getCapability(CombatHotbarProvider.CAPABILITY)
                        .ifPresent(now -> now.load(old.save())));
        e.getOriginal().invalidateCaps();
    }
}
