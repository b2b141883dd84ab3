/*
 * Runs a self-shield skill for Aburame players: apply() takes payment, marks the caster active,
 * spawns and records a MushiKameShieldEntity, halves the caster's movement speed and plays hand
 * effects. Two shared collections hold the state: a UUID set read by canCast, isActive and the
 * knockback handler, and a package-visible map from caster to shield entity. onShieldEnd() undoes
 * the state and slow and starts the cooldown, while cleanupForPlayer() only drops the two entries.
 */
package com.welbevo.shukakureborn.common.clans.aburame.jutsu;

import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.clans.aburame.entity.MushiKameShieldEntity;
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

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.utils.math.Vec3f;

/**
 * 蟲亀の術 – Bugs Turtle Technique.
 *
 * Summons a swarm shield entity around the caster and slows the caster
 * while it is active.  Cannot be copied.
 *
 * Lifecycle:
 *   • apply() called server-side → payment accepted → shield entity spawned.
 *   • onShieldEnd() clears the state and starts the cooldown.
 *   • isActive() reports whether the caster currently has a shield.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MushiKameNoJutsu implements ISkill {

    /**
     * Key for the cooldown started in onShieldEnd().
     */
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "mushi_kame_no_jutsu");

    private static final int BASE_COST     = 75;
    /**
     * Zero, matching the literal returned by cooldownTicks(), so onShieldEnd() starts a 0-tick
     * cooldown.
     */
    private static final int COOLDOWN_TICKS = 0;

    /**
     * Fixed UUID, so removeSpeedModifier can find the slow that this skill added.
     */
    private static final UUID SPEED_MOD_UUID = UUID.fromString("a3f1c2d4-9b8e-4a7f-b6d3-1aff4567b8c9");

    /** Players with the Mushi Kame shield currently active. */
    private static final Set<UUID> activeCasters = ConcurrentHashMap.newKeySet();

    /** Maps player UUID → shield entity. */
    static final Map<UUID, MushiKameShieldEntity> activeShields = new ConcurrentHashMap<>();

    // -----------------------------------------------------------------------
    // ISkill
    // -----------------------------------------------------------------------

    @Override
    public ResourceLocation id() { return ID; }

    @Override
    public int baseCost() { return BASE_COST; }

    @Override
    public int cooldownTicks() { return 0; }

    @Override
    public boolean isCopyable() { return false; }

    @Override
    public boolean canCast(ServerPlayer player, CastContext ctx) {
        boolean isAburame = player.getCapability(NinjaDataProvider.CAPABILITY)
                .map(n -> n.getClan() == Clan.ABURAME).orElse(false);
        if (!isAburame) return false;
        // A player already marked active cannot cast again until onShieldEnd or cleanupForPlayer
        // removes the mark.
        if (activeCasters.contains(player.m_20148_())) return false;
        IPlayerStats stats = player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        // Requires chakra for the intellect-adjusted cost, while apply pays BASE_COST through
        // SkillEconomy.tryPay.
        return stats != null && stats.getChakra() >= Chakra.costAfterIntellect(stats, BASE_COST);
    }

    @Override
    public void apply(ServerPlayer player, CastContext ctx) {
        // Payment comes first, so a failed payment leaves no mark, entity or slow.
        if (!SkillEconomy.tryPay(player, BASE_COST)) return;

        activeCasters.add(player.m_20148_());

        // The shield is built with the level and the caster, added through m_7967_, and stored by
        // caster UUID for getShield.
        MushiKameShieldEntity shield = new MushiKameShieldEntity(player.m_284548_(), player);
        player.m_284548_().m_7967_(shield);
        activeShields.put(player.m_20148_(), shield);

        applySpeedModifier(player);
        playActivationVfx(player);
    }

    // -----------------------------------------------------------------------
    // Speed penalty
    // -----------------------------------------------------------------------

    private static void applySpeedModifier(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        // Removing first lets a repeat call replace the slow instead of adding a second modifier
        // under the same UUID.
        speed.m_22120_(SPEED_MOD_UUID);
        // MULTIPLY_TOTAL by -0.50 leaves half of the caster's speed.
        speed.m_22118_(new AttributeModifier(SPEED_MOD_UUID,
                "mushi_kame_slowness", -0.50D, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Package-visible, and a no-op when the attribute or the modifier is absent.
     */
    static void removeSpeedModifier(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(SPEED_MOD_UUID);
    }

    // -----------------------------------------------------------------------
    // VFX (hand bone playback)
    // -----------------------------------------------------------------------

    private static void playActivationVfx(ServerPlayer player) {
        // Both hands get the same effect, differing only in the bone name.
        NetworkHandler.sendNearby(player, new S2CStartBoneVfx(
                player.m_19879_(), "aburame/aburame_hands", "Hand_L", 60, 4.0f, new Vec3f(0f, 0.4f, 0f)));
        NetworkHandler.sendNearby(player, new S2CStartBoneVfx(
                player.m_19879_(), "aburame/aburame_hands", "Hand_R", 60, 4.0f, new Vec3f(0f, 0.4f, 0f)));
    }

    // -----------------------------------------------------------------------
    // Lifecycle helpers
    // -----------------------------------------------------------------------

    /** Returns true while the player has an active shield. */
    public static boolean isActive(UUID playerUUID) {
        return activeCasters.contains(playerUUID);
    }

    /** The shield entity for this player, or {@code null} if not active. */
    public static MushiKameShieldEntity getShield(UUID playerUUID) {
        return activeShields.get(playerUUID);
    }

    /**
     * Cleans up state and kicks off cooldown when the shield ends.
     */
    public static void onShieldEnd(ServerPlayer player) {
        // Clears the active mark, the shield record and the slow before the cooldown step, so a
        // player without SkillData still has all three cleared.
        activeCasters.remove(player.m_20148_());
        activeShields.remove(player.m_20148_());
        removeSpeedModifier(player);

        SkillData data = SkillCapability.getOrNull(player);
        if (data != null) {
            data.startCd(ID, COOLDOWN_TICKS);
            NetworkHandler.send(player, new StartSkillCooldownS2C(ID, COOLDOWN_TICKS));
        }
    }

    /**
     * Clears only the two collections, by UUID, so it needs no player object but leaves the speed
     * modifier and cooldown untouched.
     */
    public static void cleanupForPlayer(UUID uuid) {
        activeCasters.remove(uuid);
        activeShields.remove(uuid);
    }

    // -----------------------------------------------------------------------
    // Immunity events
    // -----------------------------------------------------------------------

    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        // Cancels knockback only for Player entities whose UUID is in activeCasters; the shield
        // map is not consulted.
        if (event.getEntity() instanceof Player p && activeCasters.contains(p.m_20148_())) {
            event.setCanceled(true);
        }
    }
}
