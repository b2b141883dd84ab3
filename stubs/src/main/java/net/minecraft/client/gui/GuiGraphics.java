// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

/** One frame's GUI drawing: the texts and items drawn are recorded in order; shapes and textures draw nothing. */
public class GuiGraphics {
    /** Every text drawn this frame, in order. */
    public final List<String> texts = new ArrayList<>();
    /** Where each text of {@link #texts} was drawn: x, y, width. */
    public final List<int[]> textAt = new ArrayList<>();
    /** Every item drawn this frame, in order. */
    public final List<ItemStack> items = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void m_280656_(int x1, int x2, int y, int color) {
    }

    public void m_280315_(int x, int y1, int y2, int color) {
    }

    public void m_280246_(float r, float g, float b, float a) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
    }

    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    /** drawString; returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        textAt.add(new int[]{x, y, font.m_92895_(text)});
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    /** renderTooltip of an item: records the stack as text. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        tooltip(font, String.valueOf(stack), x, y, 0);
    }

    /** renderTooltip */
    public void m_280557_(Font font, Component text, int x, int y) {
        tooltip(font, text.getString(), x, y, 0);
    }

    /** renderTooltip of lines */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) tooltip(font, lines.get(i).getString(), x, y, i);
    }

    /** renderComponentTooltip: a line a component */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        m_280245_(font, lines.stream().map(Component::m_7532_).toList(), x, y);
    }

    /** A tooltip's line, recorded where the game draws it: from 12 right of and 12 above the mouse, a line every 10. */
    private void tooltip(Font font, String line, int x, int y, int i) {
        texts.add(line);
        textAt.add(new int[]{x + 12, y - 12 + 10 * i, font.m_92895_(line)});
    }
}
