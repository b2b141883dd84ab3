// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;
import org.slf4j.LoggerFactory;

import java.util.function.Predicate;
import java.util.function.Supplier;

public class NetworkRegistry {
    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Predicate<String> clientAccepted = v -> true, serverAccepted = v -> true;
        private Supplier<String> version = () -> "";

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            serverAccepted = accepted;
            return this;
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        /** Client and server are one build here: each side must accept the version the other speaks. */
        public SimpleChannel simpleChannel() {
            String v = version.get();
            // Forge compares versions when a side connects; this stub tests only its own version,
            // once, at build time, and throws.
            if (!clientAccepted.test(v) || !serverAccepted.test(v))
                throw new IllegalStateException("Channel " + name + " does not accept its own protocol version " + v);
            LoggerFactory.getLogger(NetworkRegistry.class).info("Registered network channel {} (protocol version {})", name, v);
            // No names are recorded, so building the same name twice gives a second channel; Forge
            // throws for a name already registered.
            return new SimpleChannel(name);
        }
    }
}
