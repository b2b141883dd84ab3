// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();
    /** The item of each block, filled by BlockItem. */
    public static final Map<Block, Item> ITEMS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    /** A shape from coordinates in sixteenths of a block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** The number standing for a state (as in level event 2001), given on first request. */
    public static int m_49956_(@Nullable BlockState state) {
        if (state == null) return 0;
        return IDS.computeIfAbsent(state, s -> { STATE_IDS.add(s); return STATE_IDS.size() - 1; });
    }

    /** True when one box of the shape covers the whole face of the block on that side. */
    public static boolean m_49918_(VoxelShape shape, Direction face) {
        int a = face.m_122434_().ordinal();
        for (AABB b : shape.m_83299_()) {
            double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
            boolean covers = face.m_122421_() == Direction.AxisDirection.POSITIVE ? hi[a] >= 1 : lo[a] <= 0;
            for (int i = 0; i < 3; i++) if (i != a && (lo[i] > 0 || hi[i] < 1)) covers = false;
            if (covers) return true;
        }
        return false;
    }

    @Nullable public static BlockState m_49803_(int id) { return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : null; }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public Item m_5456_() { return ITEMS.getOrDefault(this, Items.f_41852_); }
    public SoundType m_49962_(BlockState state) { return f_60439_.soundType(); }

    @Nullable public BlockState m_5573_(BlockPlaceContext ctx) { return m_49966_(); }
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    /** Before a player breaks it: the break effect (level event 2001) for the others. */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        level.m_5898_(player, 2001, pos, m_49956_(state));
    }
}
