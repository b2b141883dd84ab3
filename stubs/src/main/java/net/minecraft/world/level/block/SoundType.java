// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a block: break, step, place, hit, fall. */
public class SoundType {
    /**
     * Every constant here has volume 1, pitch 1 and newly made sound events named
     * block.<material>.<sound>. In Minecraft the metal type plays at pitch 1.5 and its events are
     * the registered ones.
     */
    public static final SoundType f_56736_ = of("wood"), f_56742_ = of("stone"), f_56743_ = of("metal"), f_56744_ = of("glass");

    private final float volume, pitch;
    private final Supplier<SoundEvent> breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this(volume, pitch, () -> breakSound, () -> stepSound, () -> placeSound, () -> hitSound, () -> fallSound);
    }

    protected SoundType(float volume, float pitch, Supplier<SoundEvent> breakSound, Supplier<SoundEvent> stepSound, Supplier<SoundEvent> placeSound, Supplier<SoundEvent> hitSound, Supplier<SoundEvent> fallSound) {
        this.volume = volume; this.pitch = pitch;
        this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }

    private static SoundType of(String material) {
        String p = "block." + material + ".";
        return new SoundType(1, 1, event(p + "break"), event(p + "step"), event(p + "place"), event(p + "hit"), event(p + "fall"));
    }

    private static SoundEvent event(String id) { return SoundEvent.m_262824_(new ResourceLocation(id)); }

    public float m_56773_() { return volume; }
    public float m_56774_() { return pitch; }
    public SoundEvent m_56775_() { return breakSound.get(); }
    public SoundEvent m_56776_() { return stepSound.get(); }
    public SoundEvent m_56777_() { return placeSound.get(); }
    public SoundEvent m_56778_() { return hitSound.get(); }
    public SoundEvent m_56779_() { return fallSound.get(); }
}
