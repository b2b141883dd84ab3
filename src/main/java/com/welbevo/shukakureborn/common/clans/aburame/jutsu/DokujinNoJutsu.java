/*
 * Casts a poison insect cloud a short distance along the caster's look direction after a 10-tick
 * wind-up. apply pays chakra, starts the cooldown at once, queues a PendingCast keyed by caster
 * UUID and plays hand effects and a sound. onServerTick decrements each entry in place and, when
 * it reaches zero, calls spawnCloud, which places the cloud via findCloudCenter. The queue map is
 * static and shared by all players; an entry present for a caster makes canCast refuse.
 */
package com.welbevo.shukakureborn.common.clans.aburame.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.clans.aburame.entity.RinkaichuPoisonCloudEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CStartBoneVfx;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.utils.math.Vec3f;

/**
 * Rinkaichu Cloud Jutsu.
 *
 * After a short cast, a poison insect cloud is placed just in front of the
 * caster, facing the caster's look direction.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DokujinNoJutsu implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "rinkaichu_cloud");

    private static final int CHAKRA_COST = 70;
    private static final int COOLDOWN_TICKS = 0;
    /**
     * With 10, the cloud appears on the 10th END-phase server tick after apply.
     */
    private static final int CAST_TICKS = 10;
    private static final double PLACEMENT_RANGE = 1.0;
    private static final String HAND_EFFECT = "aburame/dokumushi_hands";

    /**
     * Holds one entry per caster UUID from apply until the cloud spawns or the caster can no
     * longer be resolved.
     */
    private static final Map<UUID, PendingCast> PENDING_CASTS = new ConcurrentHashMap<>();

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public int baseCost() {
        return CHAKRA_COST;
    }

    @Override
    public int cooldownTicks() {
        return COOLDOWN_TICKS;
    }

    @Override
    public boolean isCopyable() {
        return false;
    }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        boolean isAburame = p.getCapability(NinjaDataProvider.CAPABILITY)
                .map(d -> d.getClan() == Clan.ABURAME)
                .orElse(false);
        if (!isAburame) return false;
        // Blocks a second cast while one is still winding up.
        if (PENDING_CASTS.containsKey(p.m_20148_())) return false;
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, CHAKRA_COST);
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        if (!SkillEconomy.tryPay(p, CHAKRA_COST)) return;
        // Cooldown starts right after payment, before the cloud exists, unlike the swarm skill
        // which waits for its end.
        startCooldown(p);

        PENDING_CASTS.put(p.m_20148_(), new PendingCast(p.m_284548_(), p.m_20148_(), CAST_TICKS));
        playCastVfx(p);
        p.m_284548_().m_6263_(
                null,
                p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12320_,
                SoundSource.PLAYERS,
                0.9f,
                0.55f
        );
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING_CASTS.isEmpty()) return;

        // Loops over a snapshot, so removing entries inside the loop does not disturb iteration.
        for (PendingCast pending : List.copyOf(PENDING_CASTS.values())) {
            ServerPlayer caster = pending.caster();
            // A caster that can't be resolved or fails m_6084_ loses the entry with no cloud;
            // chakra and cooldown are already spent.
            if (caster == null || !caster.m_6084_()) {
                PENDING_CASTS.remove(pending.casterId, pending);
                continue;
            }

            // ticksLeft changes in place, so the same object stays in the map and the two-argument
            // remove still matches it.
            pending.ticksLeft--;
            if (pending.ticksLeft > 0) continue;
            // Conditional removal ensures each entry spawns at most one cloud.
            if (!PENDING_CASTS.remove(pending.casterId, pending)) continue;

            spawnCloud(caster);
        }
    }

    private static void spawnCloud(ServerPlayer caster) {
        // The look vector is read at spawn time, so turning during the wind-up changes where the
        // cloud goes.
        Vec3 look = caster.m_20154_();
        Vec3 center = findCloudCenter(caster, look);
        RinkaichuPoisonCloudEntity cloud = new RinkaichuPoisonCloudEntity(
                caster.m_284548_(),
                caster,
                center,
                look
        );
        caster.m_284548_().m_7967_(cloud);
        caster.m_284548_().m_6263_(
                null,
                center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_12031_,
                SoundSource.PLAYERS,
                1.0f,
                0.8f
        );
    }

    private static Vec3 findCloudCenter(ServerPlayer caster, Vec3 look) {
        Vec3 eye = caster.m_146892_();
        // The ray spans PLACEMENT_RANGE (1.0) from the eye and, per ClipContext, hits block
        // colliders but ignores fluids.
        Vec3 end = eye.m_82549_(look.m_82490_(PLACEMENT_RANGE));
        BlockHitResult hit = caster.m_9236_().m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                caster
        ));

        // Pull the cloud back out of the block it would otherwise sit in
        Vec3 raw;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            raw = hit.m_82450_().m_82546_(look.m_82541_().m_82490_(0.75));
        } else {
            raw = end;
        }

        // Keeps the center no lower than 0.9 above the caster's m_20186_ coordinate: caster at 64
        // and raw height 65.5 gives max(64.9, 65.25) = 65.25, while raw 64.6 gives 64.9.
        double y = Math.max(caster.m_20186_() + 0.9, raw.f_82480_ - 0.25);
        return new Vec3(raw.f_82479_, y, raw.f_82481_);
    }

    /**
     * Both hand effects last 30 ticks, longer than the 10-tick wind-up.
     */
    private static void playCastVfx(ServerPlayer caster) {
        NetworkHandler.sendNearby(caster,
                new S2CStartBoneVfx(caster.m_19879_(), HAND_EFFECT, "Hand_L", 30, 4.0F, new Vec3f(0.0F, 0.4F, 0.0F)));
        NetworkHandler.sendNearby(caster,
                new S2CStartBoneVfx(caster.m_19879_(), HAND_EFFECT, "Hand_R", 30, 4.0F, new Vec3f(0.0F, 0.4F, 0.0F)));
    }

    /**
     * Does nothing when the player has no SkillData, so no cooldown packet is sent either.
     */
    private static void startCooldown(ServerPlayer p) {
        SkillData data = SkillCapability.getOrNull(p);
        if (data != null) {
            data.startCd(ID, COOLDOWN_TICKS);
            NetworkHandler.send(p, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
        }
    }

    /**
     * Mutable queue entry; the caster is looked up by UUID in the stored level each tick rather
     * than held directly.
     */
    private static final class PendingCast {
        private final ServerLevel level;
        private final UUID casterId;
        private int ticksLeft;

        private PendingCast(ServerLevel level, UUID casterId, int ticksLeft) {
            this.level = level;
            this.casterId = casterId;
            this.ticksLeft = ticksLeft;
        }

        private ServerPlayer caster() {
            Entity entity = level.m_8791_(casterId);
            // Any entity that is not a ServerPlayer counts as missing, which drops the entry in
            // onServerTick.
            return entity instanceof ServerPlayer sp ? sp : null;
        }
    }
}
