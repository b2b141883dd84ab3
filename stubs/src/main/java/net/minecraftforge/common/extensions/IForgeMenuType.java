// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

/** A menu type whose client menu is made from the server's extra data. */
public interface IForgeMenuType<T extends AbstractContainerMenu> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        class ForgeMenuType extends MenuType<T> {
            @Override
            public T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
                return factory.create(windowId, playerInv, extraData);
            }
        }
        return new ForgeMenuType();
    }

    T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData);
}
