/*
 * Builds the mod's Epic Fight animations and publishes each one through a public static field that
 * other code reads when it wants to play it. On the mod event bus, registerAnimations hands Epic
 * Fight a deferred builder under the mod id, and Epic Fight later calls build. build constructs
 * each animation from an asset path and the biped armature and assigns it to its field. Each entry
 * is a plain, action, attack or custom action animation, tuned by chained property and state calls
 * that set playback speed, attack speed, cancelability, stun type and movement locking. The fields
 * hold null until that builder has run, so readers rely on registration having finished.
 */
package com.welbevo.shukakureborn.common.registry;

import com.welbevo.shukakureborn.common.anim.ActionAnimationCustom;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.BasicAttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.forgeevent.AnimationRegistryEvent;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * The MOD bus is needed because AnimationRegistryEvent is fired on the mod event bus; the modid
 * given here is the same string used as the registry map key in registerAnimations.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, modid = "shukakureborn")
public class AnimationsRegistry {
    /**
     * Every field in this block is static, non-final and starts out null; build is the only writer
     * shown, so a field read before Epic Fight runs that builder is still null, and calling build
     * again would replace each assigned field with a new instance.
     */
    public static StaticAnimation SAMURAI_WAIT_POSE;//jutsumeditation
    public static StaticAnimation RASENGAN_GEN;//jutsurasengan
    public static StaticAnimation INVISIBILITY;//jutsuinvisibility
    public static StaticAnimation MOLE_OPENING;//jutsumoleopening
    public static StaticAnimation MOLE_HIT;//jutsumoleopening
    public static StaticAnimation INVISIBLE_JUTSU;
    public static StaticAnimation INVISIBLE_JUTSU2;
    public static StaticAnimation TRANSITION_TO_FALLING;
    public static StaticAnimation GROUND_STUN;
    public static StaticAnimation HEART_ATTACK;
    public static StaticAnimation TREE_JUMP;
    public static StaticAnimation FORWARD_DASH;
    public static StaticAnimation LEFT_DASH;
    public static StaticAnimation RIGHT_DASH;
    public static StaticAnimation BACK_DASH;
    public static StaticAnimation INVISIBLE_JUTSU_POISON;
    public static StaticAnimation THROW_R;
    public static StaticAnimation THROW_L;
    public static StaticAnimation THROW_LR;
    public static StaticAnimation POISON_JUTSU;
    public static StaticAnimation RASENGAN_IDLE;
    public static StaticAnimation RASENGAN_WALK;
    public static StaticAnimation RASENGAN_RUN;
    public static StaticAnimation CHAKRA_TRACK;
    public static StaticAnimation DASHING;
    public static StaticAnimation DASHING_SPRINT;
    public static StaticAnimation CLONE_ATTACK;
    public static StaticAnimation PASSOUT;
    public static StaticAnimation PASSOUT_IDLE;
    public static StaticAnimation SIGN_START;
    public static StaticAnimation SIGN_TIGER;
    public static StaticAnimation SIGN_SERPENT;
    public static StaticAnimation SIGN_RAT;
    public static StaticAnimation SIGN_RAM;
    public static StaticAnimation SIGN_OX;
    public static StaticAnimation SIGN_MONKEY;
    public static StaticAnimation SIGN_HORSE;
    public static StaticAnimation SIGN_HARE;
    public static StaticAnimation SIGN_DRAGON;
    public static StaticAnimation SIGN_DOG;
    public static StaticAnimation SIGN_BOAR;
    public static StaticAnimation SIGN_BIRD;
    public static StaticAnimation PUSHUP_PREPARE;
    public static StaticAnimation PUSHUP;
    public static StaticAnimation ONEARM_PUSHUP_PREPARE;
    public static StaticAnimation ONEARM_PUSHUP;
    public static StaticAnimation ABDOMINALS_PREPARE;
    public static StaticAnimation ABDOMINALS;
    public static StaticAnimation JUMPINGJACKS_PREPARE;
    public static StaticAnimation JUMPINGJACKS;
    public static StaticAnimation MEDITATION_PREPARE;
    public static StaticAnimation MEDITATION;
    public static StaticAnimation FIRETHROW;
    public static StaticAnimation FIRETHROW_PHOENIX;
    public static StaticAnimation FIRETHROW_IDLE;

    public static StaticAnimation WIND_BULLET;
    public static StaticAnimation WIND_BULLET_IDLE;

    public static StaticAnimation EART_WALL;
    public static StaticAnimation EART_STEP;
    public static StaticAnimation EART_LAUNCH;

    public static StaticAnimation CHIDORI_FORMING;
    public static StaticAnimation CHIDORI_IDLE;
    public static StaticAnimation CHIDORI_NAGASHI;
    public static StaticAnimation NAGASHI_IDLE;

    @SubscribeEvent
    public static void registerAnimations(final AnimationRegistryEvent event) {
        // Only a method reference is stored, so no animation is constructed while the event is
        // handled; the animations come into being only when Epic Fight later invokes the builder
        // it finds in this map under the mod id.
        event.getRegistryMap().put("shukakureborn", AnimationsRegistry::build);
    }

    /**
     * No entry reads another field, so the statements can be reordered freely; in each one the
     * value of the whole chain, constructor plus addProperty and addState calls, is what gets
     * stored.
     */
    private static void build() {
        // The true flag makes this a repeating animation that loops until something replaces it,
        // whereas INVISIBILITY below passes false and plays once.
        SAMURAI_WAIT_POSE= new StaticAnimation(true, "jutsu/meditation/meditationjutsu", Armatures.BIPED);
        INVISIBILITY= new StaticAnimation(false, "jutsu/invisibility/invisibility", Armatures.BIPED);
        // Every attack entry in this method passes the same four timing floats, a null collider
        // and the right-hand tool joint; MOLE_HIT adds no properties, so it keeps the library's
        // default attack speed.
        MOLE_HIT= new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "jutsu/jutsumoleopening/mole_hit", Armatures.BIPED);

        // INVISIBLE_JUTSU and INVISIBLE_JUTSU2 differ only in asset path; both raise the basis
        // attack speed to 2.3, almost three times the 0.8 used by the poison and rasengan entries
        // below (2.3 / 0.8 ≈ 2.9).
        INVISIBLE_JUTSU= new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "jutsu/jutsuinvisible/jutsuinvisible", Armatures.BIPED)
                .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 2.3F);
        INVISIBLE_JUTSU2= new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "jutsu/jutsuinvisible/jutsuinvisible2", Armatures.BIPED)
                .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 2.3F);
        // Setting CANCELABLE_MOVE to false keeps movement input from cutting the clip short, and
        // MOVEMENT_LOCKED holds the entity in place while it plays; HEART_ATTACK two lines down
        // uses the same pair.
        TRANSITION_TO_FALLING = new ActionAnimation(0.1F, "effectanimations/transitiontofalling", Armatures.BIPED).addProperty(AnimationProperty.ActionAnimationProperty.CANCELABLE_MOVE, false).addState(EntityState.MOVEMENT_LOCKED, true);
        // GROUND_STUN loops and locks movement, but as a plain StaticAnimation it gets no
        // CANCELABLE_MOVE setting.
        GROUND_STUN = new StaticAnimation(true,"effectanimations/groundstun", Armatures.BIPED).addState(EntityState.MOVEMENT_LOCKED, true);
        HEART_ATTACK = new ActionAnimation(0.1F, "effectanimations/heartattack", Armatures.BIPED).addProperty(AnimationProperty.ActionAnimationProperty.CANCELABLE_MOVE, false).addState(EntityState.MOVEMENT_LOCKED, true);
        // Loops like the meditation pose at the top, with no speed or state set.
        TREE_JUMP = new StaticAnimation(true,"treetravel/treejumpstart", Armatures.BIPED);

        // INVISIBLE_JUTSU_POISON and RASENGAN_GEN carry identical settings (attack speed 0.8, not
        // cancelable by movement, movement locked) and differ only in asset; CHAKRA_TRACK further
        // down applies this same recipe to the invisible jutsu asset.
        INVISIBLE_JUTSU_POISON= new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "jutsu/poisonjutsu/jutsuinvisible", Armatures.BIPED)
                .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 0.8F)
                .addProperty(AnimationProperty.ActionAnimationProperty.CANCELABLE_MOVE, false)
                .addState(EntityState.MOVEMENT_LOCKED, true);
        RASENGAN_GEN= new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "shukakureborn:jutsu/rasengan/rasengan_gen", Armatures.BIPED)
                .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 0.8F)
                .addProperty(AnimationProperty.ActionAnimationProperty.CANCELABLE_MOVE, false)
                .addState(EntityState.MOVEMENT_LOCKED, true);
        // The three rasengan locomotion clips all loop; only the walk overrides its playback
        // speed.
        RASENGAN_IDLE= new StaticAnimation(true, "shukakureborn:jutsu/rasengan/rasengan_idle", Armatures.BIPED);
        // The modifier ignores all four of its inputs and returns 1.5, so the walk always plays at
        // one and a half times normal rate whatever speed is passed in.
        RASENGAN_WALK= new StaticAnimation(true, "shukakureborn:jutsu/rasengan/rasengan_walk", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.5F;
        });
        RASENGAN_RUN= new StaticAnimation(true, "shukakureborn:jutsu/rasengan/rasengan_run", Armatures.BIPED);


        // Both single-hand throws play once at a fixed 1.5, while the two-hand THROW_LR has no
        // modifier and so plays at default speed.
        THROW_L= new StaticAnimation(false,"throwing/kunaithrowl", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.5F;
        });;
        THROW_R= new StaticAnimation(false,"throwing/kunaithrowr", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.5F;
        });;
        THROW_LR= new StaticAnimation(false,"throwing/kunaithrowlr", Armatures.BIPED);

        // Attack speed is set to 2.0, but no cancel rule or movement lock is added, unlike the
        // poison and rasengan openers.
        MOLE_OPENING= new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "jutsu/jutsumoleopening/mole_opening", Armatures.BIPED)
                .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 2.0F);;

        // Reuses the INVISIBLE_JUTSU asset with the poison recipe, so the same motion plays at
        // roughly a third of that entry's basis speed (0.8 against 2.3) and also locks movement.
        CHAKRA_TRACK= new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "jutsu/jutsuinvisible/jutsuinvisible", Armatures.BIPED)
                .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 0.8F)
                .addProperty(AnimationProperty.ActionAnimationProperty.CANCELABLE_MOVE, false)
                .addState(EntityState.MOVEMENT_LOCKED, true);

        // Both dashes play once; the standing dash runs at 1.5 and the sprinting one at 1.2, so
        // for clips of equal length the standing dash takes about 0.67 of the length against 0.83,
        // roughly 20 percent less time.
        DASHING= new StaticAnimation(false,"shukakureborn:dashes/biped_dash", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.5F;
        });
        DASHING_SPRINT= new StaticAnimation(false,"shukakureborn:dashes/biped_dash_run", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.2F;
        });

        // The only entry with a stun type: hits from this attack use StunType.LONG instead of the
        // default.
        CLONE_ATTACK = new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "clone/kama_dash", Armatures.BIPED).addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG);
        // PASSOUT and PASSOUT_IDLE are built as attack animations with identical settings, basis
        // attack speed 2.0, and differ only in asset path.
        PASSOUT =     new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "shukakureborn:passout/passout", Armatures.BIPED)
                .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 2.0F);
        PASSOUT_IDLE =     new BasicAttackAnimation(0.1F, 0.2F, 0.4F, 10.0F, null, Armatures.BIPED.toolR, "shukakureborn:passout/passout_idle", Armatures.BIPED)
                .addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 2.0F);
        /**
         * HAND SIGNS
         */
        SIGN_START= new StaticAnimation(false,"shukakureborn:signs/sign_start", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            // Each hand-sign entry, SIGN_START through SIGN_BIRD, plays once with a modifier fixed
            // at 2.0, so a one-second sign finishes in about half a second; changing the sign
            // tempo means editing all thirteen lambdas.
            return 2.0F;
        });
        SIGN_TIGER= new StaticAnimation(false,"shukakureborn:signs/sign_tiger", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_SERPENT= new StaticAnimation(false,"shukakureborn:signs/sign_serpent", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_RAT= new StaticAnimation(false,"shukakureborn:signs/sign_rat", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_RAM= new StaticAnimation(false,"shukakureborn:signs/sign_ram", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_OX= new StaticAnimation(false,"shukakureborn:signs/sign_ox", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_MONKEY= new StaticAnimation(false,"shukakureborn:signs/sign_monkey", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_HORSE= new StaticAnimation(false,"shukakureborn:signs/sign_horse", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_HARE= new StaticAnimation(false,"shukakureborn:signs/sign_hare", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_DOG= new StaticAnimation(false,"shukakureborn:signs/sign_dog", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_DRAGON= new StaticAnimation(false,"shukakureborn:signs/sign_dragon", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_BOAR= new StaticAnimation(false,"shukakureborn:signs/sign_boar", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        SIGN_BIRD= new StaticAnimation(false,"shukakureborn:signs/sign_bird", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 2.0F;
        });
        /**
         * TRAINING ANIMATIONS
         */
        PUSHUP_PREPARE=new ActionAnimation(0.0F, "shukakureborn:leveling/strenght/pushup_prepare", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            // Each exercise comes as a pair: a prepare clip built as a plain ActionAnimation with
            // zero transition time, then the exercise itself built as ActionAnimationCustom with
            // an extra true flag; all ten entries fix playback at 1.0, which is normal rate but
            // still discards any incoming speed.
            return 1.0F;
        });
        // Pairs with PUSHUP_PREPARE above; the ten training assets all load from the same
        // leveling/strenght folder.
        PUSHUP=new ActionAnimationCustom(0.0F,true,"shukakureborn:leveling/strenght/pushup", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.0F;
        });
        ONEARM_PUSHUP_PREPARE=new ActionAnimation(0.0F, "shukakureborn:leveling/strenght/onearm_pushup_prepare", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.0F;
        });
        // Same prepare-then-exercise pattern as the push-up, using the one-arm assets.
        ONEARM_PUSHUP=new ActionAnimationCustom(0.0F,true,"shukakureborn:leveling/strenght/onearm_pushup", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.0F;
        });
        ABDOMINALS_PREPARE=new ActionAnimation(0.0F, "shukakureborn:leveling/strenght/abdominals_prepare", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.0F;
        });
        // The abdominals pair follows the same construction, with only the asset names changed.
        ABDOMINALS=new ActionAnimationCustom(0.0F,true,"shukakureborn:leveling/strenght/abdominals", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.0F;
        });
        JUMPINGJACKS_PREPARE=new ActionAnimation(0.0F, "shukakureborn:leveling/strenght/jumpingjacks_prepare", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.0F;
        });
        // Jumping jacks repeat the pattern, again with zero transition time and a constant 1.0
        // modifier.
        JUMPINGJACKS=new ActionAnimationCustom(0.0F,true,"shukakureborn:leveling/strenght/jumpingjacks", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.0F;
        });
        MEDITATION_PREPARE=new ActionAnimation(0.0F, "shukakureborn:leveling/strenght/meditation_prepare", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.0F;
        });
        // This MEDITATION is separate from SAMURAI_WAIT_POSE, which loops a different meditation
        // asset as a plain StaticAnimation.
        MEDITATION=new ActionAnimationCustom(0.0F,true,"shukakureborn:leveling/strenght/meditation", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.0F;
        });

        /**
         * JUTSUS NARUTO
         */
        FIRETHROW=new StaticAnimation(0.0F, false, "shukakureborn:jutsu/firethrow_jutsu", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            // This four-argument constructor takes a transition time first, here 0.0, then the
            // repeat flag; every fire, wind, earth and chidori entry from here on also locks
            // movement while it plays.
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);
        // Shares FIRETHROW's asset, but its modifier returns 5.55 against 1.1, so the clip runs
        // about five times faster (5.55 / 1.1 ≈ 5.05) and ends in roughly a fifth of FIRETHROW's
        // time.
        FIRETHROW_PHOENIX=new StaticAnimation(0.0F, false, "shukakureborn:jutsu/firethrow_jutsu", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 5.55F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);
        // The idle repeats at 1.3 and keeps movement locked, so the entity stays rooted for as
        // long as this loop keeps playing.
        FIRETHROW_IDLE=new StaticAnimation(0.0F, true, "shukakureborn:jutsu/firethrow_jutsu_idle", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.3F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);

        // WIND_BULLET plays once at 1.1 with zero transition time.
        WIND_BULLET=new StaticAnimation(0.0F, false, "shukakureborn:jutsu/wind_bullet", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);
        // Its idle loops at the same 1.1 and, like the fire idle, keeps movement locked.
        WIND_BULLET_IDLE=new StaticAnimation(0.0F, true, "shukakureborn:jutsu/wind_bullet_idle", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);

        // The earth entries use a 0.1 transition instead of the 0.0 used by fire and wind; all
        // three play once at 1.1.
        EART_WALL=new StaticAnimation(0.1F, false, "shukakureborn:jutsu/earth_wall", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);
        EART_STEP=new StaticAnimation(0.1F, false, "shukakureborn:jutsu/earth_step", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);
        EART_LAUNCH=new StaticAnimation(0.1F, false, "shukakureborn:jutsu/earth_launch", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);

        // The four lightning entries share a 0.1 transition, a 1.1 speed and the movement lock;
        // the forming clip plays once, while CHIDORI_IDLE repeats.
        CHIDORI_FORMING=new StaticAnimation(0.1F, false, "shukakureborn:jutsu/chidori/chidori_forming", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);
        CHIDORI_IDLE=new StaticAnimation(0.1F, true, "shukakureborn:jutsu/chidori/chidori_idle", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);
        // CHIDORI_NAGASHI and NAGASHI_IDLE load straight from the jutsu folder rather than the
        // chidori subfolder; the nagashi clip plays once and its idle loops.
        CHIDORI_NAGASHI=new StaticAnimation(0.1F, false, "shukakureborn:jutsu/nagashi", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);
        NAGASHI_IDLE=new StaticAnimation(0.1F, true, "shukakureborn:jutsu/nagashi_idle", Armatures.BIPED).addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (animation, entitypatch, speed, elapsedTime) -> {
            return 1.1F;
        }).addState(EntityState.MOVEMENT_LOCKED, true);

    }

    /**
     * A callback that takes the animation, the entity patch, the current speed and the elapsed
     * time and returns a float; the four-parameter lambdas passed to PLAY_SPEED_MODIFIER in build
     * use this same parameter list.
     */
    @FunctionalInterface
    public interface PlaybackTimeModifier {

        float modify(DynamicAnimation animation, LivingEntityPatch<?> entitypatch, float speed, float elapsedTime);

    }
}
