/*
 * Defines a thrown fuuma shuriken that deals a fixed 16 damage to an entity it hits and then
 * removes itself. Its yaw and pitch turn toward its direction of travel by at most 10 degrees per
 * update. This turning happens once when it is shot and again each tick until it lands. Its spawn
 * packet comes from Forge's NetworkHooks.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class EntityFuumaShuriken extends AbstractArrow implements ItemSupplier {

    private static final float FIXED_DAMAGE = 16.0F;

    public EntityFuumaShuriken(EntityType<? extends EntityFuumaShuriken> entityType, Level level) {
        super(entityType, level);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    public EntityFuumaShuriken(Level level, LivingEntity shooter) {
        super(EntityRegistry.entityfuumashuriken, level);
        this.m_5602_(shooter);
        this.f_36705_ = Pickup.DISALLOWED;
        // The owner set through m_5602_ later selects the damage source, and the start point is
        // 0.1 below the shooter's m_20188_ height.
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
    }

    @Override
    public void m_6686_(double velocityX, double velocityY, double velocityZ, float velocity, float inaccuracy) {
        super.m_6686_(velocityX, velocityY, velocityZ, velocity, inaccuracy);
        this.m_37283_();
        // Copying the new yaw and pitch into f_19859_ and f_19860_ makes them the base for the
        // next rotlerp call.
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack(ItemRegistry.fuumashuriken);
    }

    public boolean isInGround() {
        return this.f_36703_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.f_36703_) {
            this.m_37283_();
        }
    }

    public void m_37283_() {
        Vec3 velocity = this.m_20184_();
        // Velocity with a squared length at most 1.0E-7 is skipped, since no direction can be
        // taken from it and the angles stay unchanged.
        if (velocity.m_82556_() > 1.0E-7) {
            // Yaw comes from x against z, and pitch from y against the horizontal length, each
            // converted from radians to degrees by 180/PI.
            float yaw = (float) (Mth.m_14136_(velocity.f_82479_, velocity.f_82481_) * (180F / (float) Math.PI));
            float pitch = (float) (Mth.m_14136_(velocity.f_82480_, velocity.m_165924_()) * (180F / (float) Math.PI));
            // The turn starts from f_19859_ and f_19860_ rather than the current angles and moves
            // at most 10 degrees.
            this.m_146922_(this.rotlerp(this.f_19859_, yaw, 10));
            this.m_146926_(this.rotlerp(this.f_19860_, pitch, 10));
        }
    }

    private float rotlerp(float current, float target, float maxChange) {
        // m_14177_ wraps the gap into -180 to 180 so turns take the short way. For example,
        // current 170 and target -170 give -340, which wraps to 20, clamps to 10 and returns 180.
        float change = Mth.m_14177_(target - current);
        if (change > maxChange) {
            change = maxChange;
        }
        if (change < -maxChange) {
            change = -maxChange;
        }
        return current + change;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // The hit is handled without calling the base hit logic, so the amount passed is always
        // FIXED_DAMAGE regardless of speed.
        Entity entity = result.m_82443_();
        Entity owner = this.m_19749_();
        DamageSource damageSource;

        if (owner instanceof LivingEntity livingEntity) {
            damageSource = this.m_269291_().m_269299_(this, livingEntity);
        } else {
            // With no living owner, the shuriken is both the direct and the indirect source.
            damageSource = this.m_269291_().m_269418_(this, this);
        }

        if (entity.m_6469_(damageSource, FIXED_DAMAGE)) {
            if (entity instanceof LivingEntity livingEntity && owner instanceof LivingEntity livingEntityOwner) {
                // This only runs when the damage was accepted and both the owner and the target
                // are living.
                this.m_19970_(livingEntityOwner, entity);
            }

            this.m_5496_(SoundEvents.f_12514_, 1.0F, 1.0F); // Son de hit
        } else {
            this.m_5496_(SoundEvents.f_12515_, 1.0F, 1.0F); // Son si les dégâts sont refusés
        }

        // The shuriken is removed whether or not the damage was accepted.
        this.m_146870_();
    }

    @Override
    protected SoundEvent m_7239_() {
        return SoundEvents.f_12515_; // Son par défaut à l'impact au sol
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
