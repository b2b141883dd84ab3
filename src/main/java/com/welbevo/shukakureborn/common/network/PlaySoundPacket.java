/*
 * Lets a client ask the server to play a sound. The packet holds a UUID, a position, a sound
 * registry key, a source, a volume and a pitch, and encode and decode move them through the buffer
 * in one fixed order. On the server, handle resolves the key, checks the values and plays the
 * sound at the sender. The packet's UUID is never consulted, and its coordinates serve only the
 * finiteness check.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.ShukakuReborn;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class PlaySoundPacket {
    private final UUID playerUUID;
    private final double x, y, z;
    /**
     * Stored as a registry key rather than as the event, since the key is what travels in the
     * buffer.
     */
    private final ResourceLocation sound;
    private final SoundSource source;
    private final float volume;
    private final float pitch;

    // Constructor
    public PlaySoundPacket(UUID playerUUID, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.playerUUID = playerUUID;
        this.x = x;
        this.y = y;
        this.z = z;
        this.sound = ForgeRegistries.SOUND_EVENTS.getKey(sound);
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
    }

    // Codificar el paquete
    public static void encode(PlaySoundPacket packet, FriendlyByteBuf buffer) {
        // The field order here must match the argument order in decode exactly: UUID, three
        // doubles, key, source, then two floats.
        buffer.m_130077_(packet.playerUUID);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.m_130085_(packet.sound);
        buffer.m_130068_(packet.source);
        buffer.writeFloat(packet.volume);
        buffer.writeFloat(packet.pitch);
    }

    // Decodificar el paquete
    public static PlaySoundPacket decode(FriendlyByteBuf buffer) {
        // The key read from the buffer is turned back into an event for the constructor, which
        // then converts it into a key again.
        return new PlaySoundPacket(
                buffer.m_130259_(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                ForgeRegistries.SOUND_EVENTS.getValue(buffer.m_130281_()),
                buffer.m_130066_(SoundSource.class),
                buffer.readFloat(),
                buffer.readFloat()
        );
    }

    // Manejar el paquete
    public static void handle(PlaySoundPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A key with no registered event yields null here, and the check below then skips
            // playback.
            SoundEvent soundEvent = packet.sound == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(packet.sound);
            // Only the mod's own sounds, played where the sender stands and no louder than full
            // volume, so a client cannot sound anything anywhere.
            if (player != null && soundEvent != null && packet.source != null
                    && ShukakuReborn.MODID.equals(packet.sound.m_135827_())
                    && Double.isFinite(packet.x) && Double.isFinite(packet.y) && Double.isFinite(packet.z)
                    && Float.isFinite(packet.volume) && Float.isFinite(packet.pitch)) {
                // Volume is clamped to the range 0 to 1, so 3.5 plays as 1.0 and -2 plays as 0.0;
                // pitch passes through as sent once it is finite.
                player.m_9236_().m_6263_(
                        null,
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        soundEvent,
                        packet.source,
                        Mth.m_14036_(packet.volume, 0.0F, 1.0F),
                        packet.pitch
                );
            }
        });
        // Marked handled immediately, whether or not the queued work later plays anything.
        context.setPacketHandled(true);
    }
}
