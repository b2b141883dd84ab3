// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state of a block: the block and a value for each of its properties. States are shared (see StateDefinition). */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner; this.values = Collections.unmodifiableMap(values);
    }

    public Block m_60734_() { return owner; }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        @SuppressWarnings("unchecked") T t = (T) v;
        return t;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.m_49965_().state(next);
    }

    public boolean m_60795_() { return owner.f_60439_.isAir; }
    public FluidState m_60819_() { return owner.m_5888_(this); }
    public RenderShape m_60799_() { return owner.m_7514_(this); }
    public int m_60791_() { return owner.f_60439_.lightEmission.applyAsInt(this); }
    public boolean m_155947_() { return owner instanceof EntityBlock; }
    /** Solid in the legacy sense: it has a collision box. */
    public boolean m_280296_() { return !m_60795_() && owner.f_60439_.hasCollision; }
    public boolean m_60629_(BlockPlaceContext ctx) { return owner.m_6864_(this, ctx); }

    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5940_(this, level, pos, ctx); }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5939_(this, level, pos, ctx); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }

    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return Block.m_49918_(m_60812_(level, pos), face); }

    /** A full, occluding cube. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return owner.f_60439_.canOcclude && isFullCube(owner.m_7952_(this, level, pos)); }
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return isFullCube(m_60812_(level, pos)); }

    /**
     * This needs one single box that spans the whole cube, while Minecraft tests the union of the
     * shape. A full cube built from several boxes is therefore false here but true there, and the
     * face test in m_60783_ has the same one-box limit.
     */
    private static boolean isFullCube(VoxelShape shape) {
        for (AABB b : shape.m_83299_())
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
        return false;
    }

    public boolean m_60647_(BlockGetter level, BlockPos pos, PathComputationType type) { return owner.m_7357_(this, level, pos, type); }

    // hooks the level calls when it changes blocks
    public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moving) { owner.m_6807_(this, level, pos, old, moving); }
    public void m_60753_(Level level, BlockPos pos, BlockState next, boolean moving) { owner.m_6810_(this, level, pos, next, moving); }
    public BlockState m_60728_(Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return owner.m_7417_(this, dir, neighbour, level, pos, neighbourPos);
    }

    @Override public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
