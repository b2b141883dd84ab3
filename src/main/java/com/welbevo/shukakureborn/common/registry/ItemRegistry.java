/*
 * Registers the mod's items, including its armor pieces, under the shukakureborn namespace and
 * exposes them through static fields. Forge calls registerBlocks on the mod event bus once per
 * registry, and it acts only when the item registry is being filled, building each item and
 * registering it under a fixed id. Afterwards Forge fills each @ObjectHolder field whose id
 * matches a registered id. Each field stays null until then, so other code must not read these
 * fields before item registration has run.
 */
package com.welbevo.shukakureborn.common.registry;

import com.welbevo.shukakureborn.common.ModArmorMaterials;
import com.welbevo.shukakureborn.common.item.InvisibilityItem;
import com.welbevo.shukakureborn.common.item.ItemBombSeal;
import com.welbevo.shukakureborn.common.item.ItemExplosionKunai;
import com.welbevo.shukakureborn.common.item.ItemFuumaShuriken;
import com.welbevo.shukakureborn.common.item.ItemFuumaShurikenControlled;
import com.welbevo.shukakureborn.common.item.ItemInvisibleJutsy;
import com.welbevo.shukakureborn.common.item.ItemKunai;
import com.welbevo.shukakureborn.common.item.ItemLethalSmokeBomb;
import com.welbevo.shukakureborn.common.item.ItemMoleOpening;
import com.welbevo.shukakureborn.common.item.ItemMoney;
import com.welbevo.shukakureborn.common.item.ItemMoneyEarth;
import com.welbevo.shukakureborn.common.item.ItemMoneyGrass;
import com.welbevo.shukakureborn.common.item.ItemMoneyKiri;
import com.welbevo.shukakureborn.common.item.ItemMoneyLightning;
import com.welbevo.shukakureborn.common.item.ItemMoneyRain;
import com.welbevo.shukakureborn.common.item.ItemMoneyWaterfall;
import com.welbevo.shukakureborn.common.item.ItemMoneyWind;
import com.welbevo.shukakureborn.common.item.ItemMoneyZvyk;
import com.welbevo.shukakureborn.common.item.ItemPoisonSmokeBomb;
import com.welbevo.shukakureborn.common.item.ItemScroll;
import com.welbevo.shukakureborn.common.item.ItemShuriken;
import com.welbevo.shukakureborn.common.item.ItemSmokeGranade;
import com.welbevo.shukakureborn.common.item.MinatoKunaiItem;
import com.welbevo.shukakureborn.common.item.RasenganItem;
import com.welbevo.shukakureborn.common.item.SandPotItem;
import com.welbevo.shukakureborn.common.item.SkillItem;
import com.welbevo.shukakureborn.common.item.SyringAntidoteItem;
import com.welbevo.shukakureborn.common.jutsu.ChakraTrackJutsu;
import com.welbevo.shukakureborn.common.jutsu.CloneJutsu;
import com.welbevo.shukakureborn.common.jutsu.DemonicIlusion;
import com.welbevo.shukakureborn.common.jutsu.PoisonSmokeJutsu;
import com.welbevo.shukakureborn.common.jutsu.itemRasenganJutsu;
import com.welbevo.shukakureborn.common.weapon.rasenganWeapon;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ItemRegistry {

    /**
     * Each holder's value must equal, character for character, an id passed to register below. A
     * mismatch compiles fine but leaves the field null. Field names vary in case and spelling and
     * need not match their ids.
     */
    @ObjectHolder(registryName = "item", value = "shukakureborn:scroll_item")
    public static Item scroll_item = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:fuumashuriken")
    public static Item fuumashuriken = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:poisonsmokegrenade")
    public static Item poisonsmokegrenade = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:smokegrenade")
    public static Item smokegrenade = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:invisiblejutsu")
    public static Item invisiblejutsu = null;


    @ObjectHolder(registryName = "item", value = "shukakureborn:invisibleitem")
    public static Item invisibleitem = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:fuumashurikencontrolled")
    public static Item fuumashurikencontrolled = null;


    @ObjectHolder(registryName = "item", value = "shukakureborn:explosionkunai")
    public static Item explosionkunai = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:kunai")
    public static Item kunai = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:shuriken")
    public static Item shuriken = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:moleopening")
    public static Item moleopening = null;


    /**
     * The nine money holders map one-to-one onto the nine money registrations below, from
     * itemmoney through itemmonelightning.
     */
    @ObjectHolder(registryName = "item", value = "shukakureborn:itemmoneykiri")
    public static Item itemMoneyKiri = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:itemmoney")
    public static Item itemmoney = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:itemmoneyrain")
    public static Item ItemMoneyRain = null;

    /**
     * The id is itemmoneyearh, the same spelling used at registration, so renaming it on only one
     * side breaks the binding and leaves this field null.
     */
    @ObjectHolder(registryName = "item", value = "shukakureborn:itemmoneyearh")
    public static Item ItemMoneyEarth = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:itemmoneywind")
    public static Item ItemMoneyWind = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:itemmoneywaterfall")
    public static Item ItemMoneyWaterfall = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:itemmoneygrass")
    public static Item ItemMoneyGrass= null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:itemmoneyzvyk")
    public static Item ItemMoneyZvyk = null;
    /**
     * Bound to itemmonelightning, spelled exactly as in the register call for ItemMoneyLightning.
     */
    @ObjectHolder(registryName = "item", value = "shukakureborn:itemmonelightning")
    public static Item ItemMoneyLightning= null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:itemlethalsmokebomb")
    public static Item ItemLethalSmokeBomb = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:poisonsmokejutsu")
    public static Item PoisonSmokeJutsu = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:itembombseal")
    public static Item ItemBombSeal = null;

    /**
     * The field is named itemRasengunJutsu but binds the id itemrasengan, whose object is created
     * from itemRasenganJutsu below.
     */
    @ObjectHolder(registryName = "item", value = "shukakureborn:itemrasengan")
    public static Item itemRasengunJutsu = null;

    /**
     * weaponrasengan and rasengan (next holder) are separate ids backed by different classes,
     * rasenganWeapon and RasenganItem, so each field holds a different item.
     */
    @ObjectHolder(registryName = "item", value = "shukakureborn:weaponrasengan")
    public static Item weaponRasengan = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:rasengan")
    public static Item rasenganitem = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:syringe")
    public static Item syringe = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:chakratrackjutsu")
    public static Item chakratrackjutsu = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:clonejutsu")
    public static Item clonejutsu = null;



    @ObjectHolder(registryName = "item", value = "shukakureborn:demonicilusion")
    public static Item demonicilusion = null;


    @ObjectHolder(registryName = "item", value = "shukakureborn:minatokunai")
    public static Item minatokunai = null;


    /**
     * Holds the helmet piece, built directly as an ArmorItem in the register method rather than
     * from a mod item class.
     */
    @ObjectHolder(registryName = "item", value = "shukakureborn:konohaprotector")
    public static Item konohaprotector = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:shuriken_fire")
    public static Item shuriken_fire = null;


    @ObjectHolder(registryName = "item", value = "shukakureborn:skill_item")
    public static Item skill_item = null;


    @ObjectHolder(registryName = "item", value = "shukakureborn:sand_pot")
    public static Item sand_pot = null;



    /**
     * konoha_armor and konoha_outfit are two distinct items, yet both are registered with the
     * CHESTPLATE type, so both equip to the chest slot.
     */
    @ObjectHolder(registryName = "item", value = "shukakureborn:konoha_armor")
    public static Item konoha_armor = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:konoha_outfit")
    public static Item konoha_outfit = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:konoha_legs")
    public static Item konoha_legs = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:konoha_boots")
    public static Item konoha_boots = null;

    /**
     * The kirigakure and sunagakure holders bind armor pieces that are registered with the KONOHA
     * material, like the konoha pieces.
     */
    @ObjectHolder(registryName = "item", value = "shukakureborn:kirigakure_armor")
    public static Item kirigakure_armor = null;
    @ObjectHolder(registryName = "item", value = "shukakureborn:kirigakure_pants")
    public static Item kirigakure_pants = null;


    @ObjectHolder(registryName = "item", value = "shukakureborn:sunagakure_pants")
    public static Item sunagakure_pants = null;

    @ObjectHolder(registryName = "item", value = "shukakureborn:sunagakure_vest")
    public static Item sunagakure_vest = null;


    /**
     * Despite its name, this method registers items only. Each register call pairs an id with a
     * newly constructed instance, and every id must appear only once in the item registry.
     */
    @SubscribeEvent
    public static void registerBlocks(RegisterEvent e) {
        // RegisterEvent is posted for every registry, such as blocks and menus. Returning early
        // keeps item objects from being sent to another registry's getForgeRegistry().
        if (e.getRegistryKey() != ForgeRegistries.Keys.ITEMS)
            return;

        // ItemShuriken, ItemKunai and the following three constructors take no Properties argument
        // here, unlike most later entries, which each receive their own new default
        // Item.Properties.
        e.getForgeRegistry().register("shukakureborn:shuriken", new ItemShuriken());

        e.getForgeRegistry().register("shukakureborn:kunai", new ItemKunai());

        e.getForgeRegistry().register("shukakureborn:explosionkunai", new ItemExplosionKunai() );
        e.getForgeRegistry().register("shukakureborn:fuumashurikencontrolled", new ItemFuumaShurikenControlled() );
        e.getForgeRegistry().register("shukakureborn:fuumashuriken", new ItemFuumaShuriken() );
        // invisibleitem (InvisibilityItem) and invisiblejutsu (ItemInvisibleJutsy, three lines
        // down) are separate ids and classes, bound to separate holder fields.
        e.getForgeRegistry().register("shukakureborn:invisibleitem",new InvisibilityItem(new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:moleopening",new  ItemMoleOpening(new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:invisiblejutsu",new  ItemInvisibleJutsy(new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:smokegrenade",new  ItemSmokeGranade(new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:poisonsmokegrenade",new  ItemPoisonSmokeBomb(new Item.Properties()));

        // From here on, items get a freshly created default Item.Properties each, so no Properties
        // instance is shared between two items.
        e.getForgeRegistry().register("shukakureborn:scroll_item", new ItemScroll( new Item.Properties()));


        // Registers the base money item and then eight variants, each under its own class and id.
        // These ids must match the money holder fields exactly.
        e.getForgeRegistry().register("shukakureborn:itemmoney", new ItemMoney( new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:itemmoneykiri", new ItemMoneyKiri( new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:itemmoneyrain", new ItemMoneyRain( new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:itemmoneyearh", new ItemMoneyEarth( new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:itemmoneywind", new ItemMoneyWind( new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:itemmoneywaterfall", new ItemMoneyWaterfall( new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:itemmoneygrass", new ItemMoneyGrass( new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:itemmoneyzvyk", new ItemMoneyZvyk( new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:itemmonelightning", new ItemMoneyLightning( new Item.Properties()));


        // The lethal smoke bomb and the two smoke grenades above are three separate ids, each
        // bound to its own holder.
        e.getForgeRegistry().register("shukakureborn:itemlethalsmokebomb", new  ItemLethalSmokeBomb(new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:poisonsmokejutsu", new  PoisonSmokeJutsu(new Item.Properties()));


        e.getForgeRegistry().register("shukakureborn:itembombseal", new  ItemBombSeal(new Item.Properties()));
        // The id itemrasengan is registered with itemRasenganJutsu, from the jutsu package, while
        // weaponrasengan and rasengan below come from the weapon and item packages.
        e.getForgeRegistry().register("shukakureborn:itemrasengan", new  itemRasenganJutsu(new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:weaponrasengan", new rasenganWeapon(new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:rasengan",new RasenganItem());
        // The syringe id is registered with SyringAntidoteItem, so the field named syringe holds
        // that instance once registration completes.
        e.getForgeRegistry().register("shukakureborn:syringe",new SyringAntidoteItem(new Item.Properties()));

        // The jutsu classes ChakraTrackJutsu, CloneJutsu and DemonicIlusion are registered as
        // items, each with default Properties.
        e.getForgeRegistry().register("shukakureborn:chakratrackjutsu",new ChakraTrackJutsu(new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:clonejutsu",new CloneJutsu(new Item.Properties()));




        e.getForgeRegistry().register("shukakureborn:demonicilusion",new DemonicIlusion(new Item.Properties()));


        // minatokunai is distinct from the plain kunai and explosionkunai ids registered earlier.
        e.getForgeRegistry().register("shukakureborn:minatokunai",new MinatoKunaiItem(new Item.Properties()));

        ///INITIALIZE ARMOR
        e.getForgeRegistry().register("shukakureborn:konohaprotector", new ArmorItem( ModArmorMaterials.KONOHA, ArmorItem.Type.HELMET,  new Item.Properties()));
        // Every armor piece uses ModArmorMaterials.KONOHA. The Type argument chooses the slot:
        // konohaprotector is the helmet, while konoha_armor, konoha_outfit, kirigakure_armor and
        // sunagakure_vest all take the chest slot.
        e.getForgeRegistry().register("shukakureborn:konoha_armor", new ArmorItem( ModArmorMaterials.KONOHA, ArmorItem.Type.CHESTPLATE,  new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:konoha_outfit", new ArmorItem( ModArmorMaterials.KONOHA, ArmorItem.Type.CHESTPLATE,  new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:konoha_legs", new ArmorItem( ModArmorMaterials.KONOHA, ArmorItem.Type.LEGGINGS,  new Item.Properties()));

        // konoha_legs, kirigakure_pants and sunagakure_pants are all LEGGINGS, so all three
        // compete for the same leg slot.
        e.getForgeRegistry().register("shukakureborn:kirigakure_pants", new ArmorItem( ModArmorMaterials.KONOHA, ArmorItem.Type.LEGGINGS,  new Item.Properties()));


        // konoha_boots is the only BOOTS-type piece registered.
        e.getForgeRegistry().register("shukakureborn:konoha_boots", new ArmorItem( ModArmorMaterials.KONOHA, ArmorItem.Type.BOOTS,  new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:kirigakure_armor", new ArmorItem( ModArmorMaterials.KONOHA, ArmorItem.Type.CHESTPLATE,  new Item.Properties()));

        e.getForgeRegistry().register("shukakureborn:sunagakure_pants", new ArmorItem( ModArmorMaterials.KONOHA, ArmorItem.Type.LEGGINGS,  new Item.Properties()));
        e.getForgeRegistry().register("shukakureborn:sunagakure_vest", new ArmorItem( ModArmorMaterials.KONOHA, ArmorItem.Type.CHESTPLATE,  new Item.Properties()));


        // Registration order carries no meaning for the holders, which Forge fills by id after the
        // event. That lets skill_item follow the armor block even though its holder appears
        // earlier.
        e.getForgeRegistry().register("shukakureborn:skill_item",new SkillItem(new Item.Properties()));



        // sand_pot is the last item registered and is the final entry whose id must match a holder
        // above.
        e.getForgeRegistry().register("shukakureborn:sand_pot",new SandPotItem(new Item.Properties()));


    }
}
