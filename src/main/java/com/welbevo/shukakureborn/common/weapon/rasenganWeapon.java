/*
 * Defines an item type that only passes its properties to the base Item.
 */
package com.welbevo.shukakureborn.common.weapon;

import net.minecraft.world.item.Item;

public class rasenganWeapon extends Item {
    public rasenganWeapon(Properties properties) {
        super(properties);
    }
}
