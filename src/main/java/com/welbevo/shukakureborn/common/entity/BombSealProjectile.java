/*
 * Projectile that turns into a bomb seal where it lands. On the server, hitting a block places a
 * BombSealEntity in the neighbouring position facing out from the hit face. Hitting an entity
 * spawns a BombSealAttachedEntity on that entity's back. In both cases the projectile then removes
 * itself, and a Player shooter becomes the new seal's owner. It is never pickable.
 */
package com.welbevo.shukakureborn.common.entity;

import com.welbevo.shukakureborn.common.registry.EntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class BombSealProjectile extends AbstractArrow {
    public BombSealProjectile(EntityType<? extends BombSealProjectile> type, Level level) {
        super(type, level);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    public BombSealProjectile(Level level, Player owner) {
        super(EntityRegistry.entitybombseal_projectile, owner, level);

        this.m_5602_(owner);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);

        if (this.m_9236_().f_46443_) return;

        if (result.m_6662_() == HitResult.Type.BLOCK) {
            BlockHitResult bhr = (BlockHitResult) result;
            Direction face = bhr.m_82434_();
            // placePos is the block next to the hit face, so the seal hangs on that face with face
            // as its direction.
            BlockPos placePos = bhr.m_82425_().m_121945_(face);

            BombSealEntity seal = new BombSealEntity(
                    EntityRegistry.entitybombseal,
                    this.m_9236_(),
                    placePos,
                    face
            );

            // The owner is set before m_7967_ adds the seal, because the seal registers itself for
            // the per-player cap only when added.
            if (this.m_19749_() instanceof Player p) {
                seal.setOwner(p);
            }

            this.m_9236_().m_7967_(seal);
            this.m_146870_();

        } else if (result.m_6662_() == HitResult.Type.ENTITY) {
            EntityHitResult ehr = (EntityHitResult) result;

            BombSealAttachedEntity attached = new BombSealAttachedEntity(EntityRegistry.entitybombseal_attached, this.m_9236_());

            Player owner = (this.m_19749_() instanceof Player p) ? p : null;
            // Fixed anchor: 0.65 of the target's height as attachToBack measures it, 0.25 deep,
            // centred sideways.
            attached.attachToBack(ehr.m_82443_(), owner, 0.65, 0.25, 0.0);

            this.m_9236_().m_7967_(attached);
            this.m_146870_();
        }
    }

    @Override
    protected void m_6901_() {
        super.m_6901_();
    }
}
