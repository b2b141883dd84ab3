// Stand-in for AAA Particles (see README): only what the mod calls, plain behaviour.
package mod.chloeprime.aaaparticles.api.common;

import com.google.common.collect.MapMaker;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import standin.Host;

public interface AAALevel {
    /** Emitters added to each level (recorded, not drawn). */
    Map<Level, List<ParticleEmitterInfo>> EMITTERS = new MapMaker().weakKeys().makeMap();

    /** Records the emitter in the level; from a server level it also reaches each player's client level. */
    static void addParticle(Level level, boolean force, ParticleEmitterInfo info) {
        getEmitters(level).add(info);
        if (level.f_46443_) return;
        for (Player player : level.m_6907_()) {
            Minecraft client = player instanceof ServerPlayer sp ? Host.clientOf(sp) : null;
            if (client != null && client.f_91073_ != null) getEmitters(client.f_91073_).add(info);
        }
    }

    static List<ParticleEmitterInfo> getEmitters(Level level) {
        return EMITTERS.computeIfAbsent(level, l -> new ArrayList<>());
    }
}
