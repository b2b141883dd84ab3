// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation m_7904_();

    SoundSource m_8070_();

    /** canStartSilent */
    default boolean m_7767_() {
        return false;
    }

    /** canPlaySound */
    default boolean m_7784_() {
        return true;
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
