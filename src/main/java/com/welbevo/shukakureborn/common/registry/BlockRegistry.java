/*
 * Declares the mod's blocks and their block items through two Forge deferred registers that share
 * the "shukakureborn" namespace. Each item supplier calls get() on its block's RegistryObject,
 * which works because Forge registers blocks before items. A block and its item share an id
 * string, which is allowed because ids need only be unique within one registry. The three part
 * blocks take their main block's RegistryObject, and no item is registered for them here. The six
 * ObjDecorBlock entries take their property chain from decorProperties, and BlockEntityRegistry
 * reads many of these fields.
 */
package com.welbevo.shukakureborn.common.registry;

import com.welbevo.shukakureborn.common.block.BoxBlock;
import com.welbevo.shukakureborn.common.block.CartBlock;
import com.welbevo.shukakureborn.common.block.ConditionerBlock;
import com.welbevo.shukakureborn.common.block.ElectricPoleBlock;
import com.welbevo.shukakureborn.common.block.FlagBlock;
import com.welbevo.shukakureborn.common.block.GreenFenceBlock;
import com.welbevo.shukakureborn.common.block.InvisibleLightBlock;
import com.welbevo.shukakureborn.common.block.MultiBlockPartBlock;
import com.welbevo.shukakureborn.common.block.ObjDecorBlock;
import com.welbevo.shukakureborn.common.block.TrainingPostBlock;
import com.welbevo.shukakureborn.common.block.TrashCanBlock;
import com.welbevo.shukakureborn.common.block.WendingMachine2Block;
import com.welbevo.shukakureborn.common.block.WendingMachine3Block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockRegistry {
    /**
     * Every block field below is queued on this register and stays empty until register hands it
     * to the mod event bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "shukakureborn");
    /**
     * Items get their own register. That is why an item such as "training_post" can reuse its
     * block's id without a clash.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "shukakureborn");

    // --- Training post ---
    public static final RegistryObject<Block> TRAINING_POST = BLOCKS.register("training_post",
            () -> new TrainingPostBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(2.0F, 3.0F)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_()));
    /**
     * The block is read inside the item's supplier, so the block is already registered when the
     * supplier runs. Moving TRAINING_POST.get() out of the lambda would run it during class
     * loading, where it throws.
     */
    public static final RegistryObject<Item> TRAINING_POST_ITEM = ITEMS.register("training_post",
            () -> new BlockItem(TRAINING_POST.get(), new Item.Properties()));

    /**
     * The lambda gives 15 for every block state, ignoring the state it is passed. This chain
     * differs from the other blocks: it has m_60978_(0.3f) where the others call m_60913_, and it
     * adds m_60910_. Unlike the part blocks, it gets an item just below.
     */
    public static final RegistryObject<Block> INVISIBLE_LIGHT_BLOCK = BLOCKS.register("invisible_light_block",
            () -> new InvisibleLightBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_)
                    .m_60978_(0.3f)
                    .m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> 15)
                    .m_60910_()
                    .m_60955_()));

    /**
     * The field is typed as MultiBlockPartBlock rather than Block, so callers reach its own
     * members without a cast. It receives the TRAINING_POST handle instead of the block, so
     * nothing calls get() while the part is built. PartShape.POLE is the same shape the electric
     * pole part uses. Its map colour, f_283808_, matches the invisible light block rather than the
     * training post's f_283825_.
     */
    public static final RegistryObject<MultiBlockPartBlock> TRAINING_POST_PART = BLOCKS.register("training_post_part",
            () -> new MultiBlockPartBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_)
                    .m_60913_(2.0F, 3.0F)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_(),
                    TRAINING_POST,
                    MultiBlockPartBlock.PartShape.POLE));

    /**
     * Declaring this item apart from its block does not matter: both suppliers run only at
     * registration time, and by then every static field here has been set.
     */
    public static final RegistryObject<Item> INVISIBLE_LIGHT_BLOCK_ITEM =
            ITEMS.register("invisible_light_block",
                    () -> new BlockItem(INVISIBLE_LIGHT_BLOCK.get(), new Item.Properties()));

    // --- Green fence ---
    public static final RegistryObject<Block> GREEN_FENCE =
            BLOCKS.register("green_fence",
                    () ->
                            new GreenFenceBlock(BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283906_)
                                    .m_60913_(2.0F, 3.0F)
                                    .m_60918_(SoundType.f_56743_)
                                    .m_60955_()));

    /**
     * This is the only part block with PartShape.FENCE. It points back to GREEN_FENCE, and like
     * the other parts it has no item.
     */
    public static final RegistryObject<MultiBlockPartBlock> GREEN_FENCE_PART =
            BLOCKS.register("green_fence_part",
                    () ->
                            new MultiBlockPartBlock(
                                    BlockBehaviour.Properties.m_284310_()
                                            .m_284180_(MapColor.f_283808_)
                                            .m_60913_(2.0F, 3.0F)
                                            .m_60918_(SoundType.f_56743_)
                                            .m_60955_(),
                                    GREEN_FENCE,
                                    MultiBlockPartBlock.PartShape.FENCE));

    public static final RegistryObject<Item> GREEN_FENCE_ITEM =
            ITEMS.register("green_fence",
                    () ->
                            new BlockItem(
                                    GREEN_FENCE.get(),
                                    new Item.Properties()
                            )
            );

    // --- Electric pole ---
    public static final RegistryObject<Block> ELECTRIC_POLE =
            BLOCKS.register("electric_pole",
                    () ->
                            new ElectricPoleBlock(BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283906_)
                                    .m_60913_(2.0F, 3.0F)
                                    .m_60918_(SoundType.f_56743_)
                                    .m_60955_()));

    /**
     * The electric pole part shares the POLE shape with the training post part but links to
     * ELECTRIC_POLE as its owner.
     */
    public static final RegistryObject<MultiBlockPartBlock> ELECTRIC_POLE_PART =
            BLOCKS.register("electric_pole_part",
                    () ->
                            new MultiBlockPartBlock(
                                    BlockBehaviour.Properties.m_284310_()
                                            .m_284180_(MapColor.f_283808_)
                                            .m_60913_(2.0F, 3.0F)
                                            .m_60918_(SoundType.f_56743_)
                                            .m_60955_(),
                                    ELECTRIC_POLE,
                                    MultiBlockPartBlock.PartShape.POLE));

    /**
     * Only the main electric pole gets an item; the part above has none.
     */
    public static final RegistryObject<Item> ELECTRIC_POLE_ITEM =
            ITEMS.register("electric_pole",
                    () ->
                            new BlockItem(
                                    ELECTRIC_POLE.get(),
                                    new Item.Properties()
                            )
            );

    //--- Conditioner ---
    public static final RegistryObject<Block> CONDITIONER =
            BLOCKS.register("conditioner",
                    () ->
                            new ConditionerBlock(BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283906_)
                                    .m_60913_(2.0F, 3.0F)
                                    .m_60918_(SoundType.f_56743_)
                                    .m_60955_()));

    // --- Wending machine 3 ---

    public static final RegistryObject<Block> WENDING_MACHINE_3 =
            BLOCKS.register("wending_machine3",
                    () ->
                            new WendingMachine3Block(BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283906_)
                                    .m_60913_(2.0F, 3.0F)
                                    .m_60918_(SoundType.f_56743_)
                                    .m_60955_()));

    /**
     * "wending_machine3", like "wending_machine2" below, is the same id BlockEntityRegistry uses
     * for the matching block entity type. Each one names a separate registry entry, though.
     */
    public static final RegistryObject<Item> WENDING_MACHINE_3_ITEM =
            ITEMS.register("wending_machine3",
                    () ->
                            new BlockItem(
                                    WENDING_MACHINE_3.get(),
                                    new Item.Properties()
                            )
            );
    // --- Conditioner ---
    public static final RegistryObject<Item> CONDITIONER_ITEM =
            ITEMS.register("conditioner",
                    () ->
                            new BlockItem(
                                    CONDITIONER.get(),
                                    new Item.Properties()
                            )
            );

    // --- Wending machine 2 ---
    public static final RegistryObject<Block> WENDING_MACHINE_2 =
            BLOCKS.register("wending_machine2",
                    () ->
                            new WendingMachine2Block(BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283906_)
                                    .m_60913_(2.0F, 3.0F)
                                    .m_60918_(SoundType.f_56743_)
                                    .m_60955_()));

    /**
     * This follows the same block and item pattern, with its own id.
     */
    public static final RegistryObject<Item> WENDING_MACHINE_2_ITEM =
            ITEMS.register("wending_machine2",
                    () ->
                            new BlockItem(
                                    WENDING_MACHINE_2.get(),
                                    new Item.Properties()
                            )
            );
    // --- Cart ---
    public static final RegistryObject<Block> CART =
            BLOCKS.register("cart",
                    () ->
                            new CartBlock(BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283825_)
                                    .m_60913_(2.0F, 3.0F)
                                    .m_60918_(SoundType.f_56736_)
                                    .m_60955_()));

    /**
     * The cart's map colour and sound, f_283825_ and f_56736_, match the training post, not the
     * machines around it.
     */
    public static final RegistryObject<Item> CART_ITEM =
            ITEMS.register("cart",
                    () ->
                            new BlockItem(
                                    CART.get(),
                                    new Item.Properties()
                            )
            );

    // --- Flag ---
    public static final RegistryObject<Block> FLAG =
            BLOCKS.register("flag",
                    () ->
                            new FlagBlock(BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283930_)
                                    .m_60913_(1.0F, 2.0F)
                                    .m_60918_(SoundType.f_56736_)
                                    .m_60955_()));

    /**
     * FlagBlock is a separate block from the green and yellow flag decor blocks further down. It
     * has its own block entity type, FLAG, in BlockEntityRegistry.
     */
    public static final RegistryObject<Item> FLAG_ITEM =
            ITEMS.register("flag",
                    () ->
                            new BlockItem(
                                    FLAG.get(),
                                    new Item.Properties()
                            )
            );

    // --- Trash can ---
    public static final RegistryObject<Block> TRASH_CAN =
            BLOCKS.register("trash_can",
                    () ->
                            new TrashCanBlock(BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283906_)
                                    .m_60913_(1.5F, 3.0F)
                                    .m_60918_(SoundType.f_56743_)
                                    .m_60955_()));
    /**
     * The trash can's block chain gives m_60913_ 1.5F and 3.0F, between the box and flag values of
     * 1.0F and 2.0F and the 2.0F and 3.0F most blocks here use.
     */
    public static final RegistryObject<Item> TRASH_CAN_ITEM =
            ITEMS.register("trash_can",
                    () ->
                            new BlockItem(
                                    TRASH_CAN.get(),
                                    new Item.Properties()
                            )
            );

    /**
     * BOX uses the same values as FLAG: f_283825_, 1.0F and 2.0F, and f_56736_.
     */
    public static final RegistryObject<Block> BOX =
            BLOCKS.register("box",
                    () ->
                            new BoxBlock(BlockBehaviour.Properties.m_284310_()
                                    .m_284180_(MapColor.f_283825_)
                                    .m_60913_(1.0F, 2.0F)
                                    .m_60918_(SoundType.f_56736_)
                                    .m_60955_()));

    /**
     * This item reads BOX.get() lazily, just as the other items do.
     */
    public static final RegistryObject<Item> BOX_ITEM =
            ITEMS.register("box",
                    () ->
                            new BlockItem(
                                    BOX.get(),
                                    new Item.Properties()
                            )
            );

    // --- Obj decor ---

    public static final RegistryObject<Block> GREEN_FLAG =
            BLOCKS.register("green_flag",
                    () -> new ObjDecorBlock(decorProperties(MapColor.f_283915_, SoundType.f_56736_), "green_flag", 1.471875F));

    /**
     * The green flag block above passes ObjDecorBlock a string equal to its registry id and the
     * float 1.471875F. The yellow flag repeats both patterns.
     */
    public static final RegistryObject<Item> GREEN_FLAG_ITEM =
            ITEMS.register("green_flag",
                    () -> new BlockItem(GREEN_FLAG.get(), new Item.Properties()));

    /**
     * This entry differs from the green flag only in map colour and in the id string, which again
     * equals its registry id.
     */
    public static final RegistryObject<Block> YELLOW_FLAG =
            BLOCKS.register("yellow_flag",
                    () -> new ObjDecorBlock(decorProperties(MapColor.f_283832_, SoundType.f_56736_), "yellow_flag", 1.471875F));

    public static final RegistryObject<Item> YELLOW_FLAG_ITEM =
            ITEMS.register("yellow_flag",
                    () -> new BlockItem(YELLOW_FLAG.get(), new Item.Properties()));

    /**
     * The white and red lamps share 0.696875F and sound f_56743_ and differ only in map colour and
     * id.
     */
    public static final RegistryObject<Block> WHITE_LAMP =
            BLOCKS.register("white_lamp",
                    () -> new ObjDecorBlock(decorProperties(MapColor.f_283779_, SoundType.f_56743_), "white_lamp", 0.696875F));

    public static final RegistryObject<Item> WHITE_LAMP_ITEM =
            ITEMS.register("white_lamp",
                    () -> new BlockItem(WHITE_LAMP.get(), new Item.Properties()));

    public static final RegistryObject<Block> RED_LAMP =
            BLOCKS.register("red_lamp",
                    () -> new ObjDecorBlock(decorProperties(MapColor.f_283913_, SoundType.f_56743_), "red_lamp", 0.696875F));

    public static final RegistryObject<Item> RED_LAMP_ITEM =
            ITEMS.register("red_lamp",
                    () -> new BlockItem(RED_LAMP.get(), new Item.Properties()));

    /**
     * LAMP passes 2.2751894F, the largest of the six decor floats, against 0.696875F for the
     * smaller lamps.
     */
    public static final RegistryObject<Block> LAMP =
            BLOCKS.register("lamp",
                    () -> new ObjDecorBlock(decorProperties(MapColor.f_283906_, SoundType.f_56743_), "lamp", 2.2751894F));

    public static final RegistryObject<Item> LAMP_ITEM =
            ITEMS.register("lamp",
                    () -> new BlockItem(LAMP.get(), new Item.Properties()));

    /**
     * GAS shares LAMP's map colour and sound and passes 0.80625F. It is the last of the six blocks
     * listed in BlockEntityRegistry's OBJ_DECOR.
     */
    public static final RegistryObject<Block> GAS =
            BLOCKS.register("gas",
                    () -> new ObjDecorBlock(decorProperties(MapColor.f_283906_, SoundType.f_56743_), "gas", 0.80625F));

    /**
     * All six decor items, like every item here, use default Item.Properties.
     */
    public static final RegistryObject<Item> GAS_ITEM =
            ITEMS.register("gas",
                    () -> new BlockItem(GAS.get(), new Item.Properties()));


    /**
     * The order of these two calls does not set registration order, because Forge fires block
     * registration before item registration in either case.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
    }

    /**
     * The six decor blocks repeat the same chain used inline above: fixed m_60913_(2.0F, 3.0F) and
     * m_60955_, with only map colour and sound varying. A change here affects all six decor blocks
     * and none of the others.
     */
    private static BlockBehaviour.Properties decorProperties(MapColor mapColor, SoundType soundType) {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(mapColor)
                .m_60913_(2.0F, 3.0F)
                .m_60918_(soundType)
                .m_60955_();
    }
}
