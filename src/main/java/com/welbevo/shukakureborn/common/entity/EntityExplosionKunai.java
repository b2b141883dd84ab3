/*
 * Flies a non-pickupable kunai with m_20242_ true for its first airborne ticks, then switches it
 * off, and on any hit schedules an explosion one second later. The delay runs on a one-thread
 * scheduler. That scheduler passes the explosion and the removal to the executor from m_7654_.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.common.registry.ItemRegistry;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class EntityExplosionKunai extends AbstractArrow implements ItemSupplier {
    private int flightTime = 0;
    /**
     * With flightTime starting at 0, it passes 2 on the third airborne tick, when m_20242_(false)
     * is set. Ticks spent in the ground are not counted, because tick returns first.
     */
    private final int maxFlightTime = 2;

    public EntityExplosionKunai(EntityType arrow, Level level) {
        super(arrow, level);
        this.m_20242_(true);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    public EntityExplosionKunai(Level level) {
        super(EntityRegistry.explosionkunai, level);
        this.m_20242_(true);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    /**
     * Returns ItemStack.f_41583_ as the pickup item, while pickup is disallowed in both
     * constructors.
     */
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    public ItemStack m_7846_() {
        return new ItemStack(ItemRegistry.explosionkunai);
    }

    public boolean isStuckInGround() {
        return this.f_36703_;
    }

    public boolean isInGround() {
        return this.f_36703_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_36703_) {
            return;
        }

        flightTime++;
        if (flightTime > maxFlightTime) {
            this.m_20242_(false); // Activer la gravité
        }
    }

    @Override
    protected void m_6532_(HitResult hitResult) {
        super.m_6532_(hitResult);

        if (!this.m_20193_().f_46443_) {
            // A new one-thread pool is created per hit and shut down right after scheduling.
            ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
            scheduler.schedule(() -> {
                // The level changes go to m_7654_'s executor instead of running on the scheduler
                // thread.
                this.m_20193_().m_7654_().execute(() -> {
                    // Coordinates are read when the task runs, one second after the hit, so they
                    // give the kunai's position at that moment. The explosion uses power 2.0 and
                    // ExplosionInteraction.NONE.
                    this.m_20193_().m_254849_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                    this.m_146870_(); // Supprimer le kunai immédiatement après l'explosion
                });
            }, 1, TimeUnit.SECONDS);
            // La tâche planifiée s'exécute quand même, puis le thread se termine
            scheduler.shutdown();
        }
    }
}
