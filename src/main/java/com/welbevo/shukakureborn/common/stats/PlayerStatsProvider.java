/*
 * Attaches a PlayerStats backend to every Player as a serializable Forge capability and carries it
 * across player cloning. Forge's serializeNBT and deserializeNBT go straight to the backend's save
 * and load. On clone, the old data is copied into the new entity by a save/load round trip, then
 * attributes are reapplied and the client is sent the new state.
 */
package com.welbevo.shukakureborn.common.stats;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.SyncStatsS2C;

import javax.annotation.Nonnull;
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
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="shukakureborn", bus=Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerStatsProvider implements ICapabilitySerializable<CompoundTag> {
    public static final Capability<IPlayerStats> CAPABILITY=CapabilityManager.get(new CapabilityToken<>(){});
    public static final ResourceLocation KEY=new ResourceLocation("shukakureborn","player_stats");
    private final IPlayerStats backend = new PlayerStats();
    /**
     * Wraps the single backend, so every lookup on this player returns the same instance.
     */
    private final LazyOptional<IPlayerStats> opt = LazyOptional.of(()->backend);
    /**
     * Answers only for CAPABILITY, and any other capability gets an empty optional.
     */
    @Nonnull @Override public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap,@Nullable Direction side){return cap==CAPABILITY?opt.cast():LazyOptional.empty();}
    @Override public CompoundTag serializeNBT(){return backend.save();} @Override public void deserializeNBT(CompoundTag nbt){backend.load(nbt);}
    @SubscribeEvent public static void attach(AttachCapabilitiesEvent<Entity> e){if(e.getObject() instanceof Player){e.addCapability(KEY,new PlayerStatsProvider());}}

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e){
        Player oldP=e.getOriginal(); Player newP=e.getEntity(); boolean revive=e.isWasDeath();
        // After a death, the old entity's capabilities are invalidated, so they are revived to
        // read the old data and invalidated again at the end, and the two calls must stay paired.
        if(revive) oldP.reviveCaps();
        oldP.getCapability(CAPABILITY).ifPresent(oldCap -> {
            newP.getCapability(CAPABILITY).ifPresent(newCap -> {
                // The NBT round trip gives the new player its own values and keeps its children
                // bound to its own dirty callback.
                CompoundTag tag=oldCap.save(); newCap.load(tag);
                // Attributes and the sync packet run only past this level check, and the
                // ServerPlayer cast relies on it.
                if(!newP.m_9236_().m_5776_()){ AttributeApplier.apply(newP, newCap); NetworkHandler.send((ServerPlayer) newP, new SyncStatsS2C(newCap.save())); }
            });
        });
        if(revive) oldP.invalidateCaps();
    }
}
