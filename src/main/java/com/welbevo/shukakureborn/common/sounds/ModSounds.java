/*
 * Declares the mod's sound events and wraps most of them in block-style sound types. Each sound is
 * queued on a deferred register under the "shukakureborn" namespace, and the register is attached
 * to an event bus through register(), after which the registry objects resolve. The static block
 * then builds one sound type per sound from suppliers rather than resolved values, because the
 * sounds do not exist yet while this class initialises. Static fields initialise top to bottom, so
 * the register must stay above the sound fields and the sound fields above the static block.
 */
package com.welbevo.shukakureborn.common.sounds;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.common.util.ForgeSoundType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    /**
     * Must be declared before every field that calls registerSoundEvent, or static initialisation
     * would reach SOUND_EVENTS while it is still null. Entries reach the game registry only once
     * register(IEventBus) has hooked this register up.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "shukakureborn");


    /**
     * The string passed here becomes the id's path, shukakureborn:<name>, and anything referring
     * to the sound uses that id rather than the field name. The two differ in places: CLONE_DEATH
     * registers "clone_despawn" and FIRETHROW_START registers "firebreath_start".
     */
    public static final RegistryObject<SoundEvent> JUTSU_CAST=registerSoundEvent("jutsu_cast");
    public static final RegistryObject<SoundEvent> CRACKING_EARTH=registerSoundEvent("cracking_earth");
    public static final RegistryObject<SoundEvent> INVISIBLE_JUTSU=registerSoundEvent("invisible_jutsu");
    public static final RegistryObject<SoundEvent> JUMP_SOUND=registerSoundEvent("jump_sound");
    public static final RegistryObject<SoundEvent> DASH_SOUND=registerSoundEvent("dash_sound");
    public static final RegistryObject<SoundEvent> SMOKE_EFFECT=registerSoundEvent("smoke_effect");
    public static final RegistryObject<SoundEvent> THROW_SOUND=registerSoundEvent("throw_sound");
    public static final RegistryObject<SoundEvent> RASENGAN_GENERATION=registerSoundEvent("rasengan_starting");
    public static final RegistryObject<SoundEvent> CHAKRA_TRACK=registerSoundEvent("chakratrack");
    public static final RegistryObject<SoundEvent> CLONE_SPAWN=registerSoundEvent("clone_spawn");
    public static final RegistryObject<SoundEvent> CLONE_DEATH=registerSoundEvent("clone_despawn");
    public static final RegistryObject<SoundEvent> SIGN_SOUND=registerSoundEvent("sign_sound");
    public static final RegistryObject<SoundEvent> LESKA_FIRE_START=registerSoundEvent("leska_fire_start");
    public static final RegistryObject<SoundEvent> LESKA_GORENIE=registerSoundEvent("leska_gorenie");
    public static final RegistryObject<SoundEvent> FIRETHROW_START=registerSoundEvent("firebreath_start");
    public static final RegistryObject<SoundEvent> FIRETHROW_JUTSU=registerSoundEvent("firebreath_jutsu");
    public static final RegistryObject<SoundEvent> STONE_BULLET_SHOOT=registerSoundEvent("stone_shoot");
    public static final RegistryObject<SoundEvent> STONE_BULLET_HIT=registerSoundEvent("stone_hit");
    public static final RegistryObject<SoundEvent> STONE_WALL=registerSoundEvent("stone_wall");
    public static final RegistryObject<SoundEvent> STONE_WAVE=registerSoundEvent("stone_wave");
    public static final RegistryObject<SoundEvent> CHIDORI=registerSoundEvent("chidori");
    /**
     * The entries from here down have no matching ForgeSoundType below and are exposed only as
     * registry objects.
     */
    public static final RegistryObject<SoundEvent> LIGHTNING_BALL_FLY = registerSoundEvent("lightning_ball_fly");
    public static final RegistryObject<SoundEvent> LIGHTNING_BALL_IMPACT = registerSoundEvent("lightning_ball_impact");
    public static final RegistryObject<SoundEvent> LIGHTNING_BALL_FIELD = registerSoundEvent("lightning_ball_field");
    public static final RegistryObject<SoundEvent> WATER_PRISON_LOOP = registerSoundEvent("water_prison");
    public static final RegistryObject<SoundEvent> LIGHTNING_NET_SHOT = registerSoundEvent("lightning_net_shot");
    public static final RegistryObject<SoundEvent> LIGHTNING_WEB = registerSoundEvent("lightning_web");

    /**
     * Each of these sound types reuses one sound for every slot. They are assigned only in the
     * static block below, as Java requires for final fields without an initialiser.
     */
    public static final ForgeSoundType JUTSU;
    public static final ForgeSoundType CRACKING;
    public static final ForgeSoundType INVISIBLE;
    public static final ForgeSoundType JUMPING_SOUND;
    public static final ForgeSoundType DASH;
    public static final ForgeSoundType SMOKE;
    public static final ForgeSoundType THROW;
    public static final ForgeSoundType RASENGAN_GEN;
    public static final ForgeSoundType CHAKRA;
    public static final ForgeSoundType CLONESPAWN;
    public static final ForgeSoundType CLONEDEATH;
    public static final ForgeSoundType SIGN;
    public static final ForgeSoundType LESKA_START;
    public static final ForgeSoundType LESKA_GOREN_IE;
    public static final ForgeSoundType FIRE_THROW_START;
    public static final ForgeSoundType FIRE_THROW_JUTSU;
    public static final ForgeSoundType STONE_BULLET_SHOOT_TYPE;
    public static final ForgeSoundType STONE_BULLET_HIT_TYPE;
    public static final ForgeSoundType STONE_WALL_TYPE;
    public static final ForgeSoundType STONE_WAVE_TYPE;
    public static final ForgeSoundType CHIDORI_TYPE;

    static {
        // The method reference defers the registry lookup until the sound type is asked for its
        // sound. Calling JUTSU_CAST.get() here instead would run during class initialisation,
        // before the sound event is registered, and would throw.
        Supplier<SoundEvent> jutsuCastSupplier = JUTSU_CAST::get;
        // The arguments are volume, pitch, then the break, step, place, hit and fall sounds.
        // Passing the same supplier five times makes every one of those actions produce the jutsu
        // cast sound.
        JUTSU = new ForgeSoundType(1F, 1F,jutsuCastSupplier,jutsuCastSupplier,jutsuCastSupplier,jutsuCastSupplier,jutsuCastSupplier);
        Supplier<SoundEvent> crackingEarthSupplier = CRACKING_EARTH::get;
        CRACKING = new ForgeSoundType(1F,1F,crackingEarthSupplier,crackingEarthSupplier,crackingEarthSupplier,crackingEarthSupplier,crackingEarthSupplier);
        Supplier<SoundEvent> invisibleJutsuSupplier = INVISIBLE_JUTSU::get;
        INVISIBLE = new ForgeSoundType(1F,1F,invisibleJutsuSupplier,invisibleJutsuSupplier,invisibleJutsuSupplier,invisibleJutsuSupplier,invisibleJutsuSupplier);
        Supplier<SoundEvent> jumpSoundSupplier = JUMP_SOUND::get;
        JUMPING_SOUND = new ForgeSoundType(1F,1F,jumpSoundSupplier,jumpSoundSupplier,jumpSoundSupplier,jumpSoundSupplier,jumpSoundSupplier);
        Supplier<SoundEvent> dashSoundSupplier = DASH_SOUND::get;
        DASH = new ForgeSoundType(1f,1f,dashSoundSupplier,dashSoundSupplier,dashSoundSupplier,dashSoundSupplier,dashSoundSupplier);
        Supplier<SoundEvent> smokeSoundSupplier = SMOKE_EFFECT::get;
        SMOKE = new ForgeSoundType(1f,1f,smokeSoundSupplier,smokeSoundSupplier,smokeSoundSupplier,smokeSoundSupplier,smokeSoundSupplier);
        Supplier<SoundEvent> throwSoundSupplier = THROW_SOUND::get;
        THROW = new ForgeSoundType(1f,1f,throwSoundSupplier,throwSoundSupplier,throwSoundSupplier,throwSoundSupplier,throwSoundSupplier);
        Supplier<SoundEvent> rasenganSoundSupplier = RASENGAN_GENERATION::get;
        // From here through FIRE_THROW_JUTSU the types use 0.5 volume and 0.5 pitch, so these
        // sounds play quieter and lower than the 1.0 and 1.0 types. The stone and chidori types go
        // back to 1.0 and 1.0.
        RASENGAN_GEN = new ForgeSoundType(0.5F,0.5F,rasenganSoundSupplier,rasenganSoundSupplier,rasenganSoundSupplier,rasenganSoundSupplier,rasenganSoundSupplier);
        Supplier<SoundEvent> chakraTrackSupplier = CHAKRA_TRACK::get;
        CHAKRA = new ForgeSoundType(0.5F, 0.5F,chakraTrackSupplier,chakraTrackSupplier,chakraTrackSupplier,chakraTrackSupplier,chakraTrackSupplier);
        Supplier<SoundEvent> cloneSpawnSupplier = CLONE_SPAWN::get;
        CLONESPAWN = new ForgeSoundType(0.5F,0.5F,cloneSpawnSupplier,cloneSpawnSupplier,cloneSpawnSupplier,cloneSpawnSupplier,cloneSpawnSupplier);
        Supplier<SoundEvent> cloneDeathSupplier = CLONE_DEATH::get;
        CLONEDEATH = new ForgeSoundType(0.5F,0.5F,cloneDeathSupplier,cloneDeathSupplier,cloneDeathSupplier,cloneDeathSupplier,cloneDeathSupplier);
        Supplier<SoundEvent> signSoundSupplier = SIGN_SOUND::get;
        SIGN = new ForgeSoundType(0.5F,0.5F,signSoundSupplier,signSoundSupplier,signSoundSupplier,signSoundSupplier,signSoundSupplier);
        Supplier<SoundEvent> leskaFireSupplier = LESKA_FIRE_START::get;
        LESKA_START = new ForgeSoundType(0.5F,0.5F,leskaFireSupplier,leskaFireSupplier,leskaFireSupplier,leskaFireSupplier,leskaFireSupplier);
        Supplier<SoundEvent> leskaSupplier = LESKA_GORENIE::get;
        LESKA_GOREN_IE = new ForgeSoundType(0.5F,0.5F,leskaSupplier,leskaSupplier,leskaSupplier,leskaSupplier,leskaSupplier);
        Supplier<SoundEvent> firethrowStartSupplier = FIRETHROW_START::get;
        FIRE_THROW_START = new ForgeSoundType(0.5F,0.5F,firethrowStartSupplier,firethrowStartSupplier,firethrowStartSupplier,firethrowStartSupplier,firethrowStartSupplier);
        Supplier<SoundEvent> firethrowJutsuSupplier = FIRETHROW_JUTSU::get;
        FIRE_THROW_JUTSU = new ForgeSoundType(0.5F,0.5F,firethrowJutsuSupplier,firethrowJutsuSupplier,firethrowJutsuSupplier,firethrowJutsuSupplier,firethrowJutsuSupplier);
        Supplier<SoundEvent> stoneShootSupplier = STONE_BULLET_SHOOT::get;
        STONE_BULLET_SHOOT_TYPE = new ForgeSoundType(1f,1f,stoneShootSupplier,stoneShootSupplier,stoneShootSupplier,stoneShootSupplier,stoneShootSupplier);
        Supplier<SoundEvent> stoneHitSupplier = STONE_BULLET_HIT::get;
        STONE_BULLET_HIT_TYPE = new ForgeSoundType(1f,1f,stoneHitSupplier,stoneHitSupplier,stoneHitSupplier,stoneHitSupplier,stoneHitSupplier);
        Supplier<SoundEvent> stoneWallSupplier = STONE_WALL::get;
        STONE_WALL_TYPE = new ForgeSoundType(1f,1f,stoneWallSupplier,stoneWallSupplier,stoneWallSupplier,stoneWallSupplier,stoneWallSupplier);
        Supplier<SoundEvent> stoneWaveSupplier = STONE_WAVE::get;
        STONE_WAVE_TYPE = new ForgeSoundType(1f,1f,stoneWaveSupplier,stoneWaveSupplier,stoneWaveSupplier,stoneWaveSupplier,stoneWaveSupplier);
        Supplier<SoundEvent> chidoriSupplier = CHIDORI::get;
        CHIDORI_TYPE = new ForgeSoundType(1f,1f,chidoriSupplier,chidoriSupplier,chidoriSupplier,chidoriSupplier,chidoriSupplier);
    }

    /**
     * Only static members are used, so no instance is ever needed.
     */
    private ModSounds() {}


    /**
     * Builds the id from the fixed namespace and the given path, then queues a supplier on
     * SOUND_EVENTS. The SoundEvent itself is created later, when the registry runs the supplier. A
     * name that is not a valid resource path, or one registered twice, throws here during class
     * initialisation.
     */
    private static RegistryObject<SoundEvent> registerSoundEvent(String name){
        ResourceLocation id = new ResourceLocation("shukakureborn", name);
        // The lambda captures id, so the event's own id matches the name the deferred register
        // stores the entry under.
        return SOUND_EVENTS.register(name, ()-> SoundEvent.m_262824_(id));
    }


    /**
     * Must be called once, early in mod loading, with the bus that fires registry events. Until
     * then every RegistryObject above is empty, and the ForgeSoundType suppliers would throw if
     * invoked.
     */
    public static void register(IEventBus eventBus){
        SOUND_EVENTS.register(eventBus);
    }
}
