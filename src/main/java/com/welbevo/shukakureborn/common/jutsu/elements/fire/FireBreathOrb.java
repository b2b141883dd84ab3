/*
 * Defines a chakra skill that, once paid, starts its 30-tick cooldown on both server and client
 * and fires a fire orb from the caster's mouth along the look direction captured at cast time.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.fire;

import com.welbevo.shukakureborn.common.chakra.Chakra;
import com.welbevo.shukakureborn.common.entity.ObjEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class FireBreathOrb implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "fire_breath_orb");

    @Override public ResourceLocation id() { return ID; }

    @Override public int baseCost() { return 8; }

    @Override
    public int cooldownTicks() { return 30; }

    @Override public boolean canCast(ServerPlayer p, CastContext ctx) {
        IPlayerStats stats = p.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
        if (stats == null) return false;
        int cost = Chakra.costAfterIntellect(stats, baseCost());
        // Affordability is checked against the intellect-adjusted cost, not the raw baseCost.
        return p.m_6084_() && stats.getChakra() >= cost;
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        // If payment fails, the method returns before the cooldown starts and before any orb is
        // spawned.
        if (!SkillEconomy.tryPay(p, baseCost())) return;


        // The server-side cooldown and the client packet both use the same ID and length, so they
        // stay in step.
        SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));


        // mirada exacta al lanzar
        Vec3 look = ctx.look().m_82541_();

        // origen en la boca
        Vec3 pos = ObjEntity.mouthPosition(p, 0.55, 0.18);

        // lanzar la bola de fuego usando la mirada al momento del lanzamiento
        ObjEntity.spawnFireOrb(
                (ServerLevel) p.m_9236_(),
                p,
                pos,
                look
        );
    }
}
