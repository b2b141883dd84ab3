package com.welbevo.shukakureborn.client;

import com.welbevo.shukakureborn.client.input.MovementLockHandler;
import com.welbevo.shukakureborn.common.network.DashC2SPacket;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.PlaySoundPacket;
import com.welbevo.shukakureborn.common.network.PowerJumpPacket;
import com.welbevo.shukakureborn.common.registry.ParticleRegistry;
import com.welbevo.shukakureborn.common.sounds.ModSounds;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * All jump and dash state lives in static fields of this client-side class.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class DoubleJumpHandler {

    /**
     * Set only by a power jump and cleared only on landing in onPlayerTick. While it is set, every
     * jump and dash is refused.
     */
    private static boolean isPowerJumpActive = false; // Tracks whether a power jump is active
    public static boolean isDashActive = false; // Tracks whether a dash is active
    private static boolean isPowerJump = false;
    private static int dashStartTick = 0; // Tick when the dash started


    private static final long MIN_DOUBLE_CLICK_INTERVAL = 175; // 175ms

    @Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public class JumpCheckEvent {
        /**
         * Both values are seconds, multiplied by 1000 to compare with millisecond timestamps: 800
         * ms to hold, 250 ms between releases.
         */
        public static final float holdTime = 0.8f;
        public static final float doubleClickTime = .25f;


        /**
         * -1 means no press since the last release (pressTime) or no release yet (lastReleaseTime).
         * A release with pressTime at -1 is never a power jump, and one with lastReleaseTime at -1
         * never a double-click.
         */
        public static long pressTime = -1;
        public static long lastReleaseTime = -1;
        public static boolean wasOnGround = true;

        // Dash keybind
        private static final int DASH_KEY = GLFW.GLFW_KEY_X;
        private static final long dashCooldown = 500; // Cooldown in milliseconds
        private static long lastDashTime = 0; // Last time the dash was performed


        /**
         * Raw key events, checked before any key mapping. Nothing happens while
         * MovementLockHandler.isLocked() is true.
         */
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {

            // Check if movement is locked
            if (MovementLockHandler.isLocked()) return;

            if (event.getKey() == GLFW.GLFW_KEY_SPACE) {
                handleJump(event);
            } else if (event.getKey() == DASH_KEY) {
                if (event.getAction() == GLFW.GLFW_PRESS) {
                    handleDirectionalDash();
                }
            }
        }

        private static void handleJump(InputEvent.Key event) {
            if (Minecraft.m_91087_().f_91080_ != null) return;
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;

            boolean isDoubleClick = false;
            boolean isPowerJumpLocal = false;

            boolean isSPress = Minecraft.m_91087_().f_91066_.f_92087_.m_90857_();  // Check for backward jump

            if (event.getAction() == GLFW.GLFW_PRESS) {
                pressTime = System.currentTimeMillis();
                RenderTickEvent.currentTime = pressTime; // Store press time for rendering logic
            }

            if(event.getAction() == GLFW.GLFW_RELEASE) {
                long currReleaseTime = System.currentTimeMillis();

                // A press at 1000 ms and release at 1850 ms gives 850 ≥ 800, so it is a power
                // jump. A release 200 ms after the previous release gives 200 ≤ 250, so it is a
                // double-click.
                isPowerJumpLocal = pressTime >= 0 && (currReleaseTime - pressTime) >= (holdTime * 1000);
                pressTime = -1;
                isDoubleClick = (currReleaseTime - lastReleaseTime) <= (doubleClickTime * 1000);

                // Every release updates this, including one that triggered a power jump.
                lastReleaseTime = System.currentTimeMillis();
                RenderTickEvent.currentTime = -1; // Reset press time for rendering logic
            }

            // wasOnGround is refreshed only here, on space key events, not every tick. Branch
            // order sets priority: backward jump, then power jump, then double-click. Only the
            // power and double-click flags depend on a release.
            if (player.m_20096_()) {
                // Reset the long jump flag when the player touches the ground
                wasOnGround = true;
            }


            // Backwards jump logic
            if (isSPress && wasOnGround) {
                performBackwardJump(player);
                wasOnGround = false;
            }
            // Power Jump logic
            else if (isPowerJumpLocal) {
                // Needs no wasOnGround check. A second power jump in the air is refused by
                // isPowerJumpActive instead.
                isPowerJump = true;
                performPowerJump(player);
            }
            // Double-click normal jump logic
            else if (isDoubleClick && wasOnGround) {
                isPowerJump = true;
                performLongJump(player);
                wasOnGround = false; // Mark that a double-jump is in progress
            }
        }

        private static void handleDirectionalDash() {
            // Check if the player is in Minecraft's menus or screens
            if (Minecraft.m_91087_().f_91080_ != null) return;

            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // A dash is refused during an active power jump or dash, and for m_7500_() players.
            if (player == null || player.m_7500_() || isPowerJumpActive || isDashActive) return;

            long currentTime = System.currentTimeMillis();
            // At most one dash per 500 ms: after a dash at 10000 ms, the next is allowed from
            // 10500 ms. The cooldown starts only when a dash actually fires.
            if (currentTime - lastDashTime < dashCooldown) return; // Dash cooldown check

            player.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> {
                // Needs stamina of at least 25, and none is deducted here. With no stats
                // capability present, nothing happens.
                if (stats.getStamina() >= 25 || player.m_7500_()) {
                    Vec3 lookVec = player.m_20154_().m_82541_();

                    // Ask the server to play the dash sound
                    NetworkHandler.sendServer(
                            new PlaySoundPacket(
                                    player.m_20148_(),
                                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                                    ModSounds.DASH_SOUND.get(),
                                    SoundSource.PLAYERS,
                                    1.0F, 1.0F
                            ));

                    // Horizontal push only. Look components are doubled, so 0.6 becomes 1.2, and
                    // the vertical part is zero.
                    double multiplier = 2.0;
                    player.m_5997_(
                            lookVec.f_82479_ * multiplier,
                            0, // No vertical push
                            lookVec.f_82481_ * multiplier
                    );

                    isDashActive = true;


                    if (player.m_20142_()) {
                        playDashRunAnimation("shukakureborn:dashes/biped_dash_run", player);
                    } else {
                        playDashAnimation("shukakureborn:dashes/biped_dash", player);
                    }
                    // onPlayerTick measures the dash length from this start tick.
                    dashStartTick = player.f_19797_;
                    lastDashTime = currentTime; // Update the last dash time

                    // With a speed stat of at least 30, also hide the model and spawn the dash particle
                    if (stats.getSpeed() >= 30) {
                        // Call the server-side method to sync movement
                        NetworkHandler.sendServer(new DashC2SPacket());
                        // Tell the local render layer to hide the model during dash frame
                        player.getPersistentData().m_128405_("dash_render_hide_timer", 6);

                        // Spawned through this client's m_9236_() only, with the look direction
                        // passed as the motion arguments.
                        player.m_9236_()
                                .m_7106_(
                                        ParticleRegistry.DASH_EFFECT.get(),
                                        player.m_20185_(),
                                        player.m_20186_(),
                                        player.m_20189_(),
                                        lookVec.f_82479_,
                                        0,
                                        lookVec.f_82481_
                                );
                    } else {
                        // Lower speed: still sync movement, without particle effects
                        NetworkHandler.sendServer(new DashC2SPacket());
                    }
                }
            });
        }


        // Extracted logic for long jump
        private static void performLongJump(LocalPlayer player) {
            // Nothing happens during a power jump or dash, or for m_7500_() players.
            if (isPowerJumpActive || player.m_7500_() || isDashActive) return;

            // Play the jump sound
            NetworkHandler.sendServer(new PlaySoundPacket(player.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.JUMP_SOUND.get(), SoundSource.PLAYERS, 1.0f, 1.0f));

            // Push the player upward
            Vec3 lookVec = player.m_20154_();  // Get the direction the player is looking
            double multiplier = 0.5;  // Base jump multiplier

            // The vertical part is a fixed 0.5 whatever the pitch. The horizontal part is half the
            // look components.
            player.m_5997_(lookVec.f_82479_ * multiplier, 0.5, lookVec.f_82481_ * multiplier);  // Jump forward slightly

            isPowerJump = false;
        }

        // Logic for backward jump
        private static void performBackwardJump(LocalPlayer player) {
            if (isPowerJumpActive || player.m_7500_() || isDashActive) return;

            // Play the jump sound
            NetworkHandler.sendServer(new PlaySoundPacket(player.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.JUMP_SOUND.get(), SoundSource.PLAYERS, 1.0f, 1.0f));

            // Apply backward and upward movement
            Vec3 lookVec = player.m_20154_();  // Get the direction the player is looking
            // The look direction is reversed and scaled by 0.8, with a fixed 0.8 upward.
            double multiplier = 0.8;  // Base jump multiplier

            // Jump backward (invert the look direction) and a bit higher
            player.m_5997_(-lookVec.f_82479_ * multiplier, 0.8, -lookVec.f_82481_ * multiplier);

            isPowerJump = false;
        }

        // Extracted logic for power jump
        private static void performPowerJump(LocalPlayer player) {
            if (isPowerJumpActive || player.m_7500_() || isDashActive) return;

            player.getCapability(PlayerStatsProvider.CAPABILITY).ifPresent(stats -> {
                // Needs stamina of at least 35 unless m_7500_(). This return leaves only the
                // lambda.
                if (stats.getStamina() < 35 && !player.m_7500_()) {
                    return;
                }

                playTreeJumpStartAnimation("shukakureborn:treetravel/treejumpstart", player);
                // Set before launching, so repeats are refused until onPlayerTick sees the player
                // on the ground.
                isPowerJumpActive = true;
                lastPowerJumpTime = System.currentTimeMillis();

                // Play the jump sound
                NetworkHandler.sendServer(new PlaySoundPacket(player.m_20148_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.JUMP_SOUND.get(), SoundSource.PLAYERS, 1.0f, 1.0f));

                Vec3 lookVec = player.m_20154_();

                // Ray-trace 20 blocks along the view; the result is not used
                player.m_19907_(20.0, 0.0f, false);

                double g = 9.81; // Gravity acceleration (blocks per second squared)
                double maxHeight = 30.0; // Maximum height in blocks
                // sqrt(2 × 9.81 × 30) = sqrt(588.6) ≈ 24.26. The 3.5 cap below always cuts this,
                // so the launch speed is 3.5.
                double speed = Math.sqrt(2 * g * maxHeight); // Solve for jumpSpeed

                // Movement direction follows the player's look vector
                double deltaX = lookVec.f_82479_;
                // The vertical launch follows pitch as well, so looking down launches the player
                // downward.
                double deltaY = lookVec.f_82480_;
                double deltaZ = lookVec.f_82481_;

                // Max speed limit for the launch velocity
                double maxSpeed = 3.5;
                speed = Math.min(speed, maxSpeed);

                double motionX = deltaX * speed;  // Apply the horizontal direction to the jump
                double motionY = deltaY * speed;  // Apply the vertical direction to the jump
                double motionZ = deltaZ * speed;  // Apply the horizontal direction to the jump

                // Push the player along the computed velocity
                player.m_5997_(motionX, motionY, motionZ);

                // The server receives the same motion that was applied locally.
                NetworkHandler.sendServer(new PowerJumpPacket(motionX, motionY, motionZ));

                isPowerJump = false;
            });
        }


        public static void playTreeJumpStartAnimation(String path, LocalPlayer player) {
            StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath("shukakureborn:treetravel/treejumpstart");
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            patch.playAnimationSynchronized(anim, 0);
        }

        public static void playDashAnimation(String path, LocalPlayer player) {
            // Find the animation by its path
            StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath("shukakureborn:dashes/biped_dash");
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            patch.playAnimationSynchronized(anim, 0);
        }

        public static void playDashRunAnimation(String path, LocalPlayer player) {
            // Find the animation by its path
            StaticAnimation anim = EpicFightMod.getInstance().animationManager.findAnimationByPath("shukakureborn:dashes/biped_dash_run");
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            patch.playAnimationSynchronized(anim, 0);
        }


    }

    // Power Jump cooldown
    private static long lastPowerJumpTime = 0; // Last use time in ms
    private static final long powerJumpCooldown = 5000; // 5000ms (5 seconds)


    /**
     * Runs for the local player only, in both phases, against the shared static flags.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.player != Minecraft.m_91087_().f_91074_) return;
            // Reset power jump flag when the player lands
                if (event.player.m_20096_()) {
                    isPowerJumpActive = false;
                }

            // End the dash when enough time has passed
        // A tick count below the start means a new player (respawn, rejoin), whose dash is over too.
        if (isDashActive && (event.player.f_19797_ - dashStartTick >= 3.8 || event.player.f_19797_ < dashStartTick)) { // Dash lasts about 4 ticks
            isDashActive = false;
        }

        // Spawn the dash trail while dashing
        if (isDashActive) {
            spawnDashTrail(event.player);
        }
    }

        private static void spawnDashTrail(Player player) {

        }

}
