/*
 * Registers the mod's entity types with Forge and exposes each one as a static field. On the mod
 * event bus, registerEntities runs during the entity-type registry pass. It sends every entry
 * through registerNewentity, which builds an EntityType under the "shukakureborn" namespace and
 * adds it to that registry. Forge then fills each @ObjectHolder field whose value matches a
 * registered namespaced name, so these fields stay null until registration has run. attribute
 * later reads five of those fields to attach attribute sets, skipping any field that is still
 * null.
 */
package com.welbevo.shukakureborn.common.registry;

import com.welbevo.shukakureborn.common.clans.aburame.entity.KikaiSwarmEntity;
import com.welbevo.shukakureborn.common.clans.aburame.entity.KodokuDomeEntity;
import com.welbevo.shukakureborn.common.clans.aburame.entity.KodokuJarEntity;
import com.welbevo.shukakureborn.common.clans.aburame.entity.MushiBunshinCloneEntity;
import com.welbevo.shukakureborn.common.clans.aburame.entity.MushiKameShieldEntity;
import com.welbevo.shukakureborn.common.clans.aburame.entity.RinkaichuPoisonCloudEntity;
import com.welbevo.shukakureborn.common.entity.BombSealAttachedEntity;
import com.welbevo.shukakureborn.common.entity.BombSealEntity;
import com.welbevo.shukakureborn.common.entity.BombSealProjectile;
import com.welbevo.shukakureborn.common.entity.CowEntity;
import com.welbevo.shukakureborn.common.entity.EntityAnimTest;
import com.welbevo.shukakureborn.common.entity.EntityCameraShake;
import com.welbevo.shukakureborn.common.entity.EntityControlledShuriken;
import com.welbevo.shukakureborn.common.entity.EntityExplosionKunai;
import com.welbevo.shukakureborn.common.entity.EntityFuumaShuriken;
import com.welbevo.shukakureborn.common.entity.EntityKunai;
import com.welbevo.shukakureborn.common.entity.EntityLethalSmokeGrenade;
import com.welbevo.shukakureborn.common.entity.EntityPoisonSmokeGrenade;
import com.welbevo.shukakureborn.common.entity.EntityShadowKunai;
import com.welbevo.shukakureborn.common.entity.EntityShuriken;
import com.welbevo.shukakureborn.common.entity.EntitySilverBullet;
import com.welbevo.shukakureborn.common.entity.EntitySmokeGrenade;
import com.welbevo.shukakureborn.common.entity.FireBreathEntity;
import com.welbevo.shukakureborn.common.entity.FireStreamEntity;
import com.welbevo.shukakureborn.common.entity.FlameThreadEntity;
import com.welbevo.shukakureborn.common.entity.ObjEntity;
import com.welbevo.shukakureborn.common.entity.ReplacementLogEntity;
import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneBullet;
import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneSpike;
import com.welbevo.shukakureborn.common.entity.elements.earth.EntityStoneWall;
import com.welbevo.shukakureborn.common.entity.elements.earth.StoneProjectileEntity;
import com.welbevo.shukakureborn.common.entity.elements.earth.StoneSandwichEntity;
import com.welbevo.shukakureborn.common.entity.elements.earth.StoneWaveSequenceEntity;
import com.welbevo.shukakureborn.common.entity.elements.fire.EntityPhoenixJutsu;
import com.welbevo.shukakureborn.common.entity.elements.fire.EntityPhoenixScarletShuriken;
import com.welbevo.shukakureborn.common.entity.elements.fire.EntityShurikenFire;
import com.welbevo.shukakureborn.common.entity.elements.fire.GreatDragonEntity;
import com.welbevo.shukakureborn.common.entity.elements.fire.MarkerEntity;
import com.welbevo.shukakureborn.common.entity.elements.lightning.ChidoriNagashiEntity;
import com.welbevo.shukakureborn.common.entity.elements.lightning.EntityLightningNetProjectile;
import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningBallProjectileEntity;
import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningFieldEntity;
import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningNetEntity;
import com.welbevo.shukakureborn.common.entity.elements.lightning.RaitonDashEntity;
import com.welbevo.shukakureborn.common.entity.elements.water.WaterPrisonEntity;
import com.welbevo.shukakureborn.common.entity.elements.water.WaterTornadoEntity;
import com.welbevo.shukakureborn.common.entity.elements.wind.DustCloudEntity;
import com.welbevo.shukakureborn.common.entity.elements.wind.GreatBreakthroughEntity;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindBladeEntity;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindBulletEntity;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindShurikenEntity;
import com.welbevo.shukakureborn.common.entity.elements.wind.WindStreamWallEntity;
import com.welbevo.shukakureborn.common.entity.jutsu.ChidoriActiveEntity;
import com.welbevo.shukakureborn.common.genjutsu.entity.BodyDummyEntity;
import com.welbevo.shukakureborn.common.genjutsu.entity.IllusionHumanEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
public class EntityRegistry {

    /**
     * Each holder's value must equal "shukakureborn:" plus the name passed to registerNewentity
     * for that type, or the field is never filled and stays null. For example, registering
     * "shuriken" yields "shukakureborn:shuriken", which matches this value. The Java field name
     * itself plays no part in the match.
     */
    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:shuriken")
    public static EntityType<? extends EntityShuriken> entityShuriken;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:kunai")
    public static EntityType<? extends EntityKunai> entityKunai;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:shadow_kunai")
    public static EntityType<? extends EntityShadowKunai> shadow_kunai;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:explosionkunai")
    public static EntityType<? extends EntityExplosionKunai> explosionkunai;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:fuumashuriken")
    public static EntityType<? extends EntityFuumaShuriken> entityfuumashuriken;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:camerashaker")
    public static EntityType<? extends EntityCameraShake> camerashaker;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:entitysmokegrenade")
    public static EntityType<? extends EntitySmokeGrenade> entitysmokegrenade;

    /**
     * The wildcard lets this field hold the type built from EntityPoisonSmokeGrenade in
     * registerEntities, while code reading the field sees it through the EntitySmokeGrenade bound.
     * The lethal grenade holder below works the same way.
     */
    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:entitypoisonsmokegrenade")
    public static EntityType<? extends EntitySmokeGrenade> entitypoisonsmokegrenade;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:silverbullet")
    public static EntityType<? extends EntitySilverBullet> entitySilverBullet;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:controlledshuriken")
    public static EntityType<? extends EntityControlledShuriken> entityControlledShuriken;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:entitylethalsmokegrenade")
    public static EntityType<? extends EntitySmokeGrenade> entitylethalsmokegrenade;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:entitybombseal")
    public static EntityType<? extends BombSealEntity> entitybombseal;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:entitycow")
    public static EntityType<? extends CowEntity> cowEntity;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:entitybombseal_projectile")
    public static EntityType<BombSealProjectile> entitybombseal_projectile;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:entitybombseal_attached")
    public static EntityType<BombSealAttachedEntity> entitybombseal_attached;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:body_dummy")
    public static EntityType<BodyDummyEntity> body_dummy;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:illusion_human")
    public static EntityType<IllusionHumanEntity> illusion_human;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:entityobj")
    public static EntityType<ObjEntity> entityobj;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:flame_thread")
    public static EntityType<FlameThreadEntity> flame_thread;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:entity_shuriken_fire")
    public static EntityType<? extends EntityShurikenFire> entity_shuriken_fire;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:fire_breath")
    public static EntityType<FireBreathEntity> fire_breath;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:fire_stream")
    public static EntityType<FireStreamEntity> fire_stream;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:phoenix_jutsu")
    public static EntityType<EntityPhoenixJutsu> phoenix_jutsu;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:phoenix_scarlet")
    public static EntityType<EntityPhoenixScarletShuriken> phoenix_scarlet;

    /**
     * The key empty_entity is bound to MarkerEntity, so the key and the class name differ. Search
     * by the key string when tracing where this type is used.
     */
    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:empty_entity")
    public static EntityType<MarkerEntity> empty_entity;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:replacement_log")
    public static EntityType<ReplacementLogEntity> replacement_log;

    // Earth style entities
    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:stone_bullet")
    public static EntityType<EntityStoneBullet> stone_bullet;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:stone_wall")
    public static EntityType<EntityStoneWall> stone_wall;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:stone_spike")
    public static EntityType<EntityStoneSpike> stone_spike;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:stone_wave_sequence")
    public static EntityType<StoneWaveSequenceEntity> stone_wave_sequence;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:great_dragon")
    public static EntityType<GreatDragonEntity> great_dragon;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:stone_sandwich")
    public static EntityType<StoneSandwichEntity> stone_sandwich;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:stone_projectile")
    public static EntityType<StoneProjectileEntity> stone_projectile;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:dust_cloud")
    public static EntityType<DustCloudEntity> dust_cloud;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:great_breakthrough")
    public static EntityType<GreatBreakthroughEntity> great_breakthrough;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:wind_blade")
    public static EntityType<WindBladeEntity> wind_blade;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:wind_bullet")
    public static EntityType<WindBulletEntity> wind_bullet;

    /**
     * The field is called anim_test_entity but its key is "anim_test". Only the value string has
     * to match the name registered in registerEntities.
     */
    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:anim_test")
    public static EntityType<EntityAnimTest> anim_test_entity;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:wind_shuriken")
    public static EntityType<WindShurikenEntity> wind_shuriken;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:wind_stream_wall")
    public static EntityType<WindStreamWallEntity> wind_stream_wall;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:chidori_active")
    public static EntityType<ChidoriActiveEntity> chidori_active;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:lightning_net_entity")
    public static EntityType<LightningNetEntity> lightning_net_entity;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:lightning_net_projectile")
    public static EntityType<EntityLightningNetProjectile> lightning_net_projectile;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:chidori_nagashi")
    public static EntityType<ChidoriNagashiEntity> chidori_nagashi;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:raiton_dash_entity")
    public static EntityType<RaitonDashEntity> raiton_dash_entity;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:lightning_ball_projectile")
    public static EntityType<LightningBallProjectileEntity> lightning_ball_projectile;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:lightning_field")
    public static EntityType<LightningFieldEntity> lightning_field;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:water_tornado")
    public static EntityType<WaterTornadoEntity> water_tornado;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:water_prison")
    public static EntityType<WaterPrisonEntity> water_prison;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:kikai_swarm")
    public static EntityType<KikaiSwarmEntity> kikai_swarm;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:mushi_kame_shield")
    public static EntityType<MushiKameShieldEntity> mushi_kame_shield;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:rinkaichu_poison_cloud")
    public static EntityType<RinkaichuPoisonCloudEntity> rinkaichu_poison_cloud;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:mushi_bunshin_clone")
    public static EntityType<MushiBunshinCloneEntity> mushi_bunshin_clone;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:kodoku_jar")
    public static EntityType<KodokuJarEntity> kodoku_jar;

    @ObjectHolder(registryName = "entity_type", value = "shukakureborn:kodoku_dome")
    public static EntityType<KodokuDomeEntity> kodoku_dome;

    /**
     * Runs after registration has filled the holders. Each put pairs a type with the attribute set
     * its entities are created with. The five types handled here are exactly the ones registered
     * below with width 0.6 and height 1.8, plus entitycow.
     */
    @SubscribeEvent
    public static void attribute(EntityAttributeCreationEvent event) {
        // Each null check skips a type whose holder was not filled, for example if its
        // registerNewentity call were removed or its name no longer matched, so event.put never
        // receives a null type. CowEntity supplies its attribute builder through m_28307_, while
        // the others use createAttributes. Every builder is passed through m_22265_ before put.
        if (cowEntity != null) event.put(EntityRegistry.cowEntity, CowEntity.m_28307_().m_22265_());
        if (body_dummy != null) event.put(EntityRegistry.body_dummy, BodyDummyEntity.createAttributes().m_22265_());
        if (illusion_human != null) event.put(EntityRegistry.illusion_human, IllusionHumanEntity.createAttributes().m_22265_());
        if (anim_test_entity != null) event.put(EntityRegistry.anim_test_entity, EntityAnimTest.createAttributes().m_22265_());
        if (mushi_bunshin_clone != null) event.put(EntityRegistry.mushi_bunshin_clone, MushiBunshinCloneEntity.createAttributes().m_22265_());
    }

    /**
     * RegisterEvent is posted once for each registry, so this handler is entered on every
     * registry's pass, not only the entity-type one.
     */
    @SubscribeEvent
    public static void registerEntities(RegisterEvent event) {
        // Only the entity-type pass gets past this check. That makes event.getForgeRegistry() in
        // the calls below the entity-type registry, which is the registry type registerNewentity's
        // first parameter expects.
        if (event.getRegistryKey() != ForgeRegistries.Keys.ENTITY_TYPES)
            return;

        // The shared argument set 64, 20, true, 0.5f, 0.5f means tracking range 64, update
        // interval 20, velocity updates on, width 0.5 and height 0.5. Later entries change one or
        // more of these.
        registerNewentity(event.getForgeRegistry(), EntityShuriken.class, "shuriken", EntityShuriken::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntityShurikenFire.class, "entity_shuriken_fire", EntityShurikenFire::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntityKunai.class, "kunai", EntityKunai::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntityShadowKunai.class, "shadow_kunai", EntityShadowKunai::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntityExplosionKunai.class, "explosionkunai", EntityExplosionKunai::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntityFuumaShuriken.class, "fuumashuriken", EntityFuumaShuriken::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntityCameraShake.class, "camerashaker", EntityCameraShake::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntitySmokeGrenade.class, "entitysmokegrenade", EntitySmokeGrenade::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntityPoisonSmokeGrenade.class, "entitypoisonsmokegrenade", EntityPoisonSmokeGrenade::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntityLethalSmokeGrenade.class, "entitylethalsmokegrenade", EntityLethalSmokeGrenade::new, 64, 20, true, 0.5f, 0.5f);

        registerNewentity(event.getForgeRegistry(), EntitySilverBullet.class, "silverbullet", EntitySilverBullet::new, 64, 20, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), EntityControlledShuriken.class, "controlledshuriken", EntityControlledShuriken::new, 64, 20, true, 0.5f, 0.5f);

        registerNewentity(event.getForgeRegistry(), BombSealEntity.class, "entitybombseal", BombSealEntity::new, 64, 20, true, 0.5f, 0.5f);

        registerNewentity(event.getForgeRegistry(), CowEntity.class, "entitycow", CowEntity::new, 64, 20, true, 0.5f, 0.5f);

        // The bomb seal projectile and the attached bomb seal halve the thrown-weapon size to 0.25
        // by 0.25.
        registerNewentity(event.getForgeRegistry(), BombSealProjectile.class, "entitybombseal_projectile", BombSealProjectile::new, 64, 20, true, 0.25f, 0.25f);
        // The attached bomb seal uses update interval 1, the smallest value in this file, against
        // 20 for the thrown weapons above.
        registerNewentity(event.getForgeRegistry(), BombSealAttachedEntity.class, "entitybombseal_attached", BombSealAttachedEntity::new, 64, 1, true, 0.25f, 0.25f);
        // The two human-shaped types take width 0.6, height 1.8 and interval 2. The same size
        // appears again for anim_test and mushi_bunshin_clone, and all four of these are given
        // attributes in attribute.
        registerNewentity(event.getForgeRegistry(), BodyDummyEntity.class, "body_dummy", BodyDummyEntity::new, 64, 2, true, 0.6f, 1.8f);
        registerNewentity(event.getForgeRegistry(), IllusionHumanEntity.class, "illusion_human", IllusionHumanEntity::new, 64, 2, true, 0.6f, 1.8f);
        // entityobj has the largest size in this first group, width 3 and height 2.8, with
        // interval 2.
        registerNewentity(event.getForgeRegistry(), ObjEntity.class, "entityobj", ObjEntity::new, 64, 2, true, 3f, 2.8f);

        registerNewentity(event.getForgeRegistry(), FlameThreadEntity.class, "flame_thread", FlameThreadEntity::new, 64, 10, true, 0.25f, 0.25f);
        // From here, several effect types pass false for velocity, so
        // setShouldReceiveVelocityUpdates is off for them. fire_breath keeps range 64, while the
        // next four entries drop to 32.
        registerNewentity(event.getForgeRegistry(), FireBreathEntity.class, "fire_breath", FireBreathEntity::new, 64, 1, false, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), FireStreamEntity.class, "fire_stream", FireStreamEntity::new, 32, 1, false, 0.3f, 0.3f);
        registerNewentity(event.getForgeRegistry(), EntityPhoenixJutsu.class, "phoenix_jutsu", EntityPhoenixJutsu::new, 32, 1, false, 0.3f, 0.3f);
        registerNewentity(event.getForgeRegistry(), EntityPhoenixScarletShuriken.class, "phoenix_scarlet", EntityPhoenixScarletShuriken::new, 32, 1, false, 0.3f, 0.3f);
        registerNewentity(event.getForgeRegistry(), MarkerEntity.class, "empty_entity", MarkerEntity::new, 32, 1, false, 0.3f, 0.3f);
        // replacement_log goes back to range 64, interval 2 and velocity on. Its height of 1.2 is
        // lower than the 1.8 of the human-shaped entries.
        registerNewentity(event.getForgeRegistry(), ReplacementLogEntity.class, "replacement_log", ReplacementLogEntity::new, 64, 2, true, 0.6f, 1.2f);

        // registrazione entità stile terra
        registerNewentity(event.getForgeRegistry(), EntityStoneBullet.class, "stone_bullet", EntityStoneBullet::new, 64, 3, true, 1.4f, 1.4f);
        // stone_wall and stone_spike share width 2, height 2.4 and interval 1, while stone_bullet
        // above uses interval 3 and a 1.4 by 1.4 size.
        registerNewentity(event.getForgeRegistry(), EntityStoneWall.class, "stone_wall", EntityStoneWall::new, 64, 1, true, 2f, 2.4f);
        registerNewentity(event.getForgeRegistry(), EntityStoneSpike.class, "stone_spike", EntityStoneSpike::new, 64, 1, true, 2f, 2.4f);
        // stone_wave_sequence is wider than it is tall, at width 4 and height 1.
        registerNewentity(event.getForgeRegistry(), StoneWaveSequenceEntity.class, "stone_wave_sequence", StoneWaveSequenceEntity::new, 64, 3, true, 4f, 1f);
        // great_dragon and great_breakthrough sit in the earth block although their classes come
        // from the fire and wind packages. Where a call appears does not affect its key or its
        // holder.
        registerNewentity(event.getForgeRegistry(), GreatDragonEntity.class, "great_dragon", GreatDragonEntity::new, 64, 3, true, 0.8f, 0.8f);
        registerNewentity(event.getForgeRegistry(), StoneSandwichEntity.class, "stone_sandwich", StoneSandwichEntity::new, 64, 3, true, 1f, 1f);
        registerNewentity(event.getForgeRegistry(), StoneProjectileEntity.class, "stone_projectile", StoneProjectileEntity::new, 64, 3, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), DustCloudEntity.class, "dust_cloud", DustCloudEntity::new, 64, 3, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), GreatBreakthroughEntity.class, "great_breakthrough", GreatBreakthroughEntity::new, 64, 1, true, 2f, 2f);

        // registrazione entità stile vento
        registerNewentity(event.getForgeRegistry(), WindBladeEntity.class, "wind_blade", WindBladeEntity::new, 64, 1, true, 2f, 0.5f);
        // wind_bullet and wind_shuriken use the thrown-weapon size of 0.5 by 0.5 but interval 1.
        // wind_blade above is 2 wide and 0.5 tall.
        registerNewentity(event.getForgeRegistry(), WindBulletEntity.class, "wind_bullet", WindBulletEntity::new, 64, 1, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), WindShurikenEntity.class, "wind_shuriken", WindShurikenEntity::new, 64, 1, true, 0.5f, 0.5f);

        // anim_test is registered among the wind entries. Its holder is anim_test_entity, and
        // attribute reads that field, so this call must stay for the attribute entry to apply.
        registerNewentity(event.getForgeRegistry(), EntityAnimTest.class, "anim_test", EntityAnimTest::new, 64, 3, true, 0.6f, 1.8f);

        // The 0.1 by 0.1 size is the smallest here. chidori_nagashi, raiton_dash_entity,
        // rinkaichu_poison_cloud and kodoku_dome use it as well.
        registerNewentity(event.getForgeRegistry(), WindStreamWallEntity.class, "wind_stream_wall", WindStreamWallEntity::new, 64, 1, true, 0.1f, 0.1f);

        // fulmine
        registerNewentity(event.getForgeRegistry(), ChidoriActiveEntity.class, "chidori_active", ChidoriActiveEntity::new, 64, 2, true, 0.5f, 0.5f);
        // lightning_net_entity has the largest width in the file at 20.1, with height 1.1,
        // interval 10 and velocity off.
        registerNewentity(event.getForgeRegistry(), LightningNetEntity.class, "lightning_net_entity", LightningNetEntity::new, 64, 10, false, 20.1f, 1.1f);
        registerNewentity(event.getForgeRegistry(), EntityLightningNetProjectile.class, "lightning_net_projectile", EntityLightningNetProjectile::new, 64, 2, true, 0.5f, 0.5f);
        registerNewentity(event.getForgeRegistry(), ChidoriNagashiEntity.class, "chidori_nagashi", ChidoriNagashiEntity::new, 64, 2, false, 0.1f, 0.1f);
        registerNewentity(event.getForgeRegistry(), RaitonDashEntity.class, "raiton_dash_entity", RaitonDashEntity::new, 64, 1, true, 0.1f, 0.1f);
        // lightning_ball_projectile doubles the common tracking range of 64 to 128. water_tornado
        // and kodoku_dome also use 128, and kodoku_jar and rinkaichu_poison_cloud use 96.
        registerNewentity(event.getForgeRegistry(), LightningBallProjectileEntity.class, "lightning_ball_projectile", LightningBallProjectileEntity::new, 128, 1, true, 2f, 2f);
        // lightning_field shares interval 10 and velocity off with lightning_net_entity, at width
        // 4 and height 2.
        registerNewentity(event.getForgeRegistry(), LightningFieldEntity.class, "lightning_field", LightningFieldEntity::new, 64, 10, false, 4f, 2f);

        // acqua
        registerNewentity(event.getForgeRegistry(), WaterTornadoEntity.class, "water_tornado", WaterTornadoEntity::new, 128, 1, true, 5f, 10f);
        // water_prison has velocity off at a 3 by 3 size. water_tornado above is 5 wide and 10
        // tall, the tallest entry in the file.
        registerNewentity(event.getForgeRegistry(), WaterPrisonEntity.class, "water_prison", WaterPrisonEntity::new, 64, 1, false, 3f, 3f);

        // insetti
        registerNewentity(event.getForgeRegistry(), KikaiSwarmEntity.class, "kikai_swarm", KikaiSwarmEntity::new, 64, 1, true, 1.0f, 1.0f);
        // mushi_kame_shield has velocity off at 2 by 2, unlike kikai_swarm above, which keeps
        // velocity on at 1 by 1.
        registerNewentity(event.getForgeRegistry(), MushiKameShieldEntity.class, "mushi_kame_shield", MushiKameShieldEntity::new, 64, 1, false, 2f, 2f);
        registerNewentity(event.getForgeRegistry(), RinkaichuPoisonCloudEntity.class, "rinkaichu_poison_cloud", RinkaichuPoisonCloudEntity::new, 96, 1, true, 0.1f, 0.1f);
        // mushi_bunshin_clone also receives attributes in attribute. Renaming it therefore means
        // keeping its holder value in step, or attribute silently skips it.
        registerNewentity(event.getForgeRegistry(), MushiBunshinCloneEntity.class, "mushi_bunshin_clone", MushiBunshinCloneEntity::new, 64, 2, true, 0.6f, 1.8f);

        // insetti — KodokuJar e KodokuDome
        registerNewentity(event.getForgeRegistry(), KodokuJarEntity.class, "kodoku_jar", KodokuJarEntity::new, 96, 2, false, 0.4f, 0.5f);
        // Both Kodoku types have velocity off. kodoku_jar uses range 96, interval 2 and a 0.4 by
        // 0.5 size, while kodoku_dome uses range 128, interval 1 and 0.1 by 0.1.
        registerNewentity(event.getForgeRegistry(), KodokuDomeEntity.class, "kodoku_dome", KodokuDomeEntity::new, 128, 1, false, 0.1f, 0.1f);
    }

    /**
     * The type parameter T ties factoryIn to the entity class that entityClass names, so passing a
     * constructor reference of a different class fails to compile. Every call in registerEntities
     * goes through here, so every type gets MobCategory.MISC.
     */
    private static <T extends Entity> void registerNewentity(IForgeRegistry<EntityType<?>> registry, Class<T> entityClass, String name, EntityType.EntityFactory<T> factoryIn, int range, int update, boolean velocity, float width, float height) {
        // m_20704_ yields the builder from the factory and MobCategory.MISC. Forge's
        // setTrackingRange, setUpdateInterval and setShouldReceiveVelocityUpdates then take range,
        // update and velocity, and width and height go to m_20699_.
        EntityType.Builder<T> builder = EntityType.Builder.m_20704_(factoryIn, MobCategory.MISC).setTrackingRange(range).setUpdateInterval(update).setShouldReceiveVelocityUpdates(velocity).m_20699_(width, height);
        // The namespace is fixed, so only name varies. For example, "stone_bullet" becomes
        // shukakureborn:stone_bullet. ResourceLocation throws on a path with disallowed characters
        // such as upper-case letters, which would fail this event.
        ResourceLocation registryName = new ResourceLocation("shukakureborn", name);
        // The same namespaced string, for example "shukakureborn:stone_bullet", is passed to
        // m_20712_, and the built type is registered under registryName. That key is what the
        // matching @ObjectHolder value must equal.
        registry.register(registryName, builder.m_20712_(registryName.toString()));
    }

}
