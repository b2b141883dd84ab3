/*
 * Gives every player entity a 21-slot item handler, exposed through a Forge capability and saved
 * as NBT. attachCaps adds a fresh provider to each Player when capabilities are attached.
 * getCapability returns the same handler, for CAPABILITY only. onClone copies the old player's
 * contents into the new one through an NBT round trip, and CustomInventoryMenu maps the 21 slots
 * onto its grid and pockets.
 */
package com.welbevo.shukakureborn.common.inventory;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemStackHandler;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ExtendedInventoryCapability implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    public static final Capability<ItemStackHandler> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "extra_slots");

    // Toplam özel slot sayısı (Grid + Cepler)
    private static final int SLOT_COUNT = 21;

    // Slot değişimlerini loglamak için anonim sınıf
    private final ItemStackHandler handler = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            // Sunucu veya Client fark etmez, konsola yazsın
            System.out.println("DEBUG: ExtraInv slot changed: " + slot + " | Item: " + getStackInSlot(slot));
            super.onContentsChanged(slot);
        }
    };

    /**
     * One LazyOptional wraps this provider's handler, so every lookup on the same player reaches
     * the same handler instance.
     */
    private final LazyOptional<ItemStackHandler> optional = LazyOptional.of(() -> handler);

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        if (cap == CAPABILITY) {
            return optional.cast();
        }
        // Any other capability gets an empty optional; side is never consulted.
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return handler.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // ItemStackHandler.deserializeNBT can take its slot count from the saved tag, so a tag
        // with fewer slots would shrink the handler; the check below brings it back to 21.
        handler.deserializeNBT(nbt);
        // NBT'den yüklediğinde boyutu tekrar teyit et
        if (handler.getSlots() < SLOT_COUNT) {
            System.out.println("ShukakuReborn: Resizing extra inventory from " + handler.getSlots() + " to " + SLOT_COUNT);
            handler.setSize(SLOT_COUNT);
        }
    }

    @SubscribeEvent
    public static void attachCaps(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(ID, new ExtendedInventoryCapability());
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Spawn olunca eşyaları taşı; another Clone handler may already have invalidated the old caps
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(CAPABILITY).ifPresent(oldCap -> {
            ItemStackHandler oldHandler = (ItemStackHandler) oldCap;

            event.getEntity().getCapability(CAPABILITY).ifPresent(newCap -> {
                ItemStackHandler newHandler = (ItemStackHandler) newCap;
                // Contents are copied by serializing and deserializing rather than sharing the
                // handler, so the old and new players keep separate handlers.
                newHandler.deserializeNBT(oldHandler.serializeNBT());

                // Yeni oluşan nesne de boyut kontrolünden geçsin
                if (newHandler.getSlots() < SLOT_COUNT) {
                    newHandler.setSize(SLOT_COUNT);
                }
            });
        });
    }
}
