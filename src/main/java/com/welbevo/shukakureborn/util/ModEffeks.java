/*
 * Holds a fixed set of ParticleEmitterInfo descriptors for the AAA Particles library, each built
 * from a ResourceLocation in the shukakureborn namespace. The constants are created once during
 * class initialisation and are static final, so every reader of a field gets the same instance.
 * Paths may name subfolders, as in fireball/fireball, and some constants share one path.
 */
package com.welbevo.shukakureborn.util;

import mod.chloeprime.aaaparticles.api.common.ParticleEmitterInfo;

import net.minecraft.resources.ResourceLocation;

public final class ModEffeks {
    /**
     * The private constructor stops instantiation, so the static fields are the only way to reach
     * these descriptors.
     */
    private ModEffeks() {}

    /**
     * Each ResourceLocation is read as namespace:path. The path must use only lower-case letters,
     * digits and characters such as _, -, / and . or the constructor throws, which would make the
     * whole class fail to initialise.
     */
    public static final ParticleEmitterInfo FIRE_BREATH =         new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "fire_breath_aaa"));
    public static final ParticleEmitterInfo GREAT_FIREBALL =      new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "fireball/fireball"));
    public static final ParticleEmitterInfo WIND_EFFECT =         new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "wind_effect_aaa"));
    public static final ParticleEmitterInfo WIND_HIT =            new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "wind_effect_punch_aaa"));
    public static final ParticleEmitterInfo DUST_CLOUD =          new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "dustcloud_jutsu_aaa"));
    public static final ParticleEmitterInfo WIND_BLADE =          new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "wind_blade_effect_aaa"));
    public static final ParticleEmitterInfo WIND_BLADE_ADDITION = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "wind_blade1_effect_aaa"));
    public static final ParticleEmitterInfo WIND_STREAM_WALL =    new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "wind_stream_wall"));
    public static final ParticleEmitterInfo CHIDORI =             new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "chidori"));
    public static final ParticleEmitterInfo LIGHTNING_NET =       new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "lightning_net"));
    public static final ParticleEmitterInfo ELECTRIC_SHOCK =      new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "electricshock"));
    /**
     * This lightning_net_projectile path is also used by LIGHTNING_BALL below.
     */
    public static final ParticleEmitterInfo LIGHTNING_NET_PROJECTILE = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "lightning_net_projectile"));
    public static final ParticleEmitterInfo CHIDORI_NAGASHI = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "chidori_nagashi"));
    public static final ParticleEmitterInfo RAITON_DASH = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "raiton_dash"));
    public static final ParticleEmitterInfo RIVOK_IMPACT = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "rivok_impact"));

    /**
     * Reuses the path of LIGHTNING_NET_PROJECTILE, so both names resolve to the same effect. They
     * are still separate instances, so editing one path leaves the other unchanged.
     */
    public static final ParticleEmitterInfo LIGHTNING_BALL = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "lightning_net_projectile"));
    /**
     * The effect file is addressed inside a jinrai subfolder, hence the repeated name in the path.
     */
    public static final ParticleEmitterInfo LIGHTNING_BALL_EXPLOSION = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "jinrai/jinrai"));
    /**
     * Shares the lightning_net path with LIGHTNING_NET but is a separate instance, so these two
     * can be pointed at different effects independently.
     */
    public static final ParticleEmitterInfo LIGHTNING_FIELD = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "lightning_net"));

    // Water
    public static final ParticleEmitterInfo WATER_TORNADO = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "water_tornado/watervortex"));
    /**
     * Like WATER_TORNADO, this path points into its own subfolder rather than the namespace root.
     */
    public static final ParticleEmitterInfo WATER_PRISON = new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "water_prison/prison"));

    // --- Aburame ---
    public static final ParticleEmitterInfo ABURAME_HANDS = new ParticleEmitterInfo(new ResourceLocation("shukakureborn",
            "aburame/aburame_hands"));

    /**
     * The Aburame group keeps its effects under the aburame/ folder, and the path string continues
     * on the next line.
     */
    public static final ParticleEmitterInfo DOKUMUSHI_HANDS = new ParticleEmitterInfo(new ResourceLocation("shukakureborn",
            "aburame/dokumushi_hands"));

    public static final ParticleEmitterInfo DOKUMUSHI_ON_TARGET = new ParticleEmitterInfo(new ResourceLocation("shukakureborn",
            "aburame/dokumushi_on_target"));

    public static final ParticleEmitterInfo RINKAICHU_CLOUD = new ParticleEmitterInfo(new ResourceLocation("shukakureborn",
            "aburame/rinkaichu_cloud"));

    public static final ParticleEmitterInfo ABURAME_ON_PLAYER = new ParticleEmitterInfo(
            new ResourceLocation("shukakureborn", "aburame/aburame_on_player"));

    public static final ParticleEmitterInfo FIRST_ABURAME = new ParticleEmitterInfo(
            new ResourceLocation("shukakureborn", "aburame/first_aburame"));

    public static final ParticleEmitterInfo ABURAME_VORTEX =
            new ParticleEmitterInfo(new ResourceLocation("shukakureborn", "aburame/aburame_vortex"));

    /**
     * Unlike the rest of the Aburame group, this path lives in the poison_bottle_aburame folder,
     * so moving the group's files must keep this path separate.
     */
    public static final ParticleEmitterInfo KODOKU_DOME = new ParticleEmitterInfo(new ResourceLocation("shukakureborn",
            "poison_bottle_aburame/aburamepksdmfspdkfm"));

}
