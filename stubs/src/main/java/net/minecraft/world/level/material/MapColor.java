// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.material;

/** A colour of the map: its index and RGB value. */
public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0), f_283779_ = new MapColor(8, 0xFFFFFF), f_283825_ = new MapColor(13, 0x8F7748),
            f_283906_ = new MapColor(6, 0xA7A7A7), f_283930_ = new MapColor(3, 0xC7C7C7), f_283832_ = new MapColor(18, 0xE5E533),
            f_283915_ = new MapColor(27, 0x667F33), f_283913_ = new MapColor(28, 0x993333);

    public final int id, col;

    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
