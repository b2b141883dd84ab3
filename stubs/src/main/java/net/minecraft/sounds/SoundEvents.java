// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod names, each named after its field. */
public final class SoundEvents {
    public static final SoundEvent f_11677_ = of("f_11677_"), f_11685_ = of("f_11685_"), f_11686_ = of("f_11686_"), f_11691_ = of("f_11691_"),
            f_11705_ = of("f_11705_"), f_11736_ = of("f_11736_"), f_11774_ = of("f_11774_"), f_11781_ = of("f_11781_"),
            f_11847_ = of("f_11847_"), f_11874_ = of("f_11874_"), f_11886_ = of("f_11886_"), f_11893_ = of("f_11893_"),
            f_11913_ = of("f_11913_"), f_11914_ = of("f_11914_"), f_11936_ = of("f_11936_"), f_11937_ = of("f_11937_"),
            f_11942_ = of("f_11942_"), f_11970_ = of("f_11970_"), f_12031_ = of("f_12031_"), f_12049_ = of("f_12049_"),
            f_12230_ = of("f_12230_"), f_12231_ = of("f_12231_"), f_12317_ = of("f_12317_"), f_12320_ = of("f_12320_"),
            f_12324_ = of("f_12324_"), f_12387_ = of("f_12387_"), f_12388_ = of("f_12388_"), f_12417_ = of("f_12417_"),
            f_12432_ = of("f_12432_"), f_12434_ = of("f_12434_"), f_12473_ = of("f_12473_"), f_12512_ = of("f_12512_"),
            f_12514_ = of("f_12514_"), f_12515_ = of("f_12515_"), f_12520_ = of("f_12520_"), f_12521_ = of("f_12521_"),
            f_12554_ = of("f_12554_"), f_12563_ = of("f_12563_"), f_12633_ = of("f_12633_"), f_144088_ = of("f_144088_");
    /** Held as registry references, as in the game. */
    public static final Holder<SoundEvent> f_12208_ = Holder.m_205709_(of("f_12208_")), f_12209_ = Holder.m_205709_(of("f_12209_")), f_12490_ = Holder.m_205709_(of("f_12490_"));

    private SoundEvents() {}
    /**
     * Each sound's location here is minecraft: plus its field name, such as minecraft:f_11677_,
     * while the game's sounds have dotted names and are put in the sound registry.
     */
    private static SoundEvent of(String name) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", name)); }
}
