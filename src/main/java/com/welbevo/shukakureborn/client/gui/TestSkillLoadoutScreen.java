/*
 * Lets a tester page through the registered skill ids and bind the current one to one of eight
 * combat slots by sending a SetCombatSlotC2S packet to the server. Setup copies the registry keys
 * into skills and clamps selected. The arrow buttons then move selected around that list with
 * wraparound. Rendering reads the same list and index to show the id, base cost and cooldown, so
 * the slot buttons always send whatever skill is on screen.
 */
package com.welbevo.shukakureborn.client.gui;

import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.SetCombatSlotC2S;
import com.welbevo.shukakureborn.common.skill.ISkill;
import com.welbevo.shukakureborn.common.skill.SkillRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * TEST-ONLY loadout screen for cycling skills and binding them to combat slots 0..7.
 * Clients pick a skill by index and click a slot button to send SetCombatSlotC2S.
 */
public class TestSkillLoadoutScreen extends Screen {

    /**
     * Snapshot of the registry keys in the registry's iteration order, rebuilt on every setup;
     * selected indexes into it.
     */
    private final List<ResourceLocation> skills = new ArrayList<>();
    private int selected = 0;

    public TestSkillLoadoutScreen() {
        super(Component.m_237113_("Skill Loadout (TEST)"));
    }

    @Override
    protected void m_7856_() {
        skills.clear();
        skills.addAll(SkillRegistry.all().keySet());
        // Keeps selected in range if the registry shrank: with 3 skills and selected 4 it becomes
        // 2. With no skills it becomes 0, which is why every read checks isEmpty first.
        if (selected >= skills.size()) selected = Math.max(0, skills.size() - 1);

        int cx = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 60;

        // Left/Right selection buttons
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            // Adding size before the modulo keeps the result non-negative: with 5 skills, 0 steps
            // back to (0 - 1 + 5) % 5 = 4.
            if (!skills.isEmpty()) selected = (selected - 1 + skills.size()) % skills.size();
        }).m_252987_(cx - 120, top, 20, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            if (!skills.isEmpty()) selected = (selected + 1) % skills.size();
        }).m_252987_(cx + 100, top, 20, 20).m_253136_());

        // Slot buttons 0..7
        int rowY = top + 50;
        for (int i = 0; i < 8; i++) {
            // Copy of the loop counter, because the lambda may only capture an effectively final
            // value.
            int idx = i;
            // Eight 36-px buttons on a 40-px pitch starting at cx - 160, so the row spans cx - 160
            // to cx + 156.
            int x = cx - 160 + i * 40;
            m_142416_(Button.m_253074_(Component.m_237113_(String.valueOf(i)), b -> {
                if (skills.isEmpty()) return;
                // Reads selected when clicked, not when the button was built, so arrow presses
                // made afterwards are honoured.
                ResourceLocation id = skills.get(selected);
                NetworkHandler.sendServer(new SetCombatSlotC2S(idx, id));
            }).m_252987_(x, rowY, 36, 20).m_253136_());
        }

        // Clears slot 0
        m_142416_(Button.m_253074_(Component.m_237113_("Clear slot..."), b -> {
            // A null skill clears the slot
            NetworkHandler.sendServer(new SetCombatSlotC2S(0, null));
        }).m_252987_(cx - 60, rowY + 28, 120, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252987_(cx - 40, rowY + 60, 80, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        Font f = Minecraft.m_91087_().f_91062_;

        int cx = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 60;

        drawCenteredString(g, f, this.f_96539_.getString(), cx, top - 20, 0xFFFFFF);

        // Also covers the state where selected was clamped to 0 on an empty list.
        if (skills.isEmpty()) {
            drawCenteredString(g, f, "No skills registered", cx, top + 4, 0xFF5555);
        } else {
            ResourceLocation id = skills.get(selected);
            // The lookup may return null; the cost line then shows "?" for both values.
            ISkill s = SkillRegistry.get(id);
            drawCenteredString(g, f, id.toString(), cx, top + 4, 0xFFFFAA);
            drawCenteredString(g, f, "Base cost: " + (s != null ? s.baseCost() : "?") +
                    "  CD: " + (s != null ? s.cooldownTicks() : "?"), cx, top + 20, 0xAAAAAA);
            drawCenteredString(g, f, "Choose slot to assign", cx, top + 36, 0xCCCCCC);
        }

        // Called after the text so the buttons are drawn over the custom labels.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private static void drawCenteredString(GuiGraphics g, Font f, String text, int cx, int y, int color) {
        // Centers by shifting left by half the measured text width, using integer division.
        g.m_280056_(f, text, cx - f.m_92895_(text) / 2, y, color, false);
    }

    @Override
    public boolean m_7043_() { return false; }
}
