// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound played once as it is. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        super(location, source, random);
    }

    /** A user-interface sound (minecraft namespace), heard everywhere. */
    public static SimpleSoundInstance forUi(String id) {
        SimpleSoundInstance s = new SimpleSoundInstance(new ResourceLocation("minecraft", id), SoundSource.MASTER, RandomSource.m_216327_());
        s.f_119580_ = SoundInstance.Attenuation.NONE;
        s.f_119581_ = true;
        return s;
    }
}
