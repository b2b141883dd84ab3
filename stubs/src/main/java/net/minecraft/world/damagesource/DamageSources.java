// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of a level. */
public class DamageSources {
    /**
     * Each call makes a new source from the bare key; the game looks the type up in the damage
     * type registry and reuses one instance for sources without entities.
     */
    private static DamageSource of(net.minecraft.resources.ResourceKey<DamageType> type, Entity direct, Entity causing) {
        return new DamageSource(type, direct, causing);
    }

    public DamageSource m_269264_() { return of(DamageTypes.GENERIC, null, null); }
    public DamageSource m_269425_() { return of(DamageTypes.MAGIC, null, null); }
    public DamageSource m_269549_() { return of(DamageTypes.ON_FIRE, null, null); }
    public DamageSource m_268989_() { return of(DamageTypes.f_268671_, null, null); }
    public DamageSource m_287172_() { return of(DamageTypes.GENERIC_KILL, null, null); }
    public DamageSource m_269075_(Player player) { return of(DamageTypes.f_268464_, player, player); }
    public DamageSource m_269333_(LivingEntity mob) { return of(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource m_269104_(Entity projectile, Entity thrower) { return of(DamageTypes.MOB_PROJECTILE, projectile, thrower); }
    public DamageSource m_269299_(Entity arrow, Entity owner) { return of(DamageTypes.ARROW, arrow, owner); }
    public DamageSource m_269418_(Entity thrown, Entity owner) { return of(DamageTypes.THROWN, thrown, owner); }
    public DamageSource m_269390_(Entity direct, Entity owner) { return of(DamageTypes.INDIRECT_MAGIC, direct, owner); }

    /** An explosion; with both a source and an attacker it counts as a player's explosion. */
    public DamageSource m_269036_(Entity source, Entity attacker) {
        return of(source != null && attacker != null ? DamageTypes.f_268448_ : DamageTypes.f_268565_, source, attacker);
    }
}
