package com.welbevo.shukakureborn.common.technique;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Интерфейс для техник - предметов, которые выполняют определённые действия.
 */
public interface ITechniqueItem {
    /**
     * Выполнить технику.
     *
     * @param player - игрок, использующий технику
     * @param stack - стек предмета
     */
    void performTechnique(ServerPlayer player, ItemStack stack);
}
