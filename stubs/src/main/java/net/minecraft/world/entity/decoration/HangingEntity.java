// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.decoration;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class HangingEntity extends Entity {
    protected static final Predicate<Entity> f_31697_ = e -> e instanceof HangingEntity;
    private int checkInterval;
    protected BlockPos f_31698_ = new BlockPos(0, 0, 0);
    protected Direction f_31699_ = Direction.NORTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) { super(type, level); }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.f_31698_ = pos;
    }

    @Override
    protected void m_8097_() {
    }

    /** Faces the entity away from the wall it hangs on and fits its box. */
    protected void m_6022_(Direction direction) {
        this.f_31699_ = direction;
        this.m_146922_(direction.m_122416_() * 90.0F);
        this.m_146926_(0.0F);
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        m_7087_();
    }

    /** Centres the entity against the wall face of its block and sizes the box from its width and height in pixels. */
    protected void m_7087_() {
        if (f_31699_ == null || f_31698_ == null) return;
        double inset = 0.46875;
        double x = f_31698_.m_123341_() + 0.5 - f_31699_.m_122429_() * inset;
        double y = f_31698_.m_123342_() + 0.5 - f_31699_.m_122430_() * inset;
        double z = f_31698_.m_123343_() + 0.5 - f_31699_.m_122431_() * inset;
        this.m_20343_(x, y, z);
        double w = m_7076_() / 32.0, h = m_7068_() / 32.0, t = 1.0 / 32.0;
        double sx = f_31699_.m_122429_() != 0 ? t : w, sz = f_31699_.m_122431_() != 0 ? t : w;
        this.m_20011_(new AABB(x - sx, y - h, z - sz, x + sx, y + h, z + sz));
    }

    /** Every 100 ticks on the server a hanging entity that no longer survives is removed and dropped. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_ && checkInterval++ == 100) {
            checkInterval = 0;
            if (!this.m_213877_() && !m_7088_()) {
                this.m_146870_();
                m_5553_(null);
            }
        }
    }

    /** Survives while the block behind is solid and no other hanging entity overlaps it. */
    public boolean m_7088_() {
        if (!this.m_9236_().m_8055_(f_31698_.m_121945_(f_31699_.m_122424_())).m_280296_()) return false;
        return this.m_9236_().m_6249_(this, this.m_20191_(), f_31697_).isEmpty();
    }

    public Direction m_6350_() { return f_31699_; }

    public abstract int m_7076_();

    public abstract int m_7068_();

    public abstract void m_5553_(Entity breaker);

    public abstract void m_7084_();

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128344_("Facing", (byte) f_31699_.ordinal());
        tag.m_128405_("TileX", f_31698_.m_123341_());
        tag.m_128405_("TileY", f_31698_.m_123342_());
        tag.m_128405_("TileZ", f_31698_.m_123343_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        this.f_31698_ = new BlockPos(tag.m_128451_("TileX"), tag.m_128451_("TileY"), tag.m_128451_("TileZ"));
        m_6022_(Direction.values()[Math.floorMod(tag.m_128445_("Facing"), Direction.values().length)]);
    }
}
