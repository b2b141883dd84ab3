// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept at one block position, next to its block state. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable protected Level f_58857_;
    protected final BlockPos f_58858_;
    private BlockState blockState;
    protected boolean f_58859_;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type; this.f_58858_ = pos.m_7949_(); this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() { return type; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }
    public void m_155250_(BlockState state) { blockState = state; }
    @Nullable public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { f_58857_ = level; }
    public boolean m_58901_() { return f_58859_; }
    public void m_7651_() { f_58859_ = true; }

    /** Marks the data changed; the block state is refreshed from the level. */
    public void m_6596_() {
        if (f_58857_ != null) blockState = f_58857_.m_8055_(f_58858_);
    }

    public void m_142466_(CompoundTag tag) {}
    protected void m_183515_(CompoundTag tag) {}

    /** The saved data with the position (x, y, z). */
    public CompoundTag m_187481_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        tag.m_128405_("x", f_58858_.m_123341_()); tag.m_128405_("y", f_58858_.m_123342_()); tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    /** A block entity for a saved tag: the one the state's block makes, loaded from the tag. */
    @Nullable public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        if (!(state.m_60734_() instanceof EntityBlock block)) return null;
        BlockEntity be = block.m_142194_(pos, state);
        if (be != null) be.m_142466_(tag);
        return be;
    }
}
