/*
 * The illusion holds a skin UUID and name plus a victim UUID in synced entity data. The slot is a
 * plain field that is saved to NBT but not synced. Each server tick it finds the victim by UUID
 * and moves itself directly to its slot on the circle around them, facing them. Whoever spawns it
 * sets the slot with setSlot; if no one does, slot 0 is used. When the victim is missing, it stays
 * where it is.
 */
package com.welbevo.shukakureborn.common.genjutsu.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A phantom ninja seen only by the genjutsu victim. It wears another player's skin and keeps its
 * slot on the circle around the victim, facing them.
 */
public class IllusionHumanEntity extends PathfinderMob {
    private static final EntityDataAccessor<Optional<UUID>> SKIN_UUID =
            SynchedEntityData.m_135353_(IllusionHumanEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> SKIN_NAME =
            SynchedEntityData.m_135353_(IllusionHumanEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Optional<UUID>> VICTIM =
            SynchedEntityData.m_135353_(IllusionHumanEntity.class, EntityDataSerializers.f_135041_);
    /** The circle GenjutsuRuntime spawns the illusions on: four slots, 3 blocks out. */
    private static final int SLOTS = 4;
    /**
     * Slot 0 sits on the +x side of the victim and slot 1 on the +z side. Since the angle repeats
     * every SLOTS slots, slot 5 lands on slot 1's spot.
     */
    private static final double RADIUS = 3.0;

    private int slot;

    public IllusionHumanEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21557_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SKIN_UUID, Optional.empty());
        this.f_19804_.m_135372_(SKIN_NAME, "");
        this.f_19804_.m_135372_(VICTIM, Optional.empty());
    }

    public void setSkin(UUID uuid, String name) {
        this.f_19804_.m_135381_(SKIN_UUID, Optional.ofNullable(uuid));
        this.f_19804_.m_135381_(SKIN_NAME, name == null ? "" : name);
    }
    @Nullable public UUID getSkinUuid() { return this.f_19804_.m_135370_(SKIN_UUID).orElse(null); }
    public String getSkinName() { return this.f_19804_.m_135370_(SKIN_NAME); }
    public void setVictim(UUID victim) { this.f_19804_.m_135381_(VICTIM, Optional.ofNullable(victim)); }
    @Nullable public UUID getVictim() { return this.f_19804_.m_135370_(VICTIM).orElse(null); }
    public void setSlot(int slot) { this.slot = slot; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        UUID id = getVictim();
        // On the client, or with no victim UUID, the illusion is not moved.
        if (this.m_9236_().f_46443_ || id == null) return;
        Player victim = this.m_9236_().m_46003_(id);
        // If m_46003_ cannot find the victim, the illusion keeps its last position.
        if (victim == null) return;
        double angle = Math.PI * 2.0 * slot / SLOTS;
        double x = victim.m_20185_() + RADIUS * Math.cos(angle);
        double z = victim.m_20189_() + RADIUS * Math.sin(angle);
        // Facing the victim: yaw 0 looks along +z.
        float yaw = (float) Math.toDegrees(Math.atan2(x - victim.m_20185_(), victim.m_20189_() - z));
        // The position and rotation are set directly every tick, at the victim's y with pitch 0.
        // Any movement the mob makes is overwritten on the next tick.
        this.m_7678_(x, victim.m_20186_(), z, yaw, 0.0F);
        // The head rotation gets the same yaw, so the head turns with the body.
        this.f_20885_ = yaw;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        UUID skin = getSkinUuid();
        if (skin != null) tag.m_128362_("Skin", skin);
        tag.m_128359_("SkinName", getSkinName());
        UUID victim = getVictim();
        if (victim != null) tag.m_128362_("Victim", victim);
        // The slot is saved so a reloaded illusion returns to the same place on the circle.
        tag.m_128405_("Slot", slot);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without Skin clears the skin UUID, while Victim is only set when present.
        setSkin(tag.m_128403_("Skin") ? tag.m_128342_("Skin") : null, tag.m_128461_("SkinName"));
        if (tag.m_128403_("Victim")) setVictim(tag.m_128342_("Victim"));
        slot = tag.m_128451_("Slot");
    }
}
