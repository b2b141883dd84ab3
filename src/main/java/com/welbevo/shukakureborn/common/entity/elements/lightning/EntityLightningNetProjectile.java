/*
 * Fires a short-lived piercing strike along the owner's look line: the owning constructor places
 * the entity half a block ahead of the owner, 0.4 below eye height, and copies the owner's yaw and
 * pitch. Each update counts lifeTicks up to MAX_LIFE, and on the server it runs performAttackScan.
 * That scan tests living entities near a RANGE-long segment starting at the entity's position and
 * passes each new hit to applyEffect. hitEntities records the hit UUIDs, so across the repeated
 * scans a target is struck at most once per projectile.
 */
package com.welbevo.shukakureborn.common.entity.elements.lightning;

import com.welbevo.shukakureborn.common.effect.ServerStunHandler;
import com.welbevo.shukakureborn.common.network.ImmobilizationPacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CStartBoneVfx;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

/**
 * Lightning Net Projectile
 *
 * Spawns in front of the player and, for 10 ticks, strikes every enemy along a
 * 15-block line in the look direction, piercing through them.
 * Each hit: 50 damage, 5 sec stun (immobilize).
 */
public class EntityLightningNetProjectile extends Projectile {

    private static final float DAMAGE = 50.0f;
    private static final int STUN_DURATION = 100; // 5 seconds

    /**
     * Together with RADIUS this defines a capsule: a 15-block segment plus every point within 1.5
     * blocks of it.
     */
    private static final double RANGE = 15.0;
    private static final double RADIUS = 1.5;

    /**
     * The check lifeTicks++ >= MAX_LIFE lets counts 0 to 9 through, so the server scans ten times
     * and the eleventh update ends the entity.
     */
    private static final int MAX_LIFE = 10;
    private int lifeTicks = 0;

    /**
     * Neither this list nor lifeTicks is written to the saved tag, so both start fresh after a
     * reload.
     */
    private final List<UUID> hitEntities = new ArrayList<>();

    private boolean vfxSpawned = false;

    public EntityLightningNetProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public EntityLightningNetProjectile(Level level, LivingEntity owner) {
        super(EntityRegistry.lightning_net_projectile, level);
        this.m_5602_(owner);

        // Only the horizontal look components offset the spawn point: looking along +x gives x +
        // 0.5, with y at eye height minus 0.4 regardless of pitch.
        Vec3 look = owner.m_20154_();
        this.m_6034_(
                owner.m_20185_() + look.f_82479_ * 0.5,
                owner.m_20188_() - 0.4,
                owner.m_20189_() + look.f_82481_ * 0.5
        );
        // performAttackScan turns the copied yaw and pitch back into a direction, so the strike
        // follows where the owner looked when casting.
        this.m_146922_(owner.m_146908_());
        this.m_146926_(owner.m_146909_());
    }

    @Override
    protected void m_8097_() {}

    // --- AAA Particle Management ---

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        if (m_9236_().f_46443_ && !vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.startProjectileVfx(this));
            vfxSpawned = true;
        }
    }

    @Override
    public void m_8119_() {
        // Fallback VFX trigger in case onAddedToWorld did not spawn it
        if (m_9236_().f_46443_ && !vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientVfxHandler.startProjectileVfx(this));
            vfxSpawned = true;
        }

        super.m_8119_();

        if (lifeTicks++ >= MAX_LIFE) {
            m_146870_();
            return;
        }

        if (!m_9236_().f_46443_) {
            performAttackScan();
        }
    }

    private void performAttackScan() {
        Entity owner = m_19749_();
        // Without an owner nothing is scanned, but the entity still lives out its ten updates.
        if (owner == null) return;

        Vec3 start = m_20182_();
        Vec3 look = Vec3.m_82498_(m_146909_(), m_146908_());
        Vec3 end = start.m_82549_(look.m_82490_(RANGE));

        // The axis-aligned box around the whole segment, inflated by RADIUS, only narrows the
        // search; on a diagonal it holds far more than the capsule, and isEntityInPath makes the
        // exact test.
        AABB area = new AABB(start, end).m_82400_(RADIUS);
        List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, area);

        for (LivingEntity target : targets) {
            if (target == owner) continue;
            if (hitEntities.contains(target.m_20148_())) continue;

            if (isEntityInPath(target, start, end, RADIUS)) {
                applyEffect(target);
                hitEntities.add(target.m_20148_());
            }
        }
    }

    /**
     * Projects the target's bounding-box centre onto the segment and clamps t to [0, 1], so points
     * beyond either end are measured to that end. Example: start (0,0,0), end (15,0,0) and centre
     * (16,1,0) give t = 16/15, clamped to 1; the closest point is (15,0,0), the squared distance
     * is 2 ≤ 2.25, so it is a hit. Only the centre is tested.
     */
    private boolean isEntityInPath(LivingEntity target, Vec3 start, Vec3 end, double radius) {
        Vec3 targetCenter = target.m_20191_().m_82399_();
        Vec3 lineDir = end.m_82546_(start);
        double lineLenSq = lineDir.m_82556_();
        if (lineLenSq == 0) return false;
        double t = targetCenter.m_82546_(start).m_82526_(lineDir) / lineLenSq;
        t = Math.max(0, Math.min(1, t));
        Vec3 closestPoint = start.m_82549_(lineDir.m_82490_(t));
        return targetCenter.m_82557_(closestPoint) <= (radius * radius);
    }

    private void applyEffect(LivingEntity target) {
        Entity owner = m_19749_();
        DamageSource source = m_269291_().m_269104_(this, (LivingEntity) owner);
        // The damage result is not checked: stun, packets and sound follow even when the hit does
        // not take effect.
        target.m_6469_(source, DAMAGE);

        ServerStunHandler.stun(target, STUN_DURATION);

        // Immobilize + electricshock bone tempfx via NetworkHandler
        NetworkHandler.sendNearby(target,
                ImmobilizationPacket.immobilize(target, STUN_DURATION));
        // The shock visual lasts STUN_DURATION ticks, so it ends together with the immobilisation.
        NetworkHandler.sendNearby(target,
                new S2CStartBoneVfx(target.m_19879_(), "electricshock", "Torso", STUN_DURATION));

        this.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12521_, SoundSource.PLAYERS, 1.0F, 1.5F);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); }
    @Override
    protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); }

    // --- Client-side VFX handler ---
    private static class ClientVfxHandler {
        public static void startProjectileVfx(EntityLightningNetProjectile entity) {
            try {
                // A clone of the shared effect is bound to the entity in head space at half scale;
                // exceptions are swallowed so a particle failure does not break the update.
                AAALevel.addParticle(
                        entity.m_9236_(),
                        false,
                        ModEffeks.LIGHTNING_NET_PROJECTILE.clone()
                                .bindOnEntity(entity)
                                .useEntityHeadSpace(true)
                                .position(0, 0, 0)
                                .scale(0.5f)
                );
            } catch (Exception ignored) {}
        }
    }
}
