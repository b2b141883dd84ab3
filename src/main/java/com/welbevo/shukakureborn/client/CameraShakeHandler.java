/*
 * Adds a camera wobble on the client whenever camera angles are computed. The shake of every
 * nearby source whose radius reaches the player is summed and capped at 1, then fed into cosine
 * offsets on pitch, yaw and roll.
 */
package com.welbevo.shukakureborn.client;

import com.welbevo.shukakureborn.common.entity.EntityCameraShake;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CameraShakeHandler {

    @SubscribeEvent
    public static void onSetupCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // Without a player, or while m_91104_() is true, the angles are left as computed.
        if (player == null || mc.m_91104_()) return;

        float partialTick = (float) mc.m_91296_();
        float totalShake = 0.0F;

        // Tick count plus partial tick gives a smooth time base, so the wobble does not step once
        // per tick.
        float timeElapsed = player.f_19797_ + partialTick;

        // Sum the shake of every nearby shake source whose radius reaches the player
        for (EntityCameraShake shake : player.m_9236_().m_45976_(EntityCameraShake.class, player.m_20191_().m_82400_(20.0D))) {
            // Only sources inside the player's box grown by 20 blocks are visited, so a radius
            // beyond that never reaches the player.
            double distance = shake.m_20270_(player);
            if (distance < shake.getRadius()) {
                totalShake += shake.getShakeAmount(player, partialTick);
            }
        }

        // Capping keeps each offset within one degree however many sources overlap: two sources of
        // 0.7 sum to 1.4 and become 1.
        if (totalShake > 1.0F) totalShake = 1.0F;
        if (totalShake > 0.0F) {
            double yawOffset = totalShake * Math.cos(timeElapsed * 5.0F + 25.0F);
            double pitchOffset = totalShake * Math.cos(timeElapsed * 3.0F + 25.0F);
            double rollOffset = totalShake * Math.cos(timeElapsed * 4.0F + 25.0F);

            event.setPitch((float) (event.getPitch() + pitchOffset));
            event.setYaw((float) (event.getYaw() + yawOffset));
            event.setRoll((float) (event.getRoll() + rollOffset));
        }
    }
}
