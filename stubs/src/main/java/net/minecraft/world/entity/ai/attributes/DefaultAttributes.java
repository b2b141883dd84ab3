// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
    /** The map the host hands to EntityAttributeCreationEvent, filled by its listeners. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final AttributeSupplier LIVING = AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_)
            .m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22277_)
            .m_22266_(Attributes.f_22281_).m_22266_(Attributes.f_22283_)
            .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_).m_22265_();

    /** The type's registered supplier; types with none get the plain living-entity attributes. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        return SUPPLIERS.getOrDefault(type, LIVING);
    }

    public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
