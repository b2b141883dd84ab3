/*
 * Builds per-player composite skin textures on the client. It loads a base skin image, stamps
 * face, sclera, mouth, nose and scar overlays onto it pixel by pixel, and registers the result as
 * a dynamic texture under a generated location. A second path crops the front face of the same
 * composite into a 64×64 preview and layers eye and hair preview art over it. Both paths share
 * static maps keyed by player UUID that hold the returned locations and the live DynamicTexture
 * objects, so an older texture is closed when it is replaced or when clearCache drops a player.
 * Overlay pixels are copied only where their alpha exceeds 10, so a later overlay covers an
 * earlier one.
 */
package com.welbevo.shukakureborn.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

public class SkinGenerator {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * When true, both cache lookups are skipped and each call rebuilds its texture; replaced
     * textures are still closed through the active-texture maps.
     */
    private static final boolean DEV_NO_CACHE = false;

    /**
     * Merged skin location per player; an entry is used only when CACHE_KEYS holds the same input
     * key for that UUID.
     */
    private static final Map<UUID, ResourceLocation> CACHE = new HashMap<>();
    /**
     * Input key from buildCacheKey that produced the player's current merged texture; it is
     * compared on every getMergedTexture call to decide whether to rebuild.
     */
    private static final Map<UUID, String> CACHE_KEYS = new HashMap<>();
    /**
     * Preview locations keyed by the full preview key, which begins with the player UUID and '/',
     * so clearCache can find a player's entries by prefix.
     */
    private static final Map<String, ResourceLocation> FACE_PREVIEW_CACHE = new HashMap<>();
    /**
     * Live merged texture per player, kept so it can be closed when replaced or cleared; at most
     * one per UUID.
     */
    private static final Map<UUID, DynamicTexture> ACTIVE_TEXTURES = new HashMap<>();
    /**
     * Live preview textures under the same keys as FACE_PREVIEW_CACHE; a player can hold several,
     * one per distinct preview input.
     */
    private static final Map<String, DynamicTexture> ACTIVE_FACE_PREVIEWS = new HashMap<>();

    /**
     * Vanilla default wide skin, used as the base when no custom body skin name is given.
     */
    private static final ResourceLocation STEVE_SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");

    /** Limpia la textura cacheada de un jugador y sus previews de cara */
    public static void clearCache(java.util.UUID uuid) {
        // Dropping both merged-texture entries forces the next getMergedTexture call for this UUID
        // to rebuild, even with unchanged inputs.
        CACHE.remove(uuid);
        CACHE_KEYS.remove(uuid);
        DynamicTexture activeTexture = ACTIVE_TEXTURES.remove(uuid);
        if (activeTexture != null) activeTexture.close();

        // Every preview key starts with the UUID followed by '/', so this prefix selects exactly
        // this player's previews.
        String prefix = uuid.toString() + "/";
        FACE_PREVIEW_CACHE.keySet().removeIf(key -> key.startsWith(prefix));
        // Each matching preview texture is closed before its entry is removed, in the same way as
        // the single merged texture above.
        ACTIVE_FACE_PREVIEWS.entrySet().removeIf(entry -> {
            if (!entry.getKey().startsWith(prefix)) {
                return false;
            }
            entry.getValue().close();
            return true;
        });
    }

    /**
     * Genera o recupera la textura ya mezclada del jugador.
     */
    public static ResourceLocation getMergedTexture(AbstractClientPlayer player, String baseSkinName, String eyeShapeName, String faceTextureName, String mouthTextureName, String noseTextureName, String scarsTextureName, int pupilColor) {
        UUID id = player.m_20148_();
        // The key joins all six names and the pupil colour, so changing any one of them, the pupil
        // colour included, misses the cache and rebuilds; null and empty names give the same key.
        String cacheKey = buildCacheKey(baseSkinName, eyeShapeName, faceTextureName, mouthTextureName, noseTextureName, scarsTextureName, pupilColor);

        // A hit needs both the stored key for this UUID and the stored location. A player keeps
        // only one merged texture, so alternating between two looks rebuilds on every switch.
        if (!DEV_NO_CACHE && cacheKey.equals(CACHE_KEYS.get(id)) && CACHE.containsKey(id)) {
            return CACHE.get(id);
        }

        boolean noSkin = baseSkinName == null || baseSkinName.isEmpty();
        boolean noEye  = eyeShapeName == null || eyeShapeName.isEmpty();
        boolean noFace = faceTextureName == null || faceTextureName.isEmpty();
        boolean noMouth = mouthTextureName == null || mouthTextureName.isEmpty();
        boolean noNose = noseTextureName == null || noseTextureName.isEmpty();
        boolean noScars = scarsTextureName == null || scarsTextureName.isEmpty();
        // With all six names empty there is nothing to composite, and null tells the caller to use
        // its default. A pupil colour alone produces no texture, and nothing is cached for this
        // case.
        if (noSkin && noEye && noFace && noMouth && noNose && noScars) {
            return null;  // usar textura default
        }

        LOG.debug("[SkinGen] generating: skin={}, eyeShape={}, face={}, pupil=0x{}", baseSkinName, eyeShapeName, faceTextureName, Integer.toHexString(pupilColor));

        try {
            // 1. Cargar skin base
            NativeImage skinImage = loadBaseSkin(player, baseSkinName);
            // A null base image (the skin1 fallback also missing or unreadable) ends the build
            // with nothing cached, so the next call tries again.
            if (skinImage == null) return null;

            // 2. Aplicar Overlays
            if (faceTextureName != null && !faceTextureName.isEmpty()) {
                // Order matters: face first, then sclera, mouth, nose and scars, each overwriting
                // earlier pixels wherever its alpha is above 10. The face layer goes through
                // applyOverlay, which reports a missing file; the last three use
                // applyOverlayIfPresent and skip a missing file silently.
                applyOverlay(skinImage, "textures/skin/face/" + faceTextureName + ".png");
            }

            if (eyeShapeName != null && !eyeShapeName.isEmpty()) {
                applyScleraOverlay(skinImage, eyeShapeName);
            }

            if (mouthTextureName != null && !mouthTextureName.isEmpty()) {
                applyOverlayIfPresent(skinImage, "textures/skin/mouth/" + mouthTextureName + ".png");
            }

            if (noseTextureName != null && !noseTextureName.isEmpty()) {
                applyOverlayIfPresent(skinImage, "textures/skin/nose/" + noseTextureName + ".png");
            }

            if (scarsTextureName != null && !scarsTextureName.isEmpty()) {
                applyOverlayIfPresent(skinImage, "textures/skin/scars/" + scarsTextureName + ".png");
            }

            // 3. Registrar en el gestor de texturas dinámico de Minecraft
            DynamicTexture dynamicTexture = new DynamicTexture(skinImage);
            // A player always maps to the same location, so a rebuild reuses it. The new texture
            // is stored before the previous one is closed.
            ResourceLocation generatedLoc = new ResourceLocation("shukakureborn", "generated_skin/" + id.toString());
            DynamicTexture old = ACTIVE_TEXTURES.put(id, dynamicTexture);
            if (old != null) old.close();

            Minecraft.m_91087_().m_91097_().m_118495_(generatedLoc, dynamicTexture);
            
            // Cache entries are written only after registration, so a failure before this point is
            // retried on the next call.
            CACHE.put(id, generatedLoc);
            CACHE_KEYS.put(id, cacheKey);
            return generatedLoc;

        } catch (Exception e) {
            // Any failure is printed and reported as null, the same result as "use the default
            // texture".
            e.printStackTrace();
            return null;
        }
    }

    public static ResourceLocation getFacePreviewTexture(AbstractClientPlayer player, String baseSkinName, String eyeShapeName, String faceTextureName, int pupilColor, String previewKey) {
        // Passes empty eye and hair model names; since safeKey maps null to "", this shares cache
        // entries with full-overload calls that pass null or "" for both.
        return getFacePreviewTexture(player, baseSkinName, eyeShapeName, faceTextureName, "", "", pupilColor, previewKey);
    }

    public static ResourceLocation getFacePreviewTexture(AbstractClientPlayer player, String baseSkinName, String eyeShapeName, String faceTextureName, String eyeModelName, String hairModelName, int pupilColor, String previewKey) {
        UUID id = player.m_20148_();
        // The key holds every input but the pupil colour, and null and "" give the same segment. It
        // starts with the UUID and "/", which clearCache relies on. The pupil colour does not change
        // the image, so it is not part of the key.
        String cacheKey = id + "/" + safeKey(baseSkinName) + "/" + safeKey(eyeShapeName) + "/" + safeKey(faceTextureName) + "/" + safeKey(eyeModelName) + "/" + safeKey(hairModelName) + "/" + safeKey(previewKey);

        // All of a preview's image inputs are in its key, so each distinct combination keeps its
        // own texture until clearCache removes the player's previews.
        ResourceLocation cached = FACE_PREVIEW_CACHE.get(cacheKey);
        if (!DEV_NO_CACHE && cached != null) {
            return cached;
        }

        try {
            // Only the face and sclera overlays are composited before cropping, so mouth, nose and
            // scars never appear in the preview.
            NativeImage skinImage = loadBaseSkin(player, baseSkinName);
            if (skinImage == null) return null;

            if (faceTextureName != null && !faceTextureName.isEmpty()) {
                applyOverlay(skinImage, "textures/skin/face/" + faceTextureName + ".png");
            }
            if (eyeShapeName != null && !eyeShapeName.isEmpty()) {
                applyScleraOverlay(skinImage, eyeShapeName);
            }

            NativeImage facePreview = cropFacePreview(skinImage);
            // The crop copies pixels into a new image, so the full-size composite is closed here
            // and only facePreview is used afterwards.
            skinImage.close();

            if (eyeModelName != null && !eyeModelName.isEmpty()) {
                // Eye-model and hair art are each stretched over the whole 64×64 crop. Hair is
                // drawn last, so it covers the eyes where both are opaque.
                applyPreviewOverlayIfPresent(facePreview, "textures/gui/previews/eyes/" + eyeModelName + ".png");
            }
            if (hairModelName != null && !hairModelName.isEmpty()) {
                applyPreviewOverlayIfPresent(facePreview, "textures/gui/previews/hair/" + hairModelName + ".png");
            }

            DynamicTexture dynamicTexture = new DynamicTexture(facePreview);
            // sanitizePath turns the key into a valid location path; for example, a face name 'Tan
            // Face' becomes 'tan_face' in its segment.
            ResourceLocation generatedLoc = new ResourceLocation("shukakureborn", "generated_face_preview/" + sanitizePath(cacheKey));
            DynamicTexture old = ACTIVE_FACE_PREVIEWS.put(cacheKey, dynamicTexture);
            if (old != null) old.close();

            Minecraft.m_91087_().m_91097_().m_118495_(generatedLoc, dynamicTexture);
            FACE_PREVIEW_CACHE.put(cacheKey, generatedLoc);
            return generatedLoc;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Crops the 8×8 front face and the matching second-layer region of a 64-wide layout, scaled by
     * width/64, into a new 64×64 image. Example: a 128-wide skin gives skinScale 2, so 16×16
     * blocks at (16,16) and then at (80,16) are each enlarged 4×. Widths below 128 give scale 1.
     */
    private static NativeImage cropFacePreview(NativeImage skinImage) {
        int skinScale = Math.max(1, skinImage.m_84982_() / 64);
        int sourceSize = 8 * skinScale;
        int previewSize = 64;
        NativeImage preview = new NativeImage(previewSize, previewSize, false);

        // Skin Base (Capa 1)
        copyFaceRegion(skinImage, preview, 8 * skinScale, 8 * skinScale, sourceSize, false);
        // Overlay (Capa 2 - Máscara de rostro), solo píxeles visibles
        copyFaceRegion(skinImage, preview, 40 * skinScale, 8 * skinScale, sourceSize, true);

        return preview;
    }

    /**
     * Nearest-neighbour copy of a square source region onto the whole target. Target x maps to
     * sourceX + x*sourceSize/targetSize, so with 8 source pixels and 64 target pixels, x 0–7 read
     * column sourceX and x 63 reads sourceX+7. With alphaOnly, pixels of alpha 10 or less leave
     * the target unchanged, letting the second layer sit over the first.
     */
    private static void copyFaceRegion(NativeImage source, NativeImage target, int sourceX, int sourceY, int sourceSize, boolean alphaOnly) {
        // A region that does not fit inside the source is skipped entirely rather than partly
        // copied; on a 32-wide image the region at x 40 is dropped.
        if (sourceX < 0 || sourceY < 0 || sourceX + sourceSize > source.m_84982_() || sourceY + sourceSize > source.m_85084_()) return;

        int targetSize = target.m_84982_();
        for (int x = 0; x < targetSize; x++) {
            for (int y = 0; y < targetSize; y++) {
                int sx = sourceX + (x * sourceSize / targetSize);
                int sy = sourceY + (y * sourceSize / targetSize);
                int color = source.m_84985_(sx, sy);
                int alpha = (color >> 24) & 0xFF;
                
                if (!alphaOnly || alpha > 10) {
                    target.m_84988_(x, y, color);
                }
            }
        }
    }

    /**
     * Loads an optional preview overlay and stretches it over the whole target by nearest
     * neighbour, copying pixels with alpha above 10. Returns false when the resource is absent or
     * reading fails, and true once it is drawn.
     */
    private static boolean applyPreviewOverlayIfPresent(NativeImage target, String path) {
        try {
            ResourceLocation loc = new ResourceLocation("shukakureborn", path);
            Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(loc);
            if (resource.isEmpty()) return false;

            NativeImage overlay;
            try (InputStream is = resource.get().m_215507_()) {
                overlay = NativeImage.m_85058_(is);
            }

            // Escalamos el overlay al tamaño completo del preview (vecino más cercano)
            int targetW = target.m_84982_();
            int targetH = target.m_85084_();

            for (int x = 0; x < targetW; x++) {
                for (int y = 0; y < targetH; y++) {
                    // Example: a 16×16 overlay on the 64×64 preview gives sx = x*16/64, so each
                    // overlay pixel fills a 4×4 block.
                    int sx = (x * overlay.m_84982_() / targetW);
                    int sy = (y * overlay.m_85084_() / targetH);
                    
                    int color = overlay.m_84985_(sx, sy);
                    int alpha = (color >> 24) & 0xFF;
                    if (alpha > 10) {
                        target.m_84988_(x, y, color);
                    }
                }
            }

            overlay.close();
            return true;
        } catch (IOException e) {
            System.err.println("[ShukakuReborn] Failed to load preview overlay: " + path);
            return false;
        }
    }

    private static NativeImage loadBaseSkin(AbstractClientPlayer player, String customSkinName) {
        try {
            if (customSkinName != null && !customSkinName.isEmpty()) {
                // normalizeTextureName strips '.png' and any folder prefix, so ' skins/tan.png '
                // looks up 'tan'. A missing name falls back to skin1. If that also cannot be
                // loaded, the IOException reaches the outer catch and null is returned.
                ResourceLocation loc = new ResourceLocation("shukakureborn", "textures/skin/body/" + normalizeTextureName(customSkinName) + ".png");
                if (Minecraft.m_91087_().m_91098_().m_213713_(loc).isEmpty()) {
                    LOG.warn("[SkinGen] Missing custom skin '{}', falling back to skin1", customSkinName);
                    loc = new ResourceLocation("shukakureborn", "textures/skin/body/skin1.png");
                }
                return loadImage(loc);
            } else {
                // With no custom name, the vanilla wide default skin is loaded; a second failure
                // reaches the outer catch and yields null.
                ResourceLocation skinLoc = STEVE_SKIN;
                try {
                    return loadImage(skinLoc);
                } catch (IOException e) {
                    return loadImage(STEVE_SKIN);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies overlay pixel (x,y) onto base pixel (x,y) with no offset or scaling, so overlays are
     * drawn in the base skin's layout; only pixels with alpha above 10 are written. A missing or
     * unreadable file prints a message and leaves the base unchanged.
     */
    private static void applyOverlay(NativeImage base, String path) {
        try {
            ResourceLocation loc = new ResourceLocation("shukakureborn", path);
            NativeImage overlay = loadImage(loc);
            for (int x = 0; x < overlay.m_84982_(); x++) {
                for (int y = 0; y < overlay.m_85084_(); y++) {
                    int color = overlay.m_84985_(x, y);
                    int alpha = (color >> 24) & 0xFF;
                    if (alpha > 10) {
                        base.m_84988_(x, y, color);
                    }
                }
            }
            overlay.close();
        } catch (IOException ignored) { System.err.println("[ShukakuReborn] Failed to load overlay: " + path); }
    }

    /**
     * Maps an eye shape name to textures/skin/sclera/<name>.png and applies it as an optional
     * overlay, so an unknown shape changes nothing.
     */
    private static void applyScleraOverlay(NativeImage base, String eyeShapeName) {
        if (eyeShapeName == null || eyeShapeName.isEmpty()) {
            return;
        }
        applyOverlayIfPresent(base, "textures/skin/sclera/" + eyeShapeName + ".png");
    }

    /**
     * Same 1:1 alpha-threshold copy as applyOverlay, but an absent resource returns with no
     * message; only a read failure is reported.
     */
    private static void applyOverlayIfPresent(NativeImage base, String path) {
        try {
            ResourceLocation loc = new ResourceLocation("shukakureborn", path);
            Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(loc);
            if (resource.isEmpty()) {
                return;
            }
            NativeImage overlay;
            // try-with-resources closes the stream as soon as the image is decoded; the decoded
            // overlay is closed separately after drawing.
            try (InputStream is = resource.get().m_215507_()) {
                overlay = NativeImage.m_85058_(is);
            }
            for (int x = 0; x < overlay.m_84982_(); x++) {
                for (int y = 0; y < overlay.m_85084_(); y++) {
                    int color = overlay.m_84985_(x, y);
                    int alpha = (color >> 24) & 0xFF;
                    if (alpha > 10) {
                        base.m_84988_(x, y, color);
                    }
                }
            }
            overlay.close();
        } catch (IOException ignored) {
            System.err.println("[ShukakuReborn] Failed to load optional overlay: " + path);
        }
    }

    /**
     * Aplica overlay de ojos en ambas posiciones usando el registry 2D.
     * Las coordenadas del registry están en base 64×64 y se multiplican
     * por el factor de escala del skin base (ej: ×2 para skins 128×128).
     */
    private static void applyEyeOverlayBothEyes(NativeImage base, String path, String eyeName, String faceName, int pupilColor) {
        // The face adjustment for faceName is added to both eye positions before the skin scale
        // multiplies them. Example: leftX 10 with dx 1 on a 128-wide skin gives centre x (10+1)*2
        // = 22. A missing overlay prints a message and draws nothing.
        try {
            ResourceLocation loc = new ResourceLocation("shukakureborn", path);
            NativeImage overlay = loadImage(loc);

            LOG.debug("[SkinGen] eye overlay loaded: {}, size={}x{}, pupil=0x{}", path, overlay.m_84982_(), overlay.m_85084_(), Integer.toHexString(pupilColor));

            // Obtener posiciones 2D del registry + ajuste manual por cara
            Eye2DRegistry.EyeLayout layout = Eye2DRegistry.getEyeLayout(eyeName);
            Eye2DRegistry.FaceAdjust adj = Eye2DRegistry.getFaceAdjust(faceName);

            // Factor de escala skin: skin de 64px → ×1, skin de 128px → ×2
            int skinScale = Math.max(1, base.m_84982_() / 64);
            // The layout's own scale is multiplied by the skin scale, so the eye keeps its size
            // relative to the face on larger skins.
            float overlayScale = layout.scale() * skinScale;

            LOG.debug("[SkinGen] skin {}x{} \u2192 scale x{}, overlayScale={}", base.m_84982_(), base.m_85084_(), skinScale, overlayScale);

            // Coordenadas base 64 → convertir a coordenadas reales + ajuste manual
            pasteEyeAt(base, overlay,
                (layout.leftX() + adj.dx()) * skinScale,
                (layout.leftY() + adj.dy()) * skinScale,
                false, overlayScale, pupilColor);
            // Only the right eye may be mirrored, and only when the layout asks for it.
            pasteEyeAt(base, overlay,
                (layout.rightX() + adj.dx()) * skinScale,
                (layout.rightY() + adj.dy()) * skinScale,
                layout.mirrorRight(), overlayScale, pupilColor);

            overlay.close();
        } catch (IOException e) {
            System.err.println("[ShukakuReborn] Failed to load eye overlay: " + path);
        }
    }

    /**
     * Pega un overlay de ojo en una posición exacta del skin,
     * con soporte de escala y mirror horizontal.
     * Los píxeles casi blancos se tiñen con el color de pupila.
     *
     * @param centerX  coordenada X donde centrar el ojo en el skin
     * @param centerY  coordenada Y donde centrar el ojo en el skin
     * @param mirror   si true, voltea horizontalmente (para ojo derecho)
     * @param scale    factor de escala sobre el tamaño natural del PNG
     * @param pupilColor color a tintar la pupila blanca (0 = sin tinte)
     */
    private static void pasteEyeAt(NativeImage base, NativeImage overlay, int centerX, int centerY, boolean mirror, float scale, int pupilColor) {
        // A zero or negative scale falls back to natural size instead of producing an empty or
        // inverted output.
        if (scale <= 0) scale = 1.0f;
        int srcW = overlay.m_84982_();
        int srcH = overlay.m_85084_();
        // Output size is rounded and kept at least 1, and the eye is centred by subtracting half
        // of it: a 6×4 overlay at scale 2 becomes 12×8, placed from (centerX-6, centerY-4).
        int outW = Math.max(1, Math.round(srcW * scale));
        int outH = Math.max(1, Math.round(srcH * scale));
        int offX = centerX - outW / 2;
        int offY = centerY - outH / 2;

        int pupilR = (pupilColor >> 16) & 0xFF;
        int pupilG = (pupilColor >> 8) & 0xFF;
        int pupilB = pupilColor & 0xFF;
        boolean tint = pupilColor != 0;

        for (int dx = 0; dx < outW; dx++) {
            for (int dy = 0; dy < outH; dy++) {
                int dstX = offX + dx;
                int dstY = offY + dy;
                // Pixels outside the base are skipped one at a time, so an eye near an edge is
                // clipped rather than dropped.
                if (dstX < 0 || dstY < 0 || dstX >= base.m_84982_() || dstY >= base.m_85084_()) continue;

                // escalar coordenada fuente desde coordenada de salida
                int srcX = (int)(dx / scale);
                int srcY = (int)(dy / scale);
                if (srcX >= srcW) srcX = srcW - 1;
                if (srcY >= srcH) srcY = srcH - 1;
                // Mirroring happens after clamping, so output column 0 reads the overlay's last
                // column.
                if (mirror) srcX = (srcW - 1) - srcX;

                int abgr = overlay.m_84985_(srcX, srcY);
                int a = (abgr >> 24) & 0xFF;
                if (a > 10) {
                    // Pixels are read with red in the low byte and blue at bits 16–23, while
                    // pupilColor has red at bits 16–23. The value written uses the same low-red
                    // packing as the value read.
                    int r = abgr & 0xFF;
                    int g = (abgr >> 8) & 0xFF;
                    int b = (abgr >> 16) & 0xFF;

                    // Only near-white pixels (each channel above 200) are tinted, by multiplying
                    // channels: with pupil 0x3366FF, a white pixel of 255 becomes red 51, green
                    // 102, blue 255. A pupilColor of 0 disables tinting, so pure black cannot be
                    // used as a tint.
                    if (tint && r > 200 && g > 200 && b > 200) {
                        int tintR = (r * pupilR) / 255;
                        int tintG = (g * pupilG) / 255;
                        int tintB = (b * pupilB) / 255;
                        base.m_84988_(dstX, dstY, (a << 24) | (tintB << 16) | (tintG << 8) | tintR);
                    } else {
                        base.m_84988_(dstX, dstY, abgr);
                    }
                }
            }
        }
    }

    /**
     * Draws an eye overlay unscaled, tinting near-white pixels with pupilColor in the same way as
     * pasteEyeAt. An overlay the same size as the base is drawn at the origin; any other size is
     * centred on the front face region.
     */
    private static void applyEyeOverlayWithTint(NativeImage base, String path, int pupilColor) {
        try {
            ResourceLocation loc = new ResourceLocation("shukakureborn", path);
            NativeImage overlay = loadImage(loc);

            LOG.debug("[SkinGen] eye overlay loaded: {}, size={}x{}, pupil=0x{}", path, overlay.m_84982_(), overlay.m_85084_(), Integer.toHexString(pupilColor));

            // Extraer componentes RGB del color de pupila
            int pupilR = (pupilColor >> 16) & 0xFF;
            int pupilG = (pupilColor >> 8) & 0xFF;
            int pupilB = pupilColor & 0xFF;
            boolean tintEnabled = pupilColor != 0;

            // Calcular offset: si el overlay no tiene el tamaño de la textura base,
            // centrarlo sobre la cara del skin
            int offsetX = 0;
            int offsetY = 0;
            if (overlay.m_84982_() != base.m_84982_() || overlay.m_85084_() != base.m_85084_()) {
                // Centrar sobre la cara: cara frontal en regiones base multiplicadas por escala skin
                int scale = base.m_84982_() / 64;
                if (scale < 1) scale = 1;
                int faceX = 8 * scale;
                int faceY = 8 * scale;
                int faceSize = 8 * scale;

                // Example: a 128-wide skin gives scale 2 and a face at (16,16) of size 16, so an
                // 8×8 overlay starts at 16 + (16-8)/2 = 20 on both axes. A larger overlay gets a
                // smaller or negative offset, and the bounds check below clips its outer pixels.
                offsetX = faceX + (faceSize - overlay.m_84982_()) / 2;
                offsetY = faceY + (faceSize - overlay.m_85084_()) / 2;
                LOG.debug("[SkinGen] small overlay → centered on face at ({}, {}), face={}x{}", offsetX, offsetY, faceSize, faceSize);
            }

            for (int x = 0; x < overlay.m_84982_(); x++) {
                for (int y = 0; y < overlay.m_85084_(); y++) {
                    int dstX = x + offsetX;
                    int dstY = y + offsetY;
                    if (dstX < 0 || dstY < 0 || dstX >= base.m_84982_() || dstY >= base.m_85084_()) continue;

                    int abgr = overlay.m_84985_(x, y);
                    int a = (abgr >> 24) & 0xFF;
                    if (a > 10) {
                        int r = abgr & 0xFF;
                        int g = (abgr >> 8) & 0xFF;
                        int b = (abgr >> 16) & 0xFF;

                        // Detectar pixeles blancos (pupilas) por brillo alto
                        if (tintEnabled && r > 200 && g > 200 && b > 200) {
                            // Tintar proporcionalmente al color blanco vs pupila
                            int tintR = (r * pupilR) / 255;
                            int tintG = (g * pupilG) / 255;
                            int tintB = (b * pupilB) / 255;
                            int tinted = (a << 24) | (tintB << 16) | (tintG << 8) | tintR;
                            base.m_84988_(dstX, dstY, tinted);
                        } else {
                            base.m_84988_(dstX, dstY, abgr);
                        }
                    }
                }
            }
            overlay.close();
        } catch (IOException e) {
            System.err.println("[ShukakuReborn] Failed to load eye overlay: " + path);
        }
    }

    /**
     * Treats null as an empty string, so null and "" inputs produce identical cache keys.
     */
    private static String safeKey(String value) {
        return value == null ? "" : value;
    }

    /**
     * Joins the six names with '|' and ends with the pupil colour in decimal. For example, skin
     * 'skin1', face 'a', pupil 255 and nothing else gives 'skin1||a||||255'.
     */
    private static String buildCacheKey(String baseSkinName, String eyeShapeName, String faceTextureName, String mouthTextureName, String noseTextureName, String scarsTextureName, int pupilColor) {
        return safeKey(baseSkinName) + "|"
            + safeKey(eyeShapeName) + "|"
            + safeKey(faceTextureName) + "|"
            + safeKey(mouthTextureName) + "|"
            + safeKey(noseTextureName) + "|"
            + safeKey(scarsTextureName) + "|"
            + pupilColor;
    }

    /**
     * Trims, removes one trailing lowercase '.png', then keeps only the text after the last '/' or
     * '\', so both path styles reduce to a bare name; null becomes "".
     */
    private static String normalizeTextureName(String value) {
        String name = value == null ? "" : value.trim();
        if (name.endsWith(".png")) {
            name = name.substring(0, name.length() - 4);
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /**
     * Lower-cases each character and replaces anything outside a–z, 0–9, '/', '_', '-' and '.'
     * with '_'. The UUID part is already lowercase hex and dashes, so only the names and the
     * preview key can change.
     */
    private static String sanitizePath(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = Character.toLowerCase(value.charAt(i));
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '/' || c == '_' || c == '-' || c == '.') {
                out.append(c);
            } else {
                out.append('_');
            }
        }
        return out.toString();
    }

    /**
     * Throws instead of returning null when the resource is absent, which is how applyOverlay and
     * loadBaseSkin detect a missing file; the stream is closed once decoding finishes.
     */
    private static NativeImage loadImage(ResourceLocation loc) throws IOException {
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(loc);
        if (resource.isPresent()) {
            try (InputStream is = resource.get().m_215507_()) {
                return NativeImage.m_85058_(is);
            }
        }
        throw new IOException("Texture not found: " + loc);
    }
}
