/*
 * Holds the latest resist-prompt state for each target entity ID for the snare overlay, and
 * empties the whole map when the client logs out so no prompt carries into the next session. Each
 * state fixes its key, press counts and arrival time when it is built. This class has no method
 * that adds entries, so callers put ResistState objects into STATES directly.
 */
package com.welbevo.shukakureborn.client.clans.nara;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.glfw.GLFW;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "shukakureborn", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KokaKumoYuriResistTracker {

    public static final class ResistState {
        public final int  targetEntityId;
        public final int  keyCode;
        public final int  currentPresses;
        public final int  totalPresses;
        private final long receivedAt;

        public ResistState(int targetEntityId, int keyCode, int current, int total) {
            this.targetEntityId = targetEntityId;
            this.keyCode        = keyCode;
            this.currentPresses = current;
            this.totalPresses   = total;
            this.receivedAt     = System.currentTimeMillis();
        }

        /** Fraction of required presses already landed (0.0–1.0). */
        public float pressProgress() {
            // A zero total gives 0 rather than dividing by zero.
            return totalPresses > 0 ? (float) currentPresses / totalPresses : 0f;
        }

        /** 1.0 at receipt, decays to 0 at 1250 ms. */
        public float timeLeft() {
            long elapsed = System.currentTimeMillis() - receivedAt;
            // The window here is 1250 ms: after 500 ms this gives 1 - 0.4 = 0.6, and from 1250 ms
            // on it clamps to 0.
            return Math.max(0f, 1f - elapsed / 1250f);
        }

        /** The display character for the overlay; "?" for unknown keys. */
        public String displayLabel() {
            // Only the eight GLFW codes listed get a letter; any other code, Space included, falls
            // through to "?".
            return switch (keyCode) {
                case GLFW.GLFW_KEY_W -> "W";
                case GLFW.GLFW_KEY_A -> "A";
                case GLFW.GLFW_KEY_S -> "S";
                case GLFW.GLFW_KEY_D -> "D";
                case GLFW.GLFW_KEY_Q -> "Q";
                case GLFW.GLFW_KEY_E -> "E";
                case GLFW.GLFW_KEY_F -> "F";
                case GLFW.GLFW_KEY_R -> "R";
                default -> "?";
            };
        }
    }

    /** Key = target entity ID (the player fighting the snare). */
    public static final Map<Integer, ResistState> STATES = new ConcurrentHashMap<>();

    public static void clearAll() { STATES.clear(); }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clearAll();
    }
}
