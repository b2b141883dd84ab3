/*
 * Creates three key mappings in the gameplay category, defaulting to R, F and G, and registers
 * them on the mod bus when RegisterKeyMappingsEvent fires.
 */
package com.welbevo.shukakureborn.client;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, modid = "shukakureborn", value = Dist.CLIENT)
public class CustomKeybinds {

    /**
     * These public fields stay null until registerKeys has run, so reading them earlier gives
     * null.
     */
    public static KeyMapping CHANGE_THROW_MODE;
    public static KeyMapping TARGET_LOCK_KEY;

    public static KeyMapping TRADE_KEY;

    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        CHANGE_THROW_MODE = new KeyMapping("controls.change_throw",
                GLFW.GLFW_KEY_R, "key.categories.gameplay");

        TARGET_LOCK_KEY = new KeyMapping("controls.target_lock",
                GLFW.GLFW_KEY_F, "key.categories.gameplay");

        TRADE_KEY = new KeyMapping(
          "controls.trade",
                GLFW.GLFW_KEY_G,
                "key.categories.gameplay"
        );

        // Each mapping is registered with the event so it appears in the controls list.
        event.register(CHANGE_THROW_MODE);
        event.register(TARGET_LOCK_KEY);
        event.register(TRADE_KEY);

    }
}
