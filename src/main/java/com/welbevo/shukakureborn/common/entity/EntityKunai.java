/*
 * Defines a thrown kunai that keeps m_20242_ true for its first ten airborne ticks, then sets it
 * false. It deals a fixed 12 damage to an entity it hits and then removes itself. Accepted and
 * rejected hits play the same sound at a randomized pitch, and its spawn packet comes from Forge's
 * NetworkHooks.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.network.NetworkHooks;

public class EntityKunai extends AbstractArrow implements ItemSupplier {
    private static final float FIXED_DAMAGE = 12.0F;
    private int flightTime = 0;
    /**
     * flightTime passes 10 on the eleventh airborne tick. Ticks spent in the ground are not
     * counted, because tick returns first.
     */
    private final int maxFlightTime = 10;

    public EntityKunai(EntityType<? extends EntityKunai> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    public EntityKunai(Level level) {
        super(EntityRegistry.entityKunai, level);
        this.m_20242_(true);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack(ItemRegistry.kunai);
    }

    public boolean isInGround() {
        return this.f_36703_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_36703_) return;

        flightTime++;
        if (flightTime > maxFlightTime) {
            this.m_20242_(false);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity entity = result.m_82443_();
        Entity owner = this.m_19749_();
        DamageSource damageSource;

        // The damage source names the living owner when there is one; otherwise the kunai fills
        // both roles.
        if (owner instanceof LivingEntity livingEntity) {
            damageSource = this.m_269291_().m_269299_(this, livingEntity);
        } else {
            damageSource = this.m_269291_().m_269418_(this, this);
        }

        // The amount is always FIXED_DAMAGE, since the base hit handler is not called.
        if (entity.m_6469_(damageSource, FIXED_DAMAGE)) {
            if (entity instanceof LivingEntity livingEntity && owner instanceof LivingEntity livingEntityOwner) {
                this.m_19970_(livingEntityOwner, entity);
            }

            // Pitch is 1.2 divided by a value from 0.9 up to 1.1, so about 1.33 down to 1.09 for a
            // random float in [0,1).
            this.m_5496_(SoundEvents.f_11685_, 1.0F, 1.2F / (this.f_19796_.m_188501_() * 0.2F + 0.9F));
        } else {
            // This uses the same sound and pitch as the accepted branch.
            this.m_5496_(SoundEvents.f_11685_, 1.0F, 1.2F / (this.f_19796_.m_188501_() * 0.2F + 0.9F));
        }

        this.m_146870_(); // Despawn après le hit
    }

    @Override
    protected SoundEvent m_7239_() {
        // This is the ground-impact sound, the same one EntityFuumaShuriken returns.
        return SoundEvents.f_12515_;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
