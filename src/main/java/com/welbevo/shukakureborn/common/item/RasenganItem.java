/*
 * Declares the held rasengan item, which stacks to one and, on the client, gives the game a custom
 * item renderer through the client-extension hook.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.client.renderer.RasenganRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * The finished rasengan held in the hand; RasenganEffectHandler strikes what it touches.
 */
public class RasenganItem extends Item {
    public RasenganItem() { super(new Item.Properties().m_41487_(1)); }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and then reused by the same
                // extension, so no RasenganRenderer exists until the item is drawn.
                if (renderer == null) renderer = new RasenganRenderer();
                return renderer;
            }
        });
    }
}
