// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.effect;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    /** Called each tick for which {@link #m_6584_} answers true; the base effect does nothing per tick. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /**
     * Always false here; in the game a few vanilla effects, such as regeneration and poison,
     * answer true on some ticks.
     */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    public MobEffectCategory m_19483_() { return category; }

    public int m_19484_() { return color; }

    public MobEffect m_19472_(Attribute attribute, String name, double amount, AttributeModifier.Operation op) {
        // Any name is hashed to a fixed id here; the game's method takes a UUID string instead.
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        modifiers.put(attribute, new AttributeModifier(id, name, amount, op));
        return this;
    }

    /** Applies this effect's modifiers, scaled by amplifier + 1, to the entity's attributes. */
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attr, mod) -> {
            AttributeInstance inst = map.m_22146_(attr);
            if (inst != null) {
                inst.m_22120_(mod.m_22209_());
                inst.m_22125_(new AttributeModifier(mod.m_22209_(), mod.m_22214_() + " " + amplifier, mod.m_22218_() * (amplifier + 1), mod.m_22217_()));
            }
        });
    }

    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attr, mod) -> {
            AttributeInstance inst = map.m_22146_(attr);
            if (inst != null) inst.m_22120_(mod.m_22209_());
        });
    }
}
