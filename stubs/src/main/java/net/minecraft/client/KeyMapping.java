// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A named binding to a key; the host presses and releases keys, the mod reads isDown/consumeClick. */
public class KeyMapping {
    /** Every shared (mod) mapping by name; a client's own vanilla mappings live in its Options. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key key;
    /** Per client (one process plays several): {held, clicks}. */
    private final Map<Minecraft, int[]> state = new IdentityHashMap<>();

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, type, keyCode, category, true);
    }

    KeyMapping(String name, InputConstants.Type type, int keyCode, String category, boolean shared) {
        this.name = name;
        this.key = type.m_84895_(keyCode);
        if (shared) ALL.put(name, this);
    }

    /** A key press or release: sets the held state of every given mapping bound to the key; a press clicks them. */
    public static void set(Iterable<KeyMapping> mappings, InputConstants.Key key, boolean down) {
        for (KeyMapping m : mappings) if (m.key == key) m.m_7249_(down);
    }

    /** releaseAll */
    public static void release(Iterable<KeyMapping> mappings) {
        for (KeyMapping m : mappings) m.st()[0] = 0;
    }

    private int[] st() {
        return state.computeIfAbsent(Minecraft.current(), c -> new int[2]);
    }

    public boolean m_90857_() {
        return st()[0] == 1;
    }

    public boolean m_90859_() {
        if (st()[1] == 0) return false;
        st()[1]--;
        return true;
    }

    /** setDown; pressing (false to true) also counts a click, as a key press does. */
    public void m_7249_(boolean value) {
        if (value && st()[0] == 0) st()[1]++;
        st()[0] = value ? 1 : 0;
    }

    public String m_90860_() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

}
