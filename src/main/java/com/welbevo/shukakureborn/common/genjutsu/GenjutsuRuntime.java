package com.welbevo.shukakureborn.common.genjutsu;

import com.welbevo.shukakureborn.common.entity.EntityCameraShake;
import com.welbevo.shukakureborn.common.genjutsu.entity.BodyDummyEntity;
import com.welbevo.shukakureborn.common.genjutsu.entity.IllusionHumanEntity;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CGenjutsuVictimState;
import com.welbevo.shukakureborn.common.network.ScreenFadeS2CPacket;
import com.welbevo.shukakureborn.common.registry.EntityRegistry;
import com.welbevo.shukakureborn.util.AnimHelper;
import com.welbevo.shukakureborn.util.TeleportUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GenjutsuRuntime {
    private GenjutsuRuntime() {}

    private static final String NBT_VICTIM = "sr_genj_victim";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_PHASE = "phase"; // 0 intro, 1 active
    private static final String KEY_COUNTER = "counter";
    private static final String KEY_SHAKE = "shake";
    private static final String KEY_DUMMY = "dummy";
    private static final String KEY_ILLUSIONS = "illusions";
    private static final String KEY_OX = "ox";
    private static final String KEY_OY = "oy";
    private static final String KEY_OZ = "oz";
    private static final String KEY_YAW = "yaw";
    private static final String KEY_PITCH = "pitch";
    private static final String KEY_ENTS_SHOWN = "ents_shown";

    // Arming NBT on the caster
    private static final String NBT_ARM = "shukakureborn_genjutsu_arm"; // compound

    private static final int INTRO_TICKS = 40; // 2s vortex then reveal
    private static final int FADE_IN_TICKS = 8; // visual fade-out
    private static final int FADE_OUT_TICKS = 10; // fade-in at end
    private static final int DURATION_TICKS = 400; // 20s
    /**
     * Shake fires when its countdown reaches 0 and then resets to 60, so one shake every 61 active
     * ticks.
     */
    private static final int SHAKE_INTERVAL = 60;
    private static final int ILLUSION_COUNT = 4;
    private static final double ILLUSION_R = 3.0;
    private static final int EXIT_FADE_TICKS = 6; // fade-out before teleporting back

    // --- Per-tick arming and victim handling ---
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (e.player.m_9236_().f_46443_) return;
        if (e.player instanceof ServerPlayer p) {
            handleArming(p);
            handleVictimTick(p);
        }
    }

    private static void handleArming(ServerPlayer caster) {
        var root = caster.getPersistentData();
        if (!root.m_128441_(NBT_ARM)) return;
        CompoundTag arm = root.m_128469_(NBT_ARM);
        // An inactive arm compound is dropped without starting a cooldown.
        if (!arm.m_128471_("active")) { root.m_128473_(NBT_ARM); return; }
        int ticks = arm.m_128451_("ticks");
        // ticks drops by one per player tick; when it reaches 0 the arm times out, and the tool
        // cooldown still applies.
        if (ticks <= 0) {
            // Timeout: start cooldown on the tool and clear arm
            applyCooldown(caster, arm);
            root.m_128473_(NBT_ARM);
            return;
        }
        arm.m_128405_("ticks", ticks - 1);

        ServerLevel lvl = caster.m_284548_();
        double MAX_DIST = 20.0;
        ServerPlayer victim = null;
        // Takes the first player in the level's list within 20 blocks whose own look ray hits the
        // caster: the victim is whoever looks at the caster, not whom the caster looks at.
        for (ServerPlayer other : lvl.m_6907_()) {
            if (other == caster) continue;
            if (other.m_5833_() || !other.m_6084_()) continue;
            if (other.m_20270_(caster) > MAX_DIST) continue;
            if (isDirectHitLook(other, caster, MAX_DIST, 0.08)) { victim = other; break; }
        }
        if (victim != null) {
            // Start immediately; if scenario already running for victim, ignore
            startScenarioForVictim(victim, 0, 0, 0);
            // Start cooldown on the tool and disarm
            applyCooldown(caster, arm);
            root.m_128473_(NBT_ARM);
        }
    }

    private static void applyCooldown(ServerPlayer caster, CompoundTag arm) {
        if (!arm.m_128441_("item")) return;
        ResourceLocation id = new ResourceLocation(arm.m_128461_("item"));
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item != null) {
            // A stored cooldown below 1 is raised to 1 tick.
            int cd = Math.max(1, arm.m_128451_("cooldown"));
            caster.m_36335_().m_41524_(item, cd);
        }
    }

    // --- Victim lifecycle: intro vortex -> active shakes -> teleport back & cleanup ---
    private static void handleVictimTick(ServerPlayer p) {
        var root = p.getPersistentData();
        if (!root.m_128441_(NBT_VICTIM)) return;
        CompoundTag g = root.m_128469_(NBT_VICTIM);
        int phase = g.m_128451_(KEY_PHASE); // 0 intro, 1 active
        int counter = g.m_128451_(KEY_COUNTER);

        if (phase == 0) {
            // Intro: vortex particles until the counter runs out, then activate
            GenjutsuEffects.spawnLeafVortex(p, 36);
            // Checked before decrementing, so the intro lasts INTRO_TICKS + 1 ticks.
            if (counter <= 0) {
                // Enter illusion state on the client and fade back in
                NetworkHandler.send(p, new S2CGenjutsuVictimState(true));
                NetworkHandler.send(p, new ScreenFadeS2CPacket(0.0f, FADE_OUT_TICKS));
                // Transition to active
                g.m_128405_(KEY_PHASE, 1);
                g.m_128405_(KEY_COUNTER, DURATION_TICKS);
                // KEY_ACTIVE only becomes true here, so hurt redirection and tryBreakGenjutsu do
                // nothing during the intro.
                g.m_128379_(KEY_ACTIVE, true);
                g.m_128379_(KEY_ENTS_SHOWN, true);
                // Start shake cadence
                g.m_128405_(KEY_SHAKE, SHAKE_INTERVAL);
            } else {
                g.m_128405_(KEY_COUNTER, counter - 1);
            }
        } else {
            // Active: periodic camera shake until the duration ends
            int shake = g.m_128451_(KEY_SHAKE);
            // The shake update runs before the end check, so the last active tick can still shake.
            if (shake <= 0) {
                EntityCameraShake.cameraShake(p.m_9236_(), p.m_20182_(), 0.1f, 0.18f, 30, 30);
                g.m_128405_(KEY_SHAKE, SHAKE_INTERVAL);
            } else {
                g.m_128405_(KEY_SHAKE, shake - 1);
            }
            // As with the intro, 0 is checked before decrementing, so the active phase lasts
            // DURATION_TICKS + 1 ticks.
            if (counter <= 0) {
                endScenarioAndReturn(p, g);
            } else {
                g.m_128405_(KEY_COUNTER, counter - 1);
            }
        }
    }

    public static void startScenarioForVictim(ServerPlayer victim, int rx, int ry, int rz) {
        // Entities and the return teleport always use the overworld, whatever level the victim is
        // in; the stored origin is still the victim's own coordinates.
        ServerLevel overworld = victim.m_20194_().m_129880_(Level.f_46428_);
        if (overworld == null) return;
        // Prevent double-start if already has state
        if (victim.getPersistentData().m_128441_(NBT_VICTIM)) return;
        // Trigger jutsu invisible animation (play once) and fade to black at start
        AnimHelper.playOnce(victim, "shukakureborn:jutsu/jutsuinvisible/jutsuinvisible");
        // Fade to black over 8 ticks; the reveal later fades back over 10.
        NetworkHandler.send(victim, new ScreenFadeS2CPacket(1.0f, FADE_IN_TICKS));
        // Visual vortex
        GenjutsuEffects.spawnLeafVortex(victim, 40);
        // Make player ethereal during intro
        victim.m_6842_(true);

        // Spawn BodyDummy at captured position
        BodyDummyEntity dummy = EntityRegistry.body_dummy.m_20615_(overworld);
        UUID dummyUUID = null;
        // If the dummy cannot be created the scenario still runs and no KEY_DUMMY is stored.
        if (dummy != null) {
            dummy.m_7678_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), victim.m_146908_(), 0f);
            dummy.setOwner(victim.m_20148_());
            dummy.setOwnerName(victim.m_36316_().getName());
            overworld.m_7967_(dummy);
            dummyUUID = dummy.m_20148_();
        }

        // Use nearby players (nearest first, not including victim) as illusion skins
        List<ServerPlayer> candidates = overworld.m_8795_(
                s -> !s.m_20148_().equals(victim.m_20148_()) && s.m_20280_(victim) <= 48*48);
        candidates.sort(Comparator.comparingDouble(s -> s.m_20280_(victim)));
        ArrayList<UUID> illusionUUIDs = new ArrayList<>();
        float yaw = victim.m_146908_();

        for (int i = 0; i < ILLUSION_COUNT; i++) {
            double ang = (Math.PI * 2.0 * i) / ILLUSION_COUNT; // 90° spacing
            // At radius 3 the slots sit at +x, +z, -x and -z of the victim.
            double ix = victim.m_20185_() + ILLUSION_R * Math.cos(ang);
            double iz = victim.m_20189_() + ILLUSION_R * Math.sin(ang);
            double iy = victim.m_20186_();
            var ill = EntityRegistry.illusion_human.m_20615_(overworld);
            if (ill != null) {
                // Each illusion's yaw is the victim's yaw plus its slot angle in degrees: 0, 90,
                // 180 or 270.
                ill.m_7678_(ix, iy, iz, yaw + (float)(ang * 180.0 / Math.PI), 0f);
                // Skins cycle nearest first: with two candidates A and B, slots 0 to 3 get A, B,
                // A, B; with none, every illusion wears the victim's own skin.
                ServerPlayer src = candidates.isEmpty() ? victim : candidates.get(i % Math.max(1, candidates.size()));
                ill.setSkin(src.m_20148_(), src.m_36316_().getName());
                ill.setVictim(victim.m_20148_());
                ill.setSlot(i);
                overworld.m_7967_(ill);
                illusionUUIDs.add(ill.m_20148_());
            }
        }

        // State is written after spawning, so KEY_ILLUSIONS lists only the illusions actually
        // created.
        CompoundTag g = new CompoundTag();
        g.m_128379_(KEY_ACTIVE, false);
        g.m_128405_(KEY_PHASE, 0);
        g.m_128405_(KEY_COUNTER, INTRO_TICKS);
        g.m_128405_(KEY_SHAKE, SHAKE_INTERVAL);
        // The origin is stored as whole block coordinates; the return adds 0.5 on x and z to land
        // at the block centre.
        g.m_128405_(KEY_OX, victim.m_20183_().m_123341_());
        g.m_128405_(KEY_OY, victim.m_20183_().m_123342_());
        g.m_128405_(KEY_OZ, victim.m_20183_().m_123343_());
        g.m_128350_(KEY_YAW, yaw);
        g.m_128350_(KEY_PITCH, victim.m_146909_());
        g.m_128379_(KEY_ENTS_SHOWN, false);
        if (dummyUUID != null) g.m_128362_(KEY_DUMMY, dummyUUID);
        ListTag list = new ListTag();
        for (UUID id : illusionUUIDs) { CompoundTag it = new CompoundTag(); it.m_128362_("id", id); list.add(it); }
        g.m_128365_(KEY_ILLUSIONS, list);
        victim.getPersistentData().m_128365_(NBT_VICTIM, g);
    }

    /**
     * Removes NBT_VICTIM at once, so ticks and hurt events stop treating p as a victim; teleport
     * and entity removal wait EXIT_FADE_TICKS + 1 ticks so the screen is already black.
     */
    private static void endScenarioAndReturn(ServerPlayer p, CompoundTag g) {
        ServerLevel overworld = p.m_20194_().m_129880_(Level.f_46428_);
        int ox = g.m_128451_(KEY_OX); int oy = g.m_128451_(KEY_OY); int oz = g.m_128451_(KEY_OZ);
        float yaw = g.m_128457_(KEY_YAW); float pitch = g.m_128457_(KEY_PITCH);
        // Everything the delayed task needs is read into locals here, since NBT_VICTIM is removed
        // before it runs.
        UUID dummyId = g.m_128403_(KEY_DUMMY) ? g.m_128342_(KEY_DUMMY) : null;
        List<UUID> illusionIds = new ArrayList<>();
        if (g.m_128441_(KEY_ILLUSIONS)) {
            ListTag list = g.m_128437_(KEY_ILLUSIONS, 10);
            for (int i = 0; i < list.size(); i++) { CompoundTag it = list.m_128728_(i); if (it.m_128403_("id")) illusionIds.add(it.m_128342_("id")); }
        }
        UUID victimId = p.m_20148_();
        // Clear state
        p.getPersistentData().m_128473_(NBT_VICTIM);

        // Start exit fade to black
        NetworkHandler.send(p, new ScreenFadeS2CPacket(1.0f, EXIT_FADE_TICKS));

        // After fade-out completes, teleport, set visible, play reverse anim, and restore fade, then cleanup
        AnimHelper.waitTicks(EXIT_FADE_TICKS + 1).thenRun(() -> {
        // Looked up again, so a victim who died or respawned meanwhile still gets its view back
        ServerPlayer now = p.m_20194_().m_6846_().m_11259_(victimId);
        // Tell client the illusion has ended
        if (now != null) NetworkHandler.send(now, new S2CGenjutsuVictimState(false));
        if (p.m_6084_()) {
            p.m_6842_(false);
            if (overworld != null) TeleportUtil.tp(p, overworld, ox + 0.5, oy, oz + 0.5, yaw, pitch);
            // Reverse animation on exit, then fade-in to transparency
            AnimHelper.playOnce(p, "shukakureborn:jutsu/jutsuinvisible/jutsuinvisible2");
        }
            if (now != null) NetworkHandler.send(now, new ScreenFadeS2CPacket(0.0f, FADE_OUT_TICKS));
            if (overworld != null && dummyId != null) {
                Entity d = overworld.m_8791_(dummyId); if (d != null) d.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            if (overworld != null) {
                for (UUID id : illusionIds) {
                    Entity e = overworld.m_8791_(id); if (e != null) e.m_142687_(Entity.RemovalReason.DISCARDED);
                }
                // The sweep, 24 blocks horizontally and 16 vertically around the origin, also
                // removes illusions tied to this victim that were not in the stored list.
                AABB aabb = new AABB(ox-24, oy-16, oz-24, ox+24, oy+16, oz+24);
                for (IllusionHumanEntity e : overworld.m_45976_(IllusionHumanEntity.class, aabb)) {
                    if (victimId.equals(victim(e))) e.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }
        });
    }

    private static UUID victim(IllusionHumanEntity e) {
        return e.getVictim();
    }

    // --- Allow body-dummy damage to pass through by breaking genjutsu instead ---
    public static void onBodyDummyHurt(UUID ownerUUID, MinecraftServer server, DamageSource src, float amount) {
        // Damage is forwarded only when an active scenario was broken; during the intro, or with
        // no scenario, the dummy's damage reaches nobody.
        ServerPlayer p = server.m_6846_().m_11259_(ownerUUID);
        if (p == null) return;
        if (!tryBreakGenjutsu(p)) return; // no active scenario
        // Apply the original damage to the player
        if (src != null && amount > 0.0f) {
            p.m_6469_(src, amount);
        }
    }

    // --- Block victim damage while illusions run; any hit breaks immediately (except body-dummy damage handled via explicit hook) ---
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (p.m_9236_().f_46443_) return;
        var root = p.getPersistentData();
        if (!root.m_128441_(NBT_VICTIM)) return;
        CompoundTag g = root.m_128469_(NBT_VICTIM);
        // Both KEY_ACTIVE and phase 1 are required here, while tryBreakGenjutsu checks only
        // KEY_ACTIVE.
        if (!g.m_128471_(KEY_ACTIVE) || g.m_128451_(KEY_PHASE) != 1) return; // only active phase and after reveal
        // Cancel damage entirely
        e.setCanceled(true);
        // Break genjutsu
        boolean ended = tryBreakGenjutsu(p);
        // Reapply the damage to the player
        if (ended) {
            // This re-hurt fires LivingHurtEvent again, but tryBreakGenjutsu has already removed
            // NBT_VICTIM, so the second pass returns at the state check.
            p.f_19802_ = 0;
            p.m_6469_(e.getSource(), e.getAmount());
        }
    }

    /**
     * Returns true only after ending a scenario whose KEY_ACTIVE is set; callers use it to decide
     * whether to pass damage on.
     */
    private static boolean tryBreakGenjutsu(ServerPlayer p) {
        var root = p.getPersistentData();
        if (!root.m_128441_(NBT_VICTIM)) return false;
        CompoundTag g = root.m_128469_(NBT_VICTIM);
        if (!g.m_128471_(KEY_ACTIVE)) return false;
        endScenarioAndReturn(p, g);
        return true;
    }

    // --- Utility: direct-hit test; a ray from eye in look direction must hit target's AABB and the target must be in line of sight ---
    public static boolean isDirectHitLook(ServerPlayer viewer, ServerPlayer target, double maxDist, double inflate) {
        Vec3 eye = viewer.m_20299_(1.0f);
        Vec3 look = viewer.m_20252_(1.0f);
        Vec3 end = eye.m_82549_(look.m_82490_(maxDist));
        // A negative inflate is treated as 0.
        AABB box = target.m_20191_().m_82400_(Math.max(0.0, inflate));
        // Check if look ray intersects the target's AABB within range; then require line of sight
        EntityHitResult hit = ProjectileUtil.m_37304_(
                viewer.m_9236_(), viewer, eye, end, box, en -> en == target );
        if (hit == null) return false;
        return viewer.m_142582_(target);
    }
}
