package standin;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import java.util.ArrayList;
import java.util.List;

/** Tests play through the same launcher and host as the start command: lines in, printed lines out. */
public final class Play {
    private Play() {
    }

    public static Session session() {
        try {
            return Launcher.boot();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plays the lines as the host player (an operator) and gives what they printed (earlier messages are dropped). */
    public static List<String> run(String... lines) {
        me();
        session().shown();
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(session().run(line));
        return out;
    }

    public static ServerPlayer me() {
        return op("Player");
    }

    /** The named player, joining (not an operator) if not there yet. */
    public static ServerPlayer player(String name) {
        if (session().player(name) == null) session().join(name, false);
        return session().player(name);
    }

    /** A fresh operator of that name, for tests that need a player nobody else touched. */
    public static ServerPlayer op(String name) {
        return session().player(name) != null ? session().player(name) : session().join(name, true);
    }

    public static LocalPlayer clientPlayer(ServerPlayer player) {
        return Host.clientOf(player).f_91074_;
    }

    public static <T> T cap(Entity entity, Capability<T> capability) {
        return entity.getCapability(capability).orElse(null);
    }

    public static <T extends Entity> long count(Level level, Class<T> type) {
        long n = 0;
        for (Entity e : level.m_8583_()) if (type.isInstance(e) && !e.m_213877_()) n++;
        return n;
    }

    public static ServerLevel level(net.minecraft.resources.ResourceKey<Level> key) {
        return session().server().m_129880_(key);
    }

    /**
     * After each test class its players leave (the host joins again when played): in the game each client is its own process,
     * here the clients share the mods' static client state, so the clients of earlier classes would act on it.
     */
    public static final class Leave implements AfterAllCallback {
        @Override
        public void afterAll(ExtensionContext context) {
            for (ServerPlayer p : session().server().m_6846_().m_11314_()) session().run("as " + p.m_36316_().getName() + " leave");
        }
    }
}
