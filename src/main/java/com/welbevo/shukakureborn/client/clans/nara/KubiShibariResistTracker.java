package com.welbevo.shukakureborn.client.clans.nara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side state for Nara player Kubi Shibari key-press resistance.
 *
 * <p>Each state records the required key and press counts for one target; its
 * timer runs out 2.5 seconds after the state was received.
 */
public final class KubiShibariResistTracker {

   /**
    * Each state is a snapshot from one packet. A new packet replaces the whole state rather than
    * updating it.
    */
   public static final class ResistState {
      public final int    targetEntityId;
      public final int    keyCode;
      public final int    currentPresses;
      public final int    totalPresses;
      private final long receivedAt;

      public ResistState(int targetEntityId, int keyCode, int currentPresses, int totalPresses) {
         this.targetEntityId  = targetEntityId;
         this.keyCode         = keyCode;
         this.currentPresses  = currentPresses;
         this.totalPresses    = totalPresses;
         this.receivedAt      = System.currentTimeMillis();
      }

      /** Remaining time as a 1.0–0.0 fraction of 2.5 seconds; floors to 0.0 once expired. */
      public float timeLeft() {
         long elapsed = System.currentTimeMillis() - receivedAt;
         // For example, 1250 ms after receipt this returns 0.5.
         return Math.max(0f, 1.0f - elapsed / 2500f);
      }

      /** Presses completed as a 0.0–1.0 fraction. */
      public float pressProgress() {
         // A total of 0 yields 0 instead of dividing by zero. 3 of 4 presses gives 0.75.
         return totalPresses > 0 ? (float) currentPresses / totalPresses : 0f;
      }

      /** ASCII label for the required key. */
      public String displayLabel() {
         if (keyCode == GLFW.GLFW_KEY_SPACE) return "SPC";
         // GLFW letter and digit key codes equal their ASCII codes, so the cast prints the key.
         // Space is special-cased because its char is blank.
         return String.valueOf((char) keyCode);
      }
   }

   /** target entity ID → ResistState. */
   public static final Map<Integer, ResistState> STATES = new ConcurrentHashMap<>();

   public static void receive(int targetEntityId, int keyCode, int currentPresses, int totalPresses) {
      // There is one entry per target, and a new packet restarts its 2.5-second timer. Entries
      // leave only through clear or clearAll, not when timeLeft reaches 0.
      STATES.put(targetEntityId, new ResistState(targetEntityId, keyCode, currentPresses, totalPresses));
   }

   public static void clear(int targetEntityId) {
      STATES.remove(targetEntityId);
   }

   public static void clearAll() {
      STATES.clear();
   }
}
