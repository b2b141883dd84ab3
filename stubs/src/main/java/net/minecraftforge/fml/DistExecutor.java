// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** The host is one single-player process: the physical side is the client. */
public final class DistExecutor {
    private static final Dist DIST = Dist.CLIENT;

    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == DIST) toRun.get().run();
    }

    public static <T> T unsafeCallWhenOn(Dist dist, Supplier<Callable<T>> toRun) {
        if (dist != DIST) return null;
        try {
            return toRun.get().call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
