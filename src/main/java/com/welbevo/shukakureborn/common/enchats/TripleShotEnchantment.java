/*
 * Defines a rare enchantment for the main hand. Its shown overrides return fixed values of 20 and
 * 50 whatever the level, and 1 from m_6586_. It refuses to combine with the f_44990_ enchantment
 * and leaves every other pairing to the parent class.
 */
package com.welbevo.shukakureborn.common.enchats;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class TripleShotEnchantment extends Enchantment {
    protected TripleShotEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.CROSSBOW, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
    }

    @Override
    public int m_6183_(int enchantmentLevel) {
        return 20;
    }

    @Override
    public int m_6175_(int enchantmentLevel) {
        return 50;
    }

    @Override
    public int m_6586_() {
        return 1;
    }

    @Override
    public boolean m_5975_(Enchantment other) {
        // 禁止和普通的火焰附加兼容
        return other == Enchantments.f_44990_ ? false : super.m_5975_(other);
    }
}
