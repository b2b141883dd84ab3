/*
 * Piercing wind projectile fired along the owner's look direction, with a hitbox sized by a synced
 * scale value. Each tick it moves itself by its velocity. On the server it removes itself when the
 * hit trace reports a block. Otherwise it damages, knocks back and may bleed each living entity in
 * its slightly inflated box that it has not struck before. The scale reaches clients through
 * synced data, where a change refreshes the dimensions, and the first client tick sizes the bound
 * particle effect from it.
 */
package com.welbevo.shukakureborn.common.entity.elements.wind;

import com.welbevo.shukakureborn.common.registry.EffectsRegistry;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

/**
 * Great Breakthrough – Wind Air-Slash projectile.
 *
 * <ul>
 *   <li>Entity hitbox is 2×2; dimensions scale with the synced
 *       {@code scale} data parameter.</li>
 *   <li>Flies through entities, hitting each one once, until it hits a block
 *       or its lifetime runs out.</li>
 *   <li>On hit: instant damage + 50 % chance for Medium Bleeding +
 *       knockback.</li>
 *   <li>Visual: AAA {@code WIND_EFFECT} particle bound to the entity.</li>
 * </ul>
 */
public class GreatBreakthroughEntity extends Projectile {

    // ── Synced data ──────────────────────────────────────────────────────────

    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(GreatBreakthroughEntity.class, EntityDataSerializers.f_135029_);

    // ── Constants ──────────────────────────────────────────────────────────────

    /** Base hit damage. */
    private static final float BASE_DAMAGE = 50.0f;
    /** Projectile despawns after this many ticks in flight. */
    private static final int MAX_LIFE = 80;

    // ── State ──────────────────────────────────────────────────────────────────

    private int lifeTicks = 0;
    /**
     * Holds the UUIDs of entities already damaged by this projectile. It is kept in memory for the
     * whole flight, so each target is hit at most once.
     */
    private final List<UUID> hitEntities = new ArrayList<>();
    private boolean vfxSpawned = false;

    // ── Constructors ──────────────────────────────────────────────────────────

    public GreatBreakthroughEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public GreatBreakthroughEntity(Level level, LivingEntity owner, float scaleMultiplier) {
        super(EntityRegistry.great_breakthrough, level);
        this.m_5602_(owner);
        this.m_6034_(owner.m_20185_(), owner.m_20188_() - 0.5, owner.m_20189_());
        // A multiplier of 0.5 yields scale 1.5, which makes the hitbox 3×3 blocks.
        this.setScale(1.0f + scaleMultiplier);
        Vec3 look = owner.m_20154_();
        // The velocity is the unit look vector times 1.2 blocks per tick. It is not changed
        // anywhere else in this class.
        this.m_20256_(look.m_82490_(1.2));
        this.m_146922_(owner.m_146908_());
        this.m_146926_(owner.m_146909_());
    }

    @Override
    protected void m_8097_() {
        // Registers the scale with a default of 1.0, which gives a 2×2 hitbox until setScale is
        // called.
        this.f_19804_.m_135372_(DATA_SCALE, 1.0f);
    }

    public void setScale(float scale) {
        // Writes the synced value and then recalculates the dimensions, so the server-side box
        // matches at once.
        this.f_19804_.m_135381_(DATA_SCALE, scale);
        this.m_6210_();
    }

    public float getScale() {
        return this.f_19804_.m_135370_(DATA_SCALE);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Runs when synced data changes, including on clients that receive the scale, so their
        // hitbox is rebuilt from the new value.
        if (DATA_SCALE.equals(key)) this.m_6210_();
        super.m_7350_(key);
    }

    // ── Hit-box ────────────────────────────────────────────────────────────────

    @Override
    public net.minecraft.world.entity.EntityDimensions m_6972_(Pose pose) {
        // Base size is 2×2; scaled proportionally by the data parameter.
        return EntityDimensions.m_20395_(2.0f, 2.0f).m_20388_(this.getScale());
    }

    // ── Ticking & collision ────────────────────────────────────────────────────

    @Override
    public void m_8119_() {
        // The VFX starts on the first client tick, once the synced scale has arrived.
        if (this.m_9236_().f_46443_ && !vfxSpawned) {
            // The lambda reaches ClientVfxHandler only on the client distribution, which keeps the
            // particle API off server code paths.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    ClientVfxHandler.startProjectileVfx(this));
            vfxSpawned = true;
        }

        super.m_8119_();
        lifeTicks++;

        // This is checked before moving, so the projectile travels for 79 ticks before removal,
        // about 94.8 blocks at 1.2 blocks per tick.
        if (lifeTicks >= MAX_LIFE) {
            this.m_146870_();
            return;
        }

        Vec3 movement = this.m_20184_();
        double nextX = this.m_20185_() + movement.f_82479_;
        double nextY = this.m_20186_() + movement.f_82480_;
        double nextZ = this.m_20189_() + movement.f_82481_;
        this.m_6034_(nextX, nextY, nextZ);

        // Candidate entities are filtered by the projectile's own hit check. Only a block result
        // is acted on here, because entities are handled by the box scan below.
        HitResult rayTrace = ProjectileUtil.m_278158_(this,
                entity -> m_5603_(entity));
        if (rayTrace.m_6662_() == HitResult.Type.BLOCK) {
            // Only the server removes the projectile on a block hit. The client simply skips the
            // rest of the tick.
            if (!this.m_9236_().f_46443_) {
                rayTrace.m_82450_();
                this.m_146870_();
            }
            return;
        }

        if (!this.m_9236_().f_46443_) {
            // Grows the current box by 0.5 on every side, so at scale 1 it covers a 3-block cube.
            AABB box = this.m_20191_().m_82400_(0.5);
            List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, box);
            for (LivingEntity target : targets) {
                // Skips the owner and anything already in hitEntities, so a target that stays
                // inside the box for several ticks is damaged only once.
                if (target == this.m_19749_() || hitEntities.contains(target.m_20148_())) continue;

                // Instant hit damage
                target.m_6469_(this.m_269291_().m_269104_(this, (LivingEntity) this.m_19749_()), BASE_DAMAGE);

                // 50 % chance to inflict Medium Bleeding
                if (this.f_19796_.m_188501_() < 0.5f) {
                    // Applied when a random float falls below 0.5, about half of all hits. It adds
                    // 100 ticks of the effect at amplifier 0.
                    target.m_7292_(new MobEffectInstance(
                            EffectsRegistry.MEDIUM_BLEEDING.get(), 100, 0));
                }

                // Knockback along the direction of travel
                Vec3 knock = movement.m_82541_().m_82490_(2.5);
                // Knockback uses the velocity read at the start of this tick, normalised and
                // scaled to 2.5 horizontally, with a fixed 0.5 upward.
                target.m_20334_(knock.f_82479_, 0.5, knock.f_82481_);
                target.f_19864_ = true;
                hitEntities.add(target.m_20148_());
            }
        }
    }

    // ── NBT ────────────────────────────────────────────────────────────────────

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Restores the age and the scale. Going through setScale also rebuilds the hitbox from the
        // loaded value.
        this.lifeTicks = tag.m_128451_("Age");
        this.setScale(tag.m_128457_("Scale"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", this.lifeTicks);
        tag.m_128350_("Scale", this.getScale());
    }

    // ── Networking ─────────────────────────────────────────────────────────────

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet so that clients create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ── Client VFX ────────────────────────────────────────────────────────────

    private static class ClientVfxHandler {
        public static void startProjectileVfx(GreatBreakthroughEntity entity) {
            try {
                // The effect is offset 10 units up in the entity's head space and scaled to 2.5
                // times the projectile scale, so scale 1.5 gives 3.75. Any exception is discarded.
                AAALevel.addParticle(entity.m_9236_(), false,
                        ModEffeks.WIND_EFFECT.clone()
                                .bindOnEntity(entity)
                                .useEntityHeadSpace(true)
                                .position(0, 10, 0)
                                .scale(entity.getScale() * 2.5f));
            } catch (Exception ignored) {}
        }
    }
}
