/*
 * Server-side mob that fights for a player-owned group and spreads an infection. The owner's UUID
 * is held in synced entity data and saved to NBT, and it decides who counts as an enemy. Each
 * server tick ages the clone: every ten ticks it looks for the nearest enemy when it has none, and
 * at its lifetime limit it scatters and is removed. Melee hits infect the struck entity, and death
 * also scatters. A one-shot flag makes sure the scatter burst runs only once, whichever path
 * reaches it first.
 */
package com.welbevo.shukakureborn.common.clans.aburame.entity;

import com.welbevo.shukakureborn.common.clans.aburame.jutsu.DokumushiNoJutsu;
import com.welbevo.shukakureborn.common.entity.ai.CloneMeleeAttackGoal;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Insect clone of an Aburame: lives 60 seconds, attacks the nearest enemy and infects what it
 * touches with Dokumushi; when it dies or expires it scatters into bugs that infect every enemy
 * within 3 blocks.
 */
public class MushiBunshinCloneEntity extends PathfinderMob {
    /**
     * Optional so a clone can exist before setOwner is called; isEnemy and scatter both read it.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(MushiBunshinCloneEntity.class, EntityDataSerializers.f_135041_);
    /**
     * 20 ticks per second times 60, giving 1200 ticks.
     */
    private static final int LIFETIME_TICKS = 20 * 60;
    /**
     * 60 ticks of infection per touch or per burst.
     */
    private static final int INFECT_TICKS = 20 * 3;
    private static final double BURST_RADIUS = 3.0;

    /**
     * Set on the first scatter so expiry and death never both burst; it is not saved to NBT.
     */
    private boolean scattered;

    public MushiBunshinCloneEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * The final value is the range that tick reads back to size the target search, 24 blocks here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the owner slot as empty; setOwner or the NBT load fills it later.
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    @Override
    protected void m_8099_() {
        // The melee goal is the clone's only goal; targets come from the search in tick, not from
        // target goals.
        this.f_21345_.m_25352_(1, new CloneMeleeAttackGoal(this));
    }

    public void setOwner(Player owner) { this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_())); }
    @Nullable public UUID getOwnerUUID() { return this.f_19804_.m_135370_(OWNER).orElse(null); }

    /** Enemies: hostile mobs and players, never the owner or the owner's other insect clones. */
    private boolean isEnemy(LivingEntity e) {
        // Excludes itself, anything dead and the owner; with no owner set, the UUID comparison is
        // against null and is simply false.
        if (e == this || !e.m_6084_() || e.m_20148_().equals(getOwnerUUID())) return false;
        // Clones only spare clones that have an owner matching this one's; a clone with no owner
        // treats other clones as possible targets only if they are Enemy or Player, which clones
        // are not.
        if (e instanceof MushiBunshinCloneEntity other && other.getOwnerUUID() != null
                && other.getOwnerUUID().equals(getOwnerUUID())) return false;
        // Only hostile mobs and players qualify, so passive animals and other mobs are ignored.
        return e instanceof Enemy || e instanceof Player;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The rest runs only on the server, where targeting and lifetime are decided.
        if (this.m_9236_().f_46443_) return;
        // Scatter runs before removal so the clone is still alive and can be the infection source
        // itself.
        if (this.f_19797_ >= LIFETIME_TICKS) {
            scatter();
            this.m_146870_();
            return;
        }
        LivingEntity target = this.m_5448_();
        // A search happens only when there is no valid target and the age is a multiple of 10, so
        // at most twice a second.
        if ((target == null || !isEnemy(target)) && this.f_19797_ % 10 == 0) {
            double range = this.m_21133_(Attributes.f_22277_);
            // The box grows by range on every side, so it is a cube, not a sphere; among matches
            // the one with the smallest squared distance wins, or the target is cleared when none
            // match.
            this.m_6710_(this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(range), this::isEnemy)
                    .stream().min((a, b) -> Double.compare(a.m_20280_(this), b.m_20280_(this))).orElse(null));
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // The infection below runs whether or not the attack landed; the attack result is still
        // returned unchanged.
        boolean hit = super.m_7327_(target);
        if (target instanceof LivingEntity living) {
            DokumushiNoJutsu.castDokumushiTouchFromClone(this, living, INFECT_TICKS);
        }
        return hit;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // By the time scatter runs here the clone is dead, so the bugs infect in the owner's name.
        super.m_6667_(source);
        scatter();
    }

    private void scatter() {
        // Returns at once on the client or after a first burst.
        if (scattered || this.m_9236_().f_46443_) return;
        scattered = true;
        // infectByBugs needs a living source: a dead clone's bugs infect in its owner's name.
        UUID ownerId = getOwnerUUID();
        // Example: on expiry the clone is alive, so it is the source; on death it is not, so the
        // owner is looked up by UUID among players in the level.
        LivingEntity source = this.m_6084_() ? this : ownerId == null ? null : this.m_9236_().m_46003_(ownerId);
        // No living source means no burst, for instance when the owner has no UUID set or is not
        // found in this level.
        if (source == null) return;
        // Every entity passing isEnemy inside a box grown 3 blocks around the clone is infected
        // for 60 ticks.
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(BURST_RADIUS), this::isEnemy)) {
            DokumushiNoJutsu.infectByBugs(source, e, INFECT_TICKS);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        UUID owner = getOwnerUUID();
        // Written only when an owner exists; load restores it under the same key.
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key leaves the empty Optional from the data definition in place.
        if (tag.m_128403_("Owner")) this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
    }
}
