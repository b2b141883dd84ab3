/*
 * Keeps the client's stone ammo count in step with the server. The count is an int kept in each
 * server player's persistent data under AMMO_KEY, and S2CSyncStoneAmmo carries it to the client on
 * death, dimension change and login. Only the death handler changes the stored value; the others
 * just resend it.
 */
package com.welbevo.shukakureborn.common.events;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CSyncStoneAmmo;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AmmoCleanupHandler {

    /**
     * The same key string is also read as a literal in CombatBlockHandler, so renaming it here
     * alone would split the two.
     */
    private static final String AMMO_KEY = "sr_stone_ammo";

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        int ammo = player.getPersistentData().m_128451_(AMMO_KEY);
        // Nothing is cleared or sent when the count is already zero or less, so the client only
        // hears of a real change.
        if (ammo > 0) {
            player.getPersistentData().m_128473_(AMMO_KEY);

            NetworkHandler.send(player, new S2CSyncStoneAmmo(0));
        }
    }

    @SubscribeEvent
    public static void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int ammo = player.getPersistentData().m_128451_(AMMO_KEY);
        // Sent even when the count is zero, so the client's value is overwritten after every
        // dimension change.
        NetworkHandler.send(player, new S2CSyncStoneAmmo(ammo));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        int ammo = player.getPersistentData().m_128451_(AMMO_KEY);
        if (ammo > 0) {
            NetworkHandler.send(player, new S2CSyncStoneAmmo(ammo));
        }
    }
}
