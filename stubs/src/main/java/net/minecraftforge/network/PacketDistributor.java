// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import standin.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/** A kind of target: from its argument, the server players a message goes to. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> players(null));
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(s -> {
        TargetPoint t = s.get();
        List<ServerPlayer> near = new ArrayList<>();
        for (ServerPlayer p : players(t.dim)) {
            double dx = p.m_20185_() - t.x, dy = p.m_20186_() - t.y, dz = p.m_20189_() - t.z;
            if (dx * dx + dy * dy + dz * dz < t.r2 * t.r2) near.add(p);
        }
        return near;
    });
    /** Every player whose client mirrors the entity (all players of its level), the entity itself included. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(s -> {
        Entity e = s.get();
        return e.m_9236_() instanceof ServerLevel level ? List.copyOf(level.m_6907_()) : List.of();
    });

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    /** Players of the server's levels, or of the level with that dimension key. */
    private static List<ServerPlayer> players(ResourceKey<Level> dim) {
        List<ServerPlayer> all = new ArrayList<>();
        if (Host.server() == null) return all;
        for (ServerLevel level : Host.server().m_129785_())
            if (dim == null || Objects.equals(level.m_46472_(), dim)) all.addAll(level.m_6907_());
        return all;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(() -> null));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }

    public static class TargetPoint {
        public final double x, y, z, r2;
        public final ResourceKey<Level> dim;

        /** r2 is the radius around the point. */
        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }
}
