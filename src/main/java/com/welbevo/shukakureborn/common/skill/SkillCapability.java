/*
 * Forge capability provider that attaches one SkillData instance to a player and persists it
 * through that data's own save and load. getCapability hands out the same lazily wrapped backend
 * for the skill capability and an empty optional for any other. The static helpers let callers
 * fetch the data either by throwing or by getting null when it is absent.
 */
package com.welbevo.shukakureborn.common.skill;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

public class SkillCapability implements ICapabilityProvider, INBTSerializable<CompoundTag> {
    /**
     * The anonymous CapabilityToken subclass captures SkillData as the generic type, so
     * CapabilityManager can find the capability registered for that class.
     */
    public static final Capability<SkillData> CAPABILITY =
        CapabilityManager.get(new CapabilityToken<>(){});

    private final SkillData backend = new SkillData();
    /**
     * Wraps the single backend, so every query returns this same object and any change made
     * through it is what serializeNBT later saves.
     */
    private final LazyOptional<SkillData> opt = LazyOptional.of(() -> backend);

    @Nonnull @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        return cap == CAPABILITY ? opt.cast() : LazyOptional.empty();
    }

    @Override public CompoundTag serializeNBT(){ return backend.save(); }
    @Override public void deserializeNBT(CompoundTag nbt){ backend.load(nbt); }

    // === helpers estáticos ===
    public static SkillData get(Player p) {
        return p.getCapability(CAPABILITY)
                .orElseThrow(() -> new IllegalStateException("Skill capability missing on player"));
    }

    /** versão forgiving pra eventos/servidor */
    @org.jetbrains.annotations.Nullable
    public static SkillData getOrNull(Player p) {
        return p.getCapability(CAPABILITY).orElse(null);
    }

    /**
     * Identical to get; both throw when the capability was never attached, so use them only where
     * the player is known to carry it.
     */
    public static SkillData getOrThrow(Player p) {
        return p.getCapability(CAPABILITY)
                .orElseThrow(() -> new IllegalStateException("Skill capability missing on player"));
    }
}
