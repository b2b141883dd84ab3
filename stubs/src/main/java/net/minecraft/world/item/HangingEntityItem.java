// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;

/** An item that hangs an entity of its type on a block face. */
public class HangingEntityItem extends Item {
    public HangingEntityItem(EntityType<? extends HangingEntity> type, Properties properties) { super(properties); }

    /** Only on a side face, and where the player may use the item. */
    protected boolean m_5595_(Player player, Direction face, ItemStack stack, BlockPos pos) {
        return face.m_122434_().m_122479_() && player.m_36204_(pos, face, stack);
    }
}
