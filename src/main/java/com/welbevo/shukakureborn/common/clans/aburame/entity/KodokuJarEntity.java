/*
 * Places a dormant jar that waits on the server for a valid enemy near its box, or for LIFE_TICKS
 * to pass. It then plays release sounds, spawns a KodokuDomeEntity at its own position with the
 * same caster UUID, and removes itself. Proximity is checked every fifth tick, and the saved
 * triggered flag makes trigger act at most once. Target rules match the dome's: living, not an
 * armor stand, not the caster or an ally, and not a player on the caster's ninja team.
 */
package com.welbevo.shukakureborn.common.clans.aburame.entity;

import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Kodoku Jar: a live insect colony released when a target gets within 3 blocks.
 * Lasts {@value LIFE_TICKS} ticks. On trigger (proximity or timeout) it spawns a
 * {@link KodokuDomeEntity} at its own position and discards itself.
 */
public class KodokuJarEntity extends Entity {

    /**
     * The bounding box grows by 3 on each side, so the trigger area is a box, not a sphere.
     */
    public static final int TRIGGER_RADIUS = 3;
    /**
     * Even with no enemy nearby, the dome is released at tick 600.
     */
    public static final int LIFE_TICKS     = 600; // 30 seconds

    /**
     * Null for jars built by the type constructor with no saved caster; every living entity then
     * counts as an enemy.
     */
    private UUID casterUUID;
    private int  lifeTicks;
    private boolean triggered;

    /**
     * Leaves the caster unset; only the saved tag can fill it.
     */
    public KodokuJarEntity(EntityType<?> type, Level level) {
        super((EntityType<KodokuJarEntity>) type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Stores only the player's UUID; the player is looked up again at each check.
     */
    public KodokuJarEntity(Level level, ServerPlayer caster) {
        super(EntityRegistry.kodoku_jar, level);
        this.casterUUID = caster.m_20148_();
        this.f_19794_  = true;
        this.m_20242_(true);
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client copies do nothing; all logic runs on the server.
        if (m_9236_().f_46443_) return;

        lifeTicks++;

        // Check for proximity trigger every 5 ticks
        if (!triggered && lifeTicks % 5 == 0) {
            checkTrigger();
        }

        if (lifeTicks >= LIFE_TICKS) {
            trigger();
        }
    }

    private void checkTrigger() {
        // Null when the caster is not in this level, which makes the check accept any living
        // non-armor-stand entity.
        LivingEntity caster = getCaster();
        AABB area = m_20191_().m_82400_(TRIGGER_RADIUS);
        List<LivingEntity> enemies = m_9236_().m_6443_(LivingEntity.class, area,
                e -> isValidTarget(caster, e));
        if (!enemies.isEmpty()) {
            trigger();
        }
    }

    private void trigger() {
        // Tick 600 is also a proximity tick, so both paths can call trigger on the same tick; this
        // guard spawns only one dome.
        if (triggered) return;
        triggered = true;

        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11691_, SoundSource.HOSTILE, 1.2f, 0.3f);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12031_, SoundSource.HOSTILE, 0.9f, 0.65f);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12434_, SoundSource.HOSTILE, 0.6f, 0.4f);

        // The dome gets the jar's position and caster id, null included.
        KodokuDomeEntity dome = new KodokuDomeEntity(m_9236_(), casterUUID, m_20185_(), m_20186_(), m_20189_());
        m_9236_().m_7967_(dome);

        // Removed right after the dome is added.
        m_146870_();
    }

    /**
     * Same rules as the dome's isValidTarget; a player with no team capability gets -1, which
     * never matches.
     */
    private boolean isValidTarget(LivingEntity caster, LivingEntity target) {
        if (!target.m_6084_() || target instanceof ArmorStand) return false;
        if (caster == null) return true;
        if (target == caster || caster.m_7307_(target) || target.m_7307_(caster))
            return false;
        if (caster instanceof ServerPlayer cp && target instanceof ServerPlayer tp) {
            int ct = cp.getCapability(NinjaDataProvider.CAPABILITY).map(NinjaData::getTeamNumber).orElse(-1);
            int tt = tp.getCapability(NinjaDataProvider.CAPABILITY).map(NinjaData::getTeamNumber).orElse(-1);
            if (ct >= 0 && ct == tt) return false;
        }
        return true;
    }

    private LivingEntity getCaster() {
        if (casterUUID == null || !(m_9236_() instanceof ServerLevel sl)) return null;
        Entity e = sl.m_8791_(casterUUID);
        return (e instanceof LivingEntity l) ? l : null;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("CasterUUID")) casterUUID = tag.m_128342_("CasterUUID");
        lifeTicks = tag.m_128451_("LifeTicks");
        // Triggered is restored with the count, so a reloaded jar keeps its once-only state.
        triggered = tag.m_128471_("Triggered");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (casterUUID != null) tag.m_128362_("CasterUUID", casterUUID);
        tag.m_128405_("LifeTicks", lifeTicks);
        tag.m_128379_("Triggered", triggered);
    }

    @Override
    public Packet<ClientGamePacketListener>
    m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
}
