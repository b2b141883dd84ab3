// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;

/** A kind of menu, made by its factory on each side. */
public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    @Nullable private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }
    /** For types that override create(id, inventory, data). */
    protected MenuType() { this.constructor = null; }

    public T m_39985_(int id, Inventory inventory) { return create(id, inventory, null); }

    /** The menu on the client, from the extra data the server wrote when opening it (ignored here). */
    @Override public T create(int id, Inventory inventory, @Nullable FriendlyByteBuf data) { return constructor.m_39994_(id, inventory); }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int id, Inventory inventory);
    }
}
