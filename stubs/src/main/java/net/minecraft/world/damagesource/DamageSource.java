// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** Damage of a kind, with the entity that caused it and the one that dealt it directly (a projectile, say). */
public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity direct, causing;

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(ResourceKey<DamageType> type) { this(type, null, null); }

    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type == key; }
    public boolean m_269533_(TagKey<DamageType> tag) { return tag.contains(type); }
    public String m_19385_() { return type.m_135782_().m_135815_(); }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
