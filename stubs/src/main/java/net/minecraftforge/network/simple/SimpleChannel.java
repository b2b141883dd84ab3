// Stand-in for Forge (see README): only what the mod calls, plain behaviour.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Host;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Each message is written to bytes, read back on the other side and handed to its handler there. */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byClass = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index) || byClass.containsKey(type))
            throw new IllegalArgumentException("Message " + type.getName() + " or index " + index + " already registered on " + name);
        Codec<MSG> codec = new Codec<>(index, encoder, decoder, handler);
        byClass.put(type, codec);
        byIndex.put(index, codec);
    }

    @SuppressWarnings("unchecked")
    private <M> ByteBuf encode(M msg) {
        Codec<M> codec = (Codec<M>) byClass.get(msg.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on " + name);
        ByteBuf bytes = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        buf.writeInt(codec.index);
        codec.encoder.accept(msg, buf);
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(ByteBuf bytes, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes.duplicate());
        Codec<M> codec = (Codec<M>) byIndex.get(buf.readInt());
        M msg = codec.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        codec.handler.accept(msg, () -> ctx);
    }

    /** From the current client to the server, as the player of that client; dropped when not connected. */
    public <MSG> void sendToServer(MSG message) {
        ServerPlayer sender = Host.playerOf(Minecraft.m_91087_());
        ByteBuf bytes = encode(message);
        if (sender != null) receive(bytes, sender);
    }

    /** From the server to the clients of the target's players (players without a client are skipped). */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ByteBuf bytes = encode(message);
        for (ServerPlayer player : target.players()) {
            Minecraft client = Host.clientOf(player);
            if (client != null) Host.onClient(client, () -> receive(bytes, null));
        }
    }
}
