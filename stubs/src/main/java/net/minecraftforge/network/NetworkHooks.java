// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import standin.Host;

import java.util.function.Consumer;

public class NetworkHooks {
    private static int containerCounter;

    /** The entity to mirror on the clients, with the bytes its writeSpawnData wrote (null without). */
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        private final Entity entity;
        private final ByteBuf data;

        SpawnEntity(Entity entity, ByteBuf data) {
            this.entity = entity;
            this.data = data;
        }

        public Entity getEntity() {
            return entity;
        }

        /** A fresh reader over the spawn data for each client's copy, or null. */
        public FriendlyByteBuf getAdditionalData() {
            return data == null ? null : new FriendlyByteBuf(data.duplicate());
        }
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        ByteBuf data = null;
        if (entity instanceof IEntityAdditionalSpawnData extra) {
            data = Unpooled.buffer();
            extra.writeSpawnData(new FriendlyByteBuf(data));
        }
        return new SpawnEntity(entity, data);
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> {
        });
    }

    /**
     * Opens the provider's menu for the player on the server, then on that player's client makes the menu of the
     * same type from the extra data and shows the screen registered for it in MenuScreens; the menu's synchronizer
     * then fills the copy's slots as the server's are.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        player.m_6915_();
        int windowId = containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        ByteBuf extra = Unpooled.buffer();
        extraDataWriter.accept(new FriendlyByteBuf(extra));
        player.f_36096_ = menu;
        // what the menu holds now and each change after reach the client's copy of it
        menu.m_150416_(new ContainerSynchronizer() {
            private AbstractContainerMenu copy() {
                Minecraft c = Host.clientOf(player);
                return c == null || c.f_91074_.f_36096_ == null || c.f_91074_.f_36096_.f_38840_ != windowId ? null : c.f_91074_.f_36096_;
            }

            public void m_142074_(AbstractContainerMenu m, int slot, ItemStack stack) {
                if (copy() != null) copy().m_182406_(slot, stack);
            }

            public void m_142529_(AbstractContainerMenu m, ItemStack carried) {
                if (copy() != null) copy().m_142503_(carried);
            }
        });
        Component title = provider.m_5446_();
        Minecraft client = Host.clientOf(player);
        if (client == null) return;
        Host.onClient(client, () -> openOnClient(client, menu, windowId, title, extra));
        menu.m_38946_();
    }

    private static void openOnClient(Minecraft client, AbstractContainerMenu server, int windowId, Component title, ByteBuf extra) {
        AbstractContainerMenu menu = server.m_6772_().create(windowId, client.f_91074_.m_150109_(), new FriendlyByteBuf(extra.duplicate()));
        Screen screen = MenuScreens.create(menu, client.f_91074_.m_150109_(), title);
        if (screen == null) return;
        client.f_91074_.f_36096_ = menu;
        client.m_91152_(screen);
    }
}
