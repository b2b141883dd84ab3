/*
 * Shows a ninja profile panel. The panel is 512×512, centred on the window, and grows from a tenth
 * of its size to full size over its first ten draw calls. It prints the local player's name,
 * mission counts, exam attempts, role, rank, village, team and clan, read from the NinjaData
 * capability, at fixed panel-local positions. The init override adds a level progress overlay and
 * four vertical stat bars as child widgets at absolute screen positions. The super call draws
 * those widgets after the pose is popped, so they never scale with the animation. Text goes
 * through drawScaledInsideGUI and textures through blitCustom, and both draw through the current
 * pose.
 */
package com.welbevo.shukakureborn.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.client.gui.widgets.StatBarWidget;
import com.welbevo.shukakureborn.common.capability.Clan;
import com.welbevo.shukakureborn.common.capability.MissionRank;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.capability.Village;
import com.welbevo.shukakureborn.common.stats.ProgressMethod;
import com.welbevo.shukakureborn.common.stats.StatType;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;

public class NinjaProfileScreen extends Screen {
    private static final ResourceLocation TEXTURE = new ResourceLocation("shukakureborn", "textures/gui/ninja_profile_base.png");
    private static final ResourceLocation AVATAR_TEXTURE = new ResourceLocation("shukakureborn", "textures/gui/avatar.png");

    /**
     * Counts draw calls since this instance was created, so the grow animation plays once per new
     * screen object. It advances per frame, not per tick, so its speed follows the frame rate.
     */
    private float openTime = 0f;
    private final float animationDuration = 10f;

    public NinjaProfileScreen() {
        super(Component.m_237113_("Профиль Ниндзя"));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // This runs before the pose is pushed, so whatever it draws fills the window unscaled
        // behind the panel.
        this.m_280273_(guiGraphics);

        if (openTime < animationDuration) {
            openTime += 1f;
        }

        // openTime is incremented before this, so the first frame gives 1/10 = 0.1 and the tenth
        // and later frames give 1.
        float scale = Math.min(openTime / animationDuration, 1f);
        int guiWidth = 512;
        int guiHeight = 512;
        // For example, a 640-wide window gives (640 − 512) / 2 = 64. A window narrower than 512
        // gives a negative start, and the panel overhangs both edges equally.
        int startX = (this.f_96543_ - guiWidth) / 2;
        int startY = (this.f_96544_ - guiHeight) / 2;

        PoseStack pose = guiGraphics.m_280168_();
        pose.m_85836_();
        // Moving to the panel centre, scaling, then moving back by half the size makes the panel
        // grow about its centre. It also makes every coordinate below relative to the panel's
        // top-left corner.
        pose.m_252880_(startX + guiWidth / 2f, startY + guiHeight / 2f, 0);
        pose.m_85841_(scale, scale, 1f);
        pose.m_252880_(-guiWidth / 2f, -guiHeight / 2f, 0);

        blitCustom(pose, TEXTURE, 0, 0, guiWidth, guiHeight);
        blitCustom(pose, AVATAR_TEXTURE, 296, 160, 64, 64);

        // With no local player, only the two textures are drawn. The lambda runs only when the
        // capability is present.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(cap -> {
                NinjaData data = (NinjaData) cap;

                drawScaledInsideGUI(guiGraphics, this.f_96547_, data.getName(), 291, 266, 0.9f, 0x7A7D7D);

                int baseX = 339;
                int baseY = 341;
                int color = 0x5E563F;
                // One line per rank, 10 pixels apart, in the map's iteration order.
                for (Map.Entry<MissionRank, Integer> entry : data.getAllMissions().entrySet()) {
                    String rank = entry.getKey().name();
                    int count = entry.getValue();
                    drawScaledInsideGUI(guiGraphics, this.f_96547_, rank + ": " + count, baseX, baseY, 0.9f, color);
                    baseY += 10;
                }

                baseY += 10;
                drawScaledInsideGUI(guiGraphics, this.f_96547_, "Попытки экзамена: " + data.getExamAttempts(), 140, 152, 0.9f, color);

                // This switch has no default, so every role constant needs an arm here or the code
                // will not compile. A null role throws.
                String roleText = switch (data.getRole()) {
                    case SHINOBI -> "Шиноби";
                    case SENSOR -> "Сенсор";
                    case MEDIC -> "Медик";
                };
                drawScaledInsideGUI(guiGraphics, this.f_96547_, "Роль: " + roleText, 140, 177, 0.9f, color);

                String rankText = switch (data.getRank()) {
                    case GENIN -> "Генин";
                    case CHUNIN -> "Чунин";
                    case JONIN -> "Джонин";
                    case ANBU -> "Анбу";
                    case KAGE -> "Каге";
                };
                drawScaledInsideGUI(guiGraphics, this.f_96547_, "Ранг: " + rankText, 140, 204, 0.9f, color);

                // Null is checked before the switch because switching on null throws. The default
                // arm covers any other village constant.
                if (data.getVillage() == null || data.getVillage() == Village.UNASSIGNED) {
                    // не отображаем строку, если деревня ещё не выбрана
                } else {
                    String villageText = switch (data.getVillage()) {
                        case KONOHA -> "Конохагакурэ";
                        case KIRI -> "Киригакурэ";
                        case KUMO -> "Кумогакурэ";
                        case IWA -> "Ивагакурэ";
                        case SUNA -> "Сунагакурэ";
                        default -> "Не выбрано";
                    };
                    drawScaledInsideGUI(guiGraphics, this.f_96547_, "Деревня: " + villageText, 140, 229, 0.9f, color);
                }

                // A negative team number means no team has been assigned.
                String teamText = data.getTeamNumber() >= 0 ? "Команда №" + data.getTeamNumber() : "Команда: не определена";
                drawScaledInsideGUI(guiGraphics, this.f_96547_, teamText, 140, 255, 0.9f, color);

                if (data.hasClan()) {
                    Clan clan = data.getClan();
                    // Keeps only the low 24 bits of the clan colour and discards the top byte.
                    int clanColor = clan.getColor() & 0xFFFFFF;
                    drawScaledInsideGUI(guiGraphics, this.f_96547_, "Клан: " + clan.getDisplayName(), 140, 267, 0.9f, clanColor);
                }
            });
        }



        // This pop must pair with the push above. Without it, the centre-scale transform would
        // leak into the widgets drawn by the super call and build up across frames.
        pose.m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Draws the whole texture stretched over the rectangle, using the current pose matrix so it
     * follows the panel transform. Blending is enabled for the draw and disabled afterwards.
     */
    private static void blitCustom(PoseStack poseStack, ResourceLocation loc, float x, float y, float width, float height) {
        RenderSystem.enableBlend();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        RenderSystem.setShaderTexture(0, loc);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.setShader(GameRenderer::m_172817_);

        // width × u and height × v both equal 1, so the UVs always span the full texture from 0 to
        // 1.
        float u = 1f / width;
        float v = 1f / height;

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bb = tesselator.m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // The four corners go bottom-left, bottom-right, top-right, top-left, so the quad keeps
        // one winding.
        bb.m_252986_(matrix, x, y + height, 0).m_7421_(0, 1 * height * v).m_5752_();
        bb.m_252986_(matrix, x + width, y + height, 0).m_7421_(1 * width * u, 1 * height * v).m_5752_();
        bb.m_252986_(matrix, x + width, y, 0).m_7421_(1 * width * u, 0).m_5752_();
        bb.m_252986_(matrix, x, y, 0).m_7421_(0, 0).m_5752_();
        BufferUploader.m_231202_(bb.m_231175_());
        RenderSystem.disableBlend();
    }

    /**
     * Scales the pose and divides the position by the same factor, so the text lands near (x, y)
     * in the caller's space but appears smaller. For example, x = 140 at 0.9 becomes (int) 155.5 =
     * 155, which draws at 139.5, so truncation can shift text by up to one scaled pixel.
     */
    public static void drawScaledInsideGUI(GuiGraphics gui, Font font, String text, float x, float y, float scale, int color) {
        PoseStack pose = gui.m_280168_();
        pose.m_85836_();
        pose.m_85841_(scale, scale, 1f);
        gui.m_280614_(font, Component.m_237113_(text), (int)(x / scale), (int)(y / scale), color, false);
        pose.m_85849_();
    }
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int guiW = 512;
        int guiH = 512;
        int left = (this.f_96543_ - guiW) / 2;
        int top  = (this.f_96544_ - guiH) / 2;

        // ====== УРОВЕНЬ ПРОГРЕССА (прогресс-бар в пределах маски) ======
        float levelTextScale = 1.4222223f;

        // It is given absolute screen coordinates (left + 80, top + 329) because the widgets are
        // not drawn inside the panel's pose.
        StatBarWidget.configureProgressOverlayUV(
                new ResourceLocation("shukakureborn", "textures/gui/stat_fill.png"),
                256, 256,    // атлас заливки
                6, 116, 14, 64, // patch (u,v,w,h)
                new ResourceLocation("shukakureborn", "textures/gui/stat_ruler.png"),
                256, 256,    // атлас ruler
                4, 114, 18, 68, // окно маски (u,v,w,h)
                3, 3,    // паддинги Top/Bottom
                2, 2,    // паддинги Left/Right
                left + 80, top + 329,
                levelTextScale
        );

        // === СТАТЫ: 4 вертикальных бара внутри статного прямоугольника ===
        int rectX = left + 125, rectY = top + 310;
        int barContentH = 64;
        int barW = 8, gap = 4;
        float statsScale = 0.95f;

        int innerPad = 18;
        // For example, innerX is left + 143 and innerY is top + 336. The bars step by barW + gap =
        // 12, which places them at left + 143, 155, 167 and 179.
        int innerX = rectX + innerPad;
        int innerY = rectY + 26;

        this.m_142416_(StatBarWidget.vertical(innerX + (barW+gap)*0, innerY, StatType.STRENGTH, ProgressMethod.GAMEPLAY, barContentH, barW, statsScale));
        this.m_142416_(StatBarWidget.vertical(innerX + (barW+gap)*1, innerY, StatType.ENDURANCE, ProgressMethod.GAMEPLAY, barContentH, barW, statsScale));
        this.m_142416_(StatBarWidget.vertical(innerX + (barW+gap)*2, innerY, StatType.SPEED, ProgressMethod.GAMEPLAY, barContentH, barW, statsScale));
        // Intellect is the only bar using TRAINING. The other three use GAMEPLAY.
        this.m_142416_(StatBarWidget.vertical(innerX + (barW+gap)*3, innerY, StatType.INTELLECT, ProgressMethod.TRAINING, barContentH, barW, statsScale));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
