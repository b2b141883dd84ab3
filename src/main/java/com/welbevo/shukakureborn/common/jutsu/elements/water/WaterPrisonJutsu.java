/*
 * Handles the water prison skill, which traps the nearest other living entity within 3.0 of the
 * caster. canCast needs enough intellect-adjusted chakra, no phase-0 prison of this caster within
 * 5.0, and a target. apply pays, searches for the target again, and starts the 300-tick cooldown.
 * It then creates a WaterPrisonEntity linking caster and target. It also sends a 240-tick
 * immobilization packet to players near the target and locks the caster's movement. Afterwards,
 * WaterClonePrisonTransfer can hand a phase-0 prison to a clone.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.water;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.elements.water.WaterPrisonEntity;
import com.welbevo.shukakureborn.common.network.ImmobilizationPacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CToggleMovementLock;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class WaterPrisonJutsu implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "water_prison");

    private static final int COST = 100;
    private static final int CD   = 300;

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return COST; }
    @Override public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) return false;
        int cost = Chakra.costAfterIntellect(stats, COST);
        if (stats.getChakra() < cost) return false;

        AABB box = p.m_20191_().m_82400_(5.0);
        // Blocks a second prison while this caster holds one in phase 0. This search uses a box of
        // 5.0, while WaterClonePrisonTransfer looks as far as 16.0.
        boolean alreadyHolding = !p.m_9236_().m_6443_(
                WaterPrisonEntity.class, box,
                e -> e.getCasterId() == p.m_19879_() && e.getPhase() == 0
        ).isEmpty();
        if (alreadyHolding) return false;

        var target = findTarget(p);
        if (target == null) return false;

        return true;
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // Payment comes before the target search, so the target lookup below runs only once chakra
        // has been taken.
        if (!SkillEconomy.tryPay(p, COST)) return;

        var target = findTarget(p);
        if (target == null) return;

        SkillCapability.getOrThrow(p).startCd(ID, CD);
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, CD));

        var prison = new WaterPrisonEntity(p.m_9236_(), p, target);
        p.m_9236_().m_7967_(prison);

        // Sent via sendNearby on the target, so clients around the target, not just the caster,
        // get the immobilization.
        NetworkHandler.sendNearby(target, ImmobilizationPacket.immobilize(target, 240));

        // Locks the caster in place as well as the target.
        NetworkHandler.send(p, new S2CToggleMovementLock(true));
    }

    private LivingEntity findTarget(ServerPlayer p) {
        AABB box = p.m_20191_().m_82400_(3.0);
        List<LivingEntity> ents = p.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != p && e.m_6084_());
        if (ents.isEmpty()) return null;
        // Sorts ascending by m_20280_ against the player, so the closest candidate by that measure
        // is trapped.
        ents.sort((a,b) -> Double.compare(a.m_20280_(p), b.m_20280_(p)));
        return ents.get(0);
    }
}
