/*
 * Places a fixed electric zone at a given spot that, for 100 ticks, slows every living entity in
 * reach except its owner and hurts them once per 20 ticks. All of the work happens in the server
 * half of the tick. It counts the lifetime, collects targets from a box around the entity,
 * refreshes slowness on each target and pulses damage credited to the owner when the owner can
 * still be found. The owner and the elapsed life are saved, so a reloaded field keeps its
 * remaining time and its exclusion.
 */
package com.welbevo.shukakureborn.common.entity.elements.lightning;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class LightningFieldEntity extends Entity {

    private static final float TICK_DAMAGE = 10.0F; // 5 hearts per second
    /**
     * Half-width of the horizontal target box; the size the entity reports is twice this, 4 blocks
     * wide.
     */
    private static final double FIELD_RADIUS = 2.0;
    private static final int MAX_DURATION = 100; // 5 seconds

    private UUID ownerUUID;
    /**
     * Ticks already lived; it is restored on load, so the lifetime continues rather than
     * restarting.
     */
    private int lifeTicks = 0;

    public LightningFieldEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public LightningFieldEntity(Level level, LivingEntity owner, Vec3 pos) {
        super(EntityRegistry.lightning_field, level);
        this.f_19794_ = true;
        // A null owner is allowed: no one is then excluded, and damage keeps the default source.
        this.ownerUUID = owner != null ? owner.m_20148_() : null;
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.m_6210_();
    }

    @Override
    protected void m_8097_() {}

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20398_((float) (FIELD_RADIUS * 2), 2.0f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // This is a post-increment check: lifeTicks reads 0 to 99 on active ticks, and the tick
        // that reads 100 removes the field, so it acts for 100 ticks.
        if (lifeTicks++ >= MAX_DURATION) {
            this.m_146870_();
            return;
        }

        if (!this.m_9236_().f_46443_) {
            // The target box spans 4 blocks across and runs from half a block below the base to 3
            // above, taller than the 2-block size the entity reports.
            AABB fieldBox = new AABB(this.m_20185_() - FIELD_RADIUS, this.m_20186_() - 0.5, this.m_20189_() - FIELD_RADIUS,
                                     this.m_20185_() + FIELD_RADIUS, this.m_20186_() + 3.0, this.m_20189_() + FIELD_RADIUS);

            List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, fieldBox);
            for (LivingEntity target : targets) {
                // Exclude owner
                if (ownerUUID != null && target.m_20148_().equals(ownerUUID)) continue;

                // Slowness lasting 25 ticks is reapplied every tick, so it never lapses inside the
                // field and fades up to 25 ticks after a target leaves.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 0, false, true));

                if (this.f_19797_ % 20 == 0) { // Apply damage every 1 second
                    DamageSource ds = this.m_269291_().m_269425_();
                    // Attribution needs a server level and a stored owner that still resolves to a
                    // living entity; otherwise the default source is kept.
                    if (this.m_9236_() instanceof ServerLevel sl && ownerUUID != null) {
                        Entity owner = sl.m_8791_(ownerUUID);
                        if (owner instanceof LivingEntity lo) {
                            ds = this.m_269291_().m_269104_(this, lo);
                        }
                    }
                    target.m_6469_(ds, TICK_DAMAGE);
                    
                    // Add a small audio cue for the damage tick
                    this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), 
                                           SoundEvents.f_12521_, SoundSource.HOSTILE, 0.3f, 2.0f);
                }
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
        this.lifeTicks = tag.m_128451_("Life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128405_("Life", lifeTicks);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
