/*
 * Tells the client which renderer class draws each of the mod's entity types and block entity
 * types. One handler receives the mod-bus renderer registration event. For every type it passes a
 * constructor reference, which the game calls later to build the renderer. Several entity types
 * share one renderer class, including the many that get RenderNothing. The handler depends on
 * EntityRegistry, CloneEntityRegistry and BlockEntityRegistry already holding their registered
 * types when the event fires.
 */
package com.welbevo.shukakureborn.common.registry;

import com.welbevo.shukakureborn.client.genjutsu.render.BodyDummyRenderer;
import com.welbevo.shukakureborn.client.genjutsu.render.IllusionHumanRenderer;
import com.welbevo.shukakureborn.client.renderer.AnimTestRenderer;
import com.welbevo.shukakureborn.client.renderer.BombSealAttachedRenderer;
import com.welbevo.shukakureborn.client.renderer.BombSealProjectileRenderer;
import com.welbevo.shukakureborn.client.renderer.ControlledThrownFuumaProjectileRenderer;
import com.welbevo.shukakureborn.client.renderer.CowEntityRenderer;
import com.welbevo.shukakureborn.client.renderer.FlameThreadRenderer;
import com.welbevo.shukakureborn.client.renderer.PlayerCloneRenderer;
import com.welbevo.shukakureborn.client.renderer.ReplacementLogRenderer;
import com.welbevo.shukakureborn.client.renderer.SilverBulletEntityRenderer;
import com.welbevo.shukakureborn.client.renderer.ThrownBombSealRenderer;
import com.welbevo.shukakureborn.client.renderer.ThrownFuumaProjectileRenderer;
import com.welbevo.shukakureborn.client.renderer.ThrownProjectileRenderer;
import com.welbevo.shukakureborn.client.renderer.ThrownProjectileRendererExplosionKunai;
import com.welbevo.shukakureborn.client.renderer.ThrownProjectileRendererKunai;
import com.welbevo.shukakureborn.client.renderer.block.BoxRenderer;
import com.welbevo.shukakureborn.client.renderer.block.CartRenderer;
import com.welbevo.shukakureborn.client.renderer.block.ConditionerRenderer;
import com.welbevo.shukakureborn.client.renderer.block.ElectricPoleRenderer;
import com.welbevo.shukakureborn.client.renderer.block.FlagRenderer;
import com.welbevo.shukakureborn.client.renderer.block.GreenFenceRenderer;
import com.welbevo.shukakureborn.client.renderer.block.ObjDecorRenderer;
import com.welbevo.shukakureborn.client.renderer.block.TrainingPostRenderer;
import com.welbevo.shukakureborn.client.renderer.block.TrashCanRenderer;
import com.welbevo.shukakureborn.client.renderer.block.WendingMachine2Renderer;
import com.welbevo.shukakureborn.client.renderer.block.WendingMachine3Renderer;
import com.welbevo.shukakureborn.client.renderer.clans.aburame.KikaiSwarmRenderer;
import com.welbevo.shukakureborn.client.renderer.clans.aburame.MushiBunshinCloneRenderer;
import com.welbevo.shukakureborn.client.renderer.clans.aburame.MushiKameShieldRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.PhoenixJutsuRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.ThrownProjectileRendererFire;
import com.welbevo.shukakureborn.client.renderer.elements.earth.StoneBulletRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.earth.StoneProjectileRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.earth.StoneSandwichRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.earth.StoneSpikeRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.earth.StoneWallRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.earth.StoneWaveSequenceRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.fire.GreatDragonRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.water.WaterPrisonRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.wind.GreatBreakthroughRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.wind.WindBladeRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.wind.WindBulletRenderer;
import com.welbevo.shukakureborn.client.renderer.elements.wind.WindShurikenRenderer;
import com.welbevo.shukakureborn.common.entity.EntitySmokeGrenade;
import com.welbevo.shukakureborn.common.entity.RenderNothing;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing on the MOD bus with value CLIENT means Forge attaches this class only on the
 * physical client, so a dedicated server never loads the client renderer classes imported above.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT, modid = "shukakureborn")
@OnlyIn(Dist.CLIENT)
public class RendererRegistry {

    /**
     * Each call stores only a provider, the constructor reference, and no renderer is built here.
     * The game later invokes each provider with its renderer context, so the order of these calls
     * sets up no dependency between them. Entity types from EntityRegistry are read as plain
     * static fields, while clone and block entity types are resolved through get() at this moment,
     * so all of them must be registered before this event runs.
     */
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {

        // The plain shuriken shares ThrownProjectileRenderer with phoenix_scarlet further down, so
        // a change to that class affects both entity types.
        event.registerEntityRenderer(EntityRegistry.entityShuriken, ThrownProjectileRenderer::new);
        event.registerEntityRenderer(EntityRegistry.entityKunai, ThrownProjectileRendererKunai::new);
        // The shadow kunai has no renderer of its own and reuses the ordinary kunai's renderer, so
        // it is drawn by the same code.
        event.registerEntityRenderer(EntityRegistry.shadow_kunai, ThrownProjectileRendererKunai::new);
        event.registerEntityRenderer(EntityRegistry.explosionkunai, ThrownProjectileRendererExplosionKunai::new);

        event.registerEntityRenderer(EntityRegistry.entityfuumashuriken, ThrownFuumaProjectileRenderer::new);
        // The camera shaker gets RenderNothing, like the other helper and effect entities further
        // down that have no dedicated renderer class.
        event.registerEntityRenderer(EntityRegistry.camerashaker, RenderNothing::new);
        // The vanilla ThrownItemRenderer draws the item an entity supplies, so each of the three
        // grenade types given it here and below must provide that item through the vanilla
        // item-supplier contract.
        event.registerEntityRenderer(EntityRegistry.entitysmokegrenade, ThrownItemRenderer::new);
        event.registerEntityRenderer(EntityRegistry.entitypoisonsmokegrenade, ThrownItemRenderer::new);
        // Unlike the EntityRegistry fields, the clone type is fetched with get(), so it has to
        // exist in its deferred registry by the time this event is posted.
        event.registerEntityRenderer(CloneEntityRegistry.PLAYER_CLONE.get(), PlayerCloneRenderer::new);

        event.registerEntityRenderer(EntityRegistry.entitySilverBullet, SilverBulletEntityRenderer::new);
        event.registerEntityRenderer(EntityRegistry.cowEntity, CowEntityRenderer::new);

        event.registerEntityRenderer(EntityRegistry.entityControlledShuriken, ControlledThrownFuumaProjectileRenderer::new);

        event.registerEntityRenderer(EntityRegistry.entitylethalsmokegrenade, ThrownItemRenderer::new);

        // BombSeal
        event.registerEntityRenderer(EntityRegistry.entitybombseal, ThrownBombSealRenderer::new);
        // The thrown, projectile and attached bomb-seal types are separate entity types, and each
        // has its own renderer class.
        event.registerEntityRenderer(EntityRegistry.entitybombseal_projectile, BombSealProjectileRenderer::new);
        event.registerEntityRenderer(EntityRegistry.entitybombseal_attached, BombSealAttachedRenderer::new);

        // Genjutsu
        event.registerEntityRenderer(EntityRegistry.body_dummy, BodyDummyRenderer::new);
        event.registerEntityRenderer(EntityRegistry.illusion_human, IllusionHumanRenderer::new);

        // Entité invisible
        event.registerEntityRenderer(EntityRegistry.entityobj, RenderNothing::new);

        event.registerEntityRenderer(EntityRegistry.flame_thread, FlameThreadRenderer::new);
        event.registerEntityRenderer(EntityRegistry.entity_shuriken_fire, ThrownProjectileRendererFire::new);
        // Fire breath and fire stream are both registered with RenderNothing, so any change in how
        // they look must come from something other than an entity renderer.
        event.registerEntityRenderer(EntityRegistry.fire_breath, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.fire_stream, RenderNothing::new);
        // Fire element (phoenix jutsu)
        event.registerEntityRenderer(EntityRegistry.phoenix_jutsu, PhoenixJutsuRenderer::new);
        // The scarlet phoenix projectile reuses the generic shuriken renderer rather than
        // PhoenixJutsuRenderer, which is registered for phoenix_jutsu just above.
        event.registerEntityRenderer(EntityRegistry.phoenix_scarlet, ThrownProjectileRenderer::new);
        event.registerEntityRenderer(EntityRegistry.empty_entity, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.replacement_log, ReplacementLogRenderer::new);
        event.registerEntityRenderer(EntityRegistry.stone_bullet, StoneBulletRenderer::new);
        event.registerEntityRenderer(EntityRegistry.stone_wall, StoneWallRenderer::new);
        event.registerEntityRenderer(EntityRegistry.stone_spike, StoneSpikeRenderer::new);
        event.registerEntityRenderer(EntityRegistry.stone_wave_sequence, StoneWaveSequenceRenderer::new);
        event.registerEntityRenderer(EntityRegistry.great_dragon, GreatDragonRenderer::new);
        event.registerEntityRenderer(EntityRegistry.stone_sandwich, StoneSandwichRenderer::new);
        event.registerEntityRenderer(EntityRegistry.stone_projectile, StoneProjectileRenderer::new);
        event.registerEntityRenderer(EntityRegistry.dust_cloud, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.great_breakthrough, GreatBreakthroughRenderer::new);
        event.registerEntityRenderer(EntityRegistry.wind_blade, WindBladeRenderer::new);
        event.registerEntityRenderer(EntityRegistry.wind_bullet, WindBulletRenderer::new);
        event.registerEntityRenderer(EntityRegistry.wind_shuriken, WindShurikenRenderer::new);
        //BlockEntities
        event.registerBlockEntityRenderer(BlockEntityRegistry.TRAINING_POST.get(), TrainingPostRenderer::new);
        // Block entity renderers go through registerBlockEntityRenderer with a BlockEntityType
        // taken from BlockEntityRegistry by get(), rather than through the entity renderer call.
        event.registerBlockEntityRenderer(BlockEntityRegistry.GREEN_FENCE.get(), GreenFenceRenderer::new);
        event.registerBlockEntityRenderer(BlockEntityRegistry.ELECTRIC_POLE.get(), ElectricPoleRenderer::new);
        event.registerBlockEntityRenderer(BlockEntityRegistry.CONDITIONER.get(), ConditionerRenderer::new);
        // Test animé
        event.registerEntityRenderer(EntityRegistry.anim_test_entity, AnimTestRenderer::new);
        // Vent entités
        event.registerEntityRenderer(EntityRegistry.wind_stream_wall, RenderNothing::new);
        // Block entity and entity registrations are interleaved here, which is harmless because
        // each call only records a provider under its own type.
        event.registerBlockEntityRenderer(BlockEntityRegistry.WENDING_MACHINE_3.get(), WendingMachine3Renderer::new);
        event.registerBlockEntityRenderer(BlockEntityRegistry.WENDING_MACHINE_2.get(), WendingMachine2Renderer::new);
        event.registerBlockEntityRenderer(BlockEntityRegistry.CART.get(), CartRenderer::new);
        //chidori
        event.registerEntityRenderer(EntityRegistry.chidori_active, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.lightning_net_entity, RenderNothing::new);
        event.registerBlockEntityRenderer(BlockEntityRegistry.FLAG.get(), FlagRenderer::new);
        event.registerBlockEntityRenderer(BlockEntityRegistry.TRASH_CAN.get(), TrashCanRenderer::new);
        event.registerBlockEntityRenderer(BlockEntityRegistry.BOX.get(), BoxRenderer::new);
        event.registerBlockEntityRenderer(BlockEntityRegistry.OBJ_DECOR.get(), ObjDecorRenderer::new);
        event.registerEntityRenderer(EntityRegistry.lightning_net_projectile, RenderNothing::new);
        // Chidori Nagashi
        event.registerEntityRenderer(EntityRegistry.chidori_nagashi, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.raiton_dash_entity, RenderNothing::new);
        // The lightning, water tornado, poison cloud and kodoku entries all map to RenderNothing.
        // Only water_prison, kikai_swarm, mushi_kame_shield and mushi_bunshin_clone in this group
        // get dedicated renderer classes.
        event.registerEntityRenderer(EntityRegistry.lightning_ball_projectile, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.lightning_field, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.water_tornado, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.water_prison, WaterPrisonRenderer::new);
        event.registerEntityRenderer(EntityRegistry.kikai_swarm, KikaiSwarmRenderer::new);
        event.registerEntityRenderer(EntityRegistry.mushi_kame_shield, MushiKameShieldRenderer::new);
        event.registerEntityRenderer(EntityRegistry.rinkaichu_poison_cloud, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.mushi_bunshin_clone, MushiBunshinCloneRenderer::new);
        event.registerEntityRenderer(EntityRegistry.kodoku_jar, RenderNothing::new);
        event.registerEntityRenderer(EntityRegistry.kodoku_dome, RenderNothing::new);
    }

    /**
     * Builds a fresh ResourceLocation on every call for textures/item/smoke_grenade.png in the
     * shukakureborn namespace. The entity argument is not read, so every grenade passed in yields
     * the same texture path. It is an instance method on a class the event handler never
     * instantiates.
     */
    public ResourceLocation getTextureLocation(EntitySmokeGrenade entity) {
        return new ResourceLocation("shukakureborn","textures/item/smoke_grenade.png");
    }


}
