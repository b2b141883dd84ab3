/*
 * Declares the clone patrol key binding and registers it with RegisterKeyMappingsEvent on the mod
 * event bus; ClonePatrolKeysForgeBus polls it every tick.
 */
package com.welbevo.shukakureborn.client.input;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
class ClonePatrolKeysModBus {
    /**
     * Filed under the vanilla gameplay category instead of the mod's own, with a default of V
     * shared with ClientKeyMappings.OPEN_MENU.
     */
    static final KeyMapping TOGGLE_PATROL = new KeyMapping(
        "key.shukakureborn.toggle_patrol",
        GLFW.GLFW_KEY_V,
        "key.categories.gameplay"
    );

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent e) {
        e.register(TOGGLE_PATROL);
    }
}
