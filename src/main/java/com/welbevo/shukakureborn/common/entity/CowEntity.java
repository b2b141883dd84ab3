/*
 * Cow variant animated with GeckoLib. One controller loops the "walk" animation while the limb
 * swing amount is above 0.15 and stops the animation otherwise. Its attribute builder starts from
 * the parent cow's builder and sets three attributes, two of them to 10 and one to 0.3.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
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

public class CowEntity extends Cow implements GeoEntity, GeoAnimatable {

    public CowEntity(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }

    /**
     * The field initializer runs right after super() in either constructor, so both get one cache,
     * created once per entity and returned as is.
     */
    private AnimatableInstanceCache factory = GeckoLibUtil.createInstanceCache(this);

    public CowEntity(Level level) {
        super(EntityRegistry.cowEntity, level);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Single controller named "walk" with a transition of 0 ticks, driven by
        // predicateMovement.
        controllers.add(new AnimationController(this,"walk", 0, this::predicateMovement));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return factory;
    }

    private PlayState predicateMovement(AnimationState<CowEntity> event) {
        // At 0.15 or below the controller stops, so standing or barely drifting cows show no walk
        // loop.
        if (event.getLimbSwingAmount() > 0.15F) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("walk"));
            return PlayState.CONTINUE;
        } else {
            return PlayState.STOP;
        }
    }

    /**
     * A static method with the parent's name hides Cow's rather than overriding it, so callers
     * must name CowEntity to get these values.
     */
    public static AttributeSupplier.Builder m_28307_() {
        return Cow.m_28307_()
                .m_22268_(Attributes.f_22277_, 10D)
                .m_22268_(Attributes.f_22276_, 10D)
                .m_22268_(Attributes.f_22279_, 0.3);
    }
}
