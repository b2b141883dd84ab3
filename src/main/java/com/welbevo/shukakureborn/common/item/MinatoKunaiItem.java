/*
 * Declares a kunai item limited by m_41487_(1) that is drawn from an OBJ model through
 * ObjItemRenderer. The IHasObjModel getters give the renderer its model path, texture path, a
 * cutout flag of true and a scale of 1.0. initializeClient supplies a renderer that is built
 * lazily on first request.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.objloader.ObjItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class MinatoKunaiItem extends Item implements IHasObjModel {
    private static final ResourceLocation OBJ = new ResourceLocation("shukakureborn","models/obj/weapon/minatokunai.obj");
    private static final ResourceLocation TEX = new ResourceLocation("shukakureborn","textures/item/minatokunai.png");

    /**
     * m_41487_(1) is applied to the incoming properties before they reach Item.
     */
    public MinatoKunaiItem(Properties props){ super(props.m_41487_(1)); }
    @Override public ResourceLocation objModel(){ return OBJ; }
    @Override public ResourceLocation objTexture(){ return TEX; }
    @Override public boolean useCutout(){ return true; }
    @Override public float baseScale(){ return 1.0f; }       // общий масштаб

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer bewlr;
            @Override public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first getCustomRenderer call and the same
                // instance is returned afterwards. It is given this item so it can read the
                // getters above.
                if (bewlr == null) bewlr = new ObjItemRenderer(MinatoKunaiItem.this);
                return bewlr;
            }
        });
    }
}
