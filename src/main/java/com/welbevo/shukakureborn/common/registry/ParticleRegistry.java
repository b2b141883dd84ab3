/*
 * Declares the mod's particle types in one deferred register and, on the client only, binds each
 * one to the factory that builds its particles. The static fields are created when the class
 * loads, but each supplier runs only when the particle-type registry event fires, which needs
 * register(IEventBus) to have been called on the mod bus first. The nested Client handler then
 * reads the same fields with get() while providers are registered, so these fields are the state
 * shared between the two phases. Simple types carry no extra data, while the typed ones pair a
 * data class's deserializer with its codec.
 */
package com.welbevo.shukakureborn.common.registry;

import com.mojang.serialization.Codec;
import com.welbevo.shukakureborn.common.particle.AttachedParticle;
import com.welbevo.shukakureborn.common.particle.ChidoriAaaParticle;
import com.welbevo.shukakureborn.common.particle.ChidoriNagashiAaaParticle;
import com.welbevo.shukakureborn.common.particle.DashSpeedParticle;
import com.welbevo.shukakureborn.common.particle.DustCloudAaaParticle;
import com.welbevo.shukakureborn.common.particle.DustCloudParticle;
import com.welbevo.shukakureborn.common.particle.ElectricShockAaaParticle;
import com.welbevo.shukakureborn.common.particle.FireBreathAaaParticle;
import com.welbevo.shukakureborn.common.particle.FireCloudPulseParticle;
import com.welbevo.shukakureborn.common.particle.FireCloudPulseParticleForThread;
import com.welbevo.shukakureborn.common.particle.FireCrescentParticle;
import com.welbevo.shukakureborn.common.particle.FireIgnitionBurstParticle;
import com.welbevo.shukakureborn.common.particle.FireIgnitionFlareParticle;
import com.welbevo.shukakureborn.common.particle.FlameJetParticle;
import com.welbevo.shukakureborn.common.particle.KikaiSwarmParticle;
import com.welbevo.shukakureborn.common.particle.KodokuDomeBugParticle;
import com.welbevo.shukakureborn.common.particle.LeafVortexParticle;
import com.welbevo.shukakureborn.common.particle.LightningNetAaaParticle;
import com.welbevo.shukakureborn.common.particle.LightningNetProjectileParticle;
import com.welbevo.shukakureborn.common.particle.PoisonSmokeParticleJutsu;
import com.welbevo.shukakureborn.common.particle.RaitonDashAaaParticle;
import com.welbevo.shukakureborn.common.particle.RivokImpactAaaParticle;
import com.welbevo.shukakureborn.common.particle.SmokeParticle;
import com.welbevo.shukakureborn.common.particle.SmokeParticleBomb;
import com.welbevo.shukakureborn.common.particle.SmokeParticleBombLethal;
import com.welbevo.shukakureborn.common.particle.SmokeTrailParticle;
import com.welbevo.shukakureborn.common.particle.StoneImpactRingParticle;
import com.welbevo.shukakureborn.common.particle.SurfaceFlameParticle;
import com.welbevo.shukakureborn.common.particle.WindAaaParticle;
import com.welbevo.shukakureborn.common.particle.WindBladeAaaParticle;
import com.welbevo.shukakureborn.common.particle.WindBladeAdditionAaaParticle;
import com.welbevo.shukakureborn.common.particle.WindGustParticle;
import com.welbevo.shukakureborn.common.particle.WindHitAaaParticle;
import com.welbevo.shukakureborn.common.particle.WindStreamWallAaaParticle;
import com.welbevo.shukakureborn.common.particle.fx.EntityAttachedParticleData;
import com.welbevo.shukakureborn.common.particle.fx.FireCrescentParticleData;
import com.welbevo.shukakureborn.common.particle.fx.FlameJetFringeParticleData;
import com.welbevo.shukakureborn.common.particle.fx.FlameJetParticleData;
import com.welbevo.shukakureborn.common.particle.fx.SmokeTrailParticleData;
import com.welbevo.shukakureborn.common.particle.fx.SurfaceFlameParticleData;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The MOD bus is where the registry and provider events are posted; the nested Client class
 * repeats the subscriber annotation with value = Dist.CLIENT so its handler is registered only on
 * the client.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ParticleRegistry
{
    /**
     * The namespace matches the modid in both subscriber annotations, and every id registered
     * below is prefixed with it, e.g. "smoke_particle" becomes shukakureborn:smoke_particle.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "shukakureborn");



    /**
     * Each register call stores only a supplier; the SimpleParticleType is built later, during
     * registration, and the RegistryObject resolves to it through get(). The false argument is the
     * type's override-limiter flag, so these particles are not forced past the client's particle
     * distance and setting checks.
     */
    public static final RegistryObject<SimpleParticleType> SMOKE_PARTICLE =
            PARTICLES.register("smoke_particle", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SMOKE_PARTICLE_BOMB =
            PARTICLES.register("smoke_particle_bomb", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SMOKE_PARTICLE_BOMB_LETHAL =
            PARTICLES.register("smoke_particle_bomb_lethal", () -> new SimpleParticleType(false));

    /**
     * The field name and the registry id differ: particle json files and commands use
     * smoke_particle_poison, while Java code refers to SMOKE_PATICLE_JUTSU.
     */
    public static final RegistryObject<SimpleParticleType> SMOKE_PATICLE_JUTSU =
            PARTICLES.register("smoke_particle_poison", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> HIT_PARTICLE =
            PARTICLES.register("hit_blunt", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> LEAVES_PARTICLE =
            PARTICLES.register("leaves_particle", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> LEAF_VORTEX =
            PARTICLES.register("leaf_vortex", () -> new SimpleParticleType(false));

    /**
     * Unlike the types above, this passes true for the override-limiter flag; the later simple
     * types also pass true, except DUST_CLOUD_PARTICLE and WIND_GUST.
     */
    public static final RegistryObject<SimpleParticleType> FIRE_CLOUD_V3_PULSE =
            PARTICLES.register("fire_cloud_v3_pulse", () -> new SimpleParticleType(true));

    /**
     * ParticleType is abstract, so a typed particle needs an anonymous subclass. DESERIALIZER
     * rebuilds EntityAttachedParticleData from a command string or network buffer, and the
     * override returns the data class's CODEC. The id is attached_particle, not a name derived
     * from the field.
     */
    public static final RegistryObject<ParticleType<EntityAttachedParticleData>> ATTACHED_FIRE_CLOUD =
            PARTICLES.register("attached_particle",
                    () -> new ParticleType<EntityAttachedParticleData>(false, EntityAttachedParticleData.DESERIALIZER) {
                        // The same override, returning the data class's CODEC, recurs in every
                        // typed declaration below.
                        @Override
                        public Codec<EntityAttachedParticleData> m_7652_() {
                            return EntityAttachedParticleData.CODEC;
                        }
                    });

    public static final RegistryObject<SimpleParticleType> FIRE_IGNITION_FLARE =
            PARTICLES.register("fire_ignition_flare", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> FIRE_IGNITION_BURST =
            PARTICLES.register("fire_ignition_burst", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> FIRE_THREAD =
            PARTICLES.register("fire_thread_particle", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> FIRE_BREATH_AAA =
            PARTICLES.register("fire_breath_aaa", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> LIGHTNING_NET_PROJ_PARTICLE =
            PARTICLES.register("lightning_net_proj_particle", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> WIND_EFFECT =
            PARTICLES.register("wind_effect_aaa", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> WIND_HIT =
            PARTICLES.register("wind_effect_punch_aaa", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> WIND_STREAM_WALL_PARTICLE =
            PARTICLES.register("wind_stream_wall_aaa", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> CHIDORI_PARTICLE =
            PARTICLES.register("chidori_aaa", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> LIGHTNING_NET_PARTICLE =
            PARTICLES.register("lightning_net_particle", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> ELECTRIC_SHOCK_PARTICLE =
            PARTICLES.register("electric_shock_particle", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> DUST_CLOUD =
            PARTICLES.register("dustcloud_jutsu_aaa", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> WIND_BLADE =
            PARTICLES.register("wind_blade_effect_aaa", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> WIND_BLADE_ADDITION =
            PARTICLES.register("wind_blade1_effect_aaa", () -> new SimpleParticleType(true));

    /**
     * The flame jet's core and fringe have separate data classes, so each gets its own id,
     * deserializer and codec. Both map to factories of FlameJetParticle in the Client handler.
     */
    public static final RegistryObject<ParticleType<FlameJetParticleData>> FLAME_JET_CORE =
            PARTICLES.register("flame_jet_core",
                    () -> new ParticleType<FlameJetParticleData>(false, FlameJetParticleData.DESERIALIZER) {
                        @Override
                        public Codec<FlameJetParticleData> m_7652_() {
                            return FlameJetParticleData.CODEC;
                        }
                    });

    public static final RegistryObject<SimpleParticleType> CHIDORI_NAGASHI_PARTICLE =
            PARTICLES.register("chidori_nagashi_particle", () -> new SimpleParticleType(true));

    public static final RegistryObject<ParticleType<FlameJetFringeParticleData>> FLAME_JET_FRINGE =
            PARTICLES.register("flame_jet_fringe",
                    () -> new ParticleType<FlameJetFringeParticleData>(false, FlameJetFringeParticleData.DESERIALIZER) {
                        @Override
                        public Codec<FlameJetFringeParticleData> m_7652_() {
                            return FlameJetFringeParticleData.CODEC;
                        }
                    });

    /**
     * FIRE_CRESCENT and SURFACE_FLAME follow the same anonymous-subclass pattern, so their data
     * classes must expose both DESERIALIZER and CODEC for these declarations to compile.
     */
    public static final RegistryObject<ParticleType<FireCrescentParticleData>> FIRE_CRESCENT =
            PARTICLES.register("fire_crescent",
                    () -> new ParticleType<FireCrescentParticleData>(false, FireCrescentParticleData.DESERIALIZER) {
                        @Override
                        public Codec<FireCrescentParticleData> m_7652_() {
                            return FireCrescentParticleData.CODEC;
                        }
                    });

    public static final RegistryObject<ParticleType<SurfaceFlameParticleData>> SURFACE_FLAME =
            PARTICLES.register("surface_flame",
                    () -> new ParticleType<SurfaceFlameParticleData>(false, SurfaceFlameParticleData.DESERIALIZER) {
                        @Override
                        public Codec<SurfaceFlameParticleData> m_7652_() {
                            return SurfaceFlameParticleData.CODEC;
                        }
                    });

    public static final RegistryObject<SimpleParticleType> STONE_IMPACT_RING =
            PARTICLES.register("stone_impact_ring", () -> new SimpleParticleType(true));

    /**
     * The id is fire_breath_smoke, but the data class is SmokeTrailParticleData and the client
     * factory is SmokeTrailParticle's.
     */
    public static final RegistryObject<ParticleType<SmokeTrailParticleData>> FIRE_BREATH_SMOKE =
            PARTICLES.register("fire_breath_smoke",
                    () -> new ParticleType<SmokeTrailParticleData>(false, SmokeTrailParticleData.DESERIALIZER) {
                        @Override
                        public Codec<SmokeTrailParticleData> m_7652_() {
                            return SmokeTrailParticleData.CODEC;
                        }
                    });

    public static final RegistryObject<SimpleParticleType> RAITON_DASH_PARTICLE =
            PARTICLES.register("raiton_dash_particle", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> DASH_EFFECT =
            PARTICLES.register("dash_effect", () -> new SimpleParticleType(true));

    /**
     * DUST_CLOUD_PARTICLE (dust_cloud_particle) is a separate type from DUST_CLOUD
     * (dustcloud_jutsu_aaa). This one passes false and gets a sprite-set provider; the other
     * passes true and gets a special provider.
     */
    public static final RegistryObject<SimpleParticleType> DUST_CLOUD_PARTICLE =
            PARTICLES.register("dust_cloud_particle", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> WIND_GUST =
            PARTICLES.register("wind_gust", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> RIVOK_IMPACT_PARTICLE =
            PARTICLES.register("rivok_impact_particle", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> KIKAI_BUG =
            PARTICLES.register("kikai_bug", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> KODOKU_DOME_BUG =
            PARTICLES.register("kodoku_dome_bug", () -> new SimpleParticleType(true));

    /**
     * Must be given the mod event bus during mod construction. Until the registry event it hooks
     * into has run, get() on any field here fails, so the Client handler depends on this call
     * having been made.
     */
    public static void register(IEventBus bus)
    {
        PARTICLES.register(bus);
    }

    /**
     * Kept as a client-only subscriber so that the client particle classes are never loaded on a
     * dedicated server.
     */
    @Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Client
    {
        /**
         * Each registerSpriteSet call passes a function from the sprite set loaded for that id to
         * a provider, so the provider can use the textures listed for that id.
         */
        @SubscribeEvent
        public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event)
        {
            // This event fires after the registries are filled, so get() is valid here. It fires
            // while the particle engine is being built, before the client holds it, so every
            // provider goes through the event.

            event.registerSpriteSet(SMOKE_PARTICLE.get(), SmokeParticle.Factory::new);
            event.registerSpriteSet(SMOKE_PARTICLE_BOMB.get(), SmokeParticleBomb.Factory::new);
            event.registerSpriteSet(SMOKE_PARTICLE_BOMB_LETHAL.get(), SmokeParticleBombLethal.Factory::new);
            event.registerSpriteSet(SMOKE_PATICLE_JUTSU.get(), PoisonSmokeParticleJutsu.Factory::new);
            // leaves_particle and leaf_vortex both use LeafVortexParticle.Factory. Each call
            // builds a separate factory with its own id's sprite set, so the two share behaviour
            // while each gets the sprites loaded for its own id.
            event.registerSpriteSet(LEAVES_PARTICLE.get(), LeafVortexParticle.Factory::new);
            event.registerSpriteSet(LEAF_VORTEX.get(), LeafVortexParticle.Factory::new);
            event.registerSpriteSet(FIRE_CLOUD_V3_PULSE.get(), FireCloudPulseParticle.Factory::new);
            // This factory must produce particles from EntityAttachedParticleData, the data type
            // fixed by ATTACHED_FIRE_CLOUD's declaration, because the provider's generic type has
            // to match the particle type's.
            event.registerSpriteSet(ATTACHED_FIRE_CLOUD.get(), AttachedParticle.Factory::new);
            event.registerSpriteSet(FIRE_IGNITION_FLARE.get(), FireIgnitionFlareParticle.Factory::new);
            // fire_thread_particle uses FireCloudPulseParticleForThread's factory rather than the
            // FireCloudPulseParticle factory registered for FIRE_CLOUD_V3_PULSE.
            event.registerSpriteSet(FIRE_THREAD.get(), FireCloudPulseParticleForThread.Factory::new);
            event.registerSpriteSet(FIRE_IGNITION_BURST.get(), FireIgnitionBurstParticle.Factory::new);
            // The lambda ignores the sprite set it is given and builds a no-argument factory, so
            // the provider receives no sprites from this set. The Rivok impact, electric shock,
            // Chidori Nagashi and both lightning net types below use the same form.
            event.registerSpriteSet(RAITON_DASH_PARTICLE.get(), spriteSet -> new RaitonDashAaaParticle.Factory());
            // Core and fringe share FlameJetParticle but use its two factories, each typed to its
            // own data class.
            event.registerSpriteSet(FLAME_JET_CORE.get(),
                    sprites -> new FlameJetParticle.FactoryCore(sprites));
            event.registerSpriteSet(FLAME_JET_FRINGE.get(),
                    sprites -> new FlameJetParticle.FactoryFringe(sprites));
            event.registerSpriteSet(STONE_IMPACT_RING.get(),
                    sprites -> new StoneImpactRingParticle.Factory(sprites));
            event.registerSpriteSet(RIVOK_IMPACT_PARTICLE.get(), spriteSet -> new RivokImpactAaaParticle.Factory());
            event.registerSpriteSet(ELECTRIC_SHOCK_PARTICLE.get(), spriteSet -> new ElectricShockAaaParticle.Factory());
            event.registerSpriteSet(CHIDORI_NAGASHI_PARTICLE.get(), spriteSet -> new ChidoriNagashiAaaParticle.Factory());

            event.registerSpriteSet(LIGHTNING_NET_PROJ_PARTICLE.get(), spriteSet -> new LightningNetProjectileParticle.Factory());
            event.registerSpriteSet(LIGHTNING_NET_PARTICLE.get(), spriteSet -> new LightningNetAaaParticle.Factory());
            // The typed FIRE_CRESCENT, SURFACE_FLAME and FIRE_BREATH_SMOKE get factories built
            // from the sprite set by constructor reference, like most simple types above.
            event.registerSpriteSet(FIRE_CRESCENT.get(), FireCrescentParticle.Factory::new);
            event.registerSpriteSet(SURFACE_FLAME.get(), SurfaceFlameParticle.Factory::new);
            event.registerSpriteSet(FIRE_BREATH_SMOKE.get(), SmokeTrailParticle.Factory::new);

            // Providers without a sprite set are registered as special providers
            event.registerSpecial(FIRE_BREATH_AAA.get(), new FireBreathAaaParticle.Factory());
            event.registerSpecial(WIND_EFFECT.get(), new WindAaaParticle.Factory());
            event.registerSpecial(WIND_HIT.get(), new WindHitAaaParticle.Factory());
            event.registerSpecial(DUST_CLOUD.get(), new DustCloudAaaParticle.Factory());
            event.registerSpecial(WIND_STREAM_WALL_PARTICLE.get(), new WindStreamWallAaaParticle.Factory());
            event.registerSpecial(CHIDORI_PARTICLE.get(), new ChidoriAaaParticle.Factory());
            event.registerSpecial(WIND_BLADE.get(), new WindBladeAaaParticle.Factory());
            event.registerSpecial(WIND_BLADE_ADDITION.get(), new WindBladeAdditionAaaParticle.Factory());
            // Sprite-set registrations resume after the special ones. The order between the
            // two styles does not matter here because each id is registered only once.
            event.registerSpriteSet(DASH_EFFECT.get(), DashSpeedParticle.Factory::new);
            event.registerSpriteSet(DUST_CLOUD_PARTICLE.get(), DustCloudParticle.Factory::new);
            event.registerSpriteSet(WIND_GUST.get(), WindGustParticle.Factory::new);
            // kikai_bug is served by KikaiSwarmParticle and kodoku_dome_bug by
            // KodokuDomeBugParticle; both are simple types that pass true.
            event.registerSpriteSet(KIKAI_BUG.get(), KikaiSwarmParticle.Factory::new);
            event.registerSpriteSet(KODOKU_DOME_BUG.get(), KodokuDomeBugParticle.Factory::new);
        }
    }
}
