/*
 * Forge-bus handlers that attach SkillData to players, carry it over when the player entity is
 * recreated, advance it each tick and mirror it to the client. The clone, login, respawn and
 * hostile-kill handlers each end in sync, which sends the full saved tag to that player. The tick
 * handler also drives FireBreathHandler, so both depend on this class being registered.
 */
package com.welbevo.shukakureborn.common.skill;

import com.welbevo.shukakureborn.common.jutsu.elements.fire.FireBreathHandler;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CSyncSkillData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SkillEvents {
    private static final ResourceLocation KEY = new ResourceLocation("shukakureborn","skills");

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> e){
        // Only players get the capability, under the shukakureborn:skills key.
        if (e.getObject() instanceof Player) e.addCapability(KEY, new SkillCapability());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e){
        // The old player's capabilities are invalidated once it is replaced, so they are revived
        // to read its data, copied through save and load, then invalidated again.
        e.getOriginal().reviveCaps();
        e.getOriginal().getCapability(SkillCapability.CAPABILITY).ifPresent(oldCap ->
            e.getEntity().getCapability(SkillCapability.CAPABILITY).ifPresent(newCap -> {
                newCap.load(oldCap.save());
                // Syncing here pushes the copied state to the new server player straight away.
                if (e.getEntity() instanceof ServerPlayer sp) sync(sp, newCap);
            })
        );
        e.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e){
        if (e.getEntity() instanceof ServerPlayer sp) {
            SkillData data = SkillCapability.getOrNull(sp);
            if (data != null) sync(sp, data);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e){
        if (e.getEntity() instanceof ServerPlayer sp) {
            SkillData data = SkillCapability.getOrNull(sp);
            if (data != null) sync(sp, data);
        }
    }

    @SubscribeEvent
    public static void onMobKilled(LivingDeathEvent e) {
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (!(e.getEntity() instanceof Monster)) return; // only hostile mobs give XP

        SkillData data = SkillCapability.getOrNull(sp);
        if (data == null) return;

        // Each hostile kill grants a flat 5 XP, so 20 kills take a fresh player from level 0 to
        // level 1.
        data.addNinjaXp(5);
        sync(sp, data);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e){
        // Player ticks fire in both START and END phases; acting only on END runs the cooldown
        // countdown once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (e.player.m_9236_().m_5776_()) return;
        SkillData d = SkillCapability.getOrNull(e.player);
        if (d != null) d.serverTick();
        // The phased fire breath runs its charge and jet from here, once per server tick.
        if (e.player instanceof ServerPlayer sp) FireBreathHandler.serverTick(sp);
    }

    /**
     * Sends the whole serialized state rather than only the fields that changed.
     */
    private static void sync(ServerPlayer player, SkillData d){
        NetworkHandler.send(player, new S2CSyncSkillData(d.save()));
    }
}
