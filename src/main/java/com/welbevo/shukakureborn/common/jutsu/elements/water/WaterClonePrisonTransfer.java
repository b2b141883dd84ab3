/*
 * Moves a water prison the player is holding onto one of their own clones. It costs no chakra and
 * has a 20-tick cooldown. canCast and apply run the same two searches: the first phase-0
 * WaterPrisonEntity cast by this player within a box of 16.0, and the nearest owned
 * PlayerCloneEntity within 8.0. Both must succeed. The prison's transferToClone then does the
 * handover, and the cooldown is started and sent to the client.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.water;

import com.welbevo.shukakureborn.common.entity.PlayerCloneEntity;
import com.welbevo.shukakureborn.common.entity.elements.water.WaterPrisonEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class WaterClonePrisonTransfer implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "water_prison_transfer");

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return 0; }
    @Override public int cooldownTicks() { return 20; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) {
        var prison = findPrisonHeldByPlayer(p);
        if (prison == null) return false;

        var clone = findNearbyClone(p);
        if (clone == null) return false;

        return true;
    }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        var prison = findPrisonHeldByPlayer(p);
        var clone  = findNearbyClone(p);
        // Repeats the lookups from canCast because the prison or clone may have gone since the
        // check.
        if (prison == null || clone == null) return;

        // The cooldown starts only after a successful lookup and transfer call, so a failed lookup
        // costs nothing.
        prison.transferToClone(clone);

        var sc = SkillCapability.getOrThrow(p);
        sc.startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));
    }

    private WaterPrisonEntity findPrisonHeldByPlayer(ServerPlayer p) {
        AABB box = p.m_20191_().m_82400_(16.0);
        return p.m_9236_().m_6443_(WaterPrisonEntity.class, box,
                        e -> e.getCasterId() == p.m_19879_() && e.getPhase() == 0)
                .stream().findFirst().orElse(null);
    }

    private LivingEntity findNearbyClone(ServerPlayer p) {
        AABB box = p.m_20191_().m_82400_(8.0);
        List<PlayerCloneEntity> clones = p.m_9236_().m_6443_(PlayerCloneEntity.class, box,
                c -> p.m_20148_().equals(c.getOwnerUUID()));
        if (clones.isEmpty()) return null;
        // Sorts ascending by m_20280_ against the player, so index 0 has the smallest value. The
        // empty list was already handled above.
        clones.sort((a,b) -> Double.compare(a.m_20280_(p), b.m_20280_(p)));
        return clones.get(0);
    }
}
