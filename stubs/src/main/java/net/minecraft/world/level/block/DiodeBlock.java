// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class DiodeBlock extends Block {
    protected DiodeBlock(BlockBehaviour.Properties properties) { super(properties); }

    public static boolean m_52586_(BlockState state) { return state.m_60734_() instanceof DiodeBlock; }
}
