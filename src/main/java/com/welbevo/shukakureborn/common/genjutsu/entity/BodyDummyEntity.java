/*
 * The body keeps its owner's UUID and name in synced entity data and saves both to NBT under the
 * keys it reads back. Its hurt method returns false on every path, so the body's own health is not
 * changed there. On the server, a hit on a body with an owner is handed to
 * GenjutsuRuntime.onBodyDummyHurt together with the server, source and amount.
 */
package com.welbevo.shukakureborn.common.genjutsu.entity;

import com.welbevo.shukakureborn.common.genjutsu.GenjutsuRuntime;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The genjutsu victim's body left where the illusion caught them. It does not move or die:
 * damage to it is handed to GenjutsuRuntime, which breaks the illusion and passes the hit on.
 */
public class BodyDummyEntity extends PathfinderMob {
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(BodyDummyEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> OWNER_NAME =
            SynchedEntityData.m_135353_(BodyDummyEntity.class, EntityDataSerializers.f_135030_);

    public BodyDummyEntity(EntityType<? extends PathfinderMob> type, Level level) {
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
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        // The name starts empty and setOwnerName maps null to "", so getOwnerName never returns
        // null.
        this.f_19804_.m_135372_(OWNER_NAME, "");
    }

    public void setOwner(UUID owner) { this.f_19804_.m_135381_(OWNER, Optional.ofNullable(owner)); }
    @Nullable public UUID getOwner() { return this.f_19804_.m_135370_(OWNER).orElse(null); }
    public void setOwnerName(String name) { this.f_19804_.m_135381_(OWNER_NAME, name == null ? "" : name); }
    public String getOwnerName() { return this.f_19804_.m_135370_(OWNER_NAME); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        UUID owner = getOwner();
        // Forwarding needs the server side, an owner UUID and a non-null m_20194_. A client-side
        // call or an ownerless body only returns false.
        if (!this.m_9236_().f_46443_ && owner != null && this.m_20194_() != null) {
            GenjutsuRuntime.onBodyDummyHurt(owner, this.m_20194_(), source, amount);
        }
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        UUID owner = getOwner();
        if (owner != null) tag.m_128362_("Owner", owner);
        // The name is written even when empty, while the owner is written only when set.
        tag.m_128359_("OwnerName", getOwnerName());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without an Owner key, the owner stays as it was, starting from the empty default.
        if (tag.m_128403_("Owner")) setOwner(tag.m_128342_("Owner"));
        setOwnerName(tag.m_128461_("OwnerName"));
    }
}
