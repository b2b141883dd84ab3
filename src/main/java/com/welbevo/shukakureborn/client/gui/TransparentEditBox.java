/*
 * Wraps an EditBox in a widget so the text field can be drawn at an adjustable scale while the
 * outer widget keeps its own position and size. Setters and the position and size overrides
 * forward to the inner box so both stay aligned. Keys and typed characters pass straight through,
 * but clicks are mapped back through the inverse of the scale applied in rendering. A placeholder
 * is shown as the inner box's suggestion only while the value is empty, the box is unfocused and a
 * placeholder is set; this check runs when the placeholder or focus changes and on every frame.
 */
package com.welbevo.shukakureborn.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class TransparentEditBox extends AbstractWidget {

    private final EditBox inner;
    private final Font font;
    /**
     * 1 means no transform; the click mapping divides by this value, so it is expected to be
     * non-zero.
     */
    private float textScale = 1.0F;
    /**
     * Never null: the setter turns null into an empty string.
     */
    private String placeholder = "";

    public TransparentEditBox(Font font, int x, int y, int w, int h, Component message) {
        super(x, y, w, h, message);
        this.font = font;
        this.inner = new EditBox(font, x, y, w, h, message);
        this.inner.m_94182_(false);
    }

    public void setValue(String s) {
        inner.m_94144_(s);
    }

    public String getValue() {
        return inner.m_94155_();
    }

    public void setMaxLength(int n) {
        inner.m_94199_(n);
    }

    public void setTextColor(int color) {
        inner.m_94202_(color);
    }

    public void setTextColorUneditable(int color) {
        inner.m_94205_(color);
    }

    public void setPlaceholder(String s) {
        this.placeholder = s == null ? "" : s;
        // Refreshes the suggestion at once instead of waiting for the next frame.
        updateSuggestionVisibility();
    }

    public void setTextScale(float s) {
        this.textScale = s;
    }

    @Override
    public void m_252865_(int x) {
        // These four overrides keep the inner box on the same rectangle, which the inverse click
        // mapping and the inner hit test both rely on.
        super.m_252865_(x);
        inner.m_252865_(x);
    }

    @Override
    public void m_253211_(int y) {
        super.m_253211_(y);
        inner.m_253211_(y);
    }

    @Override
    public void m_93674_(int w) {
        super.m_93674_(w);
        inner.m_93674_(w);
    }

    @Override
    public void setHeight(int h) {
        super.setHeight(h);
        inner.setHeight(h);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Reverses the draw scale around the left edge: x = 100, mouse at 150, scale 2 maps to
        // 125. Vertically it is reversed around the same shifted pivot used in rendering.
        double transformedMouseX = this.m_252754_() + (mouseX - this.m_252754_()) / textScale;
        // Same pivot the render pass scales around. With y = 0, height 20 and scale 2 the pivot is
        // (20 - 18) / 2 = 1, so a click at 11 maps to 1 + 10 / 2 = 6.
        double pivotY = this.m_252907_() + (m_93694_() - (9f * textScale)) / 2f;
        double transformedMouseY = pivotY + (mouseY - pivotY) / textScale;
        return inner.m_6375_(transformedMouseX, transformedMouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Key events need no coordinate mapping, so they go straight to the inner box.
        return inner.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char ch, int mods) {
        return inner.m_5534_(ch, mods);
    }

    @Override
    public void m_93692_(boolean focused) {
        super.m_93692_(focused);
        // Focus is passed on before the suggestion check because m_93696_ reads it from the inner
        // box.
        inner.m_93692_(focused);
        updateSuggestionVisibility();
    }

    private void updateSuggestionVisibility() {
        // Shows the placeholder only when the value is empty, the box is unfocused and a
        // placeholder is set; otherwise the suggestion is cleared.
        if (inner.m_94155_().isEmpty() && !m_93696_() && !placeholder.isEmpty()) {
            inner.m_94167_(placeholder);
        } else {
            inner.m_94167_(null);
        }
    }

    public void setResponder(Consumer<String> responder) {
        inner.m_94151_(responder);
    }

    @Override
    public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        // Keep suggestion state in sync before the EditBox draws its text/cursor.
        updateSuggestionVisibility();

        float scale = this.textScale;
        float x = this.m_252754_();
        float y = this.m_252907_();

        // Calculate vertical centering: shift by (widgetHeight - scaledFontHeight) / 2
        // Minecraft font height is 9px.
        float vOffset = (m_93694_() - (9f * scale)) / 2f;

        PoseStack pose = g.m_280168_();
        // The push and the pop below bracket the transform so the scale does not affect widgets
        // drawn later.
        pose.m_85836_();

        // Apply scaling relative to the widget top-left and centered vertically
        pose.m_252880_(x, y + vOffset, 0f);
        pose.m_85841_(scale, scale, 1f);
        pose.m_252880_(-x, -(y + vOffset), 0f);

        // The inner box draws at its own unscaled coordinates, and the mouse position passed for
        // hover is not remapped.
        inner.m_88315_(g, mx, my, pt);

        pose.m_85849_();
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
        inner.m_142291_(out);
    }

    public boolean m_93696_() {
        // Focus is read from the inner box, which m_93692_ keeps in step with the outer widget.
        return inner.m_93696_();
    }
}
