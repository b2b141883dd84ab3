/*
 * Declares the mod's key bindings and registers them on the mod event bus during
 * RegisterKeyMappingsEvent; ClientKeyHandler then polls them each tick on the Forge bus. Each
 * KeyMapping pairs a name that doubles as a translation key, a default GLFW key code and the
 * shared category translation key. Players can rebind any of them in the controls screen.
 */
package com.welbevo.shukakureborn.client.input;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientKeyMappings {
    private ClientKeyMappings() {}

    /**
     * Translation key of the controls-screen group that holds every binding in this class.
     */
    public static final String CATEGORY = "key.categories.shukakureborn";
    /**
     * These names also identify each binding in the saved game options, so renaming one makes
     * players lose a custom rebinding of it.
     */
    public static final String KEY_OPEN_MENU = "key.shukakureborn.open_circular_menu";
    public static final String KEY_TOGGLE_WATER_WALK = "key.shukakureborn.toggle_water_walk";
    public static final String KEY_OPEN_SKILL_LOADOUT = "key.shukakureborn.open_skill_loadout";
    public static final String KEY_OPEN_SKILL_TREE = "key.shukakureborn.open_skill_tree";
    public static final String KEY_TOGGLE_SHARINGAN = "key.shukakureborn.toggle_sharingan";
    public static final String KEY_DEBUG_SAND_STREAM = "key.shukakureborn.debug_sand_stream";
    public static final String KEY_DEBUG_SAND_AURA = "key.shukakureborn.debug_sand_aura";

    /**
     * Defaults to V, which is also the default of TOGGLE_PATROL in ClonePatrolKeysModBus.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            KEY_OPEN_MENU,
            GLFW.GLFW_KEY_V,
            CATEGORY
    );

    public static final KeyMapping WATER_WALK_TOGGLE = new KeyMapping(
            KEY_TOGGLE_WATER_WALK,
            GLFW.GLFW_KEY_G, // Default key G for water walking
            CATEGORY
    );

    public static final KeyMapping OPEN_SKILL_LOADOUT = new KeyMapping(
            KEY_OPEN_SKILL_LOADOUT,
            GLFW.GLFW_KEY_K,
            CATEGORY
    );

    public static final KeyMapping OPEN_SKILL_TREE = new KeyMapping(
            KEY_OPEN_SKILL_TREE,
            GLFW.GLFW_KEY_J,
            CATEGORY
    );

    /**
     * This name is given inline; no matching KEY_ constant exists for it.
     */
    public static final KeyMapping OPEN_CUSTOM_INV = new KeyMapping(
            "key.shukakureborn.open_custom_inv",
            GLFW.GLFW_KEY_I,
            CATEGORY
    );

    // Toggle Sharingan mode (unbound by default)
    public static final KeyMapping TOGGLE_SHARINGAN = new KeyMapping(
            KEY_TOGGLE_SHARINGAN,
            -1,
            CATEGORY
    );

    // Debug sand stream VFX trigger (default: B key)
    public static final KeyMapping DEBUG_SAND_STREAM = new KeyMapping(
            KEY_DEBUG_SAND_STREAM,
            GLFW.GLFW_KEY_B,
            CATEGORY
    );

    // Debug sand aura VFX trigger (default: N key)
    public static final KeyMapping DEBUG_SAND_AURA = new KeyMapping(
            KEY_DEBUG_SAND_AURA,
            GLFW.GLFW_KEY_N,
            CATEGORY
    );

    /**
     * All eight mappings declared above are registered here. Only registered mappings show up in
     * the controls screen and receive key state, so a new KeyMapping also needs a register call.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent e) {
        e.register(OPEN_MENU);
        e.register(WATER_WALK_TOGGLE);
        e.register(OPEN_SKILL_LOADOUT);
        e.register(OPEN_SKILL_TREE);
        e.register(OPEN_CUSTOM_INV);
        e.register(TOGGLE_SHARINGAN);
        e.register(DEBUG_SAND_STREAM);
        e.register(DEBUG_SAND_AURA);
    }
}
