package com.welbevo.shukakureborn.common.clans.aburame.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.clans.aburame.entity.MushiBunshinCloneEntity;
import com.welbevo.shukakureborn.common.item.SkillItem;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CStartBoneVfx;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;
import com.welbevo.shukakureborn.util.ModEffeks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.utils.math.Vec3f;

/**
 * Aburame clan skill: spawns an insect clone in front of the caster,
 * owned by the caster. At most two clones may be active at once.
 */
public final class MushiBunshinNoJutsu implements ISkill {

    public static final ResourceLocation ID =
            new ResourceLocation("shukakureborn", "mushi_bunshin_no_jutsu");

    /**
     * Raw cost given to tryPay; canCast compares chakra against SkillEconomy.finalCost of this
     * value instead.
     */
    private static final int COST = 40;
    /**
     * 200 ticks is 10 seconds at the standard 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 200;
    /**
     * Enforced in both canCast and apply against countActiveMushiClones.
     */
    private static final int MAX_CLONES = 2;
    private static final double CLONE_MAX_HEALTH = 30.0D;
    private static final double CLONE_ATTACK_DAMAGE = 5.0D;
    /**
     * Path part of the registered effect's resource location, sent to clients as the effect name.
     */
    private static final String HAND_EFFECT = ModEffeks.DOKUMUSHI_HANDS.effek.m_135815_();

    private static final String NEED_ABURAME = "\u00A78[Aburame] \u00A77Trebuetsya klan Aburame.";
    private static final String NEED_FREE_HAND = "\u00A78[Mushi Bunshin] \u00A77Ruka dolzhna byt svobodna.";
    private static final String NEED_CHAKRA = "\u00A78[Chakra] \u00A77Nedostatochno chakry.";
    private static final String TOO_MANY_CLONES = "\u00A78[Mushi Bunshin] \u00A77Maksimum 2 klona odnovremenno.";

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public int baseCost() {
        return COST;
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
    public boolean canCast(ServerPlayer player, CastContext ctx) {
        if (!isAburame(player)) return false;
        if (!hasFreeHands(player)) return false;
        // Counts only living clones owned by this player and inside the 96-block search box.
        if (countActiveMushiClones(player) >= MAX_CLONES) return false;
        IPlayerStats stats = player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null || stats.getChakra() < SkillEconomy.finalCost(player, COST)) {
            return false;
        }
        return true;
    }

    @Override
    public void apply(ServerPlayer player, CastContext ctx) {
        // Hands and clone count are checked again here, so apply called on its own still keeps the
        // two-clone cap and the free-hand rule.
        if (!hasFreeHands(player)) {
            return;
        }
        if (countActiveMushiClones(player) >= MAX_CLONES) {
            return;
        }

        // Payment happens before the level and entity checks below, so a return after this point
        // comes after chakra has been spent.
        if (!SkillEconomy.tryPay(player, COST)) return;

        // The pattern match both checks the type and binds the ServerLevel used for creation,
        // spawning and effects.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        MushiBunshinCloneEntity clone = EntityRegistry.mushi_bunshin_clone.m_20615_(level);
        if (clone == null) {
            return;
        }

        // The index is the count before this clone spawns: 0 for the first, 1 for the second,
        // which puts them on opposite sides.
        Vec3 spawn = findSpawnPosition(player, countActiveMushiClones(player));
        // Height comes from the MOTION_BLOCKING_NO_LEAVES heightmap at the spawn column, so leaves
        // are ignored. A height above the caster's eyes is a roof overhead, so the caster's own
        // height is used there.
        BlockPos ground = level.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(
                        Mth.m_14107_(spawn.f_82479_),
                        Mth.m_14107_(player.m_20186_()),
                        Mth.m_14107_(spawn.f_82481_)
                )
        );
        // Yaw is copied from the caster and pitch is 0. If the heightmap top is above the caster's
        // eye height, the caster's feet Y is used. For example, with feet at 64 and a roof that
        // puts the top at 70, the clone goes to 64.
        clone.m_7678_(spawn.f_82479_, ground.m_123342_() > player.m_20188_() ? player.m_20186_() : ground.m_123342_(), spawn.f_82481_, player.m_146908_(), 0.0F);
        // Owner is set before spawning, so the new clone matches the UUID filter in later counts.
        clone.setOwner(player);
        configureCloneAttributes(player, clone);

        level.m_7967_(clone);
        playCreateFx(player, clone, level);
        startCooldown(player);
    }

    /** Point in front of the caster, alternating left and right by clone index. */
    private static Vec3 findSpawnPosition(ServerPlayer player, int cloneIndex) {
        Vec3 flatLook = new Vec3(
                player.m_20154_().f_82479_,
                0.0D,
                player.m_20154_().f_82481_
        );
        // When the caster looks almost straight up or down, the horizontal look part is near zero
        // and cannot be normalised, so the direction is rebuilt from yaw alone.
        if (flatLook.m_82556_() < 0.0001D) {
            flatLook = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        flatLook = flatLook.m_82541_();

        // Horizontal perpendicular to the look, (-z, 0, x); facing (0, 0, 1) gives (-1, 0, 0).
        Vec3 right = new Vec3(-flatLook.f_82481_, 0.0D, flatLook.f_82479_);
        // Example, facing (0, 0, 1): index 0 lands at position + (-0.85, 0, 1.2) and index 1 at
        // position + (0.85, 0, 1.2).
        double side = cloneIndex % 2 == 0 ? 0.85D : -0.85D;
        return player.m_20182_()
                .m_82549_(flatLook.m_82490_(1.2D))
                .m_82549_(right.m_82490_(side));
    }

    private static void configureCloneAttributes(ServerPlayer owner, MushiBunshinCloneEntity clone) {
        setAttribute(clone, Attributes.f_22276_, CLONE_MAX_HEALTH);
        setAttribute(clone, Attributes.f_22281_, CLONE_ATTACK_DAMAGE);
        // Clone speed follows the owner's current speed, with a lower bound.
        double ownerSpeed = owner.m_21133_(Attributes.f_22279_);
        // Example: an owner speed of 0.1 gives max(0.28, 0.28) = 0.28, and 0.13 gives 0.364;
        // slower owners are clamped up to 0.28.
        setAttribute(clone, Attributes.f_22279_, Math.max(0.28D, ownerSpeed * 2.8D));
        // Follow range of 24 blocks.
        setAttribute(clone, Attributes.f_22277_, 24.0D);
        // Health is set after the max-health base is raised to 30, so the clone starts full.
        clone.m_21153_((float) CLONE_MAX_HEALTH);
    }

    private static void setAttribute(MushiBunshinCloneEntity clone,
                                     Attribute attr,
                                     double value) {
        // An attribute the clone entity lacks is skipped silently.
        AttributeInstance instance = clone.m_21051_(attr);
        if (instance != null) {
            instance.m_22100_(value);
        }
    }

    private static void playCreateFx(ServerPlayer caster,
                                     MushiBunshinCloneEntity clone,
                                     ServerLevel level) {
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                ModSounds.SIGN_SOUND.get(), SoundSource.PLAYERS, 0.9F, 1.25F);
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.1F, 1.05F);
        level.m_6263_(null, clone.m_20185_(), clone.m_20186_(), clone.m_20189_(),
                SoundEvents.f_11691_, SoundSource.PLAYERS, 0.55F, 1.45F);

        // 24 particles around the caster's body and 32 around the clone, spread by the given x/y/z
        // deltas.
        level.m_8767_(ParticleRegistry.KIKAI_BUG.get(),
                caster.m_20185_(), caster.m_20186_() + 1.0D, caster.m_20189_(),
                24, 0.35D, 0.55D, 0.35D, 0.06D);
        level.m_8767_(ParticleRegistry.KIKAI_BUG.get(),
                clone.m_20185_(), clone.m_20186_() + 0.9D, clone.m_20189_(),
                32, 0.45D, 0.75D, 0.45D, 0.04D);

        // Only the right hand gets the effect, for 10 ticks, unlike the cast-time check that
        // requires both hands free.
        NetworkHandler.sendNearby(caster, new S2CStartBoneVfx(
                caster.m_19879_(), HAND_EFFECT, "Hand_R", 10, 3.0F, new Vec3f(0.0F, 0.4F, 0.0F)));
    }

    private static int countActiveMushiClones(ServerPlayer player) {
        // The box is the player's bounding box grown by 96 blocks each way; clones farther away
        // are not counted and do not block a new cast.
        return player.m_9236_()
                .m_6443_(MushiBunshinCloneEntity.class,
                        player.m_20191_().m_82400_(96.0D),
                        clone -> clone.m_6084_()
                                && player.m_20148_().equals(clone.getOwnerUUID()))
                .size();
    }

    private static boolean isAburame(ServerPlayer player) {
        return player.getCapability(NinjaDataProvider.CAPABILITY)
                .map((NinjaData ninja) -> ninja.getClan() == Clan.ABURAME)
                .orElse(false);
    }

    /** Both hands must be empty or hold a skill item. */
    private static boolean hasFreeHands(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        // Example: an empty main hand with a sword in the off hand returns false.
        return (main.m_41619_() || main.m_41720_() instanceof SkillItem)
                && (off.m_41619_() || off.m_41720_() instanceof SkillItem);
    }

    private static void startCooldown(ServerPlayer player) {
        // With no skill data, no cooldown is recorded or sent.
        SkillData skillData = SkillCapability.getOrNull(player);
        if (skillData != null) {
            skillData.startCd(ID, COOLDOWN_TICKS);
            NetworkHandler.send(player, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
        }
    }
}
