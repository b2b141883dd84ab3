/*
 * Builds a 128×128 RGBA water texture procedurally and registers it under LOCATION at most once.
 * get() calls initialize(), which calls generate(). generate mixes three fbm layers into a value
 * n, maps n onto a three-band blue ramp with alpha, and brightens pixels lying on twelve hashed
 * bubble rings. fbm sums octaves of vnoise, which blends hash2 lattice values. All inputs are
 * fixed constants, so no random source is involved.
 */
package com.welbevo.shukakureborn.client.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class WaterPrisonTexture {
    public static final ResourceLocation LOCATION =
            new ResourceLocation("shukakureborn", "dynamic/water_prison");

    private static boolean initialized = false;

    public static void initialize() {
        if (initialized) return;
        // The flag is set before any work, so repeated calls through get() register the texture
        // only once.
        initialized = true;

        NativeImage img = generate(128, 128);
        Minecraft.m_91087_().m_91097_().m_118495_(LOCATION, new DynamicTexture(img));
    }

    public static ResourceLocation get() {
        initialize();
        return LOCATION;
    }

    // ─── Textura generada con ruido Perlin-like (fBm) + burbujas ─────────────

    private static NativeImage generate(int w, int h) {
        NativeImage img = new NativeImage(NativeImage.Format.RGBA, w, h, false);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float nx = (float) x / w;
                float ny = (float) y / h;

                // The three layers start at 5, 12 and 20 lattice cells across the image; the seeds
                // 0, 73.4 and 137 shift hash2 so that the layers do not line up.
                float base   = fbm(nx * 5f,  ny * 5f,  4, 0f);
                float detail = fbm(nx * 12f, ny * 12f, 3, 73.4f);
                float bright = fbm(nx * 20f, ny * 20f, 2, 137f);

                // The weights sum to 1. Because fbm with 4, 3 and 2 octaves stays below 0.9375,
                // 0.875 and 0.75, n stays below about 0.9, so t in the top band never reaches 1.
                float n = base * 0.6f + detail * 0.3f + bright * 0.1f;

                // Burbujas pequeñas
                float bubble = 0f;
                for (int i = 0; i < 12; i++) {
                    float fi = i;
                    float bx = fract(hash(fi * 127.1f + 3.1f)  * 43758.5f);
                    float by = fract(hash(fi * 311.7f + 7.3f)  * 23421.6f);
                    float rad = 0.018f + fract(hash(fi * 5.3f) * 1234.5f) * 0.025f;
                    // Distances are in texture units (0 to 1), so a rad of 0.018 to 0.043 spans
                    // roughly 2 to 5.5 pixels at width 128.
                    float dist = (float) Math.sqrt((nx - bx) * (nx - bx) + (ny - by) * (ny - by));
                    // dist2 and dist3 measure to the centre shifted by −1 in x or in y, so a
                    // bubble near the high-x or high-y edge also shows at the opposite edge.
                    float dist2 = (float) Math.sqrt((nx - bx + 1f) * (nx - bx + 1f) + (ny - by) * (ny - by));
                    float dist3 = (float) Math.sqrt((nx - bx) * (nx - bx) + (ny - by + 1f) * (ny - by + 1f));
                    dist = Math.min(dist, Math.min(dist2, dist3));
                    // Both smoothsteps run with reversed edges. The first is 1 inside 0.7·rad and
                    // the second is 1 inside 0.35·rad, so their difference is a ring peaking at
                    // 0.7·rad with a hollow centre.
                    float ring = smoothstep(rad, rad * 0.7f, dist) - smoothstep(rad * 0.7f, rad * 0.35f, dist);
                    bubble += ring * 0.7f;
                }
                bubble = Math.min(bubble, 1f);

                int r, g, b, a;
                if (n < 0.35f) {
                    float t = n / 0.35f;
                    r = lerp(10, 18,  t); g = lerp(28,  66,  t); b = lerp(113, 179, t); a = lerp(160, 180, t);
                } else if (n < 0.65f) {
                    // Example: n = 0.5 gives t = 0.5, and with the int lerp truncating this yields
                    // r 29, g 99, b 208 and a 190.
                    float t = (n - 0.35f) / 0.30f;
                    r = lerp(18, 41,  t); g = lerp(66, 133, t); b = lerp(179, 237, t); a = lerp(180, 200, t);
                } else {
                    float t = (n - 0.65f) / 0.35f;
                    r = lerp(41, 217, t); g = lerp(133, 242, t); b = lerp(237, 255, t); a = lerp(200, 220, t);
                }

                // Bubbles add light with blue weighted most, each channel capped at 255; alpha
                // keeps the value its band set.
                r = (int) Math.min(255f, r + bubble * 180f);
                g = (int) Math.min(255f, g + bubble * 200f);
                b = (int) Math.min(255f, b + bubble * 255f);

                // Alpha goes in the top byte, then blue and green, with red in the low byte.
                img.m_84988_(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }
        return img;
    }

    // ─── Fractal Brownian Motion ──────────────────────────────────────────────

    private static float fbm(float x, float y, int oct, float seed) {
        float v = 0, amp = 0.5f, freq = 1f;
        for (int i = 0; i < oct; i++) {
            v += vnoise(x * freq, y * freq, seed + i * 100.7f) * amp;
            freq *= 2.1f;
            amp  *= 0.5f;
        }
        return clamp01(v);
    }

    private static float vnoise(float x, float y, float s) {
        int   ix = (int) Math.floor(x), iy = (int) Math.floor(y);
        float fx = x - ix,              fy = y - iy;
        // The cubic fade 3f²−2f³ gives the blend zero slope at each lattice point, which hides the
        // grid.
        fx = fx * fx * (3f - 2f * fx);
        fy = fy * fy * (3f - 2f * fy);               // smoothstep
        return lerp(lerp(hash2(ix,   iy,   s), hash2(ix+1, iy,   s), fx),
                    lerp(hash2(ix,   iy+1, s), hash2(ix+1, iy+1, s), fx), fy);
    }

    private static float hash2(int x, int y, float s) {
        // Takes the fractional part of a scaled sine, giving a value in [0, 1) for each lattice
        // corner and seed.
        float v = (float)(Math.sin(x * 127.1f + y * 311.7f + s) * 43758.5453);
        return v - (float) Math.floor(v);
    }

    private static float hash(float x) {
        float v = (float)(Math.sin(x * 78.233f) * 43758.5453f);
        return v - (float) Math.floor(v);
    }

    private static float fract(float x)   { return x - (float) Math.floor(x); }
    private static float clamp01(float x) { return Math.max(0f, Math.min(1f, x)); }
    private static float smoothstep(float e0, float e1, float x) {
        float t = clamp01((x - e0) / (e1 - e0)); return t * t * (3f - 2f * t);
    }
    private static float lerp(float a, float b, float t) { return a + t * (b - a); }
    private static int   lerp(int a, int b, float t)     { return (int)(a + t * (b - a)); }
}
