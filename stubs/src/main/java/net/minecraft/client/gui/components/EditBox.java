// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

/** A one-line text field: typing inserts at the cursor while focused; the responder hears every change. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private String suggestion;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    public void m_94202_(int color) {
        textColor = color;
    }

    /**
     * The colour is ignored in this stub; the game's box uses it for its text while it is not
     * editable.
     */
    public void m_94205_(int color) {
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94167_(String suggestion) {
        this.suggestion = suggestion;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    private boolean takesInput() {
        return f_93624_ && f_93623_ && m_93696_();
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!takesInput()) return false;
        if (c < 32 || c == 127 || c == '\u00a7') return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + c + value.substring(cursor);
            cursor++;
            changed();
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!takesInput()) return false;
        // No selection, select-all, copy, cut or paste is handled here, unlike the game's box.
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** mouseClicked: a click inside focuses it (and puts the cursor at the end), outside unfocuses it. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) return false;
        boolean inside = mouseX >= m_252754_() && mouseX < m_252754_() + f_93618_ && mouseY >= m_252907_() && mouseY < m_252907_() + f_93619_;
        m_93692_(inside);
        if (!inside || button != 0) return false;
        // The cursor always goes to the end; the game's box puts it at the clicked character.
        cursor = value.length();
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No border, blinking cursor or selection is drawn and long text is not scrolled, unlike
        // the game's box.
        int x = bordered ? m_252754_() + 4 : m_252754_();
        int y = bordered ? m_252907_() + (f_93619_ - 8) / 2 : m_252907_();
        int end = value.isEmpty() ? x : g.m_280056_(font, value, x, y, textColor, true);
        if (suggestion != null && cursor == value.length() && value.length() < maxLength) {
            g.m_280056_(font, suggestion, end - 1, y, 0xFF808080, true);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
