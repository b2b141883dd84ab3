/*
 * Defines a mob that runs a timed animation counter when a player interacts with it using the main
 * hand. The interaction, when f_46443_ is false, sets a synced counter to 1. Each tick then
 * advances the counter until it passes 40 and returns to 0. The counter is also written to and
 * read from saved data under "AnimTick", and a value of 0 means no run is in progress.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityAnimTest extends PathfinderMob {

    /**
     * Registered as synced entity data so counter changes are shared. It must be defined through
     * m_135372_ in m_8097_ before getAnimTick or setAnimTick use it.
     */
    private static final EntityDataAccessor<Integer> ANIM_TICK = SynchedEntityData.m_135353_(EntityAnimTest.class, EntityDataSerializers.f_135028_);

    public EntityAnimTest(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Both constructors pass true to m_21557_, so either construction path leaves the same
        // state.
        this.m_21557_(true);
    }

    public EntityAnimTest(Level level) {
        super(EntityRegistry.anim_test_entity, level);
        this.m_21557_(true);
    }



    /**
     * Starts from PathfinderMob's default attribute builder and sets 20.0 and 0.0 for the two
     * listed attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0d)
                .m_22268_(Attributes.f_22279_, 0.0d);
    }


    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ANIM_TICK, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();


        // Anim interval

        int tick = this.getAnimTick();

        // A counter at zero stays at zero, so only an interaction starts a run. From 1 it reaches
        // 40 after 39 ticks and resets on the next one, giving 40 ticks of nonzero values.
        if(tick > 0) {

            if(tick >= 40) {
                this.setAnimTick(0);
            } else {
                this.setAnimTick(tick + 1);
            }

        }

    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {

        // Only acts when f_46443_ is false. On the other side, and for the off hand, the base
        // handling decides the result.
        if(!this.m_9236_().f_46443_) {

            if (hand == InteractionHand.MAIN_HAND) {

                this.setAnimTick(1);
                return InteractionResult.SUCCESS;

            }

        }

        return super.m_6071_(player, hand);
    }

    // Get / set anim tick
    public int getAnimTick() {
        return (int) this.f_19804_.m_135370_(ANIM_TICK);
    }
    public void setAnimTick(int val) {
        this.f_19804_.m_135381_(ANIM_TICK, val);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);

        // The counter is saved so a run in progress resumes at the same step after loading.
        tag.m_128405_("AnimTick", this.getAnimTick());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        // A tag without "AnimTick" reads as 0 from CompoundTag's integer getter, so such entities
        // load idle.
        this.setAnimTick(tag.m_128451_("AnimTick"));
    }

    // Méthode pour indiquer que l'entité peut être ciblée
    @Override
    public boolean m_6087_() {
        return true;
    }
}
