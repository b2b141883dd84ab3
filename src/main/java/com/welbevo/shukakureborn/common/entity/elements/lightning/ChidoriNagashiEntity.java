/*
 * Runs a rooted lightning aura that follows its owner: the owning constructor stores the owner's
 * UUID in synced data, puts the entity on them and sends a movement lock to a server player. Each
 * update resolves the owner through getOwner, ends the effect when none is found or it fails
 * m_6084_, pins itself 0.1 above the owner's feet and advances lifeTicks up to MAX_DURATION. On
 * the server it zeroes the owner's velocity, and it stuns, immobilises and roots every other
 * living entity within RADIUS, damaging them on every tenth count. The removal hook plays the idle
 * animation and sends the unlock packet, and the client visual is spawned once per instance,
 * guarded by vfxSpawned.
 */
package com.welbevo.shukakureborn.common.entity.elements.lightning;

import com.welbevo.shukakureborn.common.effect.ServerStunHandler;
import com.welbevo.shukakureborn.common.network.ImmobilizationPacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CStartBoneVfx;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.ModEffeks;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mod.chloeprime.aaaparticles.api.common.AAALevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Chidori Nagashi — Player-rooted. Locks movement, roots nearby enemies and
 * damages them every 10 ticks (every 0.5s) for 100 ticks (5 seconds).
 */
public class ChidoriNagashiEntity extends Entity {

    // --- Constants ---
    private static final EntityDataAccessor<Optional<UUID>> OWNER_ID =
            SynchedEntityData.m_135353_(ChidoriNagashiEntity.class, EntityDataSerializers.f_135041_);

    /**
     * A fixed UUID gives ANTI_KNOCKBACK_MOD one identity across every pulse and every instance, so
     * the presence check before damage recognises a copy already on the target and the removal
     * afterwards takes off that same modifier.
     */
    private static final UUID ANTI_KNOCKBACK_UUID =
            UUID.fromString("7368291b-6893-410a-993d-44f650117838");

    private static final int MAX_DURATION = 100;  // 5 seconds
    /**
     * Dealt once per pulse, not once per tick: over the ten pulses of a full run, a target that
     * stays inside takes 10 × 4 = 40 before any reduction.
     */
    private static final float DAMAGE_PER_TICK = 4.0f;
    /**
     * Used twice: the search box grows by 4.5 horizontally (2.0 vertically), then distSq is
     * compared against 4.5² = 20.25, which drops entities sitting in the box corners.
     */
    private static final double RADIUS = 4.5;
    /**
     * Reapplied on every server update while a target is in range, so the stun keeps being
     * refreshed and runs out at most 40 ticks after the target leaves or the effect ends.
     */
    private static final int STUN_DURATION = 40;  // 2 seconds

    /**
     * Saved under Age, so a reloaded effect resumes with the time it had left rather than starting
     * over.
     */
    private int lifeTicks = 0;

    // Client-side tracker (not synced)
    private boolean vfxSpawned = false;


    // --- Constructors ---

    public ChidoriNagashiEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public ChidoriNagashiEntity(Level level, LivingEntity owner) {
        super(EntityRegistry.chidori_nagashi, level);
        // The UUID rather than the entity is kept in synced data, so both sides can resolve the
        // owner through getOwner.
        this.f_19804_.m_135381_(OWNER_ID, Optional.of(owner.m_20148_()));
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());

        // Lock player movement
        if (owner instanceof ServerPlayer sp) {
            // Only a ServerPlayer owner gets the lock; the matching unlock is sent from the
            // removal hook.
            NetworkHandler.send(sp, new S2CToggleMovementLock(true));
        }
    }

    @Override
    protected void m_8097_() {
        // The default is empty, so an entity built by the type constructor has no owner; getOwner
        // then returns null and the first server update ends it.
        this.f_19804_.m_135372_(OWNER_ID, Optional.empty());
    }

    // --- AAA Particle Management ---

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // The same block opens each update; whichever runs first spawns the visual and sets
        // vfxSpawned, so the other does nothing.
        if (m_9236_().f_46443_ && !vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.spawnVfx(this));
            vfxSpawned = true;
        }
    }

    @Override
    public void m_8119_() {
        // Spawn VFX if not done yet
        if (m_9236_().f_46443_ && !vfxSpawned) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.spawnVfx(this));
            vfxSpawned = true;
        }

        super.m_8119_();

        LivingEntity owner = getOwner();
        // On the client a missing owner only skips the update; ending the effect is left to the
        // server.
        if (owner == null || !owner.m_6084_()) {
            if (!m_9236_().f_46443_) m_146870_();
            return;
        }

        // Stay strictly on caster
        this.m_6034_(owner.m_20185_(), owner.m_20186_() + 0.1, owner.m_20189_());

        // Post-increment check: updates that find lifeTicks at 0 to 99 continue and leave it at 1
        // to 100, and the update that finds 100 ends it. The modulo tests below therefore see 1 to
        // 100, so damage lands at 10, 20, … 100 (ten pulses) and the sound plays at 15, 30, … 90
        // (six times).
        if (lifeTicks++ >= MAX_DURATION) {
            m_146870_();
            return;
        }

        if (!m_9236_().f_46443_) {
            // Keep owner rooted
            owner.m_20334_(0, 0, 0);
            owner.f_19864_ = true;

            // Play chidori sound every 15 ticks
            if (lifeTicks % 15 == 0) {
                m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        ModSounds.CHIDORI.get(), SoundSource.PLAYERS, 0.5f, 1.2f);
            }

            // Scan for enemies in area
            AABB area = this.m_20191_().m_82377_(RADIUS, 2.0, RADIUS);
            List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, area);

            // The box search also returns the owner, which is skipped here; other players are not
            // excluded.
            for (LivingEntity target : targets) {
                if (target == owner) continue;

                double distSq = target.m_20280_(this);
                if (distSq > (RADIUS * RADIUS)) continue;

                // Keep stunned every tick
                ServerStunHandler.stun(target, STUN_DURATION);
                // Sent to nearby clients on every update for each target in range, matching the
                // refreshed server stun.
                NetworkHandler.sendNearby(target,
                        ImmobilizationPacket.immobilize(target, STUN_DURATION));

                // Root: freeze movement and clear any pending impulse
                target.m_20334_(0, 0, 0);
                target.f_19812_ = false;

                // Deal damage every 10 ticks (every 0.5 seconds)
                if (lifeTicks % 10 == 0) {
                    // The source names this entity and the owner, so the damage is attributed to
                    // the owner.
                    DamageSource ds = m_269291_().m_269104_(this, owner);
                    // Clear short invulnerability frames so the pulse lands
                    if (target.f_19802_ <= 10) target.f_19802_ = 0;
                    // Only for the length of the m_6469_ call does the target get +1.0 on this
                    // attribute. If the modifier is already there, addedMod stays false and the
                    // modifier is left in place rather than removed. A target without the
                    // attribute still takes the damage, just without the modifier.
                    AttributeInstance kbAttr = target.m_21051_(Attributes.f_22278_);
                    boolean addedMod = false;
                    if (kbAttr != null && !kbAttr.m_22109_(ANTI_KNOCKBACK_MOD)) {
                        kbAttr.m_22118_(ANTI_KNOCKBACK_MOD);
                        addedMod = true;
                    }
                    // The finally block takes the temporary modifier off even if the damage call
                    // throws, so it never outlives the pulse it was added for.
                    try {
                        // The shock visual is sent only when m_6469_ reports that the hit took
                        // effect; it lasts 20 ticks.
                        if (target.m_6469_(ds, DAMAGE_PER_TICK)) {
                            // Spawn electricshock bone tempfx at mob's torso, synced to nearby clients
                            NetworkHandler.sendNearby(target,
                                    new S2CStartBoneVfx(target.m_19879_(), "electricshock", "Torso", 20));
                        }
                    } finally {
                        if (addedMod && kbAttr != null) {
                            kbAttr.m_22130_(ANTI_KNOCKBACK_MOD);
                        }
                    }
                }
            }
        }

    }

    /**
     * One static instance is shared by every entity. The update method above can use it because
     * static fields are set when the class loads, before any instance updates.
     */
    private static final AttributeModifier ANTI_KNOCKBACK_MOD = new AttributeModifier(
            ANTI_KNOCKBACK_UUID, "Chidori Nagashi Anti-KB",
            1.0, AttributeModifier.Operation.ADDITION);

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Release player and return to idle
        LivingEntity owner = getOwner();
        // Not side-guarded: the idle animation is requested on whichever side runs the removal, as
        // long as the owner still resolves as a Player.
        if (owner instanceof Player p) {
            playEFAnim(Animations.BIPED_IDLE, p);
        }

        // Unlock movement
        if (!m_9236_().f_46443_ && owner instanceof ServerPlayer sp) {
            NetworkHandler.send(sp, new S2CToggleMovementLock(false));
        }

        super.m_142687_(reason);
    }

    /**
     * Does nothing for a null animation or a missing patch, and swallows any exception, so a
     * failure here never stops the removal.
     */
    private static void playEFAnim(StaticAnimation anim, Player player) {
        if (anim == null) return;
        try {
            var patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            if (patch != null) patch.playAnimationSynchronized(anim, 0.0f);
        } catch (Exception ignored) {}
    }

    // --- Helpers ---

    public LivingEntity getOwner() {
        // Looks the UUID up in the level on each call rather than caching the entity; any lookup
        // miss comes back as null, which the update method treats as the end of the effect.
        return this.f_19804_.m_135370_(OWNER_ID).map(id -> {
            // Owner is resolved among players only
            Level level = this.m_9236_();
            if (level instanceof ServerLevel sl) {
                return sl.m_46003_(id);
            }
            // Client side fallback
            if (this.m_9236_().f_46443_) {
                return this.m_9236_().m_46003_(id);
            }
            return null;
        }).orElse(null);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Owner is only applied when the tag has it; otherwise OWNER_ID stays empty and the first
        // server update ends the effect.
        this.lifeTicks = tag.m_128451_("Age");
        if (tag.m_128403_("Owner")) this.f_19804_.m_135381_(OWNER_ID, Optional.of(tag.m_128342_("Owner")));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", this.lifeTicks);
        this.f_19804_.m_135370_(OWNER_ID).ifPresent(uuid -> tag.m_128362_("Owner", uuid));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // --- Client-side VFX handler ---
    private static class ClientHandler {
        public static void spawnVfx(ChidoriNagashiEntity entity) {
            try {
                // A clone of the shared effect definition is bound to this entity, 0.7 above its
                // origin; any exception is swallowed, so a particle failure does not break the
                // client update.
                AAALevel.addParticle(
                        entity.m_9236_(),
                        false,
                        ModEffeks.CHIDORI_NAGASHI.clone()
                                .bindOnEntity(entity)
                                .position(0, 0.7f, 0)
                                .scale(1.0f)
                );
            } catch (Exception ignored) {}
        }
    }

}
