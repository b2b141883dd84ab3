// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

/**
 * Entity types are made through Builder, and creating an entity asks the type's factory.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");
    public static final EntityType<ItemEntity> f_20461_ = Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("minecraft:item");
    public static final EntityType<Arrow> f_20548_ = Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("minecraft:arrow");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String descriptionId;
    private final Holder.Reference<EntityType<?>> holder;
    private final int trackingRange;
    private final int updateInterval;
    private final boolean trackDeltas;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, ResourceLocation id,
                      int trackingRange, int updateInterval, boolean trackDeltas) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.descriptionId = "entity." + id.m_135827_() + "." + id.m_135815_();
        this.holder = new Holder.Reference<>(ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("entity_type")), id), this);
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
        this.trackDeltas = trackDeltas;
    }

    /** A new entity of this type in the level (not yet added to it); null for types that cannot be made this way. */
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public EntityDimensions m_20680_() { return dimensions; }

    public MobCategory m_20674_() { return category; }

    public String m_20675_() { return descriptionId; }

    public Holder.Reference<EntityType<?>> m_204041_() { return holder; }

    public int getTrackingRange() { return trackingRange; }

    public int getUpdateInterval() { return updateInterval; }

    public boolean trackDeltas() { return trackDeltas; }

    /** Applies a stack's "EntityTag" compound to an entity that is about to be placed. */
    public static void m_20620_(Level level, Player player, Entity entity, CompoundTag stackTag) {
        // Unlike Minecraft, which ignores this on the client, merges the tag into the entity's
        // full saved data keeping its UUID and for some types takes it only from operators, this
        // stub hands the tag straight to the entity's own-data reader, ignoring level and player.
        if (entity != null && stackTag != null && stackTag.m_128441_("EntityTag")) entity.m_7378_(stackTag.m_128469_("EntityTag"));
    }

    @Override public String toString() { return descriptionId; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private int trackingRange = 5;
        private int updateInterval = 3;
        private boolean trackDeltas = true;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>((t, l) -> null, category); }

        public Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            trackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            updateInterval = interval;
            return this;
        }

        public Builder<T> setTrackingRange(int range) { return m_20702_(range); }

        public Builder<T> setUpdateInterval(int interval) { return m_20717_(interval); }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            trackDeltas = value;
            return this;
        }

        /** Builds the type under its "namespace:path" id (its description id is "entity.namespace.path"). */
        public EntityType<T> m_20712_(String id) {
            // In Minecraft the id given to build only serves the data fixer and the type's id
            // comes from its registration; here this string names the type.
            return new EntityType<>(factory, category, dimensions, new ResourceLocation(id), trackingRange, updateInterval, trackDeltas);
        }
    }
}
