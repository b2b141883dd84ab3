// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** Pixels kept in memory as ABGR ints (Minecraft's RGBA byte order); files read through ImageIO. */
public class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean calloc) { this(Format.RGBA, width, height, calloc); }

    /**
     * The calloc flag is ignored in this stub, since a Java array always starts zeroed, whereas
     * Minecraft uses it to choose between zeroed and uninitialised native memory.
     */
    public NativeImage(Format format, int width, int height, boolean calloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * This stub decodes through ImageIO rather than STB as Minecraft does, so the image formats it
     * accepts may differ.
     */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not read image");
        NativeImage n = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < n.height; y++)
            for (int x = 0; x < n.width; x++) {
                int argb = img.getRGB(x, y);
                n.pixels[y * n.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16 & 0xFF);
            }
        return n;
    }

    public int m_84982_() { return width; }

    public int m_85084_() { return height; }

    public Format format() { return format; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        return y * width + x;
    }

    public int m_84985_(int x, int y) { return pixels[index(x, y)]; }

    public void m_84988_(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }

    @Override public void close() { pixels = null; }

    public enum Format {
        RGBA
    }
}
