/*
 * Declares a sand pot item, limited by m_41487_(1), whose look comes from an OBJ model under
 * models/accessory drawn by ObjItemRenderer. It supplies its model and texture paths and a 0.85
 * scale through IHasObjModel. Unlike the kunai, it does not override useCutout, leaving that to
 * the interface.
 */
package com.welbevo.shukakureborn.common.item;

import com.welbevo.shukakureborn.common.objloader.IHasObjModel;
import com.welbevo.shukakureborn.common.objloader.ObjItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class SandPotItem extends Item implements IHasObjModel {
    private static final ResourceLocation MODEL =
            new ResourceLocation("shukakureborn", "models/accessory/sand_pot.obj");
    private static final ResourceLocation TEX =
            new ResourceLocation("shukakureborn", "textures/accessory/sand_pot.png");

    public SandPotItem(Properties p) { super(p.m_41487_(1)); }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built once per extensions object on first request and then
                // reused; it reads this item's model, texture and scale through the getters below.
                if (renderer == null) renderer = new ObjItemRenderer(SandPotItem.this);
                return renderer;
            }
        });
    }

    @Override public ResourceLocation objModel()   { return MODEL; }
    @Override public ResourceLocation objTexture() { return TEX; }

    // масштаб при рендере предметом
    @Override public float baseScale() { return 0.85f; } // 85% размера
}
