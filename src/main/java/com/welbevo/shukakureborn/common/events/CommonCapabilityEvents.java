/*
 * Attaches the NinjaData and UchihaData capabilities to every player and keeps clients in step
 * with NinjaData. A player's data goes to that player on login and respawn, and to each observer
 * that starts tracking them. It also goes to the player and their trackers after a clone or a
 * change in the sand pot flag. onPlayerClone carries both capabilities over to the new player
 * entity, and onPlayerTick derives the sand pot flag from the inventory on every server tick. A
 * player with no clan is prompted to choose one at login.
 */
package com.welbevo.shukakureborn.common.events;

import com.welbevo.shukakureborn.common.capability.MissionRank;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaAwakeningSystem;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaData;
import com.welbevo.shukakureborn.common.clans.uchiha.UchihaDataProvider;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2COpenClanSelect;
import com.welbevo.shukakureborn.common.network.S2CPacketSyncNinjaData;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CommonCapabilityEvents {

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            NinjaDataProvider.attachToPlayer(event.getObject(), event);
            UchihaDataProvider.attachToPlayer(event.getObject(), event);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // The packet carries the target's entity id and UUID so the observer can match it to the
        // tracked entity. It goes to the observer alone, not to others already tracking the
        // target.
        if (event.getTarget() instanceof Player targetPlayer) {
            targetPlayer.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
                if (event.getEntity() instanceof ServerPlayer observer) {
                    NetworkHandler.send(observer, new S2CPacketSyncNinjaData(targetPlayer.m_19879_(), targetPlayer.m_20148_(), cap));
                }
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The old player's capabilities have to be revived before they can be read here, and they
        // are invalidated again at the end of this method.
        event.getOriginal().reviveCaps();

        event.getOriginal().getCapability(NinjaDataProvider.CAPABILITY).ifPresent(oldCap ->
                event.getEntity().getCapability(NinjaDataProvider.CAPABILITY).ifPresent(newCap -> {

                    // Every field is copied by hand. A field added to NinjaData is lost on clone
                    // unless it is also copied here.
                    // No name yet stays none (not the placeholder), so the first load generates one.
                    if (oldCap.hasName()) newCap.setName(oldCap.getName());
                    newCap.setExamAttempts(oldCap.getExamAttempts());

                    newCap.setRole(oldCap.getRole());
                    newCap.setRank(oldCap.getRank());
                    newCap.setVillage(oldCap.getVillage());
                    newCap.setTeamNumber(oldCap.getTeamNumber());

                    // Mission counts are copied one rank at a time. A rank missing from the old
                    // map keeps whatever value the new capability starts with.
                    for (Map.Entry<MissionRank, Integer> entry : oldCap.getAllMissions().entrySet()) {
                        newCap.setMissionCount(entry.getKey(), entry.getValue());
                    }

                    newCap.setEyeShape(oldCap.getEyeShape());
                    newCap.setHairModel(oldCap.getHairModel());
                    newCap.setSkinTexture(oldCap.getSkinTexture());
                    newCap.setClan(oldCap.getClan());
                    newCap.setLashTexture(oldCap.getLashTexture());

                    newCap.setFaceTexture(oldCap.getFaceTexture());
                    newCap.setEyeModel(oldCap.getEyeModel());
                    newCap.setMouthTexture(oldCap.getMouthTexture());
                    newCap.setNoseTexture(oldCap.getNoseTexture());
                    newCap.setScarsTexture(oldCap.getScarsTexture());

                    newCap.setPupilColor(oldCap.getPupilColor());
                    // Copied even though onPlayerTick recomputes the flag from the inventory on
                    // the next server tick.
                    newCap.setHasSandPot(oldCap.hasSandPot());

                    // Only a server player is synced, and the packet goes to the player and
                    // everyone tracking them, so other clients see the restored appearance.
                    if (event.getEntity() instanceof ServerPlayer sp) {
                        NetworkHandler.sendToTrackingAndSelf(sp, new S2CPacketSyncNinjaData(
                                sp.m_19879_(),
                                sp.m_20148_(),
                                newCap
                        ));
                    }

                })
        );
        event.getOriginal().getCapability(UchihaDataProvider.CAPABILITY).ifPresent(oldUchiha -> event.getEntity().getCapability(UchihaDataProvider.CAPABILITY).ifPresent(newUchiha -> {
            // Uchiha data is copied through copyFrom instead of field by field, so a field added
            // to UchihaData is kept only if copyFrom copies it.
            newUchiha.copyFrom(oldUchiha);

            if (event.getEntity() instanceof ServerPlayer sp) {
                UchihaAwakeningSystem.sync(sp, newUchiha);
            }
        }));

        // Pairs with the reviveCaps call at the start of this method; the old player's
        // capabilities are not read after this point.
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
                NetworkHandler.send(player, new S2CPacketSyncNinjaData(player.m_19879_(), player.m_20148_(), cap));

                // The clan prompt is sent after the sync packet, so it is queued behind the
                // player's data.
                if (!cap.hasClan()) {
                    NetworkHandler.send(player, new S2COpenClanSelect());
                }
            });
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the inventory scan runs once per tick instead of
        // twice.
        if (event.phase != TickEvent.Phase.END) return;

        if (event.player instanceof ServerPlayer serverPlayer) {
            serverPlayer.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
                boolean hasPot = hasSandPotInInventory(serverPlayer);

                // A packet is sent only when the flag flips. Picking up the pot sets it to true
                // and syncs once; later ticks with the pot still held send nothing.
                if (hasPot != cap.hasSandPot()) {
                    cap.setHasSandPot(hasPot);

                    NetworkHandler.sendToTrackingAndSelf(
                            serverPlayer,
                            new S2CPacketSyncNinjaData(serverPlayer.m_19879_(), serverPlayer.m_20148_(), cap)
                    );
                }
            });
        }
    }

    private static boolean hasSandPotInInventory(Player player) {
        // A null sand_pot registry entry counts as having no pot, so the scan is skipped.
        if (ItemRegistry.sand_pot == null) return false;

        // Only the f_35974_ list of the inventory is scanned, so a pot held in another part of the
        // inventory does not count.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ItemRegistry.sand_pot)) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
                // Sends the full data again to the player and their trackers once the respawned
                // player exists.
                NetworkHandler.sendToTrackingAndSelf(player, new S2CPacketSyncNinjaData(player.m_19879_(), player.m_20148_(), cap));
            });
        }
    }
}
