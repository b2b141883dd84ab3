// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public boolean f_36703_;
    public Pickup f_36705_ = Pickup.DISALLOWED;
    public int f_36706_;
    private double baseDamage = 2.0;
    private byte pierceLevel;
    private int life;
    private BlockPos lastPos;
    private BlockState lastState;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        this.m_6034_(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        this.m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    @Override
    protected void m_8097_() {
    }

    public void m_36781_(double damage) { baseDamage = damage; }

    public double m_36789_() { return baseDamage; }

    public void m_36767_(byte level) { pierceLevel = level; }

    public byte m_36796_() { return pierceLevel; }

    protected abstract ItemStack m_7941_();

    protected SoundEvent m_7239_() { return SoundEvents.f_11685_; }

    /** In ground once its position lies inside a block. While stuck: falls again once its block changed, else ages towards despawn. In flight: hits, moves, slows, falls. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        BlockPos pos = this.m_20183_();
        if (!this.f_19794_) for (AABB box : this.m_9236_().m_8055_(pos).m_60812_(this.m_9236_(), pos).m_83299_())
            if (box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_82393_(this.m_20185_(), this.m_20186_(), this.m_20189_())) f_36703_ = true;
        if (f_36706_ > 0) --f_36706_;
        if (f_36703_) {
            // Minecraft also requires the space around the arrow to be free of blocks before it
            // starts falling; here any change to the remembered block's state frees it.
            if (lastPos != null && this.m_9236_().m_8055_(lastPos) != lastState) {
                f_36703_ = false;
                life = 0;
                this.m_20256_(this.m_20184_().m_82542_(this.f_19796_.m_188501_() * 0.2F, this.f_19796_.m_188501_() * 0.2F, this.f_19796_.m_188501_() * 0.2F));
            } else {
                if (!this.m_9236_().f_46443_) m_6901_();
                return;
            }
        }
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(this.m_20184_());
        HitResult hit = this.f_19794_ ? null
                : this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit != null && hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        if (!this.f_19794_) {
            EntityHitResult eh = ProjectileUtil.m_37304_(this.m_9236_(), this, from, to,
                    this.m_20191_().m_82369_(this.m_20184_()).m_82400_(1.0), this::m_5603_);
            if (eh != null) hit = eh;
        }
        if (hit != null && hit.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hit);
            this.f_19812_ = true;
        }
        if (this.m_213877_()) return;
        Vec3 v = this.m_20184_();
        double x = this.m_20185_() + v.f_82479_, y = this.m_20186_() + v.f_82480_, z = this.m_20189_() + v.f_82481_;
        this.m_37283_();
        v = v.m_82490_(this.m_20069_() ? 0.6 : 0.99);
        if (!this.m_20068_() && !this.f_19794_) v = v.m_82520_(0.0, -0.05, 0.0);
        this.m_20256_(v);
        this.m_6034_(x, y, z);
    }

    protected void m_6901_() {
        if (++life >= 1200) this.m_146870_();
    }

    /** Damage grows with speed; a refused hit bounces the arrow back, a landed one removes it (unless piercing). */
    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        // Unlike Minecraft, there is no random critical bonus, knockback, fire or tracking of
        // entities already pierced.
        int damage = (int) Math.ceil(Mth.m_14008_(this.m_20184_().m_82553_() * baseDamage, 0.0, Integer.MAX_VALUE));
        Entity owner = this.m_19749_();
        DamageSource source = this.m_269291_().m_269299_(this, owner == null ? this : owner);
        if (target.m_6469_(source, (float) damage)) {
            if (target instanceof LivingEntity living && owner instanceof LivingEntity shooter) this.m_19970_(shooter, living);
            this.m_5496_(SoundEvents.f_11685_, 1.0F, 1.2F / (this.f_19796_.m_188501_() * 0.2F + 0.9F));
            if (pierceLevel <= 0) this.m_146870_();
        } else {
            this.m_20256_(this.m_20184_().m_82490_(-0.1));
            this.m_146922_(this.m_146908_() + 180.0F);
            this.f_19859_ += 180.0F;
            // Minecraft drops the arrow item here when pickup is allowed; this stub only removes
            // the arrow.
            if (!this.m_9236_().f_46443_ && this.m_20184_().m_82556_() < 1.0E-7) this.m_146870_();
        }
    }

    /** Sticks at the hit point: its motion reaches the point (less 0.05, stepped back now), it remembers the block and plays its hit sound. */
    @Override
    protected void m_8060_(BlockHitResult result) {
        lastPos = result.m_82425_();
        lastState = this.m_9236_().m_8055_(lastPos);
        super.m_8060_(result);
        Vec3 rel = result.m_82450_().m_82546_(this.m_20182_());
        this.m_20256_(rel);
        Vec3 back = rel.m_82541_().m_82490_(0.05);
        this.m_20343_(this.m_20185_() - back.f_82479_, this.m_20186_() - back.f_82480_, this.m_20189_() - back.f_82481_);
        this.m_5496_(m_7239_(), 1.0F, 1.2F / (this.f_19796_.m_188501_() * 0.2F + 0.9F));
        f_36703_ = true;
        f_36706_ = 7;
        pierceLevel = 0;
    }

    /** A player touching a stuck arrow picks it up when its pickup rule allows. */
    @Override
    public void m_6123_(Player player) {
        // Minecraft also allows pickup of a no-physics arrow that is not in the ground; this stub
        // requires it to be stuck.
        if (this.m_9236_().f_46443_ || !f_36703_ || f_36706_ > 0) return;
        boolean taken = switch (f_36705_) {
            case ALLOWED -> player.m_150109_().m_36054_(m_7941_());
            case CREATIVE_ONLY -> player.m_7500_();
            default -> false;
        };
        if (taken) this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("life", life);
        tag.m_128379_("inGround", f_36703_);
        // Unlike Minecraft, the shake time and the remembered block state are not saved; after
        // loading, lastPos is null, so a stuck arrow never falls again.
        tag.m_128344_("pickup", (byte) f_36705_.ordinal());
        tag.m_128347_("damage", baseDamage);
        tag.m_128344_("PierceLevel", pierceLevel);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        life = tag.m_128451_("life");
        f_36703_ = tag.m_128471_("inGround");
        f_36705_ = Pickup.values()[Math.min(tag.m_128445_("pickup"), Pickup.values().length - 1)];
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
        pierceLevel = tag.m_128445_("PierceLevel");
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
