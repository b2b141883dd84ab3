/*
 * Moves a lightning ball by hand along its stored pitch and yaw, SPEED blocks per update, and
 * turns it into a blast on the first solid block, the first non-owner living entity, or when
 * MAX_LIFE runs out. Collision tests run only on the server and check the next position before the
 * move is applied. explode is guarded by exploded so it acts once; it damages and briefly stuns
 * everything in the splash box, sends the flash to players within 96 blocks, plays the impact
 * sound, spawns a LightningFieldEntity at the blast point and then calls m_146870_. The client
 * only moves the ball and shows its visual.
 */
package com.welbevo.shukakureborn.common.entity.elements.lightning;

import com.welbevo.shukakureborn.common.effect.ServerStunHandler;
import com.welbevo.shukakureborn.common.network.ImmobilizationPacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CLightningBallExplode;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.List;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

/**
 * Lightning Ball Projectile
 *
 * Ball flies straight along the look direction. On contact (solid block or mob)
 * or when its flight time runs out:
 * - Explodes → 125 damage splash in 3 block radius
 * - Leaves behind a LightningFieldEntity
 */
public class LightningBallProjectileEntity extends Projectile {

    private static final float SPLASH_DAMAGE = 125.0f;
    private static final double SPLASH_RADIUS = 3.0;
    private static final double SPEED = 1.0;
    /**
     * 120 updates; at one block each, the ball travels up to 120 blocks before the expiry blast.
     */
    private static final int MAX_LIFE = 30 * 4; // 6 seconds max flight time

    private int lifeTicks = 0;
    /**
     * Keeps explode to a single run and stops all later updates; it is not saved, so it is false
     * again after a reload.
     */
    private boolean exploded = false;

    // Client-side tracker (not synced)
    private boolean vfxSpawned = false;

    public LightningBallProjectileEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public LightningBallProjectileEntity(Level level, LivingEntity owner) {
        super(EntityRegistry.lightning_ball_projectile, level);
        this.m_5602_(owner);

        // Spawn in front of player, below eye height
        Vec3 look = owner.m_20154_();
        // Offsets 1.5 blocks along the horizontal look components and 0.5 below eye height.
        this.m_6034_(
                owner.m_20185_() + look.f_82479_ * 1.5,
                owner.m_20188_() - 0.5,
                owner.m_20189_() + look.f_82481_ * 1.5
        );
        this.m_146922_(owner.m_146908_());
        this.m_146926_(owner.m_146909_());

        // Apply the 2x2 hitbox
        this.m_6210_();
    }

    @Override
    protected void m_8097_() {
        // No tracked data needed
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Returns a 2 × 2 size for any pose, which the ±1.0 entity check box below matches.
        return EntityDimensions.m_20398_(2.0f, 2.0f);
    }

    @Override
    public void m_8119_() {
        // Fallback VFX trigger in case onAddedToWorld did not spawn it
        if (m_9236_().f_46443_ && !vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.spawnVfx(this));
            vfxSpawned = true;
        }

        super.m_8119_();

        // After the blast, any remaining updates return here, so the ball neither moves nor checks
        // for collisions again.
        if (exploded) return;

        // The update that finds lifeTicks at 120 sets off the expiry blast at the current
        // position; on the client that update returns without moving.
        if (lifeTicks++ >= MAX_LIFE) {
            if (!m_9236_().f_46443_) explode(this.m_20182_());
            return;
        }

        // Move forward
        Vec3 direction = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        Vec3 nextPos = this.m_20182_().m_82549_(direction.m_82490_(SPEED));

        // Collision check
        if (!m_9236_().f_46443_) {
            // Block Check
            BlockPos bp = BlockPos.m_274446_(nextPos);
            BlockState bs = m_9236_().m_8055_(bp);
            if (!bs.m_60795_() && bs.m_60819_().m_76178_()) {
                explode(this.m_20182_());
                return;
            }

            // Entity Check
            Entity owner = this.m_19749_();
            // A 2-block cube centred on nextPos; unlike the block case, an entity hit places the
            // blast at nextPos.
            AABB checkBox = new AABB(
                    nextPos.f_82479_ - 1.0, nextPos.f_82480_ - 1.0, nextPos.f_82481_ - 1.0,
                    nextPos.f_82479_ + 1.0, nextPos.f_82480_ + 1.0, nextPos.f_82481_ + 1.0
            );
            
            List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, checkBox);
            for (LivingEntity t : targets) {
                // Only the owner is skipped; when there is no owner, nothing is skipped.
                if (owner != null && t == owner) continue;
                explode(nextPos);
                return;
            }
        }

        // Reached only when no collision was found. On the client this runs on every update, so
        // the client moves the ball in step but never explodes it.
        this.m_6034_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_);
    }

    private void explode(Vec3 pos) {
        if (exploded) return;
        exploded = true;

        if (!m_9236_().f_46443_) {
            Entity owner = m_19749_();
            
            // Splash Damage
            AABB splashBox = new AABB(
                    pos.f_82479_ - SPLASH_RADIUS, pos.f_82480_ - 2.0, pos.f_82481_ - SPLASH_RADIUS,
                    pos.f_82479_ + SPLASH_RADIUS, pos.f_82480_ + 4.0, pos.f_82481_ + SPLASH_RADIUS
            );
            List<LivingEntity> victims = m_9236_().m_45976_(LivingEntity.class, splashBox);

            for (LivingEntity victim : victims) {
                if (owner != null && victim == owner) continue;

                // A living owner gets an attributed source with the ball as the direct cause;
                // otherwise the owner-less m_269425_ source is used.
                DamageSource ds = (owner instanceof LivingEntity lo)
                        ? m_269291_().m_269104_(this, lo)
                        : m_269291_().m_269425_();

                // The damage result is ignored, so the 60-tick stun and the immobilise packet
                // follow even if the hit does not take effect.
                victim.m_6469_(ds, SPLASH_DAMAGE);

                // Immediate short stun on explosion hit
                ServerStunHandler.stun(victim, 60);
                NetworkHandler.sendNearby(victim,
                        ImmobilizationPacket.immobilize(victim, 60));
            }

            // --- BLINDING WHITE FLASH EFFECT ---
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123747_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
                // 96 blocks, compared as 9216 after squaring inside sendExplosionFlash.
                sendExplosionFlash(serverLevel, pos, 96.0);
            }
            m_9236_().m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    ModSounds.LIGHTNING_BALL_IMPACT.get(), SoundSource.PLAYERS, 4.0F, 1.0F);

            // Spawn Lightning Field pool
            LivingEntity fieldOwner = (owner instanceof LivingEntity lo) ? lo : null;
            LightningFieldEntity field = new LightningFieldEntity(m_9236_(), fieldOwner, pos);
            m_9236_().m_7967_(field);
        }

        // This call sits outside the server check, but every call to explode comes from a
        // server-guarded branch.
        this.m_146870_();
    }

    // --- AAA Particle Management ---

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (m_9236_().f_46443_ && !vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.spawnVfx(this));
            vfxSpawned = true;
        }
    }

    // --- Client-side VFX handler ---
    private static class ClientVfxHandler {
        /**
         * Bound to the ball in head space at 1.2 scale, so the effect travels with the ball during
         * flight; exceptions are swallowed.
         */
        public static void spawnVfx(LightningBallProjectileEntity entity) {
            try {
                AAALevel.addParticle(
                        entity.m_9236_(),
                        false,
                        ModEffeks.LIGHTNING_BALL_EXPLOSION.clone()
                                .bindOnEntity(entity)
                                .useEntityHeadSpace(true)
                                .position(0, 0, 0)
                                .scale(1.2f)
                );
            } catch (Exception ignored) {}
        }
    }

    // Sends the flash packet to every player within the given radius
    private static void sendExplosionFlash(ServerLevel level, Vec3 pos, double radius) {
        // The squared comparison avoids a square root per player. Only players in this level are
        // considered, and one packet object is shared by all the sends.
        double radiusSq = radius * radius;
        S2CLightningBallExplode packet =
                new S2CLightningBallExplode(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20238_(pos) <= radiusSq) {
                NetworkHandler.send(player, packet);
            }
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Besides the projectile data (its owner), only flight time is persisted. The exploded
        // flag starts false again after a reload.
        this.lifeTicks = tag.m_128451_("Life");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written under Life, the key that the reader above uses.
        tag.m_128405_("Life", this.lifeTicks);
    }
}
