/*
 * A homing fire projectile that flies without gravity, steers toward an optional living target
 * each server tick, and explodes on a direct entity hit, on a block hit once its phases are used
 * up, or when its lifetime runs out. The tick method replaces the parent's movement: it runs the
 * base tick, emits client-side flame particles, checks the lifetime, steers, tests for a hit along
 * the velocity, then moves and realigns its rotation. Hits go through the overridden hit dispatch,
 * and explode deals half damage and half fire to living entities within two blocks, then discards
 * the dragon. Damage, fire time, remaining phases and the target's UUID are saved with the entity.
 */
package com.welbevo.shukakureborn.common.entity.elements.fire;

import com.welbevo.shukakureborn.common.entity.IDamageable;
import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.particle.fx.FlameJetFringeParticleData;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class GreatDragonEntity extends ThrowableProjectile implements IHasObjModel {
	
    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/entity/great_dragon.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn", "textures/entity/great_dragon.png");

    /**
     * Full damage and fire time go to a directly hit entity, while the area blast uses half of
     * each, so the defaults give 15 damage and 2 seconds of fire (5 / 2 in integer division).
     */
    private float damage = 30f;
    private int fireSeconds = 5;
    /**
     * Number of block hits the dragon passes through without exploding; with 1, the first block
     * hit only makes particles and a sound and the next one explodes.
     */
    private int phasesLeft = 1;
    
    private static final double INITIAL_SPEED = 1.1;
    private static final double STEERING_STRENGTH = 0.25; // 0-1
    private static final int MAX_LIFETIME_TICKS = 20 * 6; // explodes after 6s if it flies forever
	
    /**
     * Only the UUID is kept, so the target is looked up again each server tick and survives
     * saving; it is cleared once the lookup fails or the entity is dead.
     */
    @Nullable
    private UUID targetUUID;
    
    public GreatDragonEntity(EntityType<? extends GreatDragonEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true); // avoid projectile gravity “dropping”
    }

    /**
     * With a null target the dragon never steers and flies straight along whatever velocity the
     * caller gives it.
     */
    public GreatDragonEntity(Level level, LivingEntity owner, @Nullable LivingEntity target) {
        super(EntityRegistry.great_dragon, owner, level);
        this.m_20242_(true);        
        if (target != null) this.targetUUID = target.m_20148_();        
    }

    public void setDamage(float v) { this.damage = v; }
    public void setFireSeconds(int s) { this.fireSeconds = s; }

    /**
     * No synced data is defined, so none of the fields below reach clients through entity data.
     */
    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        // The base tick alone: the hit test and the move below are the dragon's own, so it steps
        // once a tick and keeps its speed.
        this.m_6075_();
    	
        if (this.m_9236_().f_46443_) {
            double x = this.m_20185_();
            double y = this.m_20186_() + this.m_20206_() * 1.7;
            double z = this.m_20189_();
            float scale = this.m_20205_() * 0.7F;
        	
            // Three particles per client tick are scattered in a cube whose side is 0.7 of the
            // entity width, centred 1.7 entity heights above its feet, each with a random drift of
            // up to 0.05 per axis.
            for (int i = 0; i < 3; i++) {
                double dx = (this.f_19796_.m_188500_() - 0.5) * scale;
                double dy = (this.f_19796_.m_188500_() - 0.5) * scale;
                double dz = (this.f_19796_.m_188500_() - 0.5) * scale;
                FlameJetFringeParticleData data = new FlameJetFringeParticleData(
                        (float) ((this.f_19796_.m_188500_() - 0.5) * 0.1),
                        (float) ((this.f_19796_.m_188500_() - 0.5) * 0.1),
                        (float) ((this.f_19796_.m_188500_() - 0.5) * 0.1),
                        0.5F,
                        20
                );
                this.m_9236_().m_7106_(data, x + dx, y + dy, z + dz, 0, 0, 0);
            }
        }

		// The tick counter is advanced by the base tick, so with 120 the dragon explodes on its
		// 121st tick wherever it is, even in open air.
		if (this.f_19797_ > MAX_LIFETIME_TICKS) {
	        explode(this.m_20182_(), null); // null = no direct-hit exclusion
	        return;
	    }
	        	
        // Steering runs only on the server, since looking up an entity by UUID needs the
        // ServerLevel.
        if (!this.m_9236_().f_46443_ && this.targetUUID != null) {
            Entity e = ((ServerLevel)this.m_9236_()).m_8791_(this.targetUUID);
            if (e instanceof LivingEntity living && living.m_6084_()) {
                steerTowards(living);
            } else {
                this.targetUUID = null;
            }
        }

        // The hit test sweeps from the current position along this tick's velocity with m_5603_ as
        // the entity filter, and runs before the move so a target in the path is hit instead of
        // passed through.
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) this.m_6532_(hit);
        
        // Position advances by the full velocity with no drag or gravity, so the speed given at
        // launch stays constant.
        this.m_6034_(this.m_20185_() + this.m_20184_().f_82479_,
                    this.m_20186_() + this.m_20184_().f_82480_,
                    this.m_20189_() + this.m_20184_().f_82481_);
        
        this.m_37283_();
    }

    private void steerTowards(LivingEntity target) {
        // “homing missile” style: nudge velocity direction toward target each tick
        Vec3 toTarget = target.m_146892_().m_82546_(this.m_20182_()).m_82541_();
        Vec3 v = this.m_20184_();
        if (v.m_82556_() < 1.0e-7) v = toTarget.m_82490_(INITIAL_SPEED);

        Vec3 curDir = v.m_82541_();
        // Moves the unit direction a quarter of the way toward the target direction and
        // renormalizes; heading (1,0,0) with the target along (0,0,1) gives (0.75,0,0.25), about
        // (0.95,0,0.32) after normalizing, an 18 degree turn in one tick.
        Vec3 newDir = curDir.m_82549_(toTarget.m_82546_(curDir).m_82490_(STEERING_STRENGTH)).m_82541_();

        // Only the direction changes and the speed is kept; a near-zero velocity was first
        // replaced by INITIAL_SPEED toward the target so there is a direction to normalize.
        double speed = v.m_82553_();
        this.m_20256_(newDir.m_82490_(speed));
    }

    @Override
    protected void m_6532_(HitResult result) {
        // A dragon already discarded by explode does not act on a further hit.
        if (this.m_213877_()) return;
        if (result.m_6662_() == HitResult.Type.ENTITY) this.m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) this.m_8060_((BlockHitResult) result);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity hit = result.m_82443_();
        Entity shooter = this.m_19749_();
        // Hitting the shooter does nothing, and the dragon keeps flying.
        if (hit == shooter) return;

        DamageSource src = this.m_269291_().m_269299_(this, (shooter instanceof LivingEntity le) ? le : null);
        if (hit instanceof LivingEntity living) {
            living.m_6469_(src, this.damage);
            living.m_20254_(this.fireSeconds);
        } else if (hit instanceof IDamageable) {
            hit.m_6469_(src, this.damage);
        }

        // MC-style: explode at the impact spot, excluding the direct-hit mob (so it won’t be hit by AoE)
        explode(result.m_82450_(), (hit instanceof LivingEntity le) ? le : null);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // phasesLeft is decremented on both sides, but the particles and sound come only from the
        // server, which sends them to nearby players.
        if (phasesLeft > 0) {
            phasesLeft--;
            if (!this.m_9236_().f_46443_) {
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123756_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), 15, 0.2, 0.2, 0.2, 0.0);
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11914_, SoundSource.NEUTRAL, 1.0F, 0.8F);
            }
        } else {
            // MC-style explosion on block impact
            explode(result.m_82450_(), null);
        }
    }

    private void explode(Vec3 pos, @Nullable LivingEntity directHit) {
        if (this.m_213877_()) return;

        if (!this.m_9236_().f_46443_) {
            ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123812_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.5, 0.5, 0.5, 0.0);
            this.m_9236_().m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    SoundEvents.f_11913_, SoundSource.NEUTRAL, 1.2F, 1.0F);

            // The box reaches 2 blocks along each axis from the impact point, so it is a cube
            // whose corners are about 3.5 blocks away.
            AABB box = new AABB(pos.m_82492_(2, 2, 2), pos.m_82520_(2, 2, 2)); // ~2-block explosion radius
            List<LivingEntity> nearby = this.m_9236_().m_6443_(LivingEntity.class, box, this::m_5603_);
            for (LivingEntity e : nearby) {
                // The directly hit entity takes only the full direct damage, not the extra half
                // from the blast.
                if (e == directHit) continue; // MC-style: direct hit doesn’t take the AoE components
                e.m_6469_(this.m_269291_().m_269036_(this, this.m_19749_()), this.damage / 2f);
                e.m_20254_(this.fireSeconds / 2);
            }
        }
        // Discarding runs on both sides, so a client copy that detects the same hit disappears at
        // once.
        this.m_146870_();
    }
    
    // Keeps entity rotated along its movement direction
    @Override
    public void m_37283_() {
        Vec3 v = this.m_20184_();
        // Near-zero velocity leaves the last facing in place rather than using the angle of a zero
        // vector.
        if (v.m_82556_() > 1.0e-7) {
            // Motion along +Z gives a yaw of 0 and along +X a yaw of -90; pitch is negative when
            // climbing, and both are wrapped into the range -180 to 180.
            float yaw   = (float) (Mth.m_14136_(-v.f_82479_, v.f_82481_) * (180F / (float) Math.PI));
            float pitch = (float) -(Mth.m_14136_(v.f_82480_, v.m_165924_()) * (180F / (float) Math.PI));
            this.m_146922_(Mth.m_14177_(yaw));
            this.m_146926_(Mth.m_14177_(pitch));
        }
    }
    
    @Override public ResourceLocation objModel() { return MODEL; }
    @Override public ResourceLocation objTexture() { return TEX; }
    @Override public float baseScale() { return 1.8f; }

    @Override
	public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
    
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Damage", this.damage);
        tag.m_128405_("FireSeconds", this.fireSeconds);
        tag.m_128405_("PhasesLeft", this.phasesLeft);
        if (this.targetUUID != null) tag.m_128362_("TargetUUID", this.targetUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Keys are read without a presence check, so a tag lacking them gives 0 damage, 0 fire
        // seconds and 0 phases, the last making the first block hit explode.
        this.damage = tag.m_128457_("Damage");
        this.fireSeconds = tag.m_128451_("FireSeconds");
        this.phasesLeft = tag.m_128451_("PhasesLeft");
        if (tag.m_128403_("TargetUUID")) this.targetUUID = tag.m_128342_("TargetUUID");
    }
}
