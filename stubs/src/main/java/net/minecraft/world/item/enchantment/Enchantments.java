// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class Enchantments {
    /** flame (bows) */
    public static final Enchantment f_44990_ = vanilla("minecraft:flame", new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.BOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND}) {
        @Override public int m_6183_(int level) { return 20; }
        @Override public int m_6175_(int level) { return 50; }
    });

    private static Enchantment vanilla(String id, Enchantment e) { e.vanillaId = id; return e; }
}
