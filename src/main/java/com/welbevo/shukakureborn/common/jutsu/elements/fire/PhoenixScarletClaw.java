/*
 * Implements a skill that throws three homing shurikens after a hand-sign chain. `apply` charges
 * the cost, starts the cooldown on the server and on the client, then plays the sign animations.
 * When the chain finishes, it plays the throw animation and sounds, picks a visible target under
 * the crosshair and hands it to `launchShurikens`. `launchShurikens` spreads the projectiles
 * sideways and steers them toward that target, or along the look direction when no target is
 * picked. `pickCrosshairTarget` and `hasClearPath` use the same block-collider ray test, so a
 * target hidden behind blocks is never tracked.
 */
package com.welbevo.shukakureborn.common.jutsu.elements.fire;

import com.welbevo.shukakureborn.common.entity.elements.fire.EntityPhoenixScarletShuriken;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.StartSkillCooldownS2C;
import com.welbevo.shukakureborn.common.skill.CastContext;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillEconomy;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.util.AnimHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class PhoenixScarletClaw implements ISkill {

    public static final ResourceLocation ID = new ResourceLocation("shukakureborn", "phoenix_scarlet_claw");

    // --- Tunables ---
    private static final int    CD = 140;
    private static final int    COST = 50;
    /**
     * Each shuriken gets the full value, so a cast that lands all three projectiles can deal 3 ×
     * 30 = 90.
     */
    private static final float  DAMAGE = 30f;
    /**
     * Used both as the ray length and, squared, as the maximum hit distance: 24 × 24 = 576.
     */
    private static final double TARGET_RANGE = 24.0;
    private static final int    SHURIKEN_COUNT = 3;
    private static final double SHURIKEN_SPEED = 2.0;
    /**
     * Passed unchanged to every shuriken through `setBurnSeconds`.
     */
    private static final int    BURN_SECONDS = 0; // 0 = no burn

    @Override
    public float baseDamage() {
        return DAMAGE;
    }

    @Override
    public ResourceLocation id() { return ID; }

    @Override
    public int baseCost() { return COST; }

    @Override
    public int cooldownTicks() { return CD; }

    @Override
    public boolean canCast(ServerPlayer p, CastContext ctx) { return true; }

    @Override
    public void apply(ServerPlayer p, CastContext ctx) {
        final Level level = p.m_9236_();
        // Payment is checked first, so a failed payment leaves no cooldown, animation or
        // projectile behind.
        if (!SkillEconomy.tryPay(p, baseCost())) {
            return;
        }

        // The cooldown starts now, when the cast begins, not when the shurikens fly; a 140-tick
        // cooldown (7 s at 20 ticks per second) therefore includes the sign-chain time.
        SkillCapability.getOrThrow(p).startCd(ID, cooldownTicks());
        NetworkHandler.send(p, new StartSkillCooldownS2C(ID, cooldownTicks()));

        // Everything inside `thenRun` is deferred until the four-sign chain completes, so the
        // player's position and aim are read at throw time, not at cast time.
        AnimHelper.playSeamlessChainWithStepSound(p, level, ModSounds.SIGN_SOUND, 1.5f, 1.0f,
                "shukakureborn:signs/sign_tiger",
                "shukakureborn:signs/sign_ram",
                "shukakureborn:signs/sign_serpent",
                "shukakureborn:signs/sign_tiger"
                ).thenRun(() -> {
            AnimHelper.playOnce(p, "shukakureborn:throwing/kunaithrowl");
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.JUTSU_CAST.get(), SoundSource.PLAYERS, 1.5f, 1f);
            // The random float is scaled by 0.3, so the pitch varies between 1.2 and 1.5 from one
            // cast to the next.
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11847_, SoundSource.NEUTRAL, 1f, 1.2f + level.m_213780_().m_188501_() * 0.3f);
            AnimHelper.playAndAwait("shukakureborn:throwing/kunaithrowlr" , p);
            // The 0.2 inflates the ray's search box so that entities slightly off the exact
            // crosshair line can still be picked; a null result sends every shuriken down the
            // untargeted branch.
            LivingEntity aimed = pickCrosshairTarget(level, p, TARGET_RANGE, 0.2);
            launchShurikens(p, aimed, baseDamage(), BURN_SECONDS);
                });
        
        
    }

    private static void launchShurikens(Player caster, LivingEntity aimed, float damage, int burnSeconds) {
    Level level = caster.m_9236_();
    Vec3 eyePos = caster.m_146892_();
    // Normalised so that the `FORWARD_OFFSET` scale below is a true distance in blocks.
    Vec3 lookDir = caster.m_20154_().m_82541_();

    // Horizontal forward so the side spread stays level (also when pitch ~90 degrees)
    Vec3 fwdH = new Vec3(lookDir.f_82479_, 0.0, lookDir.f_82481_);
    // A squared horizontal length below 1e-6 means the view is almost vertical; normalising such a
    // tiny vector would give an unstable direction, so the body yaw is used instead.
    if (fwdH.m_82556_() < 1e-6) {
        // Fallback if looking almost straight up/down
        float yawRad = (float)Math.toRadians(caster.m_146908_());
        // Uses the same convention as the yaw computed further down: yaw 0 gives (0, 0, 1), and
        // yaw 90 gives (-1, 0, 0).
        fwdH = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
    }
    fwdH = fwdH.m_82541_();

    // Horizontal right vector
    Vec3 right = new Vec3(fwdH.f_82481_, 0.0, -fwdH.f_82479_).m_82541_();

    final double SPREAD_DISTANCE = 0.5; // side spread so we don't overlap the player's look ray
    final double FORWARD_OFFSET  = 0.8; // start a bit in front of the eyes to avoid self-collision

    // `(i - 1)` centres the spread only while the count is 3: offsets are -0.5, 0 and +0.5, and a
    // count of 5 would give -0.5 up to +1.5.
    for (int i = 0; i < SHURIKEN_COUNT; i++) {
        EntityPhoenixScarletShuriken shuriken = new EntityPhoenixScarletShuriken(level);
        shuriken.m_5602_(caster);
        shuriken.setDamage(damage);
        shuriken.setBurnSeconds(burnSeconds);

        // Horizontal spread across LEFT/CENTER/RIGHT
        double horizontalOffset = (i - 1) * SPREAD_DISTANCE;
        // The lateral nudge applied below is a tenth of this offset, so the directions differ by
        // -0.05, 0 or +0.05 along `right` before normalisation.
        Vec3 offset = right.m_82490_(horizontalOffset);

        // Spawn position: forward + side
        Vec3 spawnPos = eyePos
                .m_82549_(lookDir.m_82490_(FORWARD_OFFSET))
                .m_82549_(offset);
        shuriken.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);

        // Begin with a tiny lateral variance so center/left/right separate early
        Vec3 lateral = right.m_82490_(horizontalOffset * 0.1);

        Vec3 initialDirection;
        // The line-of-sight test is repeated for every shuriken, and a dead or hidden target falls
        // through to the look-direction branch.
        if (aimed != null && aimed.m_6084_() && hasClearPath(level, caster, aimed)) {
            // Track with strong curve
            Vec3 toTarget = aimed.m_146892_().m_82546_(spawnPos).m_82541_();
            // The target direction is weighted 0.85 against the small lateral nudge and then
            // re-normalised, so all three start nearly at the target but slightly fanned.
            initialDirection = toTarget.m_82490_(0.85).m_82549_(lateral).m_82541_();

            shuriken.setTarget(aimed);
            // A target is set only in this branch; the untargeted branch gets smaller tracking
            // values (0.035, 12, 0.6, 3.0).
            shuriken.setTrackingParams(0.05, 24, 0.7, 4.0); // max, ticks, ease, tightRad
        } else {
            // If no target, bias toward true look
            initialDirection = lookDir.m_82549_(lateral.m_82490_(0.6)).m_82541_();

            // Still give a gentle curve (but not too much)
            shuriken.setTrackingParams(0.035, 12, 0.6, 3.0);
        }

        // Fire
        shuriken.m_20256_(initialDirection.m_82490_(SHURIKEN_SPEED));

        // Initial rotation
        float yaw = (float)Math.toDegrees(Math.atan2(-initialDirection.f_82479_, initialDirection.f_82481_));
        // `initialDirection` is normalised, so its y stays within [-1, 1] and `asin` is always
        // defined; looking up gives a negative pitch.
        float pitch = (float)Math.toDegrees(Math.asin(-initialDirection.f_82480_));
        shuriken.m_146922_(yaw);
        shuriken.m_146926_(pitch);

        // Each shuriken is added to the world only after its position, owner, motion and rotation
        // are set.
        level.m_7967_(shuriken);
    }
}

    /**
     * Returns the first pickable, alive, non-spectator living entity other than the player along
     * the look ray within `range`, and only if no block collider lies between the player's eyes
     * and the target's eyes; otherwise returns null.
     */
    private static LivingEntity pickCrosshairTarget(Level level, Player player, double range, double inflate) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(range));
        AABB rayBox = new AABB(start, end).m_82400_(inflate);

        EntityHitResult hit = ProjectileUtil.m_37287_(
                player, start, end, rayBox,
                (Entity e) -> e instanceof LivingEntity
                        && e != player
                        && e.m_6087_()
                        && !e.m_5833_()
                        && e.m_6084_(),
                range * range
        );

        if (hit == null) return null;
        LivingEntity candidate = (LivingEntity) hit.m_82443_();

        // Fluids are ignored, so a target seen across water still counts; only block colliders
        // block it.
        HitResult block = level.m_45547_(new ClipContext(
                start, candidate.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return block.m_6662_() == HitResult.Type.MISS ? candidate : null;
    }

    /**
     * Same eye-to-eye block ray as in `pickCrosshairTarget`, reused by `launchShurikens` so each
     * projectile confirms the target is still visible.
     */
    private static boolean hasClearPath(Level level, Player from, LivingEntity to) {
        HitResult block = level.m_45547_(new ClipContext(
                from.m_146892_(), to.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, from));
        return block.m_6662_() == HitResult.Type.MISS;
    }
}
