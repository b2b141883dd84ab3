/*
 * Serves as the mod's entry point. Its constructor attaches each deferred register, in the order
 * shown, to the mod event bus and adds two lifecycle listeners there. Commands are wired
 * separately on the global Forge bus, so they are added every time a RegisterCommandsEvent is
 * posted. On common setup it runs the runtime check and then sets up networking, while client
 * setup does nothing.
 */
package com.welbevo.shukakureborn.common;

import com.mojang.logging.LogUtils;
import com.welbevo.shukakureborn.common.commands.BeamTestCommand;
import com.welbevo.shukakureborn.common.commands.DebugDragonCommand;
import com.welbevo.shukakureborn.common.commands.EyeDebugCommand;
import com.welbevo.shukakureborn.common.commands.GameplayCooldownCommand;
import com.welbevo.shukakureborn.common.commands.GenjutsuDebugCommand;
import com.welbevo.shukakureborn.common.commands.ProgressDebugCommand;
import com.welbevo.shukakureborn.common.commands.ResetProgressCommand;
import com.welbevo.shukakureborn.common.commands.ShinobiSetCommand;
import com.welbevo.shukakureborn.common.commands.SkillDebugCommands;
import com.welbevo.shukakureborn.common.commands.SkillTreeCommand;
import com.welbevo.shukakureborn.common.commands.SpawnCloneCommand;
import com.welbevo.shukakureborn.common.commands.StatsCommand;
import com.welbevo.shukakureborn.common.commands.TradeDebugCommand;
import com.welbevo.shukakureborn.common.commands.TrainingCooldownCommand;
import com.welbevo.shukakureborn.common.commands.UchihaDebugCommand;
import com.welbevo.shukakureborn.common.enchats.ModEnchantments;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.registry.BlockEntityRegistry;
import com.welbevo.shukakureborn.common.registry.BlockRegistry;
import com.welbevo.shukakureborn.common.registry.CloneEntityRegistry;
import com.welbevo.shukakureborn.common.registry.EffectsRegistry;
import com.welbevo.shukakureborn.common.registry.MenuTypeRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.common.security.ModProtection;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod("shukakureborn")
public class ShukakuReborn {
    public static final String MODID = "shukakureborn";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ShukakuReborn() {
        // Registry and lifecycle events are posted on this mod-specific bus, not on the global
        // Forge bus used for commands below.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Listeners are only attached here; setup and setupClient run later, when loading reaches
        // those phases.
        modBus.addListener(this::setup);
        modBus.addListener(this::setupClient);

        //  Register enchantments via DeferredRegister
        ModEnchantments.register(modBus);

        // Register entities
        CloneEntityRegistry.register(modBus);

        // Register sounds
        ModSounds.register(modBus);

        // Register particles
        ParticleRegistry.register(modBus);
        // Like every register attached here, effects must be attached before the registry events
        // fire, which is why this happens in the constructor rather than in setup.
        EffectsRegistry.register(modBus);

        // Register blocks
        BlockRegistry.register(modBus);
        // Block entity types are attached right after the blocks they belong to, keeping the
        // block-related registers together.
        BlockEntityRegistry.register(modBus);

        // Register creative tabs
        CreativeTabs.register(modBus);

        //Register Menu Types
        MenuTypeRegistry.register(modBus);

        // Register custom commands
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> {
            // This runs on every RegisterCommandsEvent, so all fifteen commands are added to each
            // new dispatcher, and every register call receives that same dispatcher.
            ShinobiSetCommand.register(event.getDispatcher());
            SpawnCloneCommand.register(event.getDispatcher());
            GenjutsuDebugCommand.register(event.getDispatcher());
            StatsCommand.register(event.getDispatcher());
            ProgressDebugCommand.register(event.getDispatcher());
            TrainingCooldownCommand.register(event.getDispatcher());
            GameplayCooldownCommand.register(event.getDispatcher());
            SkillDebugCommands.register(event.getDispatcher());
            SkillTreeCommand.register(event.getDispatcher());
            TradeDebugCommand.register(event.getDispatcher());
            UchihaDebugCommand.register(event.getDispatcher());
            ResetProgressCommand.register(event.getDispatcher());
            DebugDragonCommand.register(event.getDispatcher());
            BeamTestCommand.register(event.getDispatcher());
            EyeDebugCommand.register(event.getDispatcher());
        });
    }

    private void setup(final FMLCommonSetupEvent event) {
        // The check runs first, so if it throws, NetworkHandler.register below is never reached.
        ModProtection.verifyRuntime();

        NetworkHandler.register();
    }

    /**
     * The body is empty, so the client setup listener added in the constructor has no effect.
     */
    private void setupClient(final FMLClientSetupEvent event) {}

}
