/*
 * Forge capability provider holding one combat hotbar data object per player. The capability is
 * typed by the ICombatHotbarData interface, but the provider creates and stores a concrete
 * CombatHotbarData. getCapability hands out that one object for this capability only, and NBT save
 * and load delegate to it. The nested Registration class registers the interface type on the mod
 * event bus.
 */
package com.welbevo.shukakureborn.common.combatbar;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds one CombatHotbarData per player; NBT save and load delegate to it.
 */
public class CombatHotbarProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * Keyed by the interface, so callers see only ICombatHotbarData methods.
     */
    public static final Capability<ICombatHotbarData> CAPABILITY =
            CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * The provider's single backing object; getCapability and NBT both use it.
     */
    private final CombatHotbarData backend = new CombatHotbarData();
    private final LazyOptional<ICombatHotbarData> opt = LazyOptional.of(() -> backend);

    @Nonnull @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // The side argument plays no part; any other capability yields empty.
        return cap == CAPABILITY ? opt.cast() : LazyOptional.empty();
    }

    @Override public CompoundTag serializeNBT() { return backend.save(); }
    @Override public void deserializeNBT(CompoundTag nbt) { backend.load(nbt); }

    /** Throws IllegalStateException when the player carries no combat hotbar. */
    public static ICombatHotbarData get(Player p) {
        // Unlike a null-returning lookup, a player without the capability raises an exception
        // here, so callers need not check for null.
        return p.getCapability(CAPABILITY)
                .orElseThrow(() -> new IllegalStateException("Combat hotbar capability missing on player"));
    }

    @Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void register(RegisterCapabilitiesEvent event) {
            // The interface is registered, matching the capability's declared type.
            event.register(ICombatHotbarData.class);
        }
    }
}
