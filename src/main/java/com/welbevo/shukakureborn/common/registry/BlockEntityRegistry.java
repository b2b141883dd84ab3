/*
 * Registers the mod's block entity types under the "shukakureborn" namespace with a Forge deferred
 * register. Each type pairs a constructor reference with the blocks it may belong to. Every
 * supplier runs only when Forge fires block entity registration, and each one reads its blocks
 * through BlockRegistry's RegistryObjects. Those reads work because Forge registers blocks before
 * block entity types. None of these fields is filled until register has attached BLOCK_ENTITIES to
 * the mod event bus.
 */
package com.welbevo.shukakureborn.common.registry;

import com.welbevo.shukakureborn.common.block.entity.BoxBlockEntity;
import com.welbevo.shukakureborn.common.block.entity.CartBlockEntity;
import com.welbevo.shukakureborn.common.block.entity.ConditionerBlockEntity;
import com.welbevo.shukakureborn.common.block.entity.ElectricPoleBlockEntity;
import com.welbevo.shukakureborn.common.block.entity.FlagBlockEntity;
import com.welbevo.shukakureborn.common.block.entity.GreenFenceBlockEntity;
import com.welbevo.shukakureborn.common.block.entity.ObjDecorBlockEntity;
import com.welbevo.shukakureborn.common.block.entity.TrainingPostBlockEntity;
import com.welbevo.shukakureborn.common.block.entity.TrashCanBlockEntity;
import com.welbevo.shukakureborn.common.block.entity.WendingMachine2BlockEntity;
import com.welbevo.shukakureborn.common.block.entity.WendingMachine3BlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockEntityRegistry {
    /**
     * Every type below goes through this one register, so registry ids come out as
     * shukakureborn:training_post, shukakureborn:green_fence and so on.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "shukakureborn");

    /**
     * Wrapping the builder in a supplier keeps BlockRegistry.TRAINING_POST.get() from running
     * during class loading; get() on a RegistryObject that is not filled yet throws. The second
     * argument is the only block this type accepts, and m_58966_ is passed null, as in every entry
     * here.
     */
    public static final RegistryObject<BlockEntityType<TrainingPostBlockEntity>> TRAINING_POST = BLOCK_ENTITIES.register("training_post",
            () -> BlockEntityType.Builder.m_155273_(TrainingPostBlockEntity::new, BlockRegistry.TRAINING_POST.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<GreenFenceBlockEntity>> GREEN_FENCE = BLOCK_ENTITIES.register("green_fence",
            () -> BlockEntityType.Builder.m_155273_(GreenFenceBlockEntity::new, BlockRegistry.GREEN_FENCE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ElectricPoleBlockEntity>> ELECTRIC_POLE = BLOCK_ENTITIES.register("electric_pole",
            () -> BlockEntityType.Builder.m_155273_(ElectricPoleBlockEntity::new, BlockRegistry.ELECTRIC_POLE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ConditionerBlockEntity>> CONDITIONER = BLOCK_ENTITIES.register("conditioner",
            () -> BlockEntityType.Builder.m_155273_(ConditionerBlockEntity::new, BlockRegistry.CONDITIONER.get()).m_58966_(null));

    /**
     * The id "wending_machine3" differs in form from the field name. Saved block entities are
     * looked up by the id, so changing this string stops existing worlds from resolving them to
     * this type.
     */
    public static final RegistryObject<BlockEntityType<WendingMachine3BlockEntity>> WENDING_MACHINE_3 = BLOCK_ENTITIES.register("wending_machine3",
            () -> BlockEntityType.Builder.m_155273_(WendingMachine3BlockEntity::new, BlockRegistry.WENDING_MACHINE_3.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<WendingMachine2BlockEntity>> WENDING_MACHINE_2 = BLOCK_ENTITIES.register("wending_machine2",
            () -> BlockEntityType.Builder.m_155273_(WendingMachine2BlockEntity::new, BlockRegistry.WENDING_MACHINE_2.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<CartBlockEntity>> CART = BLOCK_ENTITIES.register("cart",
            () -> BlockEntityType.Builder.m_155273_(CartBlockEntity::new, BlockRegistry.CART.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<FlagBlockEntity>> FLAG = BLOCK_ENTITIES.register("flag",
            () -> BlockEntityType.Builder.m_155273_(FlagBlockEntity::new, BlockRegistry.FLAG.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<TrashCanBlockEntity>> TRASH_CAN = BLOCK_ENTITIES.register("trash_can",
            () -> BlockEntityType.Builder.m_155273_(TrashCanBlockEntity::new, BlockRegistry.TRASH_CAN.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<BoxBlockEntity>> BOX = BLOCK_ENTITIES.register("box",
            () -> BlockEntityType.Builder.m_155273_(BoxBlockEntity::new, BlockRegistry.BOX.get()).m_58966_(null));

    /**
     * Unlike the one-block types above, this one type serves six blocks, all built as
     * ObjDecorBlock in BlockRegistry. A further decor block must be added to this list to be among
     * the type's valid blocks.
     */
    public static final RegistryObject<BlockEntityType<ObjDecorBlockEntity>> OBJ_DECOR = BLOCK_ENTITIES.register("obj_decor",
            () -> BlockEntityType.Builder.m_155273_(ObjDecorBlockEntity::new,
                    BlockRegistry.GREEN_FLAG.get(),
                    BlockRegistry.YELLOW_FLAG.get(),
                    BlockRegistry.WHITE_LAMP.get(),
                    BlockRegistry.RED_LAMP.get(),
                    BlockRegistry.LAMP.get(),
                    BlockRegistry.GAS.get()
            ).m_58966_(null));
    /**
     * This must receive the mod event bus before the registration events fire; otherwise every
     * RegistryObject above stays empty and any get() on it throws.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
