/*
 * Bomb seal hung on a block face: it gets a position and a facing, keeps a one-block-square box
 * 1/16 thick lying against that face, and explodes when a living entity shows up in a slightly
 * grown box around it or when its timer runs out. A static map keyed by owner UUID tracks each
 * owner's seals through weak references, so canPlaceAnother can cap how many one player has. Seals
 * join that map in onAddedToWorld and leave it in removeSeal. For its first OWNER_GRACE_TICKS
 * ticks of age a seal ignores its owner.
 */
package com.welbevo.shukakureborn.common.entity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.Nullable;

public class BombSealEntity extends HangingEntity {
    @Nullable private UUID ownerUUID;

    public static final int MAX_ACTIVE_PER_PLAYER = 10;
    public static final int OWNER_GRACE_TICKS = 15;
    public static final float EXPLOSION_POWER = 4.0F;
    public static final Level.ExplosionInteraction EXPLOSION_INTERACTION = Level.ExplosionInteraction.NONE;

    /**
     * Static, so shared by every level in the JVM; cleared references and seals failing m_6084_
     * are pruned, but an owner's key is never removed from the map, only emptied.
     */
    private static final Map<UUID, Deque<WeakReference<BombSealEntity>>> ACTIVE = new HashMap<>();

    /**
     * -1 means no countdown; the tick pre-decrements, so a timer of 3 fires on the third tick,
     * while a stored 0 drops to -1 and never fires.
     */
    private int timer = -1;
    private int age = 0;

    public BombSealEntity(EntityType<? extends BombSealEntity> entityType, Level level) {
        super(entityType, level);
        this.m_6022_(Direction.NORTH);
    }

    public BombSealEntity(EntityType<? extends BombSealEntity> entityType, Level level, BlockPos pos, Direction direction) {
        super(entityType, level, pos);
        this.m_6022_(direction);
    }

    public void setOwner(@Nullable Player p) {
        this.ownerUUID = p == null ? null : p.m_20148_();
    }

    @Nullable
    public UUID getOwnerUUID() { return ownerUUID; }

    /**
     * A null player is never limited; otherwise stale entries are pruned first, so with cap 10 and
     * ten live seals it returns false.
     */
    public static boolean canPlaceAnother(@Nullable Player p, int cap) {
        if (p == null) return true;
        cleanup(p.m_20148_());
        return ACTIVE.getOrDefault(p.m_20148_(), new ArrayDeque<>()).size() < cap;
    }

    /**
     * Seals without an owner are not tracked.
     */
    private static void registerActive(@Nullable UUID id, BombSealEntity e) {
        if (id == null) return;
        Deque<WeakReference<BombSealEntity>> dq = ACTIVE.computeIfAbsent(id, k -> new ArrayDeque<>());
        dq.addLast(new WeakReference<>(e));
        cleanup(id);
    }

    /**
     * Removes this seal together with any cleared or dead references in one pass.
     */
    private static void unregisterActive(@Nullable UUID id, BombSealEntity e) {
        if (id == null) return;
        Deque<WeakReference<BombSealEntity>> dq = ACTIVE.get(id);
        if (dq == null) return;
        dq.removeIf(ref -> {
            BombSealEntity ent = ref.get();
            return ent == null || ent == e || !ent.m_6084_();
        });
    }

    private static void cleanup(UUID id) {
        Deque<WeakReference<BombSealEntity>> dq = ACTIVE.get(id);
        if (dq == null) return;
        dq.removeIf(ref -> {
            BombSealEntity ent = ref.get();
            return ent == null || !ent.m_6084_();
        });
    }

    // ========= HangingEntity =========
    protected void m_6022_(Direction pDir) {
        // Commons Lang throws NullPointerException here on a null direction.
        Validate.notNull(pDir);
        this.f_31699_ = pDir;
        if (pDir.m_122434_().m_122479_()) {
            this.m_146926_(0.0F);
            this.m_146922_((float)(this.f_31699_.m_122416_() * 90));
        } else {
            this.m_146926_((float)(-90 * pDir.m_122421_().m_122540_()));
            this.m_146922_(0.0F);
        }
        this.f_19860_ = this.m_146909_();
        this.f_19859_ = this.m_146908_();
        // The box is rebuilt after every facing change, since m_7087_ derives both its centre and
        // its thin axis from f_31699_.
        this.m_7087_();
    }

    /**
     * The centre moves 0.46875 (0.5 - 1/32) from the block centre against the facing's step; with
     * a half thickness of 1/32 one side of the box lies on the edge of the seal's own block, the
     * side next to the supporting block.
     */
    protected void m_7087_() {
        if (this.f_31699_ != null) {
            double inset = 0.46875;
            double cx = (double)this.f_31698_.m_123341_() + 0.5 - (double)this.f_31699_.m_122429_() * inset;
            double cy = (double)this.f_31698_.m_123342_() + 0.5 - (double)this.f_31699_.m_122430_() * inset;
            double cz = (double)this.f_31698_.m_123343_() + 0.5 - (double)this.f_31699_.m_122431_() * inset;
            this.m_20343_(cx, cy, cz);

            // 统一：1 格见方、1/16 厚
            double sizeX = (double)this.m_7076_() * 16.0;
            double sizeY = (double)this.m_7068_() * 16.0;
            double sizeZ = (double)this.m_7076_() * 16.0;

            // The facing axis gets 1 instead of 16, so after dividing by 32 the half-widths are
            // 0.5 on the other two axes and 1/32 along the facing.
            Direction.Axis axis = this.f_31699_.m_122434_();
            switch (axis) {
                case X -> sizeX = 1.0;
                case Y -> sizeY = 1.0;
                case Z -> sizeZ = 1.0;
            }

            sizeX /= 32.0;
            sizeY /= 32.0;
            sizeZ /= 32.0;

            this.m_20011_(new AABB(
                    cx - sizeX, cy - sizeY, cz - sizeZ,
                    cx + sizeX, cy + sizeY, cz + sizeZ
            ));
        }
    }

    /**
     * Registration happens here, not in setOwner, so the owner must be set before the seal is
     * added, as BombSealProjectile does; a later setOwner leaves it untracked.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        registerActive(this.ownerUUID, this);
    }

    /**
     * Unregisters first so the owner's count drops at once.
     */
    public void removeSeal() {
        unregisterActive(this.ownerUUID, this);
        super.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.age++;

        if (this.timer >= 0 && --this.timer == 0) {
            this.explode();
            return;
        }

        AABB box = this.m_20191_().m_82377_(0.1, 0.1, 0.1);
        List<Entity> list = this.m_9236_().m_6249_(
                this,
                box,
                candidate -> candidate instanceof LivingEntity
        );
        for (Entity e : list) {
            // The owner alone is skipped, only below age 15: at age 14 it is ignored, at 15 it
            // triggers. Any other living entity detonates the seal on the first match.
            if (this.ownerUUID != null && e.m_20148_().equals(this.ownerUUID) && this.age < OWNER_GRACE_TICKS) continue;
            this.detonate();
            return;
        }
    }

    /**
     * The supporting block is the one reached by stepping opposite to the facing; a DiodeBlock
     * there is accepted only when the facing axis passes m_122479_.
     */
    @Override
    public boolean m_7088_() {
        if (!this.m_9236_().m_45786_(this)) return false;
        BlockState blockstate = this.m_9236_().m_8055_(this.f_31698_.m_121945_(this.f_31699_.m_122424_()));
        if (!blockstate.m_280296_() && (!this.f_31699_.m_122434_().m_122479_() || !DiodeBlock.m_52586_(blockstate)))
            return false;
        return this.m_9236_().m_6249_(this, this.m_20191_(), f_31697_).isEmpty();
    }

    // 统一尺寸
    @Override public int m_7076_() { return 1; } // width
    /**
     * Both return 1, which m_7087_ turns into a one-block square.
     */
    @Override public int m_7068_() { return 1; } // height

    @Override public void m_5553_(@Nullable Entity p) {}
    @Override public void m_7084_() {}

    /**
     * After the explosion, 40 damage goes to every LivingEntity in the m_82400_(1.5) box, owner
     * included, with no attacker given; the seal then unregisters and is removed. Nothing happens
     * while f_46443_ is set.
     */
    public void detonate() {
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_254849_(this,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    EXPLOSION_POWER, EXPLOSION_INTERACTION);
            AABB killBox = this.m_20191_().m_82400_(1.5);
            List<LivingEntity> list = this.m_9236_().m_45976_(LivingEntity.class, killBox);
            for (LivingEntity e : list) {
                e.m_6469_(this.m_9236_().m_269111_().m_269036_(this, null), 40.0F);
            }
            this.removeSeal();
        }
    }

    private void explode() { this.detonate(); }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", this.age);
        if (this.ownerUUID != null) tag.m_128362_("Owner", this.ownerUUID);
        // Timer is always written; the has-key check on load covers tags saved without it.
        tag.m_128405_("Timer", this.timer);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // age is restored, so a reloaded seal does not get a fresh owner grace period.
        this.age = tag.m_128451_("Age");
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
        this.timer = tag.m_128441_("Timer") ? tag.m_128451_("Timer") : -1;
    }
}
