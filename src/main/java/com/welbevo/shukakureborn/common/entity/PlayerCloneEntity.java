/*
 * Each server tick, the clone picks one of two modes. While patrol is on and a center is set,
 * patrolTick hunts Enemy mobs near that center and wanders inside the radius. Otherwise followTick
 * reads the owner's ICloneInput capability, copies look, sneak and jump, takes over the owner's
 * last hit target when attacking, and walks to its formation slot while it has no target. The
 * owner is stored as a synced UUID and looked up in the level each time. The target both modes set
 * is what CloneMeleeAttackGoal, registered at priority 1, works from. Slot, patrol state, radius
 * and center are saved to NBT.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.clone.CloneInputCapability;
import com.welbevo.shukakureborn.common.clone.ICloneInput;
import com.welbevo.shukakureborn.common.entity.ai.CloneMeleeAttackGoal;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shadow clone: stands at its formation slot around its owner and mirrors the owner's input
 * (look, sprint, sneak, jump, attacks on what the owner last hit), or patrols around the point
 * where patrol was switched on, attacking enemies within the radius.
 */
public class PlayerCloneEntity extends PathfinderMob {
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(PlayerCloneEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Distance in blocks from the owner to every formation slot.
     */
    private static final double FORMATION_RADIUS = 1.35;

    private int formationIndex;
    /**
     * formationSize starts at 1, and setFormationSlot keeps it at least 1, so the angle division
     * in followTick never divides by zero.
     */
    private int formationSize = 1;
    private boolean patrolActive;
    private int patrolRadius = 12;
    private Vec3 patrolCenter;

    public PlayerCloneEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new CloneMeleeAttackGoal(this));
    }

    public void setOwner(Player owner) { this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_())); }
    @Nullable public UUID getOwnerUUID() { return this.f_19804_.m_135370_(OWNER).orElse(null); }

    public void setFormationSlot(int index, int size) {
        this.formationIndex = index;
        this.formationSize = Math.max(1, size);
    }

    public boolean isPatrolActive() { return patrolActive; }
    public void setPatrolActive(boolean active) {
        this.patrolActive = active;
        // Turning patrol on fixes the center at the clone's current position. Turning it off
        // clears both the center and the target, so follow mode resumes with no target.
        this.patrolCenter = active ? this.m_20182_() : null;
        if (!active) this.m_6710_(null);
    }
    public void setPatrolRadius(int radius) { this.patrolRadius = radius; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        LivingEntity target = this.m_5448_();
        // Before either mode runs, a target is dropped when m_6084_ is false for it or when it is
        // the owner.
        if (target != null && (!target.m_6084_() || target == owner())) this.m_6710_(null);
        if (patrolActive && patrolCenter != null) {
            patrolTick();
        } else {
            Player owner = owner();
            if (owner != null) followTick(owner);
        }
    }

    @Nullable
    private Player owner() {
        UUID id = getOwnerUUID();
        // Returns null when no owner UUID is set or m_46003_ finds no such player; follow mode
        // then does nothing that tick.
        return id == null ? null : this.m_9236_().m_46003_(id);
    }

    private void followTick(Player owner) {
        ICloneInput input = owner.getCapability(CloneInputCapability.CAPABILITY).orElse(null);
        // Without the capability, the clone neither mirrors input nor moves to its slot.
        if (input == null) return;
        this.m_146922_(input.yaw());
        this.m_146926_(input.pitch());
        this.f_20885_ = input.yaw();
        this.m_20260_(input.sneaking());
        if (input.jump() && this.m_20096_()) this.m_6135_();
        if (input.attacking()) {
            LivingEntity mark = owner.m_21214_();
            // Only a living mark other than this clone and not any PlayerCloneEntity is taken, so
            // the owner's hits never turn clones on each other.
            if (mark != null && mark != this && mark.m_6084_() && !(mark instanceof PlayerCloneEntity)) this.m_6710_(mark);
        }
        // While a target is set, formation movement is skipped and movement is left to the attack
        // goal.
        if (this.m_5448_() != null) return;
        // Example: 4 clones, index 1, owner m_146908_ of 0 give angle 2π·1/4 = π/2. That puts the
        // slot at owner x and owner z + 1.35. Adding the owner's m_146908_ turns the whole ring
        // with it.
        double angle = Math.PI * 2.0 * formationIndex / formationSize + Math.toRadians(owner.m_146908_());
        double x = owner.m_20185_() + FORMATION_RADIUS * Math.cos(angle);
        double z = owner.m_20189_() + FORMATION_RADIUS * Math.sin(angle);
        // m_20275_ is compared with 0.25, so path-finding starts only when the clone is more than
        // half a block from its slot, avoiding constant re-pathing. The speed factor is 1.3 while
        // the owner's input reports sprint, and 1.0 otherwise.
        if (this.m_20275_(x, owner.m_20186_(), z) > 0.25) {
            this.m_21573_().m_26519_(x, owner.m_20186_(), z, input.sprint() ? 1.3 : 1.0);
        }
    }

    private void patrolTick() {
        LivingEntity target = this.m_5448_();
        // Leash: the squared distance is compared with radius² · 2.25, which is (1.5 · radius)².
        // With the default radius 12, a target farther than 18 blocks from the center is dropped.
        if (target != null && target.m_20238_(patrolCenter) > patrolRadius * patrolRadius * 2.25) {
            this.m_6710_(null);
            target = null;
        }
        if (target == null) {
            // The search box reaches patrolRadius in each axis from the center, so it is a cube,
            // not a sphere. Among living Enemy entities in it, the one with the smallest squared
            // distance to the clone is targeted.
            List<LivingEntity> enemies = this.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(patrolCenter, patrolCenter).m_82400_(patrolRadius),
                    e -> e instanceof Enemy && e.m_6084_());
            enemies.stream().min((a, b) -> Double.compare(a.m_20280_(this), b.m_20280_(this))).ifPresent(this::m_6710_);
        }
        // Wandering needs no target, finished navigation (m_26571_) and a 1-in-40 roll per tick.
        // The new point lies a random distance up to patrolRadius from the center at a random
        // angle, at the center's y.
        if (this.m_5448_() == null && this.m_21573_().m_26571_() && this.f_19796_.m_188503_(40) == 0) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double dist = this.f_19796_.m_188500_() * patrolRadius;
            this.m_21573_().m_26519_(patrolCenter.f_82479_ + Math.cos(angle) * dist, patrolCenter.f_82480_,
                    patrolCenter.f_82481_ + Math.sin(angle) * dist, 1.0);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        UUID owner = getOwnerUUID();
        // The owner is written only when set; m_7378_ checks for the key before reading it.
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128405_("Slot", formationIndex);
        tag.m_128405_("SlotCount", formationSize);
        tag.m_128405_("PatrolRadius", patrolRadius);
        tag.m_128379_("Patrol", patrolActive);
        if (patrolCenter != null) {
            tag.m_128347_("PatrolX", patrolCenter.f_82479_);
            tag.m_128347_("PatrolY", patrolCenter.f_82480_);
            tag.m_128347_("PatrolZ", patrolCenter.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        // A missing SlotCount reads as 0, which setFormationSlot raises to 1.
        setFormationSlot(tag.m_128451_("Slot"), tag.m_128451_("SlotCount"));
        if (tag.m_128441_("PatrolRadius")) patrolRadius = tag.m_128451_("PatrolRadius");
        // setPatrolActive(true) first sets the center to the clone's position at load time; the
        // saved PatrolX/Y/Z then replace it when present. setPatrolActive(false) also clears any
        // target.
        setPatrolActive(tag.m_128471_("Patrol"));
        if (patrolActive && tag.m_128441_("PatrolX")) {
            patrolCenter = new Vec3(tag.m_128459_("PatrolX"), tag.m_128459_("PatrolY"), tag.m_128459_("PatrolZ"));
        }
    }
}
