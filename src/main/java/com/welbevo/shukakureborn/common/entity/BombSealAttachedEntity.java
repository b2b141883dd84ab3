/*
 * Bomb seal stuck to another entity: it remembers a target and an optional owner, rides along at
 * an offset that rotates with the target's yaw, and on detonation hurts the target and explodes at
 * its own spot. attachToBack stores that offset in synced data, so both sides compute the same
 * position each tick through updatePositionFromTarget. The target is kept as an int id in synced
 * data for lookup and as a UUID for saving; after a load the id is reset and the tick rebuilds it
 * from the UUID. On the server the seal discards itself once its target cannot be found or fails
 * m_6084_.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class BombSealAttachedEntity extends Entity {
    public static final float EXPLOSION_POWER = 3.0F;
    public static final float DIRECT_DAMAGE = 40.0F;
    public static final Level.ExplosionInteraction EXPLOSION_INTERACTION = Level.ExplosionInteraction.NONE;

    /**
     * Extra push of 0.06 along the outward vector, added on top of the stored depth for
     * back-anchored seals only.
     */
    private static final double SURFACE_EPSILON = 0.06;
    /**
     * Only ANCHOR_BACK changes behaviour; ANCHOR_HIT is the default from m_8097_ and stays until
     * attachToBack replaces it.
     */
    private static final byte ANCHOR_HIT = 0;
    private static final byte ANCHOR_BACK = 1;

    /**
     * -1 means no target yet: the tick then either rebuilds the id from targetUUID or discards the
     * seal on the server.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID =
            SynchedEntityData.m_135353_(BombSealAttachedEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_OFF_X =
            SynchedEntityData.m_135353_(BombSealAttachedEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_OFF_Y =
            SynchedEntityData.m_135353_(BombSealAttachedEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_OFF_Z =
            SynchedEntityData.m_135353_(BombSealAttachedEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Byte> DATA_ANCHOR =
            SynchedEntityData.m_135353_(BombSealAttachedEntity.class, EntityDataSerializers.f_135027_);

    @Nullable private UUID ownerUUID;
    @Nullable private UUID targetUUID;

    public BombSealAttachedEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends Entity>) type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_TARGET_ID, -1);
        this.f_19804_.m_135372_(DATA_OFF_X, 0.0F);
        this.f_19804_.m_135372_(DATA_OFF_Y, 0.0F);
        this.f_19804_.m_135372_(DATA_OFF_Z, 0.0F);
        this.f_19804_.m_135372_(DATA_ANCHOR, ANCHOR_HIT);
    }

    private void syncYawFromTarget(Entity target) {

        this.m_146922_(target.m_146908_());

        this.f_19859_ = this.m_146908_();
    }

    /**
     * yRatio is a fraction of the target's m_20206_ value measured from its middle: with 0.65 and
     * 1.8, offY = (0.65 - 0.5) * 1.8 = 0.27 above centre. depth is stored negated as offZ, xOffset
     * as offX, and a null owner leaves ownerUUID null.
     */
    public void attachToBack(Entity target, @Nullable Player owner, double yRatio, double depth, double xOffset) {
        this.ownerUUID = owner == null ? null : owner.m_20148_();

        this.f_19804_.m_135381_(DATA_TARGET_ID, target.m_19879_());
        this.targetUUID = target.m_20148_();

        this.f_19804_.m_135381_(DATA_OFF_X, (float) xOffset);
        this.f_19804_.m_135381_(DATA_OFF_Y, (float) ((yRatio - 0.5) * target.m_20206_()));
        this.f_19804_.m_135381_(DATA_OFF_Z, (float) (-depth));
        this.f_19804_.m_135381_(DATA_ANCHOR, ANCHOR_BACK);

        // Positioning at once places the seal on its anchor before its first tick.
        updatePositionFromTarget(target);
    }

    @Nullable
    public UUID getOwnerUUID() { return ownerUUID; }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Only on a ServerLevel and only while the id is unset is the target looked up by UUID;
        // this rebuilds the link after m_7378_ reset it to -1. If the lookup fails, the check
        // below discards the seal in the same tick.
        if (this.targetUUID != null && this.f_19804_.m_135370_(DATA_TARGET_ID) < 0
                && this.m_9236_() instanceof ServerLevel sl) {
            Entity found = sl.m_8791_(this.targetUUID);
            if (found != null) this.f_19804_.m_135381_(DATA_TARGET_ID, found.m_19879_());
        }

        int targetId = this.f_19804_.m_135370_(DATA_TARGET_ID);
        if (targetId < 0) {
            // With the level's f_46443_ flag set the seal only returns; removal happens only when
            // that flag is clear.
            if (!this.m_9236_().f_46443_) this.m_146870_();
            return;
        }

        Entity target = this.m_9236_().m_6815_(targetId);
        if (target == null || !target.m_6084_()) {
            if (!this.m_9236_().f_46443_) this.m_146870_();
            return;
        }

        updatePositionFromTarget(target);
    }

    /**
     * Rotates the stored (offX, offZ) by the target's yaw and adds it to a point half the target's
     * m_20206_ value above its position. Example: at yaw 90, cos 0 and sin 1 turn offX 0, offZ
     * -0.25 into dx = 0.25, dz = 0.
     */
    private void updatePositionFromTarget(Entity target) {
        // Yaw is copied first, so the seal turns with its target every update.
        syncYawFromTarget(target);

        float offX = this.f_19804_.m_135370_(DATA_OFF_X);
        float offY = this.f_19804_.m_135370_(DATA_OFF_Y);
        float offZ = this.f_19804_.m_135370_(DATA_OFF_Z);

        float yawRad = (float) Math.toRadians(target.m_146908_());
        double cos = Math.cos(yawRad);
        double sin = Math.sin(yawRad);
        double dx = offX * cos - offZ * sin;
        double dz = offX * sin + offZ * cos;

        Vec3 base = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        Vec3 wanted = base.m_82520_(dx, offY, dz);

        if (this.f_19804_.m_135370_(DATA_ANCHOR) == ANCHOR_BACK) {
            // At yaw 90 outward is (1, 0, 0), so the 0.06 push lands on the same axis as dx,
            // giving 0.31 in total.
            Vec3 outward = new Vec3(Math.sin(yawRad), 0.0, -Math.cos(yawRad));
            wanted = wanted.m_82549_(outward.m_82490_(SURFACE_EPSILON));
        }

        this.m_6034_(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_);
    }

    /**
     * Does nothing while f_46443_ is set. Damage applies only when the id lookup yields a
     * LivingEntity; the explosion at the seal's position and its removal happen regardless.
     */
    public void detonate() {
        if (!this.m_9236_().f_46443_) {
            int targetId = this.f_19804_.m_135370_(DATA_TARGET_ID);
            Entity target = this.m_9236_().m_6815_(targetId);
            Entity owner = null;
            if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel sl) {
                owner = sl.m_8791_(this.ownerUUID);
            }

            if (target instanceof LivingEntity livingTarget) {
                // owner is null when no owner UUID is stored or the lookup finds nothing.
                livingTarget.m_6469_(
                        this.m_9236_().m_269111_().m_269036_(this, (LivingEntity) owner),
                        DIRECT_DAMAGE
                );
            }

            this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    EXPLOSION_POWER, EXPLOSION_INTERACTION);
            this.m_146870_();
        }
    }

    public ItemStack getRenderStack() {
        return new ItemStack(ItemRegistry.ItemBombSeal);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Owner and Target are written only when present, matching the has-key checks on load.
        if (this.ownerUUID != null) tag.m_128362_("Owner", this.ownerUUID);
        if (this.targetUUID != null) tag.m_128362_("Target", this.targetUUID);
        tag.m_128405_("TargetId", this.f_19804_.m_135370_(DATA_TARGET_ID));
        tag.m_128350_("offX", this.f_19804_.m_135370_(DATA_OFF_X));
        tag.m_128350_("offY", this.f_19804_.m_135370_(DATA_OFF_Y));
        tag.m_128350_("offZ", this.f_19804_.m_135370_(DATA_OFF_Z));
        tag.m_128344_("anchor", this.f_19804_.m_135370_(DATA_ANCHOR));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
        if (tag.m_128403_("Target")) this.targetUUID = tag.m_128342_("Target");
        // The saved TargetId is not read back; the id is reset to -1 so the tick recovers it from
        // the Target UUID.
        this.f_19804_.m_135381_(DATA_TARGET_ID, -1);
        this.f_19804_.m_135381_(DATA_OFF_X, tag.m_128457_("offX"));
        this.f_19804_.m_135381_(DATA_OFF_Y, tag.m_128457_("offY"));
        this.f_19804_.m_135381_(DATA_OFF_Z, tag.m_128457_("offZ"));
        this.f_19804_.m_135381_(DATA_ANCHOR, tag.m_128445_("anchor"));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() { return false; }
}
