/*
 * Casts a three-volley fireball attack. apply pays and starts the cooldown, plays a four-sign
 * chain, and when the chain ends raycasts up to RANGE blocks for a block or living entity to aim
 * at. VolleyManager then holds one pending entry per caster UUID in a static map; on each server
 * tick's END phase it counts down and fires the next volley until all three are done. Each volley
 * re-aims at the tracked entity while it lives, otherwise at the fixed point. Each sends four
 * EntityPhoenixJutsu projectiles through control points spread sideways and raised above the
 * midpoint of the fire line.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.fire;

import com.welbevo.shukakureborn.common.entity.elements.fire.EntityPhoenixJutsu;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.registry.AnimationsRegistry;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.AnimHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Phoenix Flower Jutsu
 * – 3 volée da 4 fire-ball, ciascuna dopo la precedente.
 */
public class PhoenixJutsu implements ISkill {

    // ----------- dati base -----------
    public static final ResourceLocation ID =
            new ResourceLocation("shukakureborn", "phoenix_jutsu");
    /**
     * 12 seconds at 20 ticks per second, i.e. 240 ticks.
     */
    private static final int   CD   = 12 * 20;
    private static final int   COST = 125;
    private static final float DAMAGE = 15.0f;

    // ----------- costanti balistiche -----------
    private static final int    VOLLEYS    = 3;
    private static final int    PROJECTILES_PER_VOLLEY = 4;
    /**
     * The first volley fires on the first tick the entry is processed, the others 8 and 16 ticks
     * later.
     */
    private static final int    TICKS_BETWEEN_VOLLEYS  = 8;  // 0.4s
    private static final double RANGE      = 45.0;
    private static final double ARC_WIDTH  = 6.0;    // larghezza "ala di farfalla"
    private static final double ARC_HEIGHT = 2.5;    // altezza "ala di farfalla"


    // ---------------------------------------------------------------------

    @Override public ResourceLocation id()       { return ID; }
    @Override public int  baseCost()             { return COST; }
    @Override public int  cooldownTicks()        { return CD; }
    @Override public float baseDamage()          { return DAMAGE; }

    @Override
    public boolean canCast(ServerPlayer sp, CastContext ctx) { return true; }

    @Override
    public void apply(ServerPlayer sp, CastContext ctx) {
        // A failed payment returns before the cooldown or the sign chain start.
        if (!SkillEconomy.tryPay(sp, baseCost())) return;

        SkillCapability.getOrThrow(sp).startCd(ID, cooldownTicks());
        NetworkHandler.send(
                sp, new StartSkillCooldownS2C(ID, cooldownTicks()));

        Level level = sp.m_9236_();

        // Segni: TIGER → RAM → SERPENT → TIGER finale
        AnimHelper.playSeamlessChainWithStepSound(
                sp,
                level,
                ModSounds.SIGN_SOUND,
                1.5f,
                1.0f,
                "shukakureborn:signs/sign_tiger", "shukakureborn:signs/sign_ram", "shukakureborn:signs/sign_serpent", "shukakureborn:signs/sign_tiger"
        ).thenRun(() -> {
            // SFX immediato quando finisce il TIGER finale
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.NEUTRAL, 1.0f, 1.0f);

            // Animazione "Phoenix Flower Jutsu"
            playEFAnim(AnimationsRegistry.FIRETHROW_PHOENIX, sp);

            // Trova il punto di mira (blocco o entità)
            Vec3 eye = sp.m_146892_();
            Vec3 look = sp.m_20154_();
            // The aim ray ends RANGE blocks along the look vector from the eyes.
            Vec3 end = eye.m_82549_(look.m_82490_(RANGE));

            // Raycast blocchi
            BlockHitResult blockRay = level.m_45547_(
                    new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, sp)
            );
            // This is the distance to the first block hit, or the full RANGE on a miss. It bounds
            // the entity search, so only entities in front of that block can be picked.
            double blockDist =
                    blockRay.m_6662_() != HitResult.Type.MISS
                            ? blockRay.m_82450_().m_82554_(eye)
                            : RANGE;
            Vec3 blockTarget = eye.m_82549_(look.m_82490_(blockDist));

            // Raycast entità
            AABB bounding = sp.m_20191_()
                    .m_82369_(look.m_82490_(blockDist)).m_82400_(3.0);
            // The search box is the player's box stretched along the look up to blockDist and
            // grown by 3 on every side. The predicate keeps only living entities other than the
            // caster that also pass its two further checks.
            EntityHitResult entityRay = ProjectileUtil.m_37304_(
                    level, sp, eye, blockTarget, bounding,
                    e -> e instanceof LivingEntity && e != sp && !e.m_5833_() && e.m_6087_()
            );

            // tracked stays null when no entity is hit, and the volleys then aim at the block
            // ray's location.
            LivingEntity tracked = null;
            Vec3 staticTarget;
            if (entityRay != null) {
                tracked = (LivingEntity) entityRay.m_82443_();
                // Aims at the centre of the entity's bounding box rather than at its feet.
                staticTarget = tracked.m_20191_().m_82399_();
            } else {
                staticTarget = blockRay.m_82450_();
            }

            // Avvia le 3 volée
            VolleyManager.startVolleys(sp, staticTarget, tracked);
        });
    }

    // ---------------------------------------------------------------------

    @Mod.EventBusSubscriber(modid = "shukakureborn")
    public static class VolleyManager {

        /**
         * Holds per-caster volley state. caster, the fallback point and the optional target are
         * fixed at start, while currentVolley and ticksRemaining advance each tick.
         */
        private static class VolleyData {
            final Player caster;
            final Vec3 staticTargetPos;
            final LivingEntity target;      // Riferimento all'entità (opzionale)
            int currentVolley = 0;
            /**
             * Starting at 0 means the first tick that processes this entry decrements it to -1 and
             * fires volley one.
             */
            int ticksRemaining = 0;

            VolleyData(Player caster, Vec3 pos, @Nullable LivingEntity target) {
                this.caster = caster;
                this.staticTargetPos = pos;
                this.target = target;
            }
        }

        /**
         * Static, server-wide and keyed by caster UUID, so each caster has at most one running
         * sequence.
         */
        private static final Map<UUID, VolleyData> ACTIVE_VOLLEYS = new HashMap<>();

        public static void startVolleys(Player caster, Vec3 staticTargetPos, @Nullable LivingEntity trackingTarget) {
            // put replaces any entry for the same caster, so recasting while volleys are pending
            // restarts from volley one with the new aim.
            ACTIVE_VOLLEYS.put(caster.m_20148_(), new VolleyData(caster, staticTargetPos, trackingTarget));
        }

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            // Only the END phase is handled, so each entry advances once per server tick.
            if (event.phase != TickEvent.Phase.END) return;

            // An explicit iterator lets finished or orphaned entries be removed mid-loop without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<UUID, VolleyData>> iterator = ACTIVE_VOLLEYS.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                VolleyData data = entry.getValue();

                // A missing or dead caster ends the sequence, and any remaining volleys are
                // dropped.
                if (data.caster == null || !data.caster.m_6084_()) {
                    iterator.remove();
                    continue;
                }

                data.ticksRemaining--;

                if (data.ticksRemaining <= 0) {
                    fireVolley(data);
                    data.currentVolley++;

                    // After the third volley the entry is removed. Otherwise the countdown
                    // restarts at 8, so volleys come 8 ticks apart.
                    if (data.currentVolley >= VOLLEYS) {
                        iterator.remove();
                    } else {
                        data.ticksRemaining = TICKS_BETWEEN_VOLLEYS;
                    }
                }
            }
        }

        private static void fireVolley(VolleyData data) {
            Level level = data.caster.m_9236_();

            // Origine: bocca del player
            Vec3 fromPos = data.caster.m_146892_().m_82492_(0, 0.2, 0);

            // Target finale: segui l'entità se non è morta, altrimenti usa posizione statica
            Vec3 toPos;
            // Re-evaluated every volley: a living target is followed to its current box centre.
            // Once it dies, later volleys fall back to the point recorded at cast time.
            if (data.target != null && data.target.m_6084_()) {
                toPos = data.target.m_20191_().m_82399_();
            } else {
                toPos = data.staticTargetPos;
            }

            // Direzione verso il target finale
            Vec3 direction = toPos.m_82546_(fromPos).m_82541_();

            // Crea vettore perpendicolare per l'arco
            Vec3 right = direction.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            // If direction is straight up or down, its cross product with world up is near zero,
            // so world X serves as the sideways axis.
            if (right.m_82556_() < 0.00001) {
                right = new Vec3(1, 0, 0);
            }
            // up is perpendicular to both right and direction, so the height offsets raise points
            // at right angles to the line of fire.
            Vec3 up = right.m_82537_(direction).m_82541_();

            double totalDistance = fromPos.m_82554_(toPos);

            // Punto medio tra origine e target finale
            Vec3 finalTargetMid = fromPos.m_82549_(direction.m_82490_(totalDistance * 0.5));

            // Spawna 4 proiettili per volée
            for (int i = 0; i < PROJECTILES_PER_VOLLEY; i++) {
                // Calcola distribuzione interpolata tra -1.5 e +1.5
                double spreadFactor = (i - 1.5);
                // For i = 0..3, spreadFactor is -1.5, -0.5, 0.5 and 1.5, giving sideways offsets
                // of -9, -3, 3 and 9 blocks.
                double horizontalSpread = spreadFactor * ARC_WIDTH;

                // Altezza: più alti ai bordi per formare una curva a "V rovesciata / ala di farfalla"
                double baseHeight = ARC_HEIGHT;
                double curveHeight = Math.abs(spreadFactor) * 1.0;  // Aumento graduale verso i bordi
                // finalHeight is 2.5 plus |spreadFactor|: 4.0 for the outer pair and 3.0 for the
                // inner pair, so the outer control points sit higher.
                double finalHeight = baseHeight + curveHeight;

                // Applica offset dalla curva
                Vec3 curveOffset = right.m_82490_(horizontalSpread)
                        .m_82549_(up.m_82490_(finalHeight));

                // The midpoint of the fire line shifted by curveOffset is passed to the projectile
                // between the start and end points. Flight time below is 1.2 ticks per block,
                // truncated; for example, 20 blocks gives 24 ticks.
                Vec3 arcMidPoint = finalTargetMid.m_82549_(curveOffset);

                // Tempo di volo basato sulla distanza totale
                int flightTime = (int)(totalDistance * 1.2);

                // Crea il proiettile
                EntityPhoenixJutsu projectile = new EntityPhoenixJutsu(
                        level,
                        data.caster,
                        fromPos,
                        arcMidPoint,
                        toPos,
                        flightTime
                );

                projectile.setDamage(DAMAGE);

                level.m_7967_(projectile);
            }
        }

        /**
         * Drops any pending volleys for that UUID; a UUID with no entry is left as is.
         */
        public static void clearPlayer(UUID playerUUID) {
            ACTIVE_VOLLEYS.remove(playerUUID);
        }
    }

    // ---------------------------------------------------------------------

    /** Riproduce l'animazione Epic Fight sul player. */
    private static void playEFAnim(StaticAnimation anim, Player player) {
        // Nothing plays when the registry animation is null or the player has no Epic Fight patch.
        // Unlike FireDragon's helper, this one catches no exceptions.
        if (anim == null) return;
        LivingEntityPatch<?> patch =
                EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        if (patch != null)
            patch.playAnimationSynchronized(anim, 0.0F);
    }
}
