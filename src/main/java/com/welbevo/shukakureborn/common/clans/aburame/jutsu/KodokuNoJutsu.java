/*
 * Lets an Aburame player with enough chakra pay the cost and drop a jar entity at the spot they
 * are aiming at. canCast checks only the clan and chakra, using the cost after the intellect
 * adjustment. apply first pays through SkillEconomy and returns at once if payment fails. It then
 * starts the cooldown on server and client, places and spawns the jar with its own sound, sends
 * hand effects to nearby players, and plays two more sounds at the caster.
 */
package com.welbevo.shukakureborn.common.clans.aburame.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.clans.aburame.entity.KodokuJarEntity;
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

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.utils.math.Vec3f;

/** Aburame clan skill: places a Kodoku jar where the caster is looking. */
public final class KodokuNoJutsu implements ISkill {

    /**
     * Key under which the cooldown is stored in SkillData and named in the client cooldown packet.
     */
    public static final ResourceLocation ID =
            new ResourceLocation("shukakureborn", "kodoku_no_jutsu");

    /**
     * Base chakra cost; canCast compares against it after Chakra.costAfterIntellect, while apply
     * hands this raw value to SkillEconomy.tryPay.
     */
    private static final int CHAKRA_COST     = 150;
    /**
     * Zero ticks; startCooldown still records it and sends it to the client.
     */
    private static final int COOLDOWN_TICKS  = 0;
    /** Maximum distance of the placement ray from the caster's eyes. */
    private static final double PLACEMENT_RANGE = 5.0;
    /**
     * Effect path sent to clients for both hand bones in playCastVfx.
     */
    private static final String HAND_EFFECT   = "aburame/dokumushi_hands";

    @Override
    public ResourceLocation id() { return ID; }

    @Override
    public int baseCost() { return CHAKRA_COST; }

    @Override
    public int cooldownTicks() { return COOLDOWN_TICKS; }

    @Override
    public boolean isCopyable() { return false; }

    @Override
    public boolean canCast(ServerPlayer player, CastContext ctx) {
        // A player without the ninja capability counts as not Aburame.
        boolean isAburame = player.getCapability(NinjaDataProvider.CAPABILITY)
                .map(ninja -> ninja.getClan() == Clan.ABURAME)
                .orElse(false);
        if (!isAburame) return false;
        IPlayerStats stats = player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // A missing stats capability also fails the check.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, CHAKRA_COST);
    }

    @Override
    public void apply(ServerPlayer player, CastContext ctx) {
        // When payment fails, nothing below runs: no cooldown, no jar, no effects or sounds.
        if (!SkillEconomy.tryPay(player, CHAKRA_COST)) return;
        startCooldown(player);
        placeJar(player);
        playCastVfx(player);
        // With a null player argument the sound goes to every nearby listener, the caster
        // included.
        player.m_284548_().m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12320_, SoundSource.PLAYERS, 0.9F, 0.5F);
        player.m_284548_().m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11691_, SoundSource.PLAYERS, 0.65F, 0.5F);
    }

    private static void placeJar(ServerPlayer caster) {
        // On a block hit the jar rests on top of that block; otherwise it goes
        // to the end of the ray, just above the caster's feet height.
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(PLACEMENT_RANGE));
        // The ray stops at block collision shapes and passes through fluids, so aiming at water
        // places the jar on the bed below or at the ray's end.
        BlockHitResult hit = caster.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                caster));
        double px;
        double py;
        double pz;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos bp = hit.m_82425_();
            // The jar sits on top of the hit block, whatever face was struck. For example, a hit
            // on block (10, 64, -3) gives (10.5, 65.05, -2.5), and the 0.05 lifts it just clear of
            // the top face.
            px = bp.m_123341_() + 0.5D;
            py = bp.m_123342_() + 1.05D;
            pz = bp.m_123343_() + 0.5D;
        } else {
            // On a miss, x and z come from the ray's end 5 blocks out, but y stays at the caster's
            // feet plus 0.05. Aiming up into open air therefore still puts the jar at foot level,
            // not in the sky.
            px = end.f_82479_;
            py = caster.m_20186_() + 0.05D;
            pz = end.f_82481_;
        }
        KodokuJarEntity jar = new KodokuJarEntity(caster.m_284548_(), caster);
        // Position is set before the entity is added to the level, so it appears at the chosen
        // spot.
        jar.m_6034_(px, py, pz);
        caster.m_284548_().m_7967_(jar);
        // This sound plays at the jar, separate from the two played at the caster in apply.
        caster.m_284548_().m_6263_(null, px, py, pz,
                SoundEvents.f_12387_, SoundSource.PLAYERS, 0.9F, 0.65F);
    }

    /** Hand effect on both of the caster's hands. */
    private static void playCastVfx(ServerPlayer caster) {
        // One shared offset, raised 0.4 on the bone; both packets also use the same 30 and 4.0
        // values.
        Vec3f offset = new Vec3f(0.0F, 0.4F, 0.0F);
        NetworkHandler.sendNearby(caster, new S2CStartBoneVfx(
                caster.m_19879_(), HAND_EFFECT, "Hand_L", 30, 4.0F, offset));
        NetworkHandler.sendNearby(caster, new S2CStartBoneVfx(
                caster.m_19879_(), HAND_EFFECT, "Hand_R", 30, 4.0F, offset));
    }

    private static void startCooldown(ServerPlayer player) {
        // With no skill data, nothing is recorded or sent.
        SkillData skillData = SkillCapability.getOrNull(player);
        if (skillData != null) {
            skillData.startCd(ID, COOLDOWN_TICKS);
            NetworkHandler.send(player, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
        }
    }
}
