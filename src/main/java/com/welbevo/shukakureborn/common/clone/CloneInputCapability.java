/*
 * Registers the ICloneInput capability on the mod bus and attaches one instance to every Player
 * entity under the clone_input key. Each attached Provider owns a single CloneInput and hands it
 * out only for CAPABILITY.
 */
package com.welbevo.shukakureborn.common.clone;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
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

public class CloneInputCapability {
    /**
     * The token's type comes from the declared field type, ICloneInput; lookups through
     * getCapability must use this exact object, because Provider compares by identity.
     */
    public static final Capability<ICloneInput> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    @Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModBus {
        @SubscribeEvent
        public static void onRegisterCaps(RegisterCapabilitiesEvent e) {
            e.register(ICloneInput.class);
        }
    }

    @Mod.EventBusSubscriber(modid = "shukakureborn")
    public static class ForgeBus {
        @SubscribeEvent
        public static void attachToPlayer(AttachCapabilitiesEvent<Entity> e) {
            // Non-player entities get no provider, so looking up CAPABILITY on them yields an
            // empty optional.
            if (!(e.getObject() instanceof Player)) {
                return;
            }
            e.addCapability(new ResourceLocation("shukakureborn", "clone_input"), new Provider());
        }
    }

    public static class Provider implements ICapabilitySerializable<CompoundTag> {
        /**
         * One input object per attached player; the optional wraps this same instance, so every
         * lookup sees the same state.
         */
        private final ICloneInput inst = new CloneInput();
        private final LazyOptional<ICloneInput> optional = LazyOptional.of(() -> inst);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // The side argument is ignored; any other capability gets an empty optional.
            return cap == CAPABILITY ? optional.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            // Nothing is written and deserializeNBT reads nothing, so the input is not saved and a
            // reloaded player starts from the zero and false defaults.
            return new CompoundTag();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {}
    }
}
