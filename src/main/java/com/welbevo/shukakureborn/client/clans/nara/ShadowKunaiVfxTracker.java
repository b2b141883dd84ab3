package com.welbevo.shukakureborn.client.clans.nara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side tracker for Kagemane no Kunai animation state.
 *
 * <p>This tracker runs parallel animations per kunai:
 * <ul>
 *   <li><b>alpha fade</b> — fade-in 0→1 over ~10 ticks on spawn, fade-out 1→0 over ~12 ticks on release</li>
 *   <li><b>shadow progress</b> — 0→1 over 8 ticks; used by the shadow render layer to
 *       morph the black silhouette outward</li>
 * </ul>
 *
 * <p>State is cleared on client logout so no stale entries leak into a new session.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShadowKunaiVfxTracker {

   // ── Shadow-grow animation: 8 ticks ──────────────────────────────────────────
   private static final float EXTEND_SPEED = 0.125f; // 1/8 per tick → full extension at 8 ticks

   /**
    * alpha and shadowProgress stay within 0..1, and releasing only ever goes from false to true.
    */
   public static final class KunaiState {
      public final int kunaiEntityId;
      public final int targetEntityId;
      public float alpha          = 0f;
      public float shadowProgress = 0f;
      public boolean releasing    = false;

      KunaiState(int kunaiEntityId, int targetEntityId) {
         this.kunaiEntityId  = kunaiEntityId;
         this.targetEntityId = targetEntityId;
      }
   }

   /** kunai entity ID → animation state */
   public static final Map<Integer, KunaiState> ACTIVE = new ConcurrentHashMap<>();

   /** Charge indicator value for the HUD; -1 = no active pins. Reset on logout. */
   public static float chargeProgress = -1f;

   // ── Packet receiver ─────────────────────────────────────────────────────────

   public static void receive(int kunaiEntityId, int targetEntityId, byte state) {
      // State 0 starts a new pin; any other state releases it
      if (state == 0) {
         // A start for a kunai id already tracked replaces its state, restarting the fade-in from
         // 0.
         ACTIVE.put(kunaiEntityId, new KunaiState(kunaiEntityId, targetEntityId));
      } else {
         // A release for an unknown kunai is ignored.
         KunaiState s = ACTIVE.get(kunaiEntityId);
         if (s != null) s.releasing = true;
      }
   }

   // ── Tick ────────────────────────────────────────────────────────────────────

   @SubscribeEvent
   public static void onClientTick(TickEvent.ClientTickEvent event) {
      // Acting only on END steps each animation once per tick.
      if (event.phase != TickEvent.Phase.END) return;
      Minecraft mc = Minecraft.m_91087_();
      // While m_91104_ is true, animations hold still.
      if (mc.m_91104_()) return;

      // Entries are removed only from the releasing branch, so every kunai fades out before it
      // disappears.
      ACTIVE.entrySet().removeIf(entry -> {
         KunaiState s = entry.getValue();

         if (s.releasing) {
            // Fade out over ~12 ticks and shrink shadow simultaneously
            s.alpha          = Math.max(0f, s.alpha          - 0.08f);
            // At 0.12 per tick the shadow empties from full in 9 ticks, before alpha does at 0.08
            // per tick (13 ticks from 1).
            s.shadowProgress = Math.max(0f, s.shadowProgress - 0.12f);
            // A kunai released mid fade-in, for example at alpha 0.3, is gone after 4 ticks.
            return s.alpha <= 0f;
         } else {
            // Fade in over ~10 ticks
            s.alpha          = Math.min(1f, s.alpha          + 0.1f);
            // Grow shadow toward full over 8 ticks
            s.shadowProgress = Math.min(1f, s.shadowProgress + EXTEND_SPEED);
            // Safety: start releasing if the kunai entity is gone
            if (mc.f_91073_ != null && mc.f_91073_.m_6815_(s.kunaiEntityId) == null)
               s.releasing = true;
         }
         // Non-releasing entries always stay. The missing-kunai check only sets releasing, and the
         // fade-out starts on the next tick.
         return false;
      });
   }

   // ── Logout ──────────────────────────────────────────────────────────────────

   @SubscribeEvent
   public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
      ACTIVE.clear();
      // -1 restores the no-active-pins value for the HUD.
      chargeProgress = -1f;
   }
}
