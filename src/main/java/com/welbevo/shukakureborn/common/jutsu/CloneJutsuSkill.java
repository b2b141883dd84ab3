package com.welbevo.shukakureborn.common.jutsu;

import com.welbevo.shukakureborn.common.registry.ItemRegistry;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Shadow clone skill of the skill tree: its cast runs the CloneJutsu item's technique, with the
 * count a stack without one gives.
 */
public final class CloneJutsuSkill implements ISkill {
    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "clonejutsu");

    @Override public ResourceLocation id() { return ID; }
    @Override public int baseCost() { return 0; }
    @Override public int cooldownTicks() { return 0; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) { return true; }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        ((CloneJutsu) ItemRegistry.clonejutsu).cast(p, new ItemStack(ItemRegistry.clonejutsu));
    }
}
