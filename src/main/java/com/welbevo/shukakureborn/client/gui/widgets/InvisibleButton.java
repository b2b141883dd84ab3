/*
 * A text-only button: it paints its message with an adjustable alpha and a hover tint but no
 * background, and takes left clicks in a hitbox that can be shifted away from its position.
 * Callers set alpha, offsets and the hitbox shift after construction; drawing and clicking both
 * use the shifted test in m_5953_, so the tint and the click area match.
 */
package com.welbevo.shukakureborn.client.gui.widgets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class InvisibleButton extends Button {
    private float alpha = 1.0f;
    private int yOffset = 0;
    private int textYOffset = 0;

    private final int texW;
    /**
     * Box used only to place the text; the hitbox size is passed separately to the superclass.
     */
    private final int texH;

    private int hitboxOffsetX = 0;
    private int hitboxOffsetY = 0;

    public InvisibleButton(int x, int y,
                           int texW, int texH,
                           int hitboxW, int hitboxH,
                           Component msg, Button.OnPress onPress) {
        super(x, y, hitboxW, hitboxH, msg, onPress, Button.f_252438_);
        this.texW = texW;
        this.texH = texH;
    }

    public void m_93650_(float newAlpha) {
        this.alpha = Mth.m_14036_(newAlpha, 0f, 1f);
    }

    public void setYOffset(int offs) { this.yOffset = offs; }
    public void setTextYOffset(int offs) { this.textYOffset = offs; }

    public void setHitboxOffset(int dx, int dy) {
        this.hitboxOffsetX = dx;
        this.hitboxOffsetY = dy;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        // Example: x 10, hitboxOffsetX 4 and f_93618_ 20 give left 14 and right 34; right is
        // exclusive, so mouseX 34 misses.
        int left = m_252754_() + hitboxOffsetX;
        int top = m_252907_() + hitboxOffsetY;
        int right = left + f_93618_;
        int bottom = top + f_93619_;
        return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
    }

    @Override
    public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        // A button whose alpha byte is below 4, which the font would draw opaque, draws nothing
        // but still takes clicks.
        if ((int)(this.alpha * 255.0f) < 4) return;

        int px = m_252754_();
        // yOffset moves only the text, never the hitbox.
        int py = m_252907_() + yOffset;

        boolean hovered = this.m_5953_(mx, my);
        int baseTextRGB = hovered ? 0xFFF0CC : 0xEDE7D4;
        // Alpha 0.5 gives byte 127 in the top eight bits above the tint colour.
        int argb = (int)(this.alpha * 255.0f) << 24 | (baseTextRGB & 0x00FFFFFF);

        // Text x is the middle of the texture box; y centres an 8-unit line, so texH 20 gives py +
        // 6 before textYOffset.
        g.m_280653_(
                Minecraft.m_91087_().f_91062_,
                m_6035_(),
                px + texW / 2,
                py + (texH - 8) / 2 + textYOffset,
                argb
        );
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // If either flag is false the click is refused even inside the hitbox.
        if (!f_93623_ || !f_93624_) return false;
        if (button == 0 && m_5953_(mx, my)) {
            this.f_93717_.m_93750_(this);
            this.m_7435_(Minecraft.m_91087_().m_91106_());
            return true;
        }
        return false;
    }
}
