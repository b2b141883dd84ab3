// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

import java.util.ArrayList;
import java.util.List;

/** Plays sounds by recording them (after PlaySoundEvent); tickable ones are ticked until they stop. */
public class SoundManager {
    /** Every sound played, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        if (!sound.m_7784_()) return;
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound == null || !sound.m_7784_()) return;
        played.add(sound);
        if (sound instanceof TickableSoundInstance t) ticking.add(t);
    }

    /** tick(paused) */
    public void m_120389_(boolean paused) {
        if (paused) return;
        for (TickableSoundInstance t : new ArrayList<>(ticking)) {
            if (!t.m_7801_()) t.m_7788_();
            if (t.m_7801_()) ticking.remove(t);
        }
    }
}
