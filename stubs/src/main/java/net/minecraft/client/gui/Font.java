// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

/** The default font's metrics: 9 pixels high, per-character advances; drawing in the world draws nothing. */
public class Font {
    public final int f_92710_ = 9;

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    private static int advance(char c) {
        if ("!',.:;|i".indexOf(c) >= 0) return 2;
        if ("`l".indexOf(c) >= 0) return 3;
        if (" \"()*I[]t{}".indexOf(c) >= 0) return 4;
        if ("<>fk".indexOf(c) >= 0) return 5;
        if ("@~".indexOf(c) >= 0) return 7;
        return 6;
    }

    /** width; formatting codes (the section sign and the next character) take no room. */
    public int m_92895_(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') i++;
            else w += advance(c);
        }
        return w;
    }

    /** plainSubstrByWidth: the longest start of the text that fits in the width. */
    public String m_92834_(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++;
                continue;
            }
            w += advance(c);
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** drawInBatch into the world's buffers; returns the x after the text. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }
}
