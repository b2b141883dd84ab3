/*
 * Steers a non-pickupable arrow-type projectile along its player's look direction for as long as
 * it stays within wireLength and in front of the player's view. While steered, it forces two
 * player ability fields, saving the prior values once. Those values are restored when control
 * ends, when it sticks in the ground, or when it touches the player. Sticking in the ground calls
 * LevelUtil.circleSlamFracture at the last steered position and discards the entity. Hitting a
 * living entity applies two effects and ends control, and CustomPlayer polls isControlled to learn
 * when steering stops.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.utils.LevelUtil;

public class EntityControlledShuriken extends AbstractArrow implements ItemSupplier {

    private boolean isControlled = true;
    /**
     * Maximum player-to-shuriken distance. Past it, control is lost for good, since nothing sets
     * isControlled back to true.
     */
    private double wireLength = 35;
    /**
     * Only the two-argument constructor sets this. Otherwise it stays null, and tick skips all
     * steering, ability handling, slam and player-contact checks.
     */
    private Player player;
    /**
     * Holds the position plus the steered velocity. It stays null until a steered tick completes,
     * and while null, sticking in the ground neither slams nor discards the shuriken.
     */
    private Vec3 targetLocation;
    private boolean abilitiesSaved;
    private boolean savedMayBuild;
    private boolean savedFlying;

    public EntityControlledShuriken(EntityType<? extends AbstractArrow> entityType, Level level) {
        super(entityType, level);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    public EntityControlledShuriken(Level level, Player player) {
        super(EntityRegistry.entityControlledShuriken, level);
        this.player = player;
        this.f_36705_ = Pickup.DISALLOWED;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (isControlled && player != null) {
            Vec3 direction = player.m_20154_();
            Vec3 toShuriken = this.m_20182_().m_82546_(player.m_20182_());
            double distance = toShuriken.m_82553_();
            // This is the dot of the look vector with the unit vector toward the shuriken: near 1
            // straight ahead, 0 at a right angle, negative behind.
            double angle = direction.m_82526_(toShuriken.m_82541_());

            // Perte de contrôle si trop loin ou hors du regard du joueur
            if (distance > wireLength || angle < 0.7) {
                isControlled = false;
                this.m_20242_(false);
            } else {
                this.m_20242_(true);
            }

            if (isControlled) {
                Vec3 currentVelocity = this.m_20184_();
                Vec3 targetVelocity = direction.m_82490_(1.0);

                // Velocity moves a tenth of the way toward the look direction per tick: velocity
                // (0,0,0) and look (1,0,0) give (0.1,0,0).
                Vec3 newVelocity = currentVelocity.m_82549_(targetVelocity.m_82546_(currentVelocity).m_82490_(0.1));
                this.m_20256_(newVelocity);

                targetLocation = this.m_20182_().m_82549_(newVelocity); // Mettre à jour la target location
            }

            if (!abilitiesSaved) {
                // From the game mode, not the current flags: another steered shuriken may be
                // holding them.
                savedMayBuild = !(player instanceof ServerPlayer sp) || sp.f_8941_.m_9290_() == GameType.SURVIVAL || sp.f_8941_.m_9290_() == GameType.CREATIVE;
                // Flying is saved as true only if f_35936_ is also true, so it is restored off
                // when flight was not permitted.
                savedFlying = player.m_150110_().f_35935_ && player.m_150110_().f_35936_;
                abilitiesSaved = true;
            }
            // These fields are rewritten on every steered tick, so any other write to them lasts
            // at most until the next tick.
            player.m_150110_().f_35938_ = false;
            player.m_150110_().f_35935_ = true;
        } else if (player != null) {
            restoreAbilities();

            // Permettre au shuriken de continuer son mouvement actuel si non stuck
            if (!this.f_36703_) {
                this.m_20256_(this.m_20184_().m_82490_(1.0));
            }
        }

        // This runs after steering, so a shuriken that lands ends control in the same tick, and
        // m_20242_(false) is set again here.
        if (this.f_36703_) {
            isControlled = false;
            this.m_20242_(false);
            if (player != null && targetLocation != null) {
                // Discarding happens only inside this check, so without a player or targetLocation
                // the shuriken stays in the ground.
                LevelUtil.circleSlamFracture(player, player.m_9236_(), targetLocation, 3.0, true); // Utiliser targetLocation
                restoreAbilities();
                this.m_146870_(); // Supprimer le shuriken de la scène
            }
        }

        // Touching the player's box also ends the shuriken, and the player's fields are restored
        // first so the forced values are not left behind.
        if (player != null && this.m_20191_().m_82381_(player.m_20191_())) {
            restoreAbilities();
            this.m_146870_(); // Supprimer le shuriken lorsqu'il entre en collision avec le joueur
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity entity = result.m_82443_();

        if (entity instanceof LivingEntity livingEntity) {
            // Both effects last 30 ticks, with amplifiers 255 and 128 and false for the ambient
            // and visible flags.
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 255, false, false)); // Immobilise la cible
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 128, false, false)); // Empêche le saut
        }

        // Steering stops from the next tick, whose else branch restores the player's saved fields.
        this.isControlled = false;
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack(ItemRegistry.shuriken);
    }

    public boolean isControlled() {
        return isControlled;
    }

    public boolean isInGround() {
        return this.f_36703_;
    }

    private void restoreAbilities() {
        // The abilitiesSaved guard is cleared after use, so the several end-of-control paths write
        // the fields back only once. Every caller has already checked that player is non-null.
        if (abilitiesSaved) {
            player.m_150110_().f_35938_ = savedMayBuild;
            player.m_150110_().f_35935_ = savedFlying;
            abilitiesSaved = false;
        }
    }
}
