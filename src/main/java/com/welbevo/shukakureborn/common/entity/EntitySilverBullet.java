/*
 * Makes a GeckoLib-animated AbstractArrow projectile whose m_7941_ and m_7846_ both return
 * fuumashuriken stacks. One controller named movement loops the fly animation while f_36703_ is
 * false and stops once it becomes true.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EntitySilverBullet extends AbstractArrow implements ItemSupplier, GeoAnimatable, GeoEntity {

    public EntitySilverBullet(EntityType type, Level par1Level) {
        super(type, par1Level);
    }


    /**
     * Field initializers run after super() in either constructor, so each instance gets its own
     * cache built around itself; its position between the constructors does not change that.
     */
    private AnimatableInstanceCache factory = GeckoLibUtil.createInstanceCache(this);

    public EntitySilverBullet(Level par1Level) {
        super(EntityRegistry.entitySilverBullet, par1Level);
    }

    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(ItemRegistry.fuumashuriken);
    }


    @Override
    public ItemStack m_7846_() {
        return new ItemStack(ItemRegistry.fuumashuriken);
    }
    public boolean isInGround() {
        return this.f_36703_;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return factory;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 means fly starts without blending; GeckoLib evaluates
        // predicateMovement through this controller.
        controllers.add(new AnimationController(this, "movement", 0, this::predicateMovement));
    }

    /**
     * Reads f_36703_ directly, the same flag isInGround returns. Once that flag is set, returning
     * STOP halts the controller instead of switching to another animation.
     */
    private PlayState predicateMovement(AnimationState<EntitySilverBullet> event) {
        if (!event.getAnimatable().f_36703_) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("fly"));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }
}
