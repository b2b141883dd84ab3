/*
 * Draws a radial menu of six icons around the screen centre and opens another screen when one is
 * clicked. Each frame the render method grows the ring toward full size and finds the sector the
 * mouse points at. It then draws the ring, the highlighted sector, divider lines, a pointer line,
 * the icons and the hovered label. Ring, sector and line shapes are built as coloured vertex
 * strips by static helpers, and icons as textured quads. Hover and click share the same angle test
 * over iconButtons, whose order sets each icon's position.
 */
package com.welbevo.shukakureborn.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.welbevo.shukakureborn.client.gui.NinjaProfileScreen;
import com.welbevo.shukakureborn.client.gui.SkillLoadoutScreen;
import com.welbevo.shukakureborn.client.gui.SkillTreeScreen;
import com.welbevo.shukakureborn.client.gui.training.TrainingMenuScreen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class CircularMenuScreen extends Screen {
    /**
     * Ring radii in GUI pixels at full scale; icons sit halfway between, at 85 pixels once
     * animScale reaches 1.
     */
    private static final float INNER_R = 55f, OUTER_R = 115f;
    /**
     * Grow-in factor from 0 to 1 that scales every radius; reset in m_7856_ and raised by each
     * render call.
     */
    private float animScale = 0f;
    /**
     * Segments of a full circle; sector arcs use a share of this count in proportion to their
     * span.
     */
    private static final int RING_SEGMENTS = 128;
    /**
     * Width in pixels of the band at each ring edge where alpha fades from the fill's alpha to 0.
     */
    private static final float FEATHER = 1.5f;

    public CircularMenuScreen() {
        super(Component.m_237113_("Circular Menu"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Resetting here makes the ring grow from nothing again whenever m_7856_ runs, not only on
        // first open.
        this.animScale = 0f;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        // The step is per render call, not per tick, so the grow-in lasts nine frames whatever the
        // frame rate: after eight the scale is 0.96, and the ninth gives 1.08, clamped to 1.
        this.animScale = Math.min(this.animScale + 0.12f, 1.0f);
        float innerR = INNER_R * animScale, outerR = OUTER_R * animScale, iconR = (innerR + outerR) / 2f;

        double dx = mouseX - cx, dy = mouseY - cy;
        double distToCenter = Math.sqrt(dx * dx + dy * dy);
        int hoveredIndex = -1;
        // Within 8 pixels of the centre nothing is hovered; beyond that only the angle counts, so
        // a pointer outside the ring still selects the sector it points into.
        if (distToCenter > 8) {
            double mouseAngle = Math.toDegrees(Math.atan2(dy, dx));
            double sectorSize = 360.0 / this.iconButtons.size();
            for (int i = 0; i < this.iconButtons.size(); i++) {
                // Icon 0 sits at -90 degrees, straight up, because screen y grows downward; later
                // icons go clockwise, 60 degrees apart with six entries.
                double iconAngle = sectorSize * i - 90.0;
                // Signed angular distance to the icon, wrapped into (-180, 180]
                double diff = ((mouseAngle - iconAngle) % 360 + 360) % 360;
                if (diff > 180) diff -= 360;
                // Strict comparison means a pointer exactly on a boundary hovers nothing. Pointing
                // straight right gives mouseAngle 0, and icons 1 (at -30) and 2 (at 30) both give
                // |diff| 30, not below 30. Straight down gives 90, matching icon 3 with diff 0.
                if (Math.abs(diff) < sectorSize / 2.0) {
                    hoveredIndex = i;
                    break;
                }
            }
        }

        // 0xCC1A1A1A unpacks as ARGB to alpha 204/255 = 0.8 over dark grey; the ring goes first so
        // highlight, lines and icons layer over it.
        drawRingFill(guiGraphics.m_280168_(), cx, cy, innerR, outerR, 0xCC1A1A1A);
        if (hoveredIndex >= 0 && outerR > 4) {
            double sectorDeg = 360.0 / this.iconButtons.size();
            // Subtracting half a sector centres the highlighted arc on its icon: with six icons,
            // icon 0 spans -120 to -60 degrees.
            double startAngle = sectorDeg * hoveredIndex - 90.0 - sectorDeg / 2.0;
            double spanRad = Math.toRadians(sectorDeg);
            double startRad = Math.toRadians(startAngle);
            drawSectorFill(guiGraphics.m_280168_(), cx, cy, innerR, outerR, startRad, spanRad, 0xCCE8305A);
        }

        if (outerR > 4) {
            double sectorDeg = 360.0 / this.iconButtons.size();
            for (int i = 0; i < this.iconButtons.size(); i++) {
                // Same half-sector offset as the highlight, so each divider falls between two
                // icons rather than through one.
                double angle = Math.toRadians(sectorDeg * i - 90.0 - sectorDeg / 2.0);
                float lx1 = cx + (float)(Math.cos(angle) * innerR);
                float ly1 = cy + (float)(Math.sin(angle) * innerR);
                float lx2 = cx + (float)(Math.cos(angle) * outerR);
                float ly2 = cy + (float)(Math.sin(angle) * outerR);
                drawLine(guiGraphics.m_280168_(), lx1, ly1, lx2, ly2, 1.2f, 0x88FFFFFF);
            }
        }

        if (distToCenter > 8 && outerR > 10) {
            float norm = (float)(1.0 / distToCenter);
            float nx = (float)(dx * norm), ny = (float)(dy * norm);
            // The line starts 6 pixels out from the centre and ends at the pointer, or at outerR +
            // 8 when the pointer lies farther out.
            float startX = cx + nx * 6, startY = cy + ny * 6;
            float maxLen = outerR + 8;
            float endX = distToCenter < maxLen ? mouseX : cx + nx * maxLen;
            float endY = distToCenter < maxLen ? mouseY : cy + ny * maxLen;
            drawLine(guiGraphics.m_280168_(), startX, startY, endX, endY, 1.5f, 0xCCFFFFFF);
        }

        for (int i = 0; i < this.iconButtons.size(); i++) {
            IconButton button = this.iconButtons.get(i);
            double angleDeg = 360.0 / this.iconButtons.size() * i - 90.0;
            double rad = Math.toRadians(angleDeg);
            float cx_ = cx + (float)(Math.cos(rad) * iconR), cy_ = cy + (float)(Math.sin(rad) * iconR);
            boolean hovered = (i == hoveredIndex);

            // Fit the icon into a square box while keeping its aspect ratio
            float maxSize = hovered ? 54 : 46;
            float renderW, renderH;
            // aspect is width over height: 192/170 ≈ 1.13 gives 46 × 40.7, while 158/196 ≈ 0.81
            // gives 37.1 × 46; a hovered icon uses a 54-pixel box instead.
            if (button.aspect >= 1.0f) {
                renderW = maxSize;
                renderH = maxSize / button.aspect;
            } else {
                renderH = maxSize;
                renderW = maxSize * button.aspect;
            }
            // Subtracting half the size centres the quad on the icon's point on the ring.
            blitCustom(guiGraphics.m_280168_(), button.texture, cx_ - renderW / 2f, cy_ - renderH / 2f, renderW, renderH);
        }

        if (hoveredIndex >= 0) {
            // Placed 10 pixels below the outer edge, so the label follows the ring as it grows.
            guiGraphics.m_280137_(this.f_96547_, this.iconButtons.get(hoveredIndex).label, cx, (int)(cy + outerR + 10), 0xFFFFFF);
        }
        // The superclass render runs last, so anything it draws lands above the menu.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    private static void drawRingFill(PoseStack poseStack, float cx, float cy, float innerR, float outerR, int color) {
        // Colours are packed ARGB: bits 24-31 alpha, then red, green and blue, each scaled to
        // 0..1.
        float a = ((color >> 24) & 0xFF) / 255f, r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f, b = (color & 0xFF) / 255f;

        // Blending is needed for the translucent fill and faded edges, and depth testing is off so
        // the flat shapes are not clipped; at the end depth is re-enabled and blend disabled
        // whatever their earlier state.
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_(); BufferBuilder buf = tess.m_85915_();

        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        // The loop runs RING_SEGMENTS + 1 times, so the last outer/inner pair lands on the first
        // angle and the strip closes without a gap; alternating outer and inner vertices makes
        // each pair of triangles one segment of the band.
        for (int i = 0; i <= RING_SEGMENTS; i++) {
            float angle = (float)(2.0 * Math.PI * i / RING_SEGMENTS);
            float cos = (float)Math.cos(angle), sin = (float)Math.sin(angle);
            buf.m_252986_(mat, cx + cos * outerR, cy + sin * outerR, 0).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(mat, cx + cos * innerR, cy + sin * innerR, 0).m_85950_(r, g, b, a).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());

        // Soft outer edge fading to transparent
        buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int i = 0; i <= RING_SEGMENTS; i++) {
            float angle = (float)(2.0 * Math.PI * i / RING_SEGMENTS);
            float cos = (float)Math.cos(angle), sin = (float)Math.sin(angle);
            // The vertex at outerR + FEATHER has alpha 0 and the one at outerR has the fill alpha,
            // so colour fades over 1.5 pixels to soften the edge.
            buf.m_252986_(mat, cx + cos * (outerR + FEATHER), cy + sin * (outerR + FEATHER), 0).m_85950_(r, g, b, 0f).m_5752_();
            buf.m_252986_(mat, cx + cos * outerR, cy + sin * outerR, 0).m_85950_(r, g, b, a).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());

        // Soft inner edge fading to transparent
        buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int i = 0; i <= RING_SEGMENTS; i++) {
            float angle = (float)(2.0 * Math.PI * i / RING_SEGMENTS);
            float cos = (float)Math.cos(angle), sin = (float)Math.sin(angle);
            buf.m_252986_(mat, cx + cos * innerR, cy + sin * innerR, 0).m_85950_(r, g, b, a).m_5752_();
            // Mirror of the outer feather: full alpha at innerR, transparent 1.5 pixels inside it.
            buf.m_252986_(mat, cx + cos * (innerR - FEATHER), cy + sin * (innerR - FEATHER), 0).m_85950_(r, g, b, 0f).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());

        RenderSystem.enableDepthTest(); RenderSystem.disableBlend();
    }

    private static void drawSectorFill(PoseStack poseStack, float cx, float cy,
                                       float innerR, float outerR,
                                       double startRad, double spanRad, int color) {
        float a = ((color >> 24) & 0xFF) / 255f, r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f, b = (color & 0xFF) / 255f;
        // Segments follow the arc's share of the circle, so a sector is as smooth as the ring: a
        // 60-degree span gives 128/6 = 21.3, cut to 21, and at least 4 are kept for narrow arcs.
        int segs = Math.max(4, (int)(RING_SEGMENTS * spanRad / (2.0 * Math.PI)));

        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_(); BufferBuilder buf = tess.m_85915_();

        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        // Unlike the ring this runs from startRad to startRad + spanRad without wrapping, leaving
        // an open arc; both feather passes below reuse these angles.
        for (int i = 0; i <= segs; i++) {
            double angle = startRad + spanRad * i / segs;
            float cos = (float)Math.cos(angle), sin = (float)Math.sin(angle);
            buf.m_252986_(mat, cx + cos * outerR, cy + sin * outerR, 0).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(mat, cx + cos * innerR, cy + sin * innerR, 0).m_85950_(r, g, b, a).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());

        buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int i = 0; i <= segs; i++) {
            double angle = startRad + spanRad * i / segs;
            float cos = (float)Math.cos(angle), sin = (float)Math.sin(angle);
            buf.m_252986_(mat, cx + cos * (outerR + FEATHER), cy + sin * (outerR + FEATHER), 0).m_85950_(r, g, b, 0f).m_5752_();
            buf.m_252986_(mat, cx + cos * outerR, cy + sin * outerR, 0).m_85950_(r, g, b, a).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());

        buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int i = 0; i <= segs; i++) {
            double angle = startRad + spanRad * i / segs;
            float cos = (float)Math.cos(angle), sin = (float)Math.sin(angle);
            buf.m_252986_(mat, cx + cos * innerR, cy + sin * innerR, 0).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(mat, cx + cos * (innerR - FEATHER), cy + sin * (innerR - FEATHER), 0).m_85950_(r, g, b, 0f).m_5752_();
        }
        BufferUploader.m_231202_(buf.m_231175_());

        RenderSystem.enableDepthTest(); RenderSystem.disableBlend();
    }

    @Override
    public boolean m_7043_() { return false; }

    public static class IconButton {
        public final ResourceLocation texture;
        public final String label;
        /**
         * Texture width divided by height; the render sizing reads it to keep proportions.
         */
        public final float aspect;
        public IconButton(ResourceLocation texture, String label, float aspect) {
            this.texture = texture; this.label = label; this.aspect = aspect;
        }
    }

    /**
     * List order fixes each icon's angle, index 0 at the top going clockwise, and the labels
     * double as keys in the click switch, so renaming one needs the matching case changed too.
     */
    private final List<IconButton> iconButtons = List.of(
            new IconButton(new ResourceLocation("shukakureborn", "textures/gui/icons/user.png"), "Профиль", 1.3852459f),
            new IconButton(new ResourceLocation("shukakureborn", "textures/gui/icons/tree.png"), "Дерево навыков", 192f / 170f),
            new IconButton(new ResourceLocation("shukakureborn", "textures/gui/icons/arsenal.png"), "Арсенал", 1.00f),
            new IconButton(new ResourceLocation("shukakureborn", "textures/gui/icons/quests.png"), "Задания", 188f / 192f),
            new IconButton(new ResourceLocation("shukakureborn", "textures/gui/icons/training.png"), "Тренировка", 158f / 196f),
            new IconButton(new ResourceLocation("shukakureborn", "textures/gui/icons/profile.png"), "Аккаунт", 1.00f)
    );

    private static void drawLine(PoseStack poseStack, float x1, float y1, float x2, float y2, float thickness, int color) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A near-zero length is skipped because the perpendicular below divides by it.
        if (len < 0.001f) return;
        // Perpendicular offset of half the thickness
        float nx = -dy / len * (thickness / 2f), ny = dx / len * (thickness / 2f);
        float a = ((color >> 24) & 0xFF) / 255f, r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f, b = (color & 0xFF) / 255f;

        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        // Corners are both ends pushed out by ±(nx, ny): a horizontal line of thickness 1.2 gives
        // nx 0 and ny 0.6, a band 1.2 pixels tall.
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buf.m_252986_(mat, x1+nx, y1+ny, 0).m_85950_(r,g,b,a).m_5752_();
        buf.m_252986_(mat, x2+nx, y2+ny, 0).m_85950_(r,g,b,a).m_5752_();
        buf.m_252986_(mat, x2-nx, y2-ny, 0).m_85950_(r,g,b,a).m_5752_();
        buf.m_252986_(mat, x1-nx, y1-ny, 0).m_85950_(r,g,b,a).m_5752_();
        BufferUploader.m_231202_(buf.m_231175_());
        RenderSystem.enableDepthTest(); RenderSystem.disableBlend();
    }

    /**
     * Maps the whole texture, UV 0 to 1, onto the rectangle, stretching it to width × height;
     * corners run bottom-left, bottom-right, top-right, top-left. Unlike the shape helpers it
     * leaves depth testing untouched.
     */
    private static void blitCustom(PoseStack poseStack, ResourceLocation loc, float x, float y, float width, float height) {
        RenderSystem.enableBlend();
        // Shader colour is reset to opaque white so the texture shows in its own colours.
        RenderSystem.setShaderTexture(0, loc); RenderSystem.setShaderColor(1,1,1,1);
        RenderSystem.setShader(GameRenderer::m_172817_);
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        buf.m_252986_(mat, x, y + height, 0).m_7421_(0f, 1f).m_5752_();
        buf.m_252986_(mat, x + width, y + height, 0).m_7421_(1f, 1f).m_5752_();
        buf.m_252986_(mat, x + width, y, 0).m_7421_(1f, 0f).m_5752_();
        buf.m_252986_(mat, x, y, 0).m_7421_(0f, 0f).m_5752_();
        BufferUploader.m_231202_(buf.m_231175_());
        RenderSystem.disableBlend();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int cx = this.f_96543_ / 2, cy = this.f_96544_ / 2;
        double dx = mouseX - cx, dy = mouseY - cy, dist = Math.sqrt(dx * dx + dy * dy);
        // Same dead zone and angle test as the hover code, so a click acts on exactly the sector
        // that was highlighted.
        if (dist > 8) {
            double mouseAngle = Math.toDegrees(Math.atan2(dy, dx));
            double sectorSize = 360.0 / this.iconButtons.size();
            for (int i = 0; i < this.iconButtons.size(); i++) {
                double iconAngle = sectorSize * i - 90.0;
                double diff = ((mouseAngle - iconAngle) % 360 + 360) % 360;
                if (diff > 180) diff -= 360;
                if (Math.abs(diff) < sectorSize / 2.0) {
                    assert this.f_96541_ != null;
                    // Dispatch goes by label text; a label with no case still returns true, so
                    // that click is consumed and the menu stays open.
                    switch (this.iconButtons.get(i).label) {
                        case "Профиль" -> this.f_96541_.m_91152_(new NinjaProfileScreen());
                        case "Дерево навыков" -> this.f_96541_.m_91152_(new SkillTreeScreen());
                        case "Арсенал" -> this.f_96541_.m_91152_(new SkillLoadoutScreen());
                        // This entry calls a static open method instead of setting a new screen
                        // instance like the others.
                        case "Тренировка" -> TrainingMenuScreen.open();
                    }
                    return true;
                }
            }
        }
        // Clicks within the 8-pixel centre, or matching no sector, fall through to the superclass
        // handler.
        return super.m_6375_(mouseX, mouseY, button);
    }
}
