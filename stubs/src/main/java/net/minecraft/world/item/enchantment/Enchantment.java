// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

/** An enchantment: rarity, the items it goes on, its cost and level bounds. */
public abstract class Enchantment {
    public final EnchantmentCategory f_44672_;
    private final Rarity rarity;
    String vanillaId;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity; this.f_44672_ = category;
    }

    public Rarity m_44699_() { return rarity; }
    public int m_6586_() { return 1; }
    public int m_6183_(int level) { return 1 + level * 10; }
    public int m_6175_(int level) { return m_6183_(level) + 5; }
    protected boolean m_5975_(Enchantment other) { return this != other; }
    public final boolean m_44695_(Enchantment other) { return m_5975_(other) && other.m_5975_(this); }

    /** The id stored in a stack's "Enchantments" list: the registry name (vanilla ones carry theirs). */
    public String key() {
        if (vanillaId != null) return vanillaId;
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(this);
        return String.valueOf(id);
    }

    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);

        private final int weight;
        Rarity(int weight) { this.weight = weight; }
        public int m_44716_() { return weight; }
    }
}
