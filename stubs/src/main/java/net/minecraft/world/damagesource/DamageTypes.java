// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private static final ResourceKey<?> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    /** player_attack */
    public static final ResourceKey<DamageType> f_268464_ = key("player_attack");
    /** explosion */
    public static final ResourceKey<DamageType> f_268565_ = key("explosion");
    /** player_explosion */
    public static final ResourceKey<DamageType> f_268448_ = key("player_explosion");
    /** fall */
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire"), ON_FIRE = key("on_fire"), GENERIC = key("generic"),
            GENERIC_KILL = key("generic_kill"), MAGIC = key("magic"), INDIRECT_MAGIC = key("indirect_magic"),
            MOB_ATTACK = key("mob_attack"), MOB_PROJECTILE = key("mob_projectile"), ARROW = key("arrow"), THROWN = key("thrown");

    private static ResourceKey<DamageType> key(String name) { return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name)); }

    private DamageTypes() { }
}
