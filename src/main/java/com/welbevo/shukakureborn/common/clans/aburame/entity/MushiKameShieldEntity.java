/*
 * Runs a short-lived shield that follows its caster. Each server tick while active, it hurts and
 * drains chakra from living entities touching the caster. It also tags them as swarm targets,
 * which take more damage every 20 ticks while within range, and the shield ends after 100 ticks.
 * Damage routed into absorbDamage lowers a hit-point pool; at zero, destroyShield flips the synced
 * phase and the entity is removed 22 ticks later. Clients only follow the caster by synced ID and
 * draw a rotating dome or an outward burst, depending on phase.
 */
package com.welbevo.shukakureborn.common.clans.aburame.entity;

import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushiKameNoJutsu;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CMushiKameSwarmReturn;
import com.welbevo.shukakureborn.common.network.S2CMushiKameSwarmVfx;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class MushiKameShieldEntity extends Entity {

    /**
     * Stored in the synced PHASE entry; the tick logic treats any value other than PHASE_ACTIVE as
     * destroyed.
     */
    public static final int PHASE_ACTIVE    = 0;
    public static final int PHASE_DESTROYED = 1;
                               

    /**
     * DURATION_TICKS is the active lifetime, SWARM_DURATION is how long a target stays tagged
     * after its last contact, and EXPLODING_TICK is how long the destroyed phase lasts before
     * removal.
     */
    private static final int   DURATION_TICKS  = 100;		
    private static final float MAX_SHIELD_HP   = 150f;		
    private static final float CONTACT_DAMAGE  = 15f;
    private static final int   CONTACT_CHAKRA  = 15;
    /**
     * The zone reaches this far sideways from the caster; vertically it spans from 0.5 below the
     * feet to 0.5 above the caster's height.
     */
    private static final double CONTACT_RADIUS = 1.5;
    private static final int   CONTACT_CD_TICKS = 20;
    private static final int   SWARM_DURATION  = 60;		
    private static final float SWARM_DPS       = 15f;
    private static final double SWARM_RANGE    = 10.0;
    private static final int   EXPLODING_TICK  = 22;

    /**
     * Carries the caster's numeric entity ID to clients, which never receive casterUUID; -1 means
     * not yet known.
     */
    private static final EntityDataAccessor<Integer> CASTER_ID =
        SynchedEntityData.m_135353_(MushiKameShieldEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PHASE =
        SynchedEntityData.m_135353_(MushiKameShieldEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by the caster constructor or read from NBT, so the type-only constructor leaves it
     * null until loaded.
     */
    private UUID casterUUID;
    private float shieldHP        = MAX_SHIELD_HP;
    private int   durationTick    = 0;
    private int   explodingTick   = 0;

    /**
     * Both maps hold remaining ticks per entity UUID and are decremented and pruned once per
     * active tick.
     */
    private final Map<UUID, Integer>  swarmTargets       = new ConcurrentHashMap<>();
    private final Map<UUID, Integer>  contactCooldowns   = new ConcurrentHashMap<>();

    public MushiKameShieldEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Both synced entries are written after super returns, so the defaults defined in m_8097_
     * already exist and are overwritten here.
     */
    public MushiKameShieldEntity(Level level, LivingEntity caster) {
        super(EntityRegistry.mushi_kame_shield, level);
        this.casterUUID = caster.m_20148_();
        this.f_19794_   = true;
        this.m_20242_(true);
        this.m_6034_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
        this.f_19804_.m_135381_(CASTER_ID, caster.m_19879_());
        this.f_19804_.m_135381_(PHASE, PHASE_ACTIVE);
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(CASTER_ID, -1);
        this.f_19804_.m_135372_(PHASE, PHASE_ACTIVE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity caster = getCaster();

        if (this.m_9236_().f_46443_) {
            if (caster != null) this.m_6034_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
            tickClientVfx();
            return;
        }

        // Server
        if (caster == null || !caster.m_6084_()) { endShield(); return; }
        // After a reload the synced ID is -1; fill it in once the caster can be found.
        if (this.f_19804_.m_135370_(CASTER_ID) < 0) this.f_19804_.m_135381_(CASTER_ID, caster.m_19879_());
        // Keeps the entity on the caster every server tick; the client branch above does the same
        // from CASTER_ID.
        this.m_6034_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());

        // Only the active phase deals damage; the destroyed phase just counts up to 22 and then
        // removes itself.
        if (this.f_19804_.m_135370_(PHASE) == PHASE_ACTIVE) tickActive(caster);
        else { explodingTick++; if (explodingTick >= EXPLODING_TICK) endShield(); }
    }

    private void tickActive(LivingEntity caster) {
        durationTick++;
        // The shield ends on the 100th active tick, about five seconds at 20 ticks per second.
        if (durationTick >= DURATION_TICKS) { endShield(); return; }

        // Decrementing before the scan gives exact spacing: an entry set to 20 on tick t reaches 0
        // and is removed on tick t+20, when that entity can be hit again.
        contactCooldowns.replaceAll((k,v) -> v - 1);
        contactCooldowns.entrySet().removeIf(e -> e.getValue() <= 0);

        tickContactDamage(caster);
        tickSwarm(caster);
    }

    private void tickContactDamage(LivingEntity caster) {
        AABB zone = new AABB(
            caster.m_20185_()-CONTACT_RADIUS, caster.m_20186_()-0.5, caster.m_20189_()-CONTACT_RADIUS,
            caster.m_20185_()+CONTACT_RADIUS, caster.m_20186_()+caster.m_20206_()+0.5, caster.m_20189_()+CONTACT_RADIUS);
        // Entities still in contactCooldowns are filtered out here, so that map alone limits
        // repeat hits.
        List<LivingEntity> nearby = this.m_9236_().m_6443_(LivingEntity.class, zone,
            e -> e != caster && e.m_6084_() && !contactCooldowns.containsKey(e.m_20148_()));
        for (LivingEntity enemy : nearby) {
            applyContactEffect(caster, enemy);
            contactCooldowns.put(enemy.m_20148_(), CONTACT_CD_TICKS);
            // Every contact resets the swarm timer to 60, so an enemy that stays near the caster
            // stays tagged.
            addSwarmTarget(enemy);
        }
    }

    private void applyContactEffect(LivingEntity caster, LivingEntity enemy) {
        enemy.m_6469_(m_269291_().m_269104_(this, caster), CONTACT_DAMAGE);
        enemy.f_19802_ = 0;
        transferChakra(enemy, caster);
        // Skips the push when the enemy stands on the caster's exact position, where the direction
        // has no length to normalize.
        Vec3 dir = enemy.m_20182_().m_82546_(caster.m_20182_());
        if (dir.m_82556_() > 1e-7) {
            Vec3 n = dir.m_82541_();
            enemy.m_147240_(0.75, -n.f_82479_, -n.f_82481_);
        }
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleRegistry.KIKAI_BUG.get(),
                enemy.m_20185_(), enemy.m_20186_()+enemy.m_20206_()*0.5, enemy.m_20189_(),
                22, 0.4, 0.4, 0.4, 0.26);
            sl.m_8767_(ParticleTypes.f_123771_,
                enemy.m_20185_(), enemy.m_20186_()+enemy.m_20206_()*0.7, enemy.m_20189_(),
                8, 0.25, 0.25, 0.25, 0.08);
        }
    }

    /**
     * Moves up to 15 chakra from enemy to caster. Example: enemy at 9 gives 9 and drops to 0; a
     * caster at 95 of 100 ends at min(104, 100) = 100, so 4 is lost. An enemy without the stats
     * capability yields nothing.
     */
    private void transferChakra(LivingEntity enemy, LivingEntity caster) {
        int drained = 0;
        IPlayerStats enemyStats = (IPlayerStats) enemy.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (enemyStats != null && enemyStats.getChakra() > 0) {
            drained = Math.min(enemyStats.getChakra(), CONTACT_CHAKRA);
            enemyStats.setChakra(enemyStats.getChakra() - drained);
            enemyStats.markDirty();
        }
        if (drained > 0) {
            IPlayerStats casterStats = (IPlayerStats) caster.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
            if (casterStats != null) {
                casterStats.setChakra(Math.min(casterStats.getChakra() + drained, casterStats.getMaxChakra()));
                casterStats.markDirty();
            }
        }
    }

    private void tickSwarm(LivingEntity caster) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // Collect expiring
        List<LivingEntity> expiring = new ArrayList<>();
        // Targets with one tick left are collected before the decrement, because removeIf below
        // drops them; only those still alive get the return packet.
        swarmTargets.forEach((uuid, ticks) -> {
            if (ticks <= 1) {
                Entity e = sl.m_8791_(uuid);
                if (e instanceof LivingEntity le && le.m_6084_()) expiring.add(le);
            }
        });

        // Decrement
        swarmTargets.replaceAll((k,v) -> v - 1);
        swarmTargets.entrySet().removeIf(e -> e.getValue() <= 0);

        // Return swarm for expired targets
        for (LivingEntity expired : expiring) {
            NetworkHandler.sendNearby(caster, new S2CMushiKameSwarmReturn(expired.m_19879_(), caster.m_19879_()));
        }

        // Swarm damage every second
        if (!swarmTargets.isEmpty() && this.f_19797_ % 20 == 0) {
            for (UUID targetId : swarmTargets.keySet()) {
                Entity e = sl.m_8791_(targetId);
                if (!(e instanceof LivingEntity target) || !target.m_6084_()) continue;
                if (caster.m_20270_(target) > SWARM_RANGE) continue;
                target.m_6469_(m_269291_().m_269104_(this, caster), SWARM_DPS);
                target.f_19802_ = 0;
                sl.m_8767_(ParticleRegistry.KIKAI_BUG.get(),
                    target.m_20185_(), target.m_20186_()+target.m_20206_()*0.5, target.m_20189_(),
                    18, 0.55, 0.55, 0.55, 0.14);
            }
        }
    }

   

    /**
     * Has no effect outside the active phase. The pool is not clamped: from 150, hits of 60, 60
     * and 40 leave 30, then -10, and the third hit destroys the shield.
     */
    public void absorbDamage(float amount) {
        if (this.f_19804_.m_135370_(PHASE) != PHASE_ACTIVE) return;
        shieldHP -= amount;
        LivingEntity caster = getCaster();
        if (this.m_9236_() instanceof ServerLevel sl && caster != null) {
            sl.m_8767_(ParticleRegistry.KIKAI_BUG.get(),
                caster.m_20185_(), caster.m_20186_()+0.9, caster.m_20189_(),
                28, 1.0, 1.0, 1.0, 0.30);
        }
        if (shieldHP <= 0f) destroyShield();
    }

    /**
     * Repeat calls are ignored. This only changes the phase and restarts the countdown; removal
     * happens in the tick once explodingTick reaches 22.
     */
    public void destroyShield() {
        if (this.f_19804_.m_135370_(PHASE) == PHASE_DESTROYED) return;
        this.f_19804_.m_135381_(PHASE, PHASE_DESTROYED);
        explodingTick = 0;
    }

    /**
     * Re-tagging refreshes the timer to 60, but the VFX packet goes out only when the UUID was not
     * already present.
     */
    public void addSwarmTarget(LivingEntity enemy) {
        boolean isNew = !swarmTargets.containsKey(enemy.m_20148_());
        swarmTargets.put(enemy.m_20148_(), SWARM_DURATION);
        if (isNew) NetworkHandler.sendNearby(enemy, new S2CMushiKameSwarmVfx(enemy.m_19879_()));
    }

    /**
     * The sole removal path. On the server, a player caster gets onShieldEnd; a caster that is
     * missing or not a player is cleaned up by UUID instead. Client calls skip the notification.
     */
    private void endShield() {
        if (!this.m_9236_().f_46443_ && casterUUID != null) {
            Entity e = ((ServerLevel) this.m_9236_()).m_8791_(casterUUID);
            if (e instanceof ServerPlayer sp)
                MushiKameNoJutsu.onShieldEnd(sp);
            else
                MushiKameNoJutsu.cleanupForPlayer(casterUUID);
        }
        this.m_146870_();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // CLIENT VFX
    // ══════════════════════════════════════════════════════════════════════════

    private void tickClientVfx() {
        int phase = this.f_19804_.m_135370_(PHASE);
        // The client keeps its own explodingTick; vfxExplode reads it before the increment, so the
        // first burst frame uses the full count.
        if (phase == PHASE_ACTIVE) vfxDome(); else { vfxExplode(); explodingTick++; }
    }

    private void vfxDome() {
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();
        double radius   = 1.42;
        // Five degrees per tick, so the dome turns a full circle every 72 ticks.
        double rotation = this.f_19797_ * 5.0 * Math.PI / 180.0;

        for (int i = 0; i < 70; i++) {
            // Random point on a rotating dome around the caster
            double phi   = this.f_19796_.m_188500_() * Math.PI * 2.0;
            // Theta stops at 0.89π. With r near 1.42, the lowest points sit at about 0.90 - 1.34 =
            // -0.44 relative to the entity, slightly below the feet.
            double theta = this.f_19796_.m_188500_() * Math.PI * 0.89;

            double rotPhi = phi + rotation;
            double r  = radius + (this.f_19796_.m_188500_() - 0.5) * 0.22;
            double bx = cx + r * Math.sin(theta) * Math.cos(rotPhi);
            double by = cy + 0.90 + r * Math.cos(theta);
            double bz = cz + r * Math.sin(theta) * Math.sin(rotPhi);

            // The horizontal velocity (-sin, cos) is tangent to the circle, so particles drift in
            // the direction of rotation.
            this.m_9236_().m_7106_(ParticleRegistry.KIKAI_BUG.get(), bx, by, bz,
                -Math.sin(rotPhi)*0.025,
                (this.f_19796_.m_188500_()-0.5)*0.010,
                 Math.cos(rotPhi)*0.025);
        }
    }

    private void vfxExplode() {
        double cx = this.m_20185_(), cy = this.m_20186_(), cz = this.m_20189_();
        // As progress goes from 0 to 1, the count falls and the speed rises. At tick 0: 120
        // particles at 0.18; tick 11: 60 at 0.48; tick 22: none. The -0.22 vertical offset biases
        // the burst upward.
        float prog = explodingTick / (float)EXPLODING_TICK;
        int   count = (int)(120*(1f-prog));
        double speed = 0.18+prog*0.60;
        for (int i = 0; i < count; i++)
            this.m_9236_().m_7106_(ParticleRegistry.KIKAI_BUG.get(),
                cx, cy+0.90, cz,
                (this.f_19796_.m_188500_()-0.5)*speed,
                (this.f_19796_.m_188500_()-0.22)*speed,
                (this.f_19796_.m_188500_()-0.5)*speed);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PUBLIC ACCESSORS
    // ══════════════════════════════════════════════════════════════════════════

    public LivingEntity getCaster() {
        // The client resolves the caster by synced numeric ID, the server by UUID; both return
        // null when it is absent or not a LivingEntity.
        if (this.m_9236_().f_46443_) {
            int id = this.f_19804_.m_135370_(CASTER_ID);
            if (id < 0) return null;
            Entity e = this.m_9236_().m_6815_(id);
            return e instanceof LivingEntity le ? le : null;
        }
        if (casterUUID == null) return null;
        Entity e = ((ServerLevel) this.m_9236_()).m_8791_(casterUUID);
        return e instanceof LivingEntity le ? le : null;
    }

    public int   getPhase()    { return this.f_19804_.m_135370_(PHASE); }
    public float getShieldHP() { return shieldHP; }

    // ══════════════════════════════════════════════════════════════════════════
    // NBT
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    protected void m_7378_(CompoundTag tag) {
        // explodingTick and both target maps are not stored, so after a load a destroyed shield
        // restarts its 22-tick countdown and all swarm tags are empty. CASTER_ID is refilled by
        // the server tick.
        if (tag.m_128403_("CasterUUID")) casterUUID = tag.m_128342_("CasterUUID");
        shieldHP      = tag.m_128457_("ShieldHP");
        durationTick  = tag.m_128451_("DurationTick");
        this.f_19804_.m_135381_(PHASE, tag.m_128451_("Phase"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (casterUUID != null) tag.m_128362_("CasterUUID", casterUUID);
        tag.m_128350_("ShieldHP",    shieldHP);
        tag.m_128405_("DurationTick", durationTick);
        tag.m_128405_("Phase", this.f_19804_.m_135370_(PHASE));
    }

    /**
     * Uses the Forge spawn packet so clients build the entity through the type-only constructor.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
}
