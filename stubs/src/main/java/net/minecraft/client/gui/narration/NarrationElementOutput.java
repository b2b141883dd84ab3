// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Receives what a widget would narrate. */
public interface NarrationElementOutput {
    void m_169146_(NarratedElementType type, Component contents);
}
