/*
 * Drives a fire tether between a caster and a target. After a warm-up, HEAD_P climbs from 0 to 1
 * over travelTimeTicks. On arrival the target is damaged, nearby entities are burned and the
 * target is pinned in place, and then POST_P fades up to 1 before m_146870_ is called. m_8119_
 * runs the whole sequence each tick: it writes progress and flags into synced data where f_46443_
 * is false, and reads them where it is true to start and clear ClientVfx effects. Caster and
 * target are kept as synced IDs plus saved UUIDs, and m_142687_ unpins the target and untethers
 * the caster's shurikens on removal.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.entity.elements.fire.EntityShurikenFire;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.ClientVfx;

import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class FlameThreadEntity extends Entity {

    /**
     * Length of the warm-up, during which HEAD_P and POST_P are held at 0 and getWarmupP rises
     * from 0 to 1.
     */
    public static final int   WARMUP_TICKS = 10;

    /**
     * Hard cap checked only where f_46443_ is false: once f_19797_ passes 200 the thread releases
     * the target and calls m_146870_, whatever phase it is in.
     */
    private static final int MAX_LIFETIME_TKS  = 200;

    /**
     * Entity IDs of caster and target, with -1 meaning unresolved; m_7378_ resets them to -1 so
     * that m_8119_ looks both entities up again by UUID.
     */
    private static final EntityDataAccessor<Integer> CASTER_ID = SynchedEntityData.m_135353_(FlameThreadEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(FlameThreadEntity.class, EntityDataSerializers.f_135028_);
    /**
     * HEAD_P is travel progress in [0,1]; POST_P is fade progress in [0,1] and is only written
     * once HEAD_P has reached 1.
     */
    private static final EntityDataAccessor<Float> HEAD_P   = SynchedEntityData.m_135353_(FlameThreadEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> POST_P   = SynchedEntityData.m_135353_(FlameThreadEntity.class, EntityDataSerializers.f_135029_);

    /**
     * IGNITED is set once on arrival and blocks a second hit; VFX_STARTED tells the f_46443_ side
     * to start its effect; TARGET_IMMOBILIZED must be cleared through releaseTarget so the
     * m_20242_ and m_20331_ changes are undone.
     */
    private static final EntityDataAccessor<Boolean> IGNITED         = SynchedEntityData.m_135353_(FlameThreadEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> VFX_STARTED     = SynchedEntityData.m_135353_(FlameThreadEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> TARGET_IMMOBILIZED = SynchedEntityData.m_135353_(FlameThreadEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Recomputed from the caster-target distance in the linking constructor and restored from
     * "travel" on load; 20 remains only for an instance built through the type constructor and
     * never loaded.
     */
    private int   travelTimeTicks    = 20 ;
    /**
     * Counts fade ticks after HEAD_P reaches 1, up to POST_FADE_TICKS; handleClientVfx also reads
     * it to decide when to clear the effect.
     */
    private int   postTicks          = 0;
    /**
     * Per-side record that this instance started ClientVfx on the target; each clearSmooth call
     * checks it, so one start is cleared at most once.
     */
    private boolean clientVfxStarted = false;
    /**
     * Guards that make each sound play once per thread; both are saved, so a reload does not
     * replay them.
     */
    private boolean hasFiredIgnitionSound = false;
    private boolean hasFiredTargetSound = false;

    /**
     * Pin point for the target, captured in immobilizeTarget and cleared in releaseTarget; it is
     * not synced.
     */
    private Vec3 targetFixedPosition = null;

    /** Saved instead of the session-only IDs, which point elsewhere after a reload. */
    @Nullable private UUID casterUUID, targetUUID;

    /**
     * Leaves both IDs at -1 and the UUIDs null, so the thread only links up if m_7378_ later
     * supplies UUIDs; otherwise the first m_8119_ ends it.
     */
    public FlameThreadEntity(EntityType<? extends FlameThreadEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Links caster and target, places the thread at their midpoint raised by 0.75, and sizes
     * travelTimeTicks from their distance.
     */
    public FlameThreadEntity(Level level, LivingEntity caster, LivingEntity target) {
        super(EntityRegistry.flame_thread, level);
        this.f_19794_ = true;

        // IDs and UUIDs are recorded only where f_46443_ is false; the other side receives the IDs
        // through synced data.
        if (!level.f_46443_) {
            setCaster(caster);
            setTarget(target);
            casterUUID = caster.m_20148_();
            targetUUID = target.m_20148_();
        }

        Vec3 mid = caster.m_20182_().m_82549_(target.m_20182_()).m_82490_(0.5);
        this.m_6034_(mid.f_82479_, mid.f_82480_ + 0.75, mid.f_82481_);


        double dist = caster.m_20270_(target);

        // Travel time is distance over FIRE_BPT blocks per tick, stretched by 1.3, with a floor of
        // 12: a 9-block gap gives ceil(9 / 0.45 * 1.3) = 26 ticks, while a 3-block gap computes to
        // 9 and is raised to 12.
        travelTimeTicks = Math.max(12, (int)Math.ceil(dist / FIRE_BPT * 1.3));

        this.f_19804_.m_135381_(HEAD_P, 0f);
        this.f_19804_.m_135381_(POST_P, 0f);
        this.f_19804_.m_135381_(IGNITED, false);
        this.f_19804_.m_135381_(VFX_STARTED, false);
        this.f_19804_.m_135381_(TARGET_IMMOBILIZED, false);
    }

    /**
     * Registers every synced value with its starting state: both IDs -1, both progress values 0
     * and all flags false.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(CASTER_ID, -1);
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(HEAD_P, 0f);
        this.f_19804_.m_135372_(POST_P, 0f);
        this.f_19804_.m_135372_(IGNITED, false);
        this.f_19804_.m_135372_(VFX_STARTED, false);
        this.f_19804_.m_135372_(TARGET_IMMOBILIZED, false);
    }

    // Sync
    public void setCaster(Entity e) { this.f_19804_.m_135381_(CASTER_ID, e == null ? -1 : e.m_19879_()); }
    /**
     * A null entity stores -1, which m_8119_ treats as unresolved and retries by UUID on a
     * ServerLevel.
     */
    public void setTarget(Entity e) { this.f_19804_.m_135381_(TARGET_ID, e == null ? -1 : e.m_19879_()); }
    public int getCasterId() { return this.f_19804_.m_135370_(CASTER_ID); }
    public int getTargetId() { return this.f_19804_.m_135370_(TARGET_ID); }
    /**
     * Both getters return null when the ID finds nothing or finds something that is not a
     * LivingEntity, and m_8119_ ends the thread in that case.
     */
    @Nullable public LivingEntity getCaster() { Entity e = m_9236_().m_6815_(getCasterId()); return (e instanceof LivingEntity le) ? le : null; }
    @Nullable public LivingEntity getTarget() { Entity e = m_9236_().m_6815_(getTargetId()); return (e instanceof LivingEntity le) ? le : null; }

    public float getHeadP() { return this.f_19804_.m_135370_(HEAD_P); }
    public float getPostP() { return this.f_19804_.m_135370_(POST_P); }
    /**
     * True while f_19797_ is at most 10, so head travel begins when it reaches 11.
     */
    public boolean isWarming() { return f_19797_ <= WARMUP_TICKS; }
    public boolean isIgnited() { return this.f_19804_.m_135370_(IGNITED); }
    public boolean isVfxStarted() { return this.f_19804_.m_135370_(VFX_STARTED); }
    public boolean isTargetImmobilized() { return this.f_19804_.m_135370_(TARGET_IMMOBILIZED); }

    /**
     * Eases f_19797_ / WARMUP_TICKS, clamped to [0,1], through 6t^5 - 15t^4 + 10t^3, which is 0 at
     * the start and 1 at the end; at f_19797_ = 5, t = 0.5 gives 0.125 * 4 = 0.5.
     */
    public float getWarmupP() {
        float t = Mth.m_14036_(f_19797_ / (float) WARMUP_TICKS, 0f, 1f);
        return t*t*t*(t*(t*6f-15f)+10f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // After a reload the IDs are -1; they are found again by UUID.
        if (m_9236_() instanceof ServerLevel sl) {
            if (getCasterId() < 0 && casterUUID != null) setCaster(sl.m_8791_(casterUUID));
            if (getTargetId() < 0 && targetUUID != null) setTarget(sl.m_8791_(targetUUID));
        }

        LivingEntity caster = getCaster();
        LivingEntity target = getTarget();

        // Any missing or dead end ends the thread at once, after unpinning the target and clearing
        // its effect.
        if (caster == null || target == null || !caster.m_6084_() || !target.m_6084_()) {
            if (target != null && isTargetImmobilized()) {
                releaseTarget(target);
            }

            if (m_9236_().f_46443_ && clientVfxStarted && target != null) {
                ClientVfx.clearSmooth(target);
                clientVfxStarted = false;
            }
            this.m_146870_();
            return;
        }

        if (isWarming()) {
            this.f_19804_.m_135381_(HEAD_P, 0f);
            this.f_19804_.m_135381_(POST_P, 0f);
        } else {
            float headP = this.f_19804_.m_135370_(HEAD_P);

            if (headP < 1.0f) {
                // t counts ticks since warm-up, so p starts at 1/travelTimeTicks; with 26 ticks,
                // the start sound (p > 0.05) plays at t = 2 and p reaches 1 at t = 26.
                int t = f_19797_ - WARMUP_TICKS;
                float p = Math.min(1.0f, t / (float) travelTimeTicks);

                // Only the side where f_46443_ is false writes HEAD_P; the other side computes p,
                // but every use of p below is gated the same way.
                if (!m_9236_().f_46443_) {
                    this.f_19804_.m_135381_(HEAD_P, p);
                }

                // Raised on the first travel tick so that handleClientVfx on the other side starts
                // the effect.
                if (!m_9236_().f_46443_ && p > 0.0f && !isVfxStarted()) {
                    this.f_19804_.m_135381_(VFX_STARTED, true);
                }

                if (!hasFiredIgnitionSound && !m_9236_().f_46443_ && p > 0.05f) {
                    hasFiredIgnitionSound = true;
                    m_9236_().m_6263_(null,
                            caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                            ModSounds.LESKA_FIRE_START.get(),
                            SoundSource.PLAYERS,
                            0.8f, 1.0f + (m_9236_().f_46441_.m_188501_() - 0.5f) * 0.2f);
                }

                // Arrival runs once because IGNITED is set inside the block: it deals 5 to the
                // target, splashes damage and fire within 3 blocks, then pins the target.
                if (p >= 1.0f && !isIgnited() && !m_9236_().f_46443_) {
                    if (!hasFiredTargetSound) {
                        hasFiredTargetSound = true;
                        m_9236_().m_6263_(null,
                                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                                ModSounds.LESKA_GORENIE.get(),
                                SoundSource.HOSTILE,
                                1.0f, 0.9f + (m_9236_().f_46441_.m_188501_() - 0.5f) * 0.3f);
                    }

                    target.m_6469_(m_269291_().m_269549_(), 5.0f);
                    this.f_19804_.m_135381_(IGNITED, true);
                    damageNearbyEntities(target, 3.0, 3.0f, 60);
                    immobilizeTarget(target);
                }
            } else {
                // POST_P reaches 1.0 on the tick the thread is removed.
                if (postTicks < POST_FADE_TICKS) {
                    // Each fade tick raises POST_P by 1/35; postTicks is not synced, so the
                    // f_46443_ side counts its own fade here too.
                    postTicks++;
                } else {


                    if (m_9236_().f_46443_ && clientVfxStarted && target != null) {
                        ClientVfx.clearSmooth(target);
                        clientVfxStarted = false;
                    }

                    if (isTargetImmobilized()) {
                        releaseTarget(target);
                    }

                    this.m_146870_();
                }

                this.f_19804_.m_135381_(POST_P, postTicks / (float) POST_FADE_TICKS);
            }
        }

        // Runs after the phase logic, so handleClientVfx sees this tick's flags and postTicks.
        if (m_9236_().f_46443_) {
            handleClientVfx();
        }

        // Applied on both sides; because targetFixedPosition is not synced, maintainTargetPosition
        // returns at once on the f_46443_ side, and only the motion and f_19789_ resets take
        // effect there.
        if (isTargetImmobilized() && target != null) {
            maintainTargetPosition(target);
            target.m_20256_(Vec3.f_82478_);
            target.f_19789_ = 0.0f;
        }

        // Re-centred on the midpoint every tick, so the thread follows both ends as they move.
        Vec3 mid = caster.m_20182_().m_82549_(target.m_20182_()).m_82490_(0.5);
        this.m_6034_(mid.f_82479_, mid.f_82480_ + 0.75, mid.f_82481_);

        if (!m_9236_().f_46443_ && f_19797_ > MAX_LIFETIME_TKS) {
            if (isTargetImmobilized()) {
                releaseTarget(target);
            }
            this.m_146870_();
        }
    }

    private void immobilizeTarget(LivingEntity target) {
        if (target == null) return;

        this.f_19804_.m_135381_(TARGET_IMMOBILIZED, true);
        targetFixedPosition = target.m_20182_();
    }

    /**
     * Puts the target back on the pin point, zeroes its motion and sets m_20242_ and m_20331_ to
     * true; a Player gets a second m_6021_ if it is still more than 0.1 blocks (0.01 squared)
     * away.
     */
    private void maintainTargetPosition(LivingEntity target) {
        if (targetFixedPosition == null) return;

        target.m_6021_(targetFixedPosition.f_82479_, targetFixedPosition.f_82480_, targetFixedPosition.f_82481_);
        target.m_20256_(Vec3.f_82478_);
        target.m_20242_(true);
        target.m_20331_(true);

        if (target instanceof Player && target.m_20182_().m_82557_(targetFixedPosition) > 0.01) {
            target.m_6021_(targetFixedPosition.f_82479_, targetFixedPosition.f_82480_, targetFixedPosition.f_82481_);
        }
    }

    /**
     * Undoes immobilizeTarget: clears the flag and the pin point, sets m_20242_ and m_20331_ back
     * to false, and clears the effect if this side started it.
     */
    private void releaseTarget(LivingEntity target) {
        if (target == null) return;

        this.f_19804_.m_135381_(TARGET_IMMOBILIZED, false);
        targetFixedPosition = null;

        target.m_20242_(false);
        target.m_20331_(false);

        if (clientVfxStarted) {
            ClientVfx.clearSmooth(target);
            clientVfxStarted = false;
        }
    }

    /**
     * Starts the effect once VFX_STARTED arrives, keeps it on the target's bounding-box centre
     * until IGNITED is set, and clears it once the fade completes or f_19797_ passes
     * MAX_LIFETIME_TKS.
     */
    private void handleClientVfx() {
        LivingEntity target = getTarget();
        if (target == null) {
            if (clientVfxStarted) {
                ClientVfx.clearSmooth(target);
                clientVfxStarted = false;
            }
            return;
        }

        if (isVfxStarted() && !clientVfxStarted) {
            clientVfxStarted = true;
            ClientVfx.playOnEntity("photon:firejutsu", target);
            Vec3 targetCenter = target.m_20191_().m_82399_();
            ClientVfx.updateOffsetToWorldPos(target, targetCenter);
        }

        if (clientVfxStarted && !isIgnited()) {
            Vec3 targetCenter = target.m_20191_().m_82399_();
            ClientVfx.updateOffsetToWorldPos(target, targetCenter);
        }

        if (clientVfxStarted && (postTicks >= POST_FADE_TICKS || f_19797_ > MAX_LIFETIME_TKS)) {
            ClientVfx.clearSmooth(target);
            clientVfxStarted = false;
        }
    }

    /**
     * Where f_46443_ is false, every EntityShurikenFire owned by the caster and tethered inside
     * the caster's box grown by m_82400_(32) is untethered and given m_20242_(false).
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        LivingEntity target = getTarget();

        if (m_9236_().f_46443_ && clientVfxStarted && target != null) {
            ClientVfx.clearSmooth(target);
            clientVfxStarted = false;
        }

        if (target != null && isTargetImmobilized()) {
            releaseTarget(target);
        }

        LivingEntity caster = getCaster();
        if (caster != null && !m_9236_().f_46443_) {
            // Reset any tethered shurikens
            m_9236_().m_45976_(
                            EntityShurikenFire.class,
                            caster.m_20191_().m_82400_(32))
                    .stream()
                    .filter(s -> s.m_19749_() == caster && s.isTethered())
                    .forEach(shuriken -> {
                        shuriken.setTethered(false);
                        shuriken.m_20242_(false);
                    });
        }

        super.m_142687_(reason);
    }

    @Override public boolean m_6087_() { return false; }
    /**
     * Uses the Forge spawning packet so clients can create this modded entity.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    /**
     * The sound flags and the pin point are only overwritten when their keys exist; the IDs are
     * forced to -1 so m_8119_ resolves them again by UUID.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("casterUUID")) casterUUID = tag.m_128342_("casterUUID");
        if (tag.m_128403_("targetUUID")) targetUUID = tag.m_128342_("targetUUID");
        this.f_19804_.m_135381_(CASTER_ID, -1);
        this.f_19804_.m_135381_(TARGET_ID, -1);
        this.f_19804_.m_135381_(HEAD_P, tag.m_128457_("headP"));
        this.f_19804_.m_135381_(POST_P, tag.m_128457_("postP"));
        this.travelTimeTicks   = tag.m_128451_("travel");
        this.postTicks         = tag.m_128451_("postTicks");
        this.f_19804_.m_135381_(IGNITED, tag.m_128471_("ignited"));
        this.f_19804_.m_135381_(VFX_STARTED, tag.m_128471_("vfxStarted"));
        this.f_19804_.m_135381_(TARGET_IMMOBILIZED, tag.m_128471_("targetImmobilized"));
        this.clientVfxStarted   = tag.m_128471_("clientVfxStarted");

        if (tag.m_128441_("HasFiredIgnitionSound")) {
            this.hasFiredIgnitionSound = tag.m_128471_("HasFiredIgnitionSound");
        }
        if (tag.m_128441_("HasFiredTargetSound")) {
            this.hasFiredTargetSound = tag.m_128471_("HasFiredTargetSound");
        }

        // Only the X key is checked; m_7380_ always writes Y and Z together with it.
        if (tag.m_128441_("targetFixedX")) {
            this.targetFixedPosition = new Vec3(
                    tag.m_128459_("targetFixedX"),
                    tag.m_128459_("targetFixedY"),
                    tag.m_128459_("targetFixedZ")
            );
        }
    }

    /**
     * The pin point is written only while it is set, as three doubles.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        if (casterUUID != null) tag.m_128362_("casterUUID", casterUUID);
        if (targetUUID != null) tag.m_128362_("targetUUID", targetUUID);
        tag.m_128405_("caster", getCasterId());
        tag.m_128405_("target", getTargetId());
        tag.m_128350_("headP", getHeadP());
        tag.m_128350_("postP", getPostP());
        tag.m_128405_("travel",  travelTimeTicks);
        tag.m_128405_("postTicks", postTicks);
        tag.m_128379_("ignited", isIgnited());
        tag.m_128379_("vfxStarted", isVfxStarted());
        tag.m_128379_("targetImmobilized", isTargetImmobilized());
        tag.m_128379_("clientVfxStarted", clientVfxStarted);
        tag.m_128379_("HasFiredIgnitionSound", hasFiredIgnitionSound);
        tag.m_128379_("HasFiredTargetSound", hasFiredTargetSound);

        if (targetFixedPosition != null) {
            tag.m_128347_("targetFixedX", targetFixedPosition.f_82479_);
            tag.m_128347_("targetFixedY", targetFixedPosition.f_82480_);
            tag.m_128347_("targetFixedZ", targetFixedPosition.f_82481_);
        }
    }

    /**
     * Fade length after arrival, also compared with postTicks in handleClientVfx.
     */
    public static final int POST_FADE_TICKS = 35;
    /**
     * Head speed in blocks per tick, used to derive travelTimeTicks.
     */
    private static final double FIRE_BPT = 0.45;

    /**
     * Hits every LivingEntity except the target within radius of the target's m_20299_(1.0f)
     * point; the box query is cut to a sphere, damage falls off linearly with a floor of 0.5, and
     * m_20254_ gets fireTicks / 20. With radius 3 and damage 3, an entity 1.5 away takes 1.5, and
     * one 2.9 away takes 0.5 instead of 0.1.
     */
    private void damageNearbyEntities(LivingEntity target, double radius, float damage, int fireTicks) {
        if (target == null) return;

        Vec3 centerPos = target.m_20299_(1.0f);
        m_9236_().m_45976_(
                        LivingEntity.class,
                        new AABB(centerPos.m_82492_(radius, radius, radius),
                                centerPos.m_82520_(radius, radius, radius)))
                .forEach(entity -> {
                    if (entity == target) return;

                    double distanceSq = entity.m_20182_().m_82557_(centerPos);
                    if (distanceSq <= radius * radius) {
                        double distance = Math.sqrt(distanceSq);
                        float actualDamage = damage * (float)(1.0 - distance / radius);

                        entity.m_6469_(m_269291_().m_269549_(), Math.max(0.5f, actualDamage));
                        entity.m_20254_(fireTicks / 20);

                        m_9236_().m_6263_(null,
                                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                                SoundEvents.f_11936_,
                                SoundSource.HOSTILE,
                                0.5f, 0.8f + (m_9236_().f_46441_.m_188501_() - 0.5f) * 0.3f);
                    }
                });
    }
}
