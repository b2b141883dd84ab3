/*
 * Implements a stone wall that rises out of the ground, blocks and shoves other entities, takes
 * damage, and sinks away once its health runs out or it reaches LIFE_TICKS of age. Health and a
 * despawning flag live in synced entity data, so the client can read emergeProgress and
 * emergeOffsetY while only the server changes health and removes the entity. The per-tick m_8119_
 * drives the life cycle. On the server it starts despawning, rebuilds the yaw-oriented box through
 * recalculateBoundingBox and pushes overlapping entities. Once despawning, it stops both and
 * removes itself after DESPAWN_TICKS more ticks.
 */
package com.welbevo.shukakureborn.common.entity.elements.earth;

import com.welbevo.shukakureborn.common.entity.IDamageable;
import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityStoneWall extends Entity implements IHasObjModel, IDamageable {

    /**
     * EMERGE_TICKS times the rise animation, and DESPAWN_TICKS times both the sinking animation
     * and the delay before removal. LIFE_TICKS is 400 ticks of age before despawning starts on its
     * own.
     */
    private static final int EMERGE_TICKS  = 12;
    private static final int DESPAWN_TICKS = 15;
    private static final int LIFE_TICKS    = 20 * 20;

    /**
     * Depth in blocks below resting height that the wall starts from and sinks back to, applied by
     * emergeOffsetY.
     */
    private static final float EMERGE_DEPTH = 4.0F;

    private static final float MAX_HEALTH = 500.0F;

    private static final EntityDataAccessor<Float> DATA_HEALTH =
            SynchedEntityData.m_135353_(EntityStoneWall.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_IS_DESPAWNING =
            SynchedEntityData.m_135353_(EntityStoneWall.class, EntityDataSerializers.f_135035_);

    /**
     * Ticks since despawning began. It is incremented on both sides but not synced, so the client
     * keeps its own count for the sinking animation; it is saved under DespawnTicks.
     */
    private int despawnTicks = 0;

    private static final ResourceLocation OBJ =
            new ResourceLocation("shukakureborn", "models/entity/stone_wall.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/entity/stone_wall.png");

    // Hitbox dimensions
    private static final float  HITBOX_LENGTH    = 3.5F;  // forward/backward
    private static final float  HITBOX_THICKNESS = 0.7F;  // side-to-side
    private static final float  HITBOX_HEIGHT    = 5.0F;   // vertical

    public EntityStoneWall(EntityType<? extends EntityStoneWall> type, Level lvl) {
        super((EntityType<?>)type, lvl);
        this.m_20242_(true);   // no gravity
        this.m_6210_();        // recompute dimensions
    }

    /**
     * Sets every yaw field to the same value before building the oriented box, so the box matches
     * the facing from the first tick.
     */
    public EntityStoneWall(Level lvl, double x, double y, double z, float yawDeg) {
        this(EntityRegistry.stone_wall, lvl);
        m_6034_(x, y, z);
        m_146922_(yawDeg);
        m_5616_(yawDeg);
        m_5618_(yawDeg);
        recalculateBoundingBox();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_HEALTH, MAX_HEALTH);
        this.f_19804_.m_135372_(DATA_IS_DESPAWNING, false);
    }

    @Override
    public boolean m_5825_() { return true; } // fire immune

    public boolean isDespawning() {
        return (Boolean)this.f_19804_.m_135370_(DATA_IS_DESPAWNING);
    }

    public float getHealth() {
        return (Float)this.f_19804_.m_135370_(DATA_HEALTH);
    }

    public void setHealth(float health) {
        // Clamps into 0..MAX_HEALTH, so overkill leaves health at 0 rather than negative.
        this.f_19804_.m_135381_(DATA_HEALTH, Mth.m_14036_(health, 0.0F, MAX_HEALTH));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Refuses damage the wall is invulnerable to, damage while dead or already sinking, and
        // sources carrying the checked DamageTypeTags tag, returning false so the caller sees no
        // hit.
        if (this.m_6673_(source) || !this.m_6084_() || isDespawning() || source.m_269533_(DamageTypeTags.f_268745_)) {
            return false;
        }

        // Health changes only on the server, and the client gets it through the synced entry while
        // still returning true. Example: at 500 health a 120 hit leaves 380; at 50 health the same
        // hit clamps to 0 and starts despawning.
        if (!this.m_9236_().f_46443_) {
            setHealth(getHealth() - amount);
            if (getHealth() <= 0.0F) {
                startDespawning();
            }
        }
        return true;
    }

    private void startDespawning() {
        this.f_19804_.m_135381_(DATA_IS_DESPAWNING, true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Despawn
        if (isDespawning()) {
            // Incremented before the server check below, so removal happens on the tick
            // despawnTicks reaches 16, which is DESPAWN_TICKS plus one.
            despawnTicks++;
        }

        // Server
        if (!this.m_9236_().f_46443_) {
            // Despawn
            if (isDespawning() && despawnTicks > DESPAWN_TICKS) {
                this.m_146870_();
                return;
            }
            // Age is the inherited f_19797_ counter, also saved as age; the wall starts sinking at
            // age 401.
            if (!isDespawning() && this.f_19797_ > LIFE_TICKS) {
                startDespawning();
            }

            // Hitbox
            if (!isDespawning()) {
                // A sinking wall keeps its last box and stops pushing; m_6034_ and m_146922_ also
                // skip the rebuild while despawning.
                recalculateBoundingBox();

                // Push entities
                pushEntities();
            }
        }
    }

    /**
     * Pushes each entity overlapping the box that m_8119_ rebuilt just before, passing it through
     * m_7334_.
     */
    protected void pushEntities() {
        List<Entity> list = this.m_9236_().m_6249_(this, this.m_20191_(), EntitySelector.m_20421_(this));
        if (list.isEmpty()) {
            return;
        }

        for (Entity entity : list) {
            this.m_7334_(entity);
        }
    }

    @Override
    public void m_7334_(Entity entity) {
        if (this.m_20365_(entity) || entity.f_19794_ || this.f_19794_) {
            return;
        }

        double dx = entity.m_20185_() - this.m_20185_();
        double dz = entity.m_20189_() - this.m_20189_();
        // Only horizontal offsets are used, so the push never moves entities vertically.
        double distMax = Mth.m_14005_(dx, dz);

        // Below 0.01 the entities are nearly at the same spot and get no push, which also avoids
        // dividing by a near-zero root.
        if (distMax >= 0.01F) {
            distMax = Math.sqrt(distMax);
            dx /= distMax;
            dz /= distMax;

            // With s the square root above, the direction is divided by s and then scaled by
            // min(1, 1/s) and by 0.15. Example: dx 2 and s 2 give 2/2 × 0.5 × 0.15 = 0.075.
            double force = 1.0 / distMax;
            if (force > 1.0) {
                force = 1.0;
            }

            dx *= force;
            dz *= force;

            dx *= 0.15;
            dz *= 0.15;

            entity.m_5997_(dx, 0.0, dz);
            entity.f_19864_ = true;
        }
    }

    /**
     * Returns 0..1 progress, with pt the partial tick. Rising uses age over EMERGE_TICKS, while
     * sinking runs from 1 down to 0 over DESPAWN_TICKS. Example: age 6 gives t 0.5 and smoothstep
     * 0.5; age 3 gives 0.25 and 0.15625.
     */
    public float emergeProgress(float pt) {
        float t;

        if (isDespawning()) {
            t = 1.0F - ((float)this.despawnTicks + pt) / (float)DESPAWN_TICKS;
        } else {
            t = ((float)this.f_19797_ + pt) / (float)EMERGE_TICKS;
        }
        t = Mth.m_14036_(t, 0.0F, 1.0F);

        return t * t * (3.0F - 2.0F * t); // smoothstep
    }

    /**
     * Example: progress 0.5 gives 2.0 blocks below rest, and full progress gives 0.
     */
    public float emergeOffsetY(float pt) {
        return (1.0F - this.emergeProgress(pt)) * EMERGE_DEPTH;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.m_146922_(tag.m_128457_("yaw"));
        this.f_19797_ = tag.m_128451_("age");

        // Health is read only when this check passes; otherwise it stays at MAX_HEALTH from
        // m_8097_.
        if (tag.m_128425_("Health", 99)) {
            this.setHealth(tag.m_128457_("Health"));
        }
        this.f_19804_.m_135381_(DATA_IS_DESPAWNING, tag.m_128471_("IsDespawning"));
        this.despawnTicks = tag.m_128451_("DespawnTicks");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Keys must match m_7378_ exactly.
        tag.m_128350_("yaw", this.m_146908_());
        tag.m_128405_("age", this.f_19797_);

        tag.m_128350_("Health", this.getHealth());
        tag.m_128379_("IsDespawning", this.isDespawning());
        tag.m_128405_("DespawnTicks", this.despawnTicks);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Reports a 3.5 by 3.5 footprint, 5 high; recalculateBoundingBox then replaces the actual
        // box with one fitted to the yaw.
        float maxSize = Math.max(HITBOX_LENGTH, HITBOX_THICKNESS);
        return EntityDimensions.m_20395_(maxSize, HITBOX_HEIGHT);
    }

    @Override
    public void m_6034_(double x, double y, double z) {
        super.m_6034_(x, y, z);
        if (!isDespawning()) {
            recalculateBoundingBox();
        }
    }

    @Override
    public void m_146922_(float yRot) {
        super.m_146922_(yRot);
        if (!isDespawning()) {
            recalculateBoundingBox();
        }
    }

    /**
     * Takes forward from the yaw and right as forward turned a quarter turn. The corners lie
     * halfLength along forward and halfThickness along right from the position. The union of the
     * p1-p2 and p3-p4 boxes spans all four corners from the base up to HITBOX_HEIGHT. Example:
     * with forward as a unit vector at 45 degrees, each horizontal side is (1.75 + 0.35) × 0.707 ×
     * 2, about 2.97.
     */
    private void recalculateBoundingBox() {
        // Wall's forward and perpendicular
        Vec3 forward = Vec3.m_82498_(0.0F, this.m_146908_());
        Vec3 right = forward.m_82524_((float)(Math.PI / 2.0));

        double halfLength = HITBOX_LENGTH / 2.0;
        double halfThickness = HITBOX_THICKNESS / 2.0;

        // The four corners of the wall
        Vec3 p1 = this.m_20182_().m_82549_(forward.m_82490_(halfLength)).m_82549_(right.m_82490_(halfThickness));
        Vec3 p2 = this.m_20182_().m_82549_(forward.m_82490_(halfLength)).m_82546_(right.m_82490_(halfThickness));
        Vec3 p3 = this.m_20182_().m_82546_(forward.m_82490_(halfLength)).m_82549_(right.m_82490_(halfThickness));
        Vec3 p4 = this.m_20182_().m_82546_(forward.m_82490_(halfLength)).m_82546_(right.m_82490_(halfThickness));

        // Bounding box
        AABB customAABB = new AABB(p1.f_82479_, this.m_20186_(), p1.f_82481_, p2.f_82479_, this.m_20186_() + HITBOX_HEIGHT, p2.f_82481_)
                .m_82367_(new AABB(p3.f_82479_, this.m_20186_(), p3.f_82481_, p4.f_82479_, this.m_20186_() + HITBOX_HEIGHT, p4.f_82481_));

        this.m_20011_(customAABB);
    }

    @Override
    public ResourceLocation objModel()   { return OBJ;  }

    @Override
    public ResourceLocation objTexture() { return TEX;  }

    @Override
    public float baseScale() {
        return 3F;
    }

    @Override
    public boolean m_6087_() {
        // StoneProjectileEntity's hit filter checks m_6087_, so its scan skips a sinking wall.
        return this.m_6084_() && !this.isDespawning();
    }

    @Override
    public boolean m_6094_() {
        return false; // not pushable
    }

    @Override
    public boolean m_5829_() {
        return this.m_6084_() && !this.isDespawning();
    }
}
