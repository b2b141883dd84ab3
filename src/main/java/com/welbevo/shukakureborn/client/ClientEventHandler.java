/*
 * Registers static handlers on the Forge client bus that run client-only behaviour for key
 * presses, client ticks, HUD drawing, login/logout and living-entity rendering. On each END client
 * tick it starts looping sounds for nearby jutsu entities, works out whether a water prison holds
 * the local player, counts down the dash and glow timers, and spawns Rasengan particles while
 * charging. onClientTick writes static fields that onRenderOverlay reads: the vignette alpha and
 * the nearest trade partner. Logging in arms a countdown that re-requests ninja data from the
 * server, and logging out clears that countdown along with several client caches.
 */
package com.welbevo.shukakureborn.client;

import com.welbevo.shukakureborn.client.clans.aburame.KikaiSwarmVfxTracker;
import com.welbevo.shukakureborn.client.genjutsu.GenjutsuVictimState;
import com.welbevo.shukakureborn.client.gui.SkillLoadoutScreen;
import com.welbevo.shukakureborn.client.gui.SkillTreeScreen;
import com.welbevo.shukakureborn.client.input.ClientKeyMappings;
import com.welbevo.shukakureborn.client.renderer.PlayerRenderHandler;
import com.welbevo.shukakureborn.client.renderer.layer.EyeDebugState;
import com.welbevo.shukakureborn.client.renderer.texture.SkinGenerator;
import com.welbevo.shukakureborn.client.sound.LightningBallFlySound;
import com.welbevo.shukakureborn.client.sound.LightningFieldSound;
import com.welbevo.shukakureborn.client.sound.WaterPrisonSound;
import com.welbevo.shukakureborn.client.trade.TradeClientState;
import com.welbevo.shukakureborn.client.vfx.ChidoriHandVfxTracker;
import com.welbevo.shukakureborn.common.entity.EntityShadowKunai;
import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningBallProjectileEntity;
import com.welbevo.shukakureborn.common.entity.elements.lightning.LightningFieldEntity;
import com.welbevo.shukakureborn.common.entity.elements.water.WaterPrisonEntity;
import com.welbevo.shukakureborn.common.genjutsu.entity.IllusionHumanEntity;
import com.welbevo.shukakureborn.common.jutsu.itemRasenganJutsu;
import com.welbevo.shukakureborn.common.network.C2SPacketRequestNinjaData;
import com.welbevo.shukakureborn.common.network.C2SRemoveShadowKunai;
import com.welbevo.shukakureborn.common.network.C2STradeAccept;
import com.welbevo.shukakureborn.common.network.C2STradeRequest;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CPacketSyncNinjaData;
import com.welbevo.shukakureborn.common.network.SPacketChangeMode;
import com.welbevo.shukakureborn.common.objloader.ObjModelManager;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

import yesman.epicfight.api.utils.math.Vec3f;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
        modid = "shukakureborn",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class ClientEventHandler {
    /**
     * Length of the glow effect in ticks: 200 ticks is 10 seconds at the standard 20 ticks per
     * second.
     */
    private static final int EFFECT_DURATION_TICKS = 200;
    /**
     * Counts up from 0 while glowActive is true; only onClientTick advances it, and only on ticks
     * when the Rasengan is not charging.
     */
    private static int glowTicks = 0;
    private static boolean glowActive = false;

    /** Entity IDs of ranton balls near this client whose fly sound was started. */
    private static final HashSet<Integer> activeBallSounds = new HashSet<>();
    /** Entity IDs of lightning fields near this client whose buzz sound was started. */
    private static final HashSet<Integer> activeFieldSounds = new HashSet<>();
    /** Entity IDs of water prisons near this client whose bubbling sound was started. */
    private static final HashSet<Integer> activePrisonSounds = new HashSet<>();

    /** 0..1 — влияет на силу виньетки (0 если не в тюрьме). */
    private static float waterPrisonVignetteAlpha = 0f;
    private static boolean waterPrisonActive = false;
    /**
     * UUID of the closest other player within 4 blocks, recomputed every tick; it is null when
     * nobody is in range and is the target of a trade request.
     */
    private static UUID nearbyTradePlayer = null;
    private static String nearbyTradePlayerName = null;
    /**
     * Remaining ticks of the post-login window in which ninja data is re-requested; it is set to
     * 80 on login and to 0 on logout.
     */
    private static int pendingNinjaDataRequestTicks = 0;

    /**
     * Restarts the counter, so calling it while the effect is already running gives another full
     * 200 ticks.
     */
    public static void activateGlowEffect() {
        glowTicks = 0;
        glowActive = true;
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Only GLFW_PRESS is checked, so holding K (repeat events) or releasing it never opens a
        // second screen.
        if (event.getAction() == GLFW.GLFW_PRESS && event.getKey() == GLFW.GLFW_KEY_K) {
            Minecraft mc = Minecraft.m_91087_();
            // Requires a loaded player and level and a null f_91080_, so the loadout screen never
            // replaces another open screen.
            if (mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                mc.m_91152_(new SkillLoadoutScreen());
            }
        }

        // J opens the skill tree under the same guard; the OPEN_SKILL_TREE mapping in onClientTick
        // is a second route to the same screen.
        if (event.getAction() == GLFW.GLFW_PRESS && event.getKey() == GLFW.GLFW_KEY_J) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                mc.m_91152_(new SkillTreeScreen());
            }
        }

        // Тут будет ход Target Lock
        if (CustomKeybinds.TARGET_LOCK_KEY.m_90857_()) {
        }

        // Меняет мод
        if (CustomKeybinds.CHANGE_THROW_MODE.m_90857_()) {
            NetworkHandler.sendServer(new SPacketChangeMode());
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The client tick fires in both START and END phases, so without this filter every counter
        // below would move twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Pending ninja-data syncs are applied first, before any of this tick's logic runs.
        S2CPacketSyncNinjaData.applyPendingClientSyncs();
        if (pendingNinjaDataRequestTicks > 0) {
            // Re-request periodically right after joining.
            if (pendingNinjaDataRequestTicks % 10 == 0) {
                NetworkHandler.sendServer(new C2SPacketRequestNinjaData());
            }
            pendingNinjaDataRequestTicks--;
        }

        if (ClientKeyMappings.OPEN_SKILL_TREE.m_90859_()
                && mc.f_91080_ == null) {
            mc.m_91152_(new com.welbevo.shukakureborn.client.gui.SkillTreeScreen());
        }

        // Ranton Ball Fly sound
        mc.f_91073_.m_45976_(LightningBallProjectileEntity.class,
                mc.f_91074_.m_20191_().m_82400_(64.0))
            .forEach(ball -> {
                // Set.add returns false for an id that is already tracked, so each ball gets
                // exactly one sound instance even though the scan within 64 blocks repeats every
                // tick.
                if (activeBallSounds.add(ball.m_19879_())) {
                    mc.m_91106_().m_120367_(new LightningBallFlySound(ball));
                }
            });
        // Clean up stale entries
        activeBallSounds.removeIf(id -> mc.f_91073_.m_6815_(id) == null);

        // Lightning Field buzz sound
        mc.f_91073_.m_45976_(LightningFieldEntity.class,
                mc.f_91074_.m_20191_().m_82400_(64.0))
            .forEach(field -> {
                // Same one-sound-per-id pattern as the balls, for lightning fields within 64
                // blocks.
                if (activeFieldSounds.add(field.m_19879_())) {
                    mc.m_91106_().m_120367_(new LightningFieldSound(field));
                }
            });
        activeFieldSounds.removeIf(id -> mc.f_91073_.m_6815_(id) == null);

        // Water Prison bubbling sound
        mc.f_91073_.m_45976_(WaterPrisonEntity.class,
                        mc.f_91074_.m_20191_().m_82400_(32.0))
                .forEach(prison -> {
                    // Water prisons use a smaller 32-block scan radius but the same tracking rule.
                    if (activePrisonSounds.add(prison.m_19879_())) {
                        mc.m_91106_().m_120367_(new WaterPrisonSound(prison));
                    }
                });
        activePrisonSounds.removeIf(id -> mc.f_91073_.m_6815_(id) == null);

        // The local player is imprisoned if a nearby water prison holds them.
        LocalPlayer player = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        // Only prisons within 6 blocks whose getPrisonerId equals the local player's entity id
        // count; any other prisoner leaves the flag false.
        waterPrisonActive = !mc.f_91073_.m_45976_(
                        WaterPrisonEntity.class,
                        player.m_20191_().m_82400_(6.0)
                ).stream()
                .filter(e -> e.getPrisonerId() == player.m_19879_())
                .findAny()
                .isEmpty();

        if (waterPrisonActive) {
            // The vignette fades in over 20 ticks (0.05 per tick) and fades out faster, over 13
            // ticks (0.08 per tick), clamped to the range 0 to 1.
            waterPrisonVignetteAlpha = Math.min(1f, waterPrisonVignetteAlpha + 0.05f);
        } else {
            waterPrisonVignetteAlpha = Math.max(0f, waterPrisonVignetteAlpha - 0.08f);
        }

        // Handle dash invisibility timer
        if (player.getPersistentData().m_128441_("dash_render_hide_timer")) {
            // For the local player, a stored value of N hides the player for N more ticks; on the
            // following tick, at 0, the render state is restored and the key removed.
            int timer = player.getPersistentData().m_128451_("dash_render_hide_timer");
            if (timer > 0) {
                player.getPersistentData().m_128405_("dash_render_hide_timer", timer - 1);
            } else {
                // Timer expired, turn off invisibility effect and restore opacity
                PlayerRenderHandler.setInvisibilityActive(false);
                // Opacity is reset together with the invisibility flag, so the player does not
                // stay partly transparent after the dash.
                PlayerRenderHandler.resetPlayerOpacity();
                player.getPersistentData().m_128473_("dash_render_hide_timer");
            }
        }

        // Candidates for trading are other players within 4 blocks for which m_5833_ is false.
        List<Player> nearbyPlayers = level.m_6443_(
                Player.class,
                player.m_20191_().m_82400_(4.0),
                p -> p != player && !p.m_5833_()
        );
        if (!nearbyPlayers.isEmpty()) {
            // The list is sorted by distance so that index 0 is the nearest player.
            nearbyPlayers.sort((a, b) -> Double.compare(a.m_20270_(player), b.m_20270_(player)));
            nearbyTradePlayer = nearbyPlayers.get(0).m_20148_();
            nearbyTradePlayerName = nearbyPlayers.get(0).m_7755_().getString();
        } else {
            nearbyTradePlayer = null;
            nearbyTradePlayerName = null;
        }

        // One G press does a single action, in this priority: pull out a grounded shadow kunai,
        // else accept an incoming trade, else request a trade with the nearest player.
        if (CustomKeybinds.TRADE_KEY.m_90859_()) {
            EntityShadowKunai nearbyKunai = findNearbyShadowKunai(player, level, 4.0);
            if (nearbyKunai != null) {
                NetworkHandler.sendServer(new C2SRemoveShadowKunai(nearbyKunai.m_19879_()));
            } else if (TradeClientState.incomingFrom != null) {
                NetworkHandler.sendServer(new C2STradeAccept());
                // Incoming-trade state is cleared locally right after accepting, so a second press
                // does not send a second accept.
                TradeClientState.clear();
            } else if (nearbyTradePlayer != null) {
                NetworkHandler.sendServer(new C2STradeRequest(nearbyTradePlayer));
            }
        }

        // Если не заряжаем, ничего не делаем
        if (!itemRasenganJutsu.isCharging(player)) {
            // The glow counter advances only on ticks when not charging; charging pauses the
            // countdown rather than cancelling it.
            if (glowActive) {
                glowTicks++;
                if (glowTicks >= EFFECT_DURATION_TICKS) {
                    glowActive = false;
                }

                // Every living entity within 25 blocks gets m_146915_(true) each active tick,
                // including the tick on which glowTicks reaches 200.
                AABB area = player.m_20191_().m_82400_(25.0);
                List<Entity> entities = level.m_6249_(player, area, e -> e instanceof LivingEntity);

                for (Entity e : entities) {
                    e.m_146915_(true);
                }
            }
            return;
        }

        // Only reached while itemRasenganJutsu.isCharging is true for the local player.
        spawnRasenganParticles(player, level, mc.m_91296_());
    }

    /**
     * Draws the charging Rasengan as a spinning ring of dust particles at the left-hand joint,
     * offset 0.15 along x; it is called once per client tick with the frame's partial tick.
     */
    private static void spawnRasenganParticles(LocalPlayer player, ClientLevel level, float partialTicks) {
        // Находим сустав левой кисти, откуда появляется Расенган
        Vec3 base = JointTrackUtil.getJointPos(
                player, "Hand_L",
                new Vec3f(0.15f, 0f, 0f),
                partialTicks
        );
        // Without a resolvable joint position no particles are spawned on this tick.
        if (base == null) return;

        float tickTime = player.f_19797_ + partialTicks;
        float speed = 0.3f;
        // The ring turns 0.3 radians per tick and is interpolated with partialTicks, so successive
        // ticks place particles at shifted angles.
        float angleOffset = tickTime * speed;
        int chargeTicks = itemRasenganJutsu.getChargeTicks(player);
        float progress = Math.min(chargeTicks / 40.0f, 1.0f);
        // The exponent 55 keeps the ring almost a point until the very end: 36 ticks gives
        // progress 0.9 and scale about 0.003, 39 ticks gives about 0.25, and from 40 ticks on the
        // scale is 1.
        float scale = (float) Math.pow(progress, 55.0);

        // Спавним маленькие шарики по кругу расенгана
        int layers = 6;
        // 6 layers of 18 particles spawn 108 particles per tick.
        int particlesPerLayer = 18;
        float baseRadius = 0.25f * scale;

        // Проходим по слоям и спавним шарики
        for (int j = 0; j < layers; j++) {
            // At full scale the layer radii run from 0.25 to 0.30 and the heights from -0.05 to
            // 0.00 relative to the hand.
            float radius = baseRadius + j * 0.01f * scale;
            float yOffset = (-0.05f + j * 0.01f) * scale;

            for (int i = 0; i < particlesPerLayer; i++) {
                // The particles are spaced 2π/18 apart (20 degrees), plus the rotating offset.
                double angle = Math.PI * 2.0 / particlesPerLayer * i + angleOffset;
                double xOffset = Math.cos(angle) * radius;
                double zOffset = Math.sin(angle) * radius;

                // Light-blue dust of size 1.2 with zero velocity, so each particle marks a fixed
                // point of the ring.
                level.m_7106_(
                        new DustParticleOptions(
                                new Vector3f(0.5f, 0.8f, 1.0f),
                                1.2f
                        ),
                        base.f_82479_ + xOffset,
                        base.f_82480_ + yOffset,
                        base.f_82481_ + zOffset,
                        0.0, 0.0, 0.0
                );
            }
        }
    }

    /** Полноэкранный «мыльный» screen-overlay для тюрьмы воды и подсказка обмена. */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Drawing only after the HOTBAR overlay makes this run once per frame, on top of the
        // hotbar.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;

        Minecraft mc = Minecraft.m_91087_();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        GuiGraphics gui = event.getGuiGraphics();

        if (waterPrisonVignetteAlpha > 0f) {
            // The pulse swings between 0.80 and 1.00 with a period of about 3.5 seconds (2π /
            // 0.0018 ms).
            float pulse = (float) (Math.sin(System.currentTimeMillis() * 0.0018) * 0.10 + 0.90);
            float a = waterPrisonVignetteAlpha * pulse;

            // Each edge band is 38% of the smaller screen side; for example, 480×270 gives a
            // margin of 102.
            int margin = (int) (Math.min(w, h) * 0.38f);
            // Four gradients fade from alpha a at each screen edge to transparent toward the
            // centre; the bands overlap at the corners.
            gui.m_280024_(0, 0, w, margin, color(a, 0, 10, 70), color(0f, 0, 10, 70));
            gui.m_280024_(0, h - margin, w, h, color(0f, 0, 10, 70), color(a, 0, 10, 70));
            DrawUtils.fillHorizontalGradient(gui, 0, 0, margin, h, color(a, 0, 10, 70), color(0f, 0, 10, 70));
            DrawUtils.fillHorizontalGradient(gui, w - margin, 0, w, h, color(0f, 0, 10, 70), color(a, 0, 10, 70));

            // A faint full-screen tint at 12% of the vignette strength sits on top of the edges.
            gui.m_280509_(0, 0, w, h, color(a * 0.12f, 0, 8, 55));
        }

        // Overlay подсказка для обмена
        String tradePrompt = null;
        if (mc.f_91074_ != null && mc.f_91073_ != null) {
            EntityShadowKunai nearbySk = findNearbyShadowKunai(mc.f_91074_, mc.f_91073_, 4.0);
            if (nearbySk != null && nearbySk.isInGround()) {
                tradePrompt = "§6[G] §fВырвать теневой кунай";
            }
        }
        // The prompt follows the same priority as the G-key handling in onClientTick, so the text
        // shown matches the action a press would take.
        if (tradePrompt == null && TradeClientState.incomingFrom != null) {
            tradePrompt = "§e[G] §fПринять обмен от §b" + TradeClientState.incomingName;
        } else if (tradePrompt == null && nearbyTradePlayerName != null) {
            tradePrompt = "§e[G] §fОбмениться с §b" + nearbyTradePlayerName;
        }
        if (tradePrompt != null) {
            // Drawn centred horizontally, 40 pixels below the screen centre, in opaque white.
            gui.m_280137_(mc.f_91062_, tradePrompt, w / 2, h / 2 + 40, 0xFFFFFFFF);
        }
    }

    /**
     * Returns the nearest shadow kunai within range for which isInGround and m_6084_ hold, or null
     * when none match.
     */
    private static EntityShadowKunai findNearbyShadowKunai(LocalPlayer player, ClientLevel level, double range) {
        List<EntityShadowKunai> list = level.m_6443_(
                EntityShadowKunai.class,
                player.m_20191_().m_82400_(range),
                e -> e.isInGround() && e.m_6084_()
        );
        if (list.isEmpty()) return null;
        list.sort((a, b) -> Double.compare(a.m_20270_(player), b.m_20270_(player)));
        return list.get(0);
    }

    /**
     * Packs ARGB with alpha scaled to 0–200 rather than 0–255: color(1f, 0, 10, 70) gives alpha
     * byte 200, and color(0.5f, …) gives 100.
     */
    private static int color(float alpha, int r, int g, int b) {
        int a = (int)(alpha * 200f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @SubscribeEvent
    public static void onClientJoin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Leftover syncs from a previous session are dropped before the new session starts.
        S2CPacketSyncNinjaData.clearPendingClientSyncs();
        // Starts the 80-tick re-request window counted down in onClientTick.
        pendingNinjaDataRequestTicks = 80;
        NetworkHandler.sendServer(new C2SPacketRequestNinjaData());
    }

    @SubscribeEvent
    public static void onClientLeave(ClientPlayerNetworkEvent.LoggingOut event) {
        // При выходе из мира очищаем все heavy-кеши и прочие temp данные
        Minecraft mc = Minecraft.m_91087_();

        // Clear skin cache for local player
        if (mc.f_91074_ != null) {
            // Only the local player's skin cache entry is cleared here.
            SkinGenerator.clearCache(mc.f_91074_.m_20148_());
        }

        // Clear OBJ models cache
        ObjModelManager.clear();

        // Clear eye debug state
        EyeDebugState.clearAll();
        S2CPacketSyncNinjaData.clearPendingClientSyncs();
        // Zeroing the counter stops any further re-requests after logout.
        pendingNinjaDataRequestTicks = 0;
        KikaiSwarmVfxTracker.clearAll();
        ChidoriHandVfxTracker.clearAll();
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Runs for every player the client ticks except the local one, whose timer onClientTick
        // handles. The key is removed at 0 without touching the render state.
        if (event.phase != TickEvent.Phase.END || !event.side.isClient()) return;
        if (event.player == Minecraft.m_91087_().f_91074_) return;

        // Handle dash invisibility timer
        if (event.player.getPersistentData().m_128441_("dash_render_hide_timer")) {
            int timer = event.player.getPersistentData().m_128451_("dash_render_hide_timer");
            if (timer > 0) {
                event.player.getPersistentData().m_128405_("dash_render_hide_timer", timer - 1);
            } else {
                event.player.getPersistentData().m_128473_("dash_render_hide_timer");
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> e) {
        LivingEntity entity = e.getEntity();
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();

        // 1) Если это наш "фейк-человек" — рендерим только жертве
        if (entity instanceof IllusionHumanEntity ill) {
            // With no local player there is no victim to match, so the illusion is never drawn.
            if (mc.f_91074_ == null) {
                e.setCanceled(true);
                return;
            }
            UUID victim = ill.getVictim();
            if (victim == null || !victim.equals(mc.f_91074_.m_20148_())) {
                e.setCanceled(true); // остальным не рендерим
            }
            return;
        }

        // 2) Если локальный игрок находится под гендзюцу — скрываем ВСЕХ, кроме самого себя
        if (!GenjutsuVictimState.isVictim()) return;
        // Entities are compared by UUID, so the local player always stays visible during genjutsu.
        if (mc.f_91074_ != null && entity.m_20148_().equals(mc.f_91074_.m_20148_())) return;

        e.setCanceled(true);
    }
}
