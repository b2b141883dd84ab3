/*
 * Flies an entity along a quadratic Bezier curve from a start point, bent by a middle control
 * point, to an end point over totalTime updates, then bursts at the end or at the first hit. The
 * six-argument constructor sets the three points and the flight time, which has a floor of 5.
 * writeSpawnData and readSpawnData carry exactly those values, so the receiving side can follow
 * the same curve. Each m_8119_ call samples the curve at f_19797_ / totalTime, sets velocity to
 * the step toward that point, tests for hits along the step, then moves there. Entity hits, block
 * hits and the end of flight all go through explode and then m_146870_.
 */
package com.welbevo.shukakureborn.common.entity.elements.fire;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartEntityVfxS2C;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public class EntityPhoenixJutsu extends Projectile implements IEntityAdditionalSpawnData {
    /**
     * The three curve points default to Vec3.f_82478_ and keep that value unless the six-argument
     * constructor or readSpawnData sets them.
     */
    private Vec3 startPos = Vec3.f_82478_;
    private Vec3 midPos = Vec3.f_82478_;
    private Vec3 endPos = Vec3.f_82478_;
    /**
     * Length of the flight in updates; the six-argument constructor raises smaller values to 5,
     * but readSpawnData accepts whatever int arrives.
     */
    private int totalTime = 30;
    private float damage = 15.0F;
    /**
     * Ensures the start sound plays at most once per instance, on the side where f_46443_ is true.
     */
    private boolean wasSpawnSound = false;

    public EntityPhoenixJutsu(EntityType<? extends EntityPhoenixJutsu> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public EntityPhoenixJutsu(Level level, LivingEntity owner, Vec3 start, Vec3 mid, Vec3 end, int flightTime) {
        super(EntityRegistry.phoenix_jutsu, level);
        this.m_5602_(owner);
        this.startPos = start;
        this.midPos = mid;
        this.endPos = end;
        // The floor of 5 keeps the division f_19797_ / totalTime away from zero and gives the
        // curve several steps.
        this.totalTime = Math.max(5, flightTime);
        this.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
    }

    protected void m_8097_() {
    }

    public void setDamage(float dmg) {
        this.damage = dmg;
    }

    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ && !this.wasSpawnSound) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.LESKA_FIRE_START.get(), SoundSource.PLAYERS, 0.5F, 1.2F);
            this.wasSpawnSound = true;
            // The single particle has a 30% chance per instance, and because it sits inside the
            // once-only branch it is tried at most once.
            if (this.f_19796_.m_188501_() < 0.3F) {
                this.m_9236_().m_7106_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
            }
        }

        // Once f_19797_ passes totalTime the flight is over, so the burst happens at endPos rather
        // than at the current position.
        if (this.f_19797_ > this.totalTime) {
            this.explode(this.endPos);
            this.m_146870_();
        } else {
            // t runs from 0 to 1 over the flight; with totalTime 30 and f_19797_ 15, t is 0.5.
            float t = (float)this.f_19797_ / (float)this.totalTime;
            Vec3 nextPos = this.calculateBezier(t, this.startPos, this.midPos, this.endPos);
            // Velocity is set to the whole offset to the next curve point, so the hit test below
            // scans exactly the segment the entity is about to cover.
            Vec3 movement = nextPos.m_82546_(this.m_20182_());
            this.m_20256_(movement);
            // Rotation is skipped for near-zero steps so that atan2 of a zero vector does not
            // reset the facing.
            if (movement.m_82556_() > 1.0E-7) {
                // Yaw comes from x over z and pitch from y over the horizontal length, both turned
                // from radians into degrees.
                this.m_146922_((float)(Math.atan2(movement.f_82479_, movement.f_82481_) * 57.29577951308232));
                this.m_146926_((float)(Math.atan2(movement.f_82480_, (double)movement.m_165924_()) * 57.29577951308232));
            }

            HitResult hitResult = ProjectileUtil.m_278158_(this, (candidate) -> {
                return this.m_5603_(candidate);
            });
            // Hits are handled only where f_46443_ is false; the other side still follows the
            // curve.
            if (!this.m_9236_().f_46443_ && hitResult.m_6662_() != HitResult.Type.MISS) {
                this.m_6532_(hitResult);
            }

            // Position is set straight to the curve point after the hit test, so the path never
            // drifts from the curve.
            this.m_6034_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_);
        }
    }

    // Point on the quadratic Bezier curve start -> mid -> end at parameter t.
    private Vec3 calculateBezier(float t, Vec3 start, Vec3 mid, Vec3 end) {
        // At t = 0.5 the weights are 0.25, 0.5 and 0.25, placing the point halfway between mid and
        // the midpoint of start and end.
        double u = (double)(1.0F - t);
        double tt = (double)(t * t);
        double uu = u * u;
        double x = uu * start.f_82479_ + 2.0F * u * (double)t * mid.f_82479_ + tt * end.f_82479_;
        double y = uu * start.f_82480_ + 2.0F * u * (double)t * mid.f_82480_ + tt * end.f_82480_;
        double z = uu * start.f_82481_ + 2.0F * u * (double)t * mid.f_82481_ + tt * end.f_82481_;
        return new Vec3(x, y, z);
    }

    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        Entity owner = this.m_19749_();
        // The owner is never damaged; if the owner is the target, nothing happens and the
        // projectile keeps flying.
        if (target != owner) {
            DamageSource source = this.m_269291_().m_269104_(this, (LivingEntity)(owner instanceof LivingEntity ? owner : null));
            target.m_6469_(source, this.damage);
            target.f_19802_ = 0;
            target.m_20254_(5);
            target.f_19802_ = 0;
            if (!this.m_9236_().f_46443_ && target instanceof LivingEntity) {
                LivingEntity livingTarget = (LivingEntity)target;
                // Per-target cooldown kept in the target's persistent data: a packet goes out only
                // when more than 50 has passed since the stored time, so with a stored value of
                // 100, now = 151 sends and now = 150 does not.
                long now = this.m_9236_().m_46467_();
                long lastHitTime = target.getPersistentData().m_128454_("sr_last_phoenix_vfx");

                if (now - lastHitTime > 50L) {
                    NetworkHandler.sendNearby(livingTarget, new StartEntityVfxS2C(livingTarget.m_19879_(), "photon:firejutsu", 60));
                    target.getPersistentData().m_128356_("sr_last_phoenix_vfx", now);
                }
            }

            this.explode(result.m_82450_());
            this.m_146870_();
        }
    }

    protected void m_8060_(BlockHitResult result) {
        // Block hits burst at the point where the block was struck.
        this.explode(result.m_82450_());
        this.m_146870_();
    }

    private void explode(Vec3 pos) {
        // Everything here runs only where f_46443_ is false, and the ServerLevel casts below rely
        // on that.
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, ModSounds.LESKA_GORENIE.get(), SoundSource.NEUTRAL, 1.0F, 1.2F);
            // The splash box is the point grown by 2.0 on every side, a 4-by-4-by-4 cube centred
            // on pos.
            AABB aabb = (new AABB(pos, pos)).m_82400_(2.0);

            for(LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, aabb)) {
                // Only the owner is left out, so a directly hit target that overlaps the box takes
                // these 4 points on top of damage.
                if (e != this.m_19749_()) {
                    e.m_6469_(this.m_269291_().m_269549_(), 4.0F);
                    e.m_20254_(2);
                }
            }

            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123756_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 10, 0.4, 0.4, 0.4, 0.1);
            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 20, 0.5, 0.5, 0.5, 0.15);
            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123759_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 5, 0.3, 0.3, 0.3, 0.05);
        }

    }

    /**
     * Writes nine doubles and then one int; readSpawnData must read them back in the same order.
     */
    public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.writeDouble(this.startPos.f_82479_);
        buffer.writeDouble(this.startPos.f_82480_);
        buffer.writeDouble(this.startPos.f_82481_);
        buffer.writeDouble(this.midPos.f_82479_);
        buffer.writeDouble(this.midPos.f_82480_);
        buffer.writeDouble(this.midPos.f_82481_);
        buffer.writeDouble(this.endPos.f_82479_);
        buffer.writeDouble(this.endPos.f_82480_);
        buffer.writeDouble(this.endPos.f_82481_);
        buffer.writeInt(this.totalTime);
    }

    public void readSpawnData(FriendlyByteBuf buffer) {
        this.startPos = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        this.midPos = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        this.endPos = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        this.totalTime = buffer.readInt();
    }

    /**
     * Both save methods only call super, so the curve points, totalTime and damage are not written
     * to the tag.
     */
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
    }

    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
