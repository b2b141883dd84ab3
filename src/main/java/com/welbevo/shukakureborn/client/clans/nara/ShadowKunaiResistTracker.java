package com.welbevo.shukakureborn.client.clans.nara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side state for shadow kunai press-escape resistance.
 *
 * <p>Each state tracks the required key, the press counts and a 1.25-second
 * auto-expire timer. Clears on logout.
 */
@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShadowKunaiResistTracker {

   /**
    * Each state is an immutable snapshot of one press-escape prompt. New counts need a new state,
    * which also restarts the timer.
    */
   public static final class ResistState {
      public final int    targetEntityId;
      public final int    keyCode;
      public final int    currentPresses;
      public final int    totalPresses;
      private final long receivedAt;

      public ResistState(int targetEntityId, int keyCode, int current, int total) {
         this.targetEntityId = targetEntityId;
         this.keyCode        = keyCode;
         this.currentPresses = current;
         this.totalPresses   = total;
         this.receivedAt     = System.currentTimeMillis();
      }

      /** Presses completed as a 0.0 → 1.0 fraction. */
      public float pressProgress() {
         // A total of 0 gives 0 rather than dividing by zero. 2 of 5 presses gives 0.4.
         return totalPresses > 0 ? (float) currentPresses / totalPresses : 0f;
      }

      /**
       * Remaining time as a 1.0 → 0.0 fraction of the 1.25-second window (0.0 = expired).
       */
      public float timeLeft() {
         long elapsed = System.currentTimeMillis() - receivedAt;
         // Half the window, 625 ms, returns 0.5. The value floors at 0, but that alone does not
         // remove the entry.
         return Math.max(0f, 1.0f - elapsed / 1250f);
      }

      /** ASCII label for the required key. */
      public String displayLabel() {
         // Only the eight keys listed get a label; any other code shows "?".
         return switch (keyCode) {
            case GLFW.GLFW_KEY_W -> "W";
            case GLFW.GLFW_KEY_A -> "A";
            case GLFW.GLFW_KEY_S -> "S";
            case GLFW.GLFW_KEY_D -> "D";
            case GLFW.GLFW_KEY_Q -> "Q";
            case GLFW.GLFW_KEY_E -> "E";
            case GLFW.GLFW_KEY_R -> "R";
            case GLFW.GLFW_KEY_F -> "F";
            default -> "?";
         };
      }
   }

   /** target entity ID → ResistState. Cleared on logout. */
   public static final Map<Integer, ResistState> STATES = new ConcurrentHashMap<>();

   /**
    * This drops every prompt and also runs on logout, so no prompt survives into a new session.
    */
   public static void clearAll() { STATES.clear(); }

   @SubscribeEvent
   public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) { clearAll(); }
}
