// Stand-in for Epic Fight (see README): only what the mod calls, plain behaviour.
package yesman.epicfight.world.capabilities.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** What an item does in Epic Fight: its style per holder and the animations replacing living motions per style. */
public class CapabilityItem {
    protected final Function<LivingEntityPatch<?>, Styles> styleProvider;
    protected final Map<Styles, Map<LivingMotions, StaticAnimation>> livingMotionModifiers;

    protected CapabilityItem(Builder builder) {
        this.styleProvider = builder.styleProvider;
        this.livingMotionModifiers = builder.livingMotionModifiers;
    }

    public StaticAnimation getLivingMotion(LivingEntityPatch<?> entitypatch, LivingMotions motion) {
        return livingMotionModifiers.getOrDefault(styleProvider.apply(entitypatch), Map.of()).get(motion);
    }

    public static class Builder {
        protected Function<LivingEntityPatch<?>, Styles> styleProvider = p -> Styles.OCHS;
        protected final Map<Styles, Map<LivingMotions, StaticAnimation>> livingMotionModifiers = new EnumMap<>(Styles.class);

        public Builder styleProvider(Function<LivingEntityPatch<?>, Styles> styleProvider) {
            this.styleProvider = styleProvider;
            return this;
        }

        public Builder livingMotionModifier(Styles style, LivingMotions motion, StaticAnimation animation) {
            livingMotionModifiers.computeIfAbsent(style, s -> new EnumMap<>(LivingMotions.class)).put(motion, animation);
            return this;
        }

        public CapabilityItem build() {
            return new CapabilityItem(this);
        }
    }

    /**
     * Only OCHS exists in this stub, and the Builder's default style provider gives it for every
     * holder; Epic Fight's enum has more styles.
     */
    public enum Styles {
        OCHS
    }
}
