/*
 * Forge capability provider that gives each player one UchihaData object. attachToPlayer must be
 * called from an attach-capabilities handler and adds a new provider only when the entity is a
 * Player. getCapability exposes that single object for this capability alone. Saving and loading
 * pass through the object's own save and load. The nested Registration class registers the data
 * type on the mod event bus, and getOrNull reads it back for a server player.
 */
package com.welbevo.shukakureborn.common.clans.uchiha;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

/**
 * Attaches and saves one {@link UchihaData} per player.
 */
public class UchihaDataProvider implements ICapabilitySerializable<CompoundTag> {

    /**
     * The anonymous CapabilityToken subclass carries the UchihaData type argument that
     * CapabilityManager.get uses to find the capability.
     */
    public static final Capability<UchihaData> CAPABILITY =
            CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * Each provider owns one data object; both the LazyOptional and NBT save and load use this
     * same instance.
     */
    private final UchihaData backend = new UchihaData();
    /**
     * The supplier returns the existing backend, so every lookup sees the same object.
     */
    private final LazyOptional<UchihaData> optional = LazyOptional.of(() -> backend);

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // The direction is ignored; any other capability gets an empty result.
        return cap == CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    /**
     * NBT goes straight to UchihaData's own save and load, so the stored format is defined there.
     */
    @Override public CompoundTag serializeNBT() { return backend.save(); }
    @Override public void deserializeNBT(CompoundTag nbt) { backend.load(nbt); }

    /** Call from an {@link AttachCapabilitiesEvent} handler; attaches only to players. */
    public static void attachToPlayer(Entity entity, AttachCapabilitiesEvent<?> event) {
        // Non-player entities get nothing, so getOrNull is the only place players are read back.
        if (entity instanceof Player) {
            UchihaDataProvider provider = new UchihaDataProvider();
            // Registered under the shukakureborn:uchiha_data key.
            event.addCapability(new ResourceLocation("shukakureborn", "uchiha_data"), provider);
        }
    }

    /** Returns null when the player carries no Uchiha data. */
    @Nullable
    public static UchihaData getOrNull(ServerPlayer player) {
        // Empty when the capability was never attached, and the lookup then returns null.
        return player.getCapability(CAPABILITY).orElse(null);
    }

    @Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void register(RegisterCapabilitiesEvent event) {
            // Registration has to happen on the mod bus before the capability can be resolved.
            event.register(UchihaData.class);
        }
    }
}
