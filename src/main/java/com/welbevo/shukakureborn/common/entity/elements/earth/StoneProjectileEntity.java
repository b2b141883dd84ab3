/*
 * Implements a thrown stone that spins and scales by synced values, moves by the inherited
 * projectile motion, and breaks on its first hit. On each server tick after COLLISION_GRACE_TICKS,
 * m_8119_ sweeps the path to the next position and hands any entity hit to m_6532_. m_6532_
 * damages a living target other than the owner, then plays a sound, sends stone particles and
 * removes the projectile, with didDealDamage blocking later calls. The client only spawns a trail
 * particle each tick. Damage, scale and rotation speed are saved and restored through the tag.
 */
package com.welbevo.shukakureborn.common.entity.elements.earth;

import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import java.util.function.Predicate;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class StoneProjectileEntity extends ThrowableProjectile implements IHasObjModel {

    private static final ResourceLocation MODEL = new ResourceLocation("shukakureborn", "models/entity/stone_projectile.obj");
    private static final ResourceLocation TEX   = new ResourceLocation("shukakureborn", "textures/entity/stone_projectile.png");

    // Ticks before allowing collisions (prevent initial overlap with thrower)
    private static final int COLLISION_GRACE_TICKS = 4;

    /**
     * Synced so the client draws the scale and spin the server picked; the defaults are 1.0 and
     * 15.0 from m_8097_.
     */
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(StoneProjectileEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> DATA_ROTATION_SPEED =
            SynchedEntityData.m_135353_(StoneProjectileEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Not synced, since only the server applies damage; setDamage keeps it at zero or more.
     */
    private float damage = 4.0F;
    private boolean didDealDamage = false; // prevent multi-hit damage

    public StoneProjectileEntity(EntityType<? extends StoneProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    // Constructor
    public StoneProjectileEntity(Level level, LivingEntity shooter) {
        // The shooter becomes the owner returned by m_19749_, whom both the scan filter and
        // m_6532_ exclude.
        super(EntityRegistry.stone_projectile, shooter, level);
    }

    // Size and rotate
    public void setRandomScale(float scale) {
        // Writes only on the server; a client call changes nothing, and the value arrives through
        // sync.
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_SCALE, scale);
        }
    }

    public void setRandomRotationSpeed(float speed) {
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_ROTATION_SPEED, speed);
        }
    }

    public float getRandomScale() {
        return (Float)this.f_19804_.m_135370_(DATA_SCALE);
    }

    public float getRandomRotationSpeed() {
        return (Float)this.f_19804_.m_135370_(DATA_ROTATION_SPEED);
    }

    // Damage
    public void setDamage(float damage) {
        // Example: -2 becomes 0. m_7378_ reads the saved value without this clamp.
        this.damage = Math.max(0.0F, damage);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_SCALE, 1.0F);
        this.f_19804_.m_135372_(DATA_ROTATION_SPEED, 15.0F);
    }

    @Override
    public ResourceLocation objModel()   { return MODEL;  }

    @Override
    public ResourceLocation objTexture() { return TEX;  }

    @Override
    public float baseScale() {
        // Returns the synced scale, so every copy of the stone uses the size the server set.
        return this.getRandomScale();
    }

    @Override
    protected float m_7139_() {
        return 0.04F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Stops a stone already removed during the inherited tick from scanning or spawning
        // particles.
        if (this.m_213877_()) {
            return;
        }

        // Server
        if (!this.m_9236_().f_46443_) {
            // Scanning waits until age 5 and stops once damage was dealt, so the stone can't
            // strike while it still overlaps its thrower.
            if (!didDealDamage && this.f_19797_ > COLLISION_GRACE_TICKS) {
                // The filter keeps live entities other than the owner for which m_6087_ holds;
                // EntityStoneWall returns false there once it starts sinking.
                Vec3 currentPos = this.m_20182_();
                // The scan box is the current box stretched along the velocity and grown by 0.3 on
                // each side, so targets near the path are found before the next move.
                Vec3 nextPos = currentPos.m_82549_(this.m_20184_());

                // Hitbox
                AABB scanBox = this.m_20191_()
                        .m_82369_(this.m_20184_())
                        .m_82400_(0.3);

                // Filter
                Predicate<Entity> predicate = entity ->
                        !entity.m_5833_() &&
                        entity.m_6087_() &&
                        entity != this.m_19749_() &&
                        entity.m_6084_();

                // Detection
                EntityHitResult hitResult = ProjectileUtil.m_37304_(
                        this.m_9236_(),
                        this,
                        currentPos,
                        nextPos,
                        scanBox,
                        predicate
                );

                // Manually trigger m_6532_
                if (hitResult != null) {
                    // m_6532_ has already removed the stone, so returning skips the age check
                    // below.
                    this.m_6532_(hitResult);
                    return;
                }
            }

            // Despawn
            if (this.f_19797_ > 120) {
                // A stone that hits nothing is removed at age 121.
                this.m_146870_();
            }
        } else {
            // Client-side particles
            this.m_9236_().m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123794_,
                    Blocks.f_50069_.m_49966_()),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    (this.f_19796_.m_188500_() - 0.5) * 0.1,
                    (this.f_19796_.m_188500_() - 0.5) * 0.1,
                    (this.f_19796_.m_188500_() - 0.5) * 0.1
            );
        }
    }

    /**
     * Returns early during the grace ticks, after removal, or once damage was dealt.
     */
    @Override
    protected void m_6532_(HitResult result) {
        // Grace
        if (this.f_19797_ < COLLISION_GRACE_TICKS || this.m_213877_() || this.didDealDamage) {
            return;
        }

        // Server
        if (!this.m_9236_().f_46443_) {
            // Set first so a second hit in the same tick returns at the check above. Any hit type
            // gets the sound, the 15 particles and removal, but only entity hits can deal damage.
            this.didDealDamage = true;

            // Entity damage
            if (result.m_6662_() == HitResult.Type.ENTITY) {
                EntityHitResult ehr = (EntityHitResult)result;
                Entity hitEntity = ehr.m_82443_();
                // Only living entities other than the owner take damage. An EntityStoneWall
                // extends Entity directly, so it stops the stone without losing health.
                Entity owner = this.m_19749_();

                // target != owner
                if (hitEntity instanceof LivingEntity target && !(owner != null && target.m_7306_(owner))) {
                    target.f_19802_ = 0;
                    target.m_6469_(
                            this.m_269291_().m_269390_(this, owner),
                            this.damage
                    );
                }
            }

            // Hit sound and break particles
            this.m_9236_().m_6263_(
                    null, // null player sound
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.STONE_BULLET_HIT.get(),
                    SoundSource.NEUTRAL,
                    0.8F, 0.9F + this.f_19796_.m_188501_() * 0.2F
            );

            ((ServerLevel)this.m_9236_()).m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_,
                    Blocks.f_50069_.m_49966_()),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    15,    // particle count
                    0.3,   // spread X
                    0.3,   // spread Y
                    0.3,   // spread Z
                    0.1    // speed
            );

            // Despawn
            this.m_20256_(Vec3.f_82478_);
            this.m_146870_();
        }
    }

    /**
     * Left empty so the inherited entity-hit handling adds nothing; all damage goes through
     * m_6532_.
     */
    @Override
    protected void m_5790_(EntityHitResult pResult) {}

    // Syncing to client
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // NBT

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Inherited state is written first, and the keys must match m_7378_.
        super.m_7380_(tag);
        tag.m_128350_("Damage", this.damage);
        tag.m_128350_("CustomScale", this.getRandomScale());   // persist size
        tag.m_128350_("RotationSpeed", this.getRandomRotationSpeed());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Damage is read unconditionally, while scale and rotation speed keep their m_8097_
        // defaults when their key is missing.
        this.damage = tag.m_128457_("Damage");
        if (tag.m_128441_("CustomScale")) {
            this.f_19804_.m_135381_(DATA_SCALE, tag.m_128457_("CustomScale"));
        }
        if (tag.m_128441_("RotationSpeed")) {
            this.f_19804_.m_135381_(DATA_ROTATION_SPEED, tag.m_128457_("RotationSpeed"));
        }
    }
}
