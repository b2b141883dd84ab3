/*
 * Declares nine client-side key mappings for the combat hotbar: one toggle and eight slot keys,
 * all in the same controls category. Forge registers them through the MOD-bus handler at the end
 * of the file.
 */
package com.welbevo.shukakureborn.client.input;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only key mappings for combat-hotbar actions.
 *
 * <p>Keybinds are configured via Options → Controls.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CombatHotbarKeyMappings {

    public static final String CATEGORY = "key.categories.shukakureborn";

    /** Toggles combat-hotbar mode. Default: R. */
    public static final KeyMapping TOGGLE_COMBAT = new KeyMapping(
            "key.shukakureborn.toggle_combat",
            GLFW.GLFW_KEY_R,
            CATEGORY);

    /**
     * Select combat-hotbar slot 1–8. Default: number keys 1–8.
     */
    public static final KeyMapping[] USE_SLOT = new KeyMapping[8];

    static {
        // GLFW number-key codes are consecutive, so GLFW_KEY_1 + i gives the defaults in order.
        // For example, i = 0 gives "use_slot_1" bound to 1, and i = 7 gives "use_slot_8" bound to
        // 8.
        for (int i = 0; i < 8; i++) {
            USE_SLOT[i] = new KeyMapping(
                    "key.shukakureborn.use_slot_" + (i + 1),
                    GLFW.GLFW_KEY_1 + i,
                    CATEGORY);
        }
    }

    private CombatHotbarKeyMappings() {}

    /**
     * Runs once during mod loading. It registers the toggle first and then the eight slot keys in
     * array order, so the static block must already have filled USE_SLOT.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent e) {
        e.register(TOGGLE_COMBAT);
        for (KeyMapping km : USE_SLOT) e.register(km);
    }
}
