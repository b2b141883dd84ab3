/*
 * A wind shuriken projectile that flies at 3.0 per tick for 80 moves and passes through living
 * entities. It counts its own age in lifeTicks, which is written to and read from the "Age" tag
 * key. Each tick it moves by its velocity, re-aims, and ray traces, sending any hit to m_6532_. An
 * entity hit also casts a block clip along the next step, so a wall behind the target is still
 * caught. Entity hits apply 50 damage and BleedingHandler.applyBleed once per UUID, only where
 * f_46443_ is false. Block hits play a sound and remove the shuriken on that side.
 */
package com.welbevo.shukakureborn.common.entity.elements.wind;

import com.welbevo.shukakureborn.common.events.BleedingHandler;
import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class WindShurikenEntity extends Projectile implements IHasObjModel {

    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/entity/wind_shuriken.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/entity/wind_shuriken.png");

    /**
     * Applied once per entity, because of hitEntities.
     */
    private static final float DAMAGE = 50.0F;
    private static final int MAX_LIFE = 80;

    /**
     * Unlike the other wind projectiles, the age is kept here rather than read from f_19797_. This
     * lets it survive the tag round trip.
     */
    private int lifeTicks = 0;
    // Entities already damaged, so the shuriken hits each only once while passing through
    private final List<UUID> hitEntities = new ArrayList<>();

    public WindShurikenEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * The owner constructor calls super directly, so f_19794_ is not set for shurikens made here.
     */
    public WindShurikenEntity(Level level, LivingEntity owner) {
        super(EntityRegistry.wind_shuriken, level);
        this.m_5602_(owner);

        Vec3 look = owner.m_20154_();
        // Starts 0.4 below m_20188_ at the owner's position, with velocity equal to the look
        // vector times 3.0.
        this.m_6034_(owner.m_20185_(), owner.m_20188_() - 0.4, owner.m_20189_());
        this.m_20256_(look.m_82490_(3.0));
        this.m_37283_();
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The post-increment compares the old value. Calls with lifeTicks 0 to 79 move the
        // shuriken, and the call that sees 80 removes it. That gives 80 moves, or 240 units at
        // speed 3.0.
        if (lifeTicks++ >= MAX_LIFE) {
            this.m_146870_();
            return;
        }

        Vec3 movement = this.m_20184_();
        this.m_6034_(
                this.m_20185_() + movement.f_82479_,
                this.m_20186_() + movement.f_82480_,
                this.m_20189_() + movement.f_82481_);

        this.m_37283_();

        // The trace runs on both sides. Each handler checks f_46443_ itself, so only the server
        // applies damage and removal.
        HitResult hitResult = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hitResult.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hitResult);
        }
        // An entity hit hides a wall just behind it, which the next step would pass through.
        if (hitResult.m_6662_() == HitResult.Type.ENTITY) {
            HitResult wall = this.m_9236_().m_45547_(new ClipContext(this.m_20182_(), this.m_20182_().m_82549_(this.m_20184_()),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (wall.m_6662_() != HitResult.Type.MISS) this.m_6532_(wall);
        }

        // Particles appear on the client on roughly the ticks where the random draw m_188499_
        // returns true, one WIND_GUST at the current position.
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188499_()) {
            this.m_9236_()
                    .m_7106_(ParticleRegistry.WIND_GUST.get(), this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
        }
    }

    /**
     * Neither angle is negated here, unlike in the blade and the bullet, so yaw and pitch come out
     * with the opposite sign from theirs.
     */
    public void m_37283_() {
        Vec3 v = this.m_20184_();
        if (v.m_82556_() > 1.0E-7D) {
            float yaw = (float) (Mth.m_14136_(v.f_82479_, v.f_82481_) * (180.0 / Math.PI));
            float pitch = (float) (Mth.m_14136_(v.f_82480_, v.m_165924_()) * (180.0 / Math.PI));
            this.m_146922_(yaw);
            this.m_146926_(pitch);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Returns before any state change, so hitEntities is only filled on the side that applies
        // damage.
        if (this.m_9236_().f_46443_) return;

        if (result.m_82443_() instanceof LivingEntity target && target != this.m_19749_()) {
            // Duplicates are ignored because the shuriken keeps flying through targets, and the
            // same entity can show up in the ray trace on later ticks.
            if (hitEntities.contains(target.m_20148_())) return;

            // super.m_5790_ is not called here, unlike in the bullet. This handler does all the
            // entity-hit work itself.
            target.m_6469_(this.m_269291_().m_269104_(this, (LivingEntity) this.m_19749_()), DAMAGE);

            BleedingHandler.applyBleed(target);

            hitEntities.add(target.m_20148_());
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        // The sound and removal happen only where f_46443_ is false. Any block result ends the
        // shuriken, with no m_60795_ test.
        if (!this.m_9236_().f_46443_) {
            this.m_9236_()
                    .m_6263_(
                            null,
                            this.m_20185_(),
                            this.m_20186_(),
                            this.m_20189_(),
                            SoundEvents.f_12317_,
                            SoundSource.BLOCKS,
                            1.0f,
                            2.0f);
            this.m_146870_();
        }
    }

    @Override
    public ResourceLocation objModel() {
        return MODEL;
    }

    @Override
    public ResourceLocation objTexture() {
        return TEX;
    }

    @Override
    public float baseScale() {
        // A fixed 1.5 scale that sits inline, unlike the FIXED_SCALE constants in the other two
        // classes.
        return 1.5F;
    }

    @Override
    public boolean useCutout() {
        return true;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // 1.2 wide and 0.4 tall, a flat size for a spinning blade.
        return EntityDimensions.m_20395_(1.2f, 0.4f);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Restores the age so a reloaded shuriken keeps its remaining lifetime. hitEntities is not
        // restored, so earlier targets can be hit again after a reload.
        this.lifeTicks = tag.m_128451_("Age");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", lifeTicks);
    }
}
