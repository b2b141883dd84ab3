package com.welbevo.shukakureborn.client.handlers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ImmobilizationHandler {

    /**
     * Fallback record keyed by UUID, holding wall-clock end times in milliseconds.
     */
    private static final Map<UUID, Long> immobilizedEntities = new HashMap<>();

    private static final String IMMOBILIZATION_TAG = "flame_thread_immobilized";
    /**
     * The local player's position on the previous tick, used by the teleport check in
     * onClientTick.
     */
    private static boolean hasPrevPos = false;
    private static double prevX, prevY, prevZ;

    /**
     * Apply duration-based immobilization effect to an entity
     * Called when receiving packet from server
     */
    public static void handlePacket(int entityId, boolean immobilize, int duration) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Entity entity = mc.f_91073_.m_6815_(entityId);
        if (entity instanceof net.minecraft.world.entity.LivingEntity livingEntity) {
            if (immobilize) {
                immobilizeEntity(livingEntity, duration);
            } else {
                releaseEntity(livingEntity);
            }
        }
    }

    /**
     * Immobilize an entity for a specific duration
     */
    public static void immobilizeEntity(net.minecraft.world.entity.LivingEntity entity, int durationTicks) {
        if (entity == null) return;

        // Convert ticks to milliseconds (assuming 20 ticks per second)
        long durationMs = durationTicks * 50L;
        // The end time uses the wall clock, not game time, so it keeps counting through pauses or
        // lag. For example, 100 ticks gives 5000 ms.
        long endTime = System.currentTimeMillis() + durationMs;

        // Store in the map
        immobilizedEntities.put(entity.m_20148_(), endTime);

        // Also store in the entity's persistent data
        entity.getPersistentData().m_128379_(IMMOBILIZATION_TAG, true);
        // The tag and its "_end" value are the primary record; isImmobilized reads them before the
        // map.
        entity.getPersistentData().m_128356_(IMMOBILIZATION_TAG + "_end", endTime);
    }

    /**
     * Release an entity from immobilization
     */
    public static void releaseEntity(net.minecraft.world.entity.LivingEntity entity) {
        if (entity == null) return;

        // Remove from map
        immobilizedEntities.remove(entity.m_20148_());

        // Remove from NBT
        entity.getPersistentData().m_128473_(IMMOBILIZATION_TAG);
        entity.getPersistentData().m_128473_(IMMOBILIZATION_TAG + "_end");
        // The stored yaw and pitch are removed too, so the next immobilization captures a fresh
        // rotation.
        entity.getPersistentData().m_128473_(IMMOBILIZATION_TAG + "_yaw");
        entity.getPersistentData().m_128473_(IMMOBILIZATION_TAG + "_pitch");
    }

    /**
     * Check if an entity is currently immobilized
     */
    public static boolean isImmobilized(net.minecraft.world.entity.LivingEntity entity) {
        if (entity == null) return false;

        // Check persistent NBT first
        if (entity.getPersistentData().m_128441_(IMMOBILIZATION_TAG)) {
            // When the tag exists it alone decides the result and the map is not consulted. Expiry
            // releases the entity, which also removes its map entry.
            long endTime = entity.getPersistentData().m_128454_(IMMOBILIZATION_TAG + "_end");
            if (System.currentTimeMillis() < endTime) {
                return true;
            } else {
                // Expired, clean up
                releaseEntity(entity);
            }
            return false;
        }

        // Check memory map as fallback
        Long endTime = immobilizedEntities.get(entity.m_20148_());
        if (endTime != null) {
            if (System.currentTimeMillis() < endTime) {
                return true;
            } else {
                // Expired, clean up
                immobilizedEntities.remove(entity.m_20148_());
            }
        }

        return false;
    }

    /**
     * Handle movement input modification for immobilized players
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (event.getEntity() == null) return;

        // Only the input is cleared here; velocity and rotation are held in onClientTick.
        if (isImmobilized(event.getEntity())) {
            // Cancel all movement inputs
            event.getInput().f_108568_ = false;
            event.getInput().f_108569_ = false;
            event.getInput().f_108570_ = false;
            event.getInput().f_108571_ = false;
            event.getInput().f_108572_ = false;
            event.getInput().f_108573_ = false;

            // Also zero out the movement vector values
            event.getInput().f_108567_ = 0;
            event.getInput().f_108566_ = 0;
        }
    }

    /**
     * Teleport-break immobilization: if player moves >3 blocks in 1 tick and is immobilized, release.
     */
    /**
     * Client tick handling for immobilized players
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        // Teleport-break immobilization: use static fields to track previous position
        if (hasPrevPos) {
            double dx = player.m_20185_() - prevX;
            double dy = player.m_20186_() - prevY;
            double dz = player.m_20189_() - prevZ;
            // The threshold is a squared distance, so 9.0 means 3 blocks in one tick. For example,
            // a move of (2,2,2) gives 12 and releases the player. The check runs before the
            // previous position is overwritten.
            if (isImmobilized(player) && (dx*dx + dy*dy + dz*dz) > 9.0) {
                releaseEntity(player);
            }
        }
        // The position is stored every tick, even when not immobilized, so the first immobilized
        // tick does not compare against a stale position.
        prevX = player.m_20185_();
        prevY = player.m_20186_();
        prevZ = player.m_20189_();
        hasPrevPos = true;

        if (isImmobilized(player)) {
            // Stop all velocity
            player.m_20256_(player.m_20184_().m_82542_(0, 0, 0));

            // Store original rotations the first time we see the player immobilized
            if (!player.getPersistentData().m_128441_(IMMOBILIZATION_TAG + "_yaw")) {
                player.getPersistentData().m_128350_(IMMOBILIZATION_TAG + "_yaw", player.m_146908_());
                player.getPersistentData().m_128350_(IMMOBILIZATION_TAG + "_pitch", player.m_146909_());
            }

            // Get the original rotation values
            float fixedYaw = player.getPersistentData().m_128457_(IMMOBILIZATION_TAG + "_yaw");
            float fixedPitch = player.getPersistentData().m_128457_(IMMOBILIZATION_TAG + "_pitch");

            // Lock rotations to original values
            player.m_146922_(fixedYaw);
            player.m_146926_(fixedPitch);
            // Every rotation field is set to the same stored values so none drifts from the
            // captured rotation.
            player.f_19859_ = fixedYaw;
            player.f_19860_ = fixedPitch;
            player.m_5616_(fixedYaw);
            player.f_20886_ = fixedYaw;
        } else {
            // Clean up when no longer immobilized
            if (player.getPersistentData().m_128441_(IMMOBILIZATION_TAG + "_yaw")) {
                player.getPersistentData().m_128473_(IMMOBILIZATION_TAG + "_yaw");
                player.getPersistentData().m_128473_(IMMOBILIZATION_TAG + "_pitch");
            }
        }
    }

    /**
     * World tick handling to clean up expired immobilizations
     */
    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side.isServer()) return;

        // Clean up expired immobilizations periodically (every second)
        if (event.level.m_46467_() % 20L == 0L) {
            long currentTime = System.currentTimeMillis();

            // Clean up the main map
            immobilizedEntities.entrySet().removeIf(entry -> entry.getValue() < currentTime);
        }
    }
}
