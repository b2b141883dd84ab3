/*
 * Wraps a Player so it can launch a steered EntityControlledShuriken and then, on each update,
 * push that shuriken's velocity toward the player's look direction while forcing two player
 * ability fields. throwShuriken must run first. Until then update does nothing. Once the shuriken
 * reports it is no longer controlled, update writes back the values saved at throw time and drops
 * its reference, which allows another throw.
 */
package com.welbevo.shukakureborn.common.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CustomPlayer {

    private final Player player;
    private EntityControlledShuriken controlledShuriken;
    /**
     * Blocks a second throw from throwShuriken until update sees the current shuriken leave
     * control.
     */
    private boolean isShurikenActive;
    private boolean savedMayBuild;
    private boolean savedFlying;

    public CustomPlayer(Player player) {
        this.player = player;
        this.isShurikenActive = false;
    }

    public void throwShuriken(ItemStack itemStack) {
        if (!isShurikenActive) {
            Level level = player.m_9236_();
            controlledShuriken = new EntityControlledShuriken(level, player);
            // The shuriken starts at the player's x and z, 0.1 below the height from m_20188_.
            controlledShuriken.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
            controlledShuriken.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.0F, 1.0F);
            level.m_7967_(controlledShuriken);
            // These are captured before update starts overwriting the same two fields, so they can
            // be written back when control ends.
            savedMayBuild = player.m_150110_().f_35938_;
            savedFlying = player.m_150110_().f_35935_;
            isShurikenActive = true;
        }
    }

    public void update() {
        if (isShurikenActive && controlledShuriken != null) {
            Vec3 lookVec = player.m_20154_();
            Vec3 currentVelocity = controlledShuriken.m_20184_();
            // targetPosition minus the shuriken position is just the look vector scaled by 2.5, so
            // after normalizing, newVelocity is the look direction at length 2.5. A look of
            // (0,0,1) gives (0,0,2.5).
            Vec3 targetPosition = controlledShuriken.m_20182_().m_82549_(lookVec.m_82490_(2.5));
            Vec3 direction = targetPosition.m_82546_(controlledShuriken.m_20182_()).m_82541_();
            Vec3 newVelocity = direction.m_82490_(2.5);

            // Velocity moves a fifth of the way toward newVelocity per call: current (0,0,0) and
            // new (0,0,2.5) give (0,0,0.5).
            Vec3 smoothedVelocity = currentVelocity.m_82549_(newVelocity.m_82546_(currentVelocity).m_82490_(0.2));
            controlledShuriken.m_20256_(smoothedVelocity);

            // These fields are forced on every active call, then overwritten again in the same
            // call once control has ended.
            player.m_150110_().f_35938_ = false;
            player.m_150110_().f_35935_ = true;
            player.m_6858_(false);

            if (!controlledShuriken.isControlled()) {
                isShurikenActive = false;
                player.m_150110_().f_35938_ = savedMayBuild;
                player.m_150110_().f_35935_ = savedFlying;
                controlledShuriken = null;
            }
        }
    }

    public boolean isShurikenActive() {
        return isShurikenActive;
    }
}
