package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushiKameCocoonJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushiKameNoJutsu;
import com.welbevo.shukakureborn.common.clans.aburame.jutsu.MushitatsumakiJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KageNuiNoJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KagemaneNoJutsu;
import com.welbevo.shukakureborn.common.clans.nara.jutsu.KokaKumoYuriJutsu;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client → Server packet: player pressed the dash keybind.
 * Validates stamina server-side and broadcasts the dash effect to the player and tracking clients.
 */
public class DashC2SPacket {

    private static final int STAMINA_COST = 25;

    public static void encode(DashC2SPacket msg, FriendlyByteBuf buf) {}

    public static DashC2SPacket decode(FriendlyByteBuf buf) { return new DashC2SPacket(); }

    public static void handle(DashC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Auto-break cocoon when dash is pressed
            MushiKameCocoonJutsu.tryBreakByDash(player);

            // Check if dash is allowed
            if (MushiKameCocoonJutsu.isTechniqueBlocked(player.m_20148_())) return;
            if (MushitatsumakiJutsu.isDashBlocked(player)) return;
            if (MushiKameNoJutsu.isActive(player.m_20148_())) return;
            if (KagemaneNoJutsu.isControlled(player.m_20148_())) return;
            if (KageNuiNoJutsu.isPinned(player.m_20148_())) return;
            if (KokaKumoYuriJutsu.isGrabbed(player.m_20148_())) return;

            // Stamina check server-side
            LazyOptional<IPlayerStats> capOpt = player.getCapability(PlayerStatsProvider.CAPABILITY);
            // Without the stats capability the dash goes ahead with no stamina cost.
            if (capOpt.isPresent()) {
                IPlayerStats stats = capOpt.orElse(null);

                // Check stamina (skip if creative)
                if (!player.m_7500_() && stats.getStamina() < STAMINA_COST) return;

                // Deduct stamina
                if (!player.m_7500_()) {
                    // With the cost at 25, a stamina of 30 leaves 5, and a stamina of 24 was
                    // already refused above. Creative mode skips both the check and the cost.
                    stats.setStamina(stats.getStamina() - STAMINA_COST);
                    // Sync updated stamina back to owner
                    NetworkHandler.send(player, new SyncStatsS2C(stats.save()));
                }
            }

            // Get look direction for effect velocity
            Vec3 look = player.m_20154_().m_82541_();

            // Broadcast particle effect to the player and all tracking clients
            NetworkHandler.Channel.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new DashEffectS2CPacket(player.m_19879_(), look.f_82479_, look.f_82481_)
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
