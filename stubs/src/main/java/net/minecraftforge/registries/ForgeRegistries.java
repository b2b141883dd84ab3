// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Holds nine registries, each made from the key of the same name in Keys; Forge's ForgeRegistries
 * offers more than these, such as FLUIDS and POTIONS.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.of(Keys.BLOCKS);
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.of(Keys.ITEMS);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = ForgeRegistry.of(Keys.MOB_EFFECTS);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.of(Keys.SOUND_EVENTS);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = ForgeRegistry.of(Keys.ENCHANTMENTS);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.of(Keys.ENTITY_TYPES);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = ForgeRegistry.of(Keys.BLOCK_ENTITY_TYPES);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = ForgeRegistry.of(Keys.PARTICLE_TYPES);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = ForgeRegistry.of(Keys.MENU_TYPES);

    /** A registry's key: a ResourceKey named after the registry ("item"). */
    public static class Keys {
        public static final ResourceKey<Block> BLOCKS = key("block");
        public static final ResourceKey<Item> ITEMS = key("item");
        public static final ResourceKey<MobEffect> MOB_EFFECTS = key("mob_effect");
        public static final ResourceKey<SoundEvent> SOUND_EVENTS = key("sound_event");
        public static final ResourceKey<Enchantment> ENCHANTMENTS = key("enchantment");
        public static final ResourceKey<EntityType<?>> ENTITY_TYPES = key("entity_type");
        public static final ResourceKey<BlockEntityType<?>> BLOCK_ENTITY_TYPES = key("block_entity_type");
        public static final ResourceKey<ParticleType<?>> PARTICLE_TYPES = key("particle_type");
        public static final ResourceKey<MenuType<?>> MENU_TYPES = key("menu");

        private static <T> ResourceKey<T> key(String name) {
            return ResourceKey.m_135788_(new ResourceLocation(name));
        }
    }
}
