/*
 * Defines a thrown shuriken as an AbstractArrow that cannot be picked up. It deals a flat 10
 * damage to any entity it strikes and then calls m_146870_ on itself. Each instance draws a fixed
 * randomAngle and randomRotation at construction and exposes them through getters; isInGround
 * exposes f_36703_.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import java.util.Random;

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

public class EntityShuriken extends AbstractArrow implements ItemSupplier {

    private static final float FIXED_DAMAGE = 10.0F;
    /**
     * A single Random shared by all instances, used for the per-instance angles and the hit-sound
     * pitch.
     */
    private static final Random random = new Random();

    private final float randomAngle;
    private final float randomRotation;

    public EntityShuriken(EntityType<? extends EntityShuriken> type, Level par1Level) {
        super(type, par1Level);
        this.m_20242_(false);
        this.f_36705_ = Pickup.DISALLOWED;
        // nextFloat is in [0, 1), so a draw of 0.5 gives 30 + 30 = 60 degrees; both values are
        // final for the life of the instance.
        this.randomAngle = 30.0F + random.nextFloat() * 60.0F; // Range between 30 and 90 degrees
        this.randomRotation = random.nextFloat() * 360.0F; // Range between 0 and 360 degrees
    }

    public EntityShuriken(Level par1Level) {
        // Delegates to the typed constructor with EntityRegistry.entityShuriken, which already
        // sets f_36705_.
        this(EntityRegistry.entityShuriken, par1Level);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_; // Returns an empty item stack
    }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack(ItemRegistry.shuriken);
    }

    public boolean isInGround() {
        return this.f_36703_;
    }

    public float getRandomAngle() {
        return randomAngle;
    }

    public float getRandomRotation() {
        return randomRotation;
    }


    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    /**
     * super.m_5790_ is not called. The damage source names the shooter when it is a LivingEntity;
     * otherwise it passes the shuriken itself for both arguments.
     */
    @Override
    protected void m_5790_(EntityHitResult raytraceResultIn) {
        Entity entity = raytraceResultIn.m_82443_();
        Entity shooter = this.m_19749_();
        DamageSource damagesource;

        if (shooter instanceof LivingEntity) {
            damagesource = this.m_269291_().m_269299_(this, (LivingEntity)shooter);
        } else {
            damagesource = this.m_269291_().m_269418_(this, this);
        }

        // FIXED_DAMAGE is the same regardless of speed. m_19970_ runs only when m_6469_ returns
        // true and both the target and the shooter are living.
        if (entity.m_6469_(damagesource, FIXED_DAMAGE)) {
            if (entity instanceof LivingEntity livingentity) {
                if (shooter instanceof LivingEntity livingShooter) {
                    this.m_19970_(livingShooter, entity);
                }
            }

            // Pitch is 1.2 divided by a value in [0.9, 1.1), so it falls between about 1.09 and
            // 1.33; the else branch plays the same sound with the same formula.
            this.m_5496_(SoundEvents.f_11685_, 1.0F, 1.2F / (random.nextFloat() * 0.2F + 0.9F));
        } else {

            this.m_5496_(SoundEvents.f_11685_, 1.0F, 1.2F / (random.nextFloat() * 0.2F + 0.9F));
        }

        // Runs after every entity hit, whether or not the damage was accepted.
        this.m_146870_();
    }



    @Override
    protected SoundEvent m_7239_() {
        return SoundEvents.f_12515_;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
