/*
 * Casting starts a timed poison-smoke jutsu. On server-side use it stores the caster's look
 * direction and a tick counter in two shared static maps, then plays a cast animation and sound.
 * The server tick handler advances every counter. After ANIMATION_DURATION_TICKS it draws a
 * widening row of smoke in front of the caster for 15 ticks, and on each of those ticks it applies
 * an effect to living entities in a box around the smoke origin. It then drops both map entries.
 */
package com.welbevo.shukakureborn.common.jutsu;

import com.welbevo.shukakureborn.common.registry.EffectsRegistry;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mod.EventBusSubscriber
public class PoisonSmokeJutsu extends Item {

    /**
     * MAX_SPREAD and MAX_TICKS set the row width: step t (0 to 14) gives a width of t/15*18, half
     * on each side, so the last step (14) reaches 16.8 blocks.
     */
    private static final int MAX_SPREAD = 18;
    private static final int MAX_TICKS = 15;
    private static final double EFFECT_RADIUS = 3.0;
    /**
     * The counter must pass this many ticks before smoke starts; smoke fills counter values 26 to
     * 40, and the entry is removed when the counter reads 41.
     */
    private static final int ANIMATION_DURATION_TICKS = 26;
    /**
     * Both maps are keyed by the Player object and written together, and spawnSmokeParticles reads
     * the direction for any player that has a counter, so the two maps must stay in step. A second
     * cast before expiry overwrites both and restarts the sequence with the new direction.
     */
    private static final ConcurrentMap<Player, Vec3> playerLookDirections = new ConcurrentHashMap<>();
    private static final ConcurrentMap<Player, Integer> playerTickCounters = new ConcurrentHashMap<>();
    public PoisonSmokeJutsu(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // This runs only when level.f_46443_ is false, so the maps are filled and the sound played
        // by the side that runs the tick handler.
        if (!level.f_46443_) {
            // The direction is captured once here, and later smoke follows it even if the player
            // turns.
            Vec3 lookDirection = player.m_20154_().m_82541_();
            playerLookDirections.put(player, lookDirection);
            playerTickCounters.put(player, 0);
            playerEFAnimations("shukakureborn:jutsu/poisonjutsu/jutsuinvisible", player);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            // This iterates the live key set of a ConcurrentHashMap, whose iterator tolerates the
            // removals and puts made inside this loop.
            for (Player player : playerTickCounters.keySet()) {
                int tickCounter = playerTickCounters.get(player);
                // The step passed on is the counter minus 26, so steps run 0 to 14, and smoke is
                // drawn only while the player's level is a ServerLevel.
                if (tickCounter >= ANIMATION_DURATION_TICKS && tickCounter < ANIMATION_DURATION_TICKS + 15) {
                    if (player.m_9236_() instanceof ServerLevel serverLevel) {
                        spawnSmokeParticles(serverLevel, player, tickCounter - ANIMATION_DURATION_TICKS);
                    }
                }
                // Removal happens on the tick after the last smoke step; on every other tick the
                // counter goes up by one.
                if (tickCounter >= ANIMATION_DURATION_TICKS + 15) {
                    playerTickCounters.remove(player);
                    playerLookDirections.remove(player);
                } else {
                    playerTickCounters.put(player, tickCounter + 1);
                }
            }
        }
    }
    /**
     * Each call draws one row of smoke for one step and applies the effect for that step.
     */
    private static void spawnSmokeParticles(ServerLevel level, Player player, int tickCounter) {
        Vec3 playerPos = player.m_20182_();
        double offsetY = player.m_20192_();
        Vec3 forwardDirection = playerLookDirections.get(player);
        // Smoke starts one look-length ahead of the player's position, not at the eye height used
        // for the ray below.
        Vec3 initialSmokePos = playerPos.m_82549_(forwardDirection.m_82490_(1.0));

        // Example: step 5 gives spreadFactor 5/15*18 = 6 and maxRange 3, so x takes the 13 values
        // -3, -2.5, up to 3; step 0 gives one particle at x = 0.
        double spreadFactor = (tickCounter / (double) MAX_TICKS) * MAX_SPREAD;
        double maxRange = spreadFactor / 2.0;
        for (double x = -maxRange; x <= maxRange; x += 0.5) {
            // The row sits step blocks along the look and spreads sideways along forward × up.
            // That vector shortens as the look tilts; straight up or down, world X stands in for
            // up, so the row does not collapse to one point.
            Vec3 worldUp = (Math.abs(forwardDirection.f_82480_) < 0.99) ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
            Vec3 offset = forwardDirection.m_82490_(tickCounter).m_82549_(forwardDirection.m_82537_(worldUp).m_82490_(x));
            Vec3 particlePos = initialSmokePos.m_82549_(offset);
            // A ray runs from the caster's eye to each particle position, and the first blocked
            // position ends the row, so all remaining positions with larger x are skipped too.
            BlockHitResult hitResult = level.m_45547_(new ClipContext(
                    playerPos.m_82520_(0, offsetY, 0),
                    particlePos,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));
            if (hitResult.m_6662_() != HitResult.Type.MISS) {
                break;
            }
            level.m_8767_(ParticleRegistry.SMOKE_PATICLE_JUTSU.get(), particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 1, 0, 0.1, 0, 0);
        }
        // The box is a cube centred on the smoke origin with half-side maxRange; it does not move
        // forward with the row, and at step 0 it has zero size.
        AABB particleArea = new AABB(
                initialSmokePos.f_82479_ - maxRange, initialSmokePos.f_82480_ - maxRange, initialSmokePos.f_82481_ - maxRange,
                initialSmokePos.f_82479_ + maxRange, initialSmokePos.f_82480_ + maxRange, initialSmokePos.f_82481_ + maxRange
        );
        applyPoisonEffect(level, particleArea, player);
    }
    private static void applyPoisonEffect(ServerLevel level, AABB particleArea, Player caster) {
        // Each entity other than the caster gets the FREEZE effect for 200 ticks at amplifier 1,
        // but only when a ray from the caster's eye to the entity's eye height hits no block.
        // Because this runs on every smoke step, the effect is applied again on each of up to 15
        // steps.
        List<LivingEntity> entities = level.m_45976_(LivingEntity.class, particleArea);
        for (LivingEntity entity : entities) {
            if (entity != caster) {
                BlockHitResult hitResult = level.m_45547_(new ClipContext(
                        caster.m_20182_().m_82520_(0, caster.m_20192_(), 0),
                        entity.m_20182_().m_82520_(0, entity.m_20192_(), 0),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        caster
                ));
                if (hitResult.m_6662_() == HitResult.Type.MISS) {
                    entity.m_7292_(new MobEffectInstance(EffectsRegistry.FREEZE.get(), 200, 1));
                }
            }
        }
    }
    /**
     * This looks the animation up by path in Epic Fight's animation manager and plays it through
     * the player's LivingEntityPatch with playAnimationSynchronized.
     */
    public void playerEFAnimations(String animPath, Player player) {
        StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath(animPath);
        var patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        patch.playAnimationSynchronized(anim, 0.0F);
    }
}
