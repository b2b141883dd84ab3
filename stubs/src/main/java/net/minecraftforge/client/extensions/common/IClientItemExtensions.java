// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** The item's extensions, asked from it once through Item#initializeClient. */
    static IClientItemExtensions of(ItemStack stack) { return of(stack.m_41720_()); }

    static IClientItemExtensions of(Item item) {
        synchronized (Cache.BY_ITEM) {
            return Cache.BY_ITEM.computeIfAbsent(item, i -> {
                IClientItemExtensions[] got = {DEFAULT};
                i.initializeClient(e -> got[0] = e);
                return got[0];
            });
        }
    }

    /** Null: the item has no custom renderer and is drawn from its texture. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }

    final class Cache {
        private static final Map<Item, IClientItemExtensions> BY_ITEM = new WeakHashMap<>();
    }
}
