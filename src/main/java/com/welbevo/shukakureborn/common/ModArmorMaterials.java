/*
 * Supplies armor stats for one material, KONOHA, by storing values per constant and answering each
 * ArmorMaterial query from them. Durability and defense are looked up by the armor type's slot
 * index.
 */
package com.welbevo.shukakureborn.common;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum ModArmorMaterials implements ArmorMaterial {
    KONOHA(
            20,
            new int[] {2, 6, 7, 3},
            18,
            SoundEvents.f_11677_,
            1.0f,
            0.0f,
            Ingredient.f_43901_
    );

    private final int durability;
    private final int[] defense;
    private final int enchant;
    private final SoundEvent equipSound;
    private final float toughness;
    private final float kbResist;
    private final Ingredient repair;

    // Durability multipliers: boots, leggings, chest, helmet
    private static final int[] HEALTH_FUNCTION = {13, 15, 16, 11};

    ModArmorMaterials(int durability, int[] defense, int enchant,
                      SoundEvent equipSound, float toughness, float kbResist, Ingredient repair) {
        this.durability = durability;
        this.defense = defense;
        this.enchant = enchant;
        this.equipSound = equipSound;
        this.toughness = toughness;
        this.kbResist = kbResist;
        this.repair = repair;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Durability is the slot multiplier times the base value. For the chest, index 2 in the
        // order above, that is 16 * 20 = 320. A slot index outside 0 to 3 would throw.
        return HEALTH_FUNCTION[type.m_266308_().m_20749_()] * this.durability;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // The defense array must hold four entries in the same slot order as HEALTH_FUNCTION. For
        // KONOHA the chest value is defense[2] = 7.
        return this.defense[type.m_266308_().m_20749_()];
    }

    @Override
    public int m_6646_() {
        return this.enchant;
    }

    @Override
    public SoundEvent m_7344_() {
        return this.equipSound;
    }

    @Override
    public Ingredient m_6230_() {
        return this.repair;
    }

    @Override
    public String m_6082_() {
        // Returns the same name for every constant, whatever its fields hold.
        return "konoha";
    }

    @Override
    public float m_6651_() {
        return this.toughness;
    }

    @Override
    public float m_6649_() {
        return this.kbResist;
    }
}
