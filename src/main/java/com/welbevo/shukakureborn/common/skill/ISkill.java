/*
 * Contract each registered skill implements; the defaults make the per-player cooldown equal to
 * the fixed cooldownTicks, give zero base damage and mark the skill copyable.
 */
package com.welbevo.shukakureborn.common.skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public interface ISkill {
    ResourceLocation id();
    int baseCost();
    int cooldownTicks();
    default int getCooldown(ServerPlayer sp){ return cooldownTicks(); }
    boolean canCast(ServerPlayer caster, CastContext ctx);
    void apply(ServerPlayer caster, CastContext ctx);
    default float baseDamage() { return 0.0f; }
    default boolean isCopyable() { return true; }
}
