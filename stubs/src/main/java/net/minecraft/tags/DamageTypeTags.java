// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

/**
 * Members are set by code here, fewer than the game's data-pack tags hold.
 */
public final class DamageTypeTags {
    private static final ResourceKey<?> DAMAGE_TYPE = ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    /** is_fire */
    public static final TagKey<DamageType> f_268745_ = TagKey.<DamageType>m_203882_(DAMAGE_TYPE, new ResourceLocation("is_fire"))
            .with(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE);
    /** bypasses_armor */
    public static final TagKey<DamageType> f_268490_ = TagKey.<DamageType>m_203882_(DAMAGE_TYPE, new ResourceLocation("bypasses_armor"))
            .with(DamageTypes.ON_FIRE, DamageTypes.GENERIC, DamageTypes.f_268671_, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.GENERIC_KILL);

    private DamageTypeTags() { }
}
