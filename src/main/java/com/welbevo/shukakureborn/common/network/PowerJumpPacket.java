package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent C→S when the player performs a power jump.
 * Server charges stamina (unless creative), applies the velocity, sets
 * persistent-data flags used for fall damage, and sends back a SyncStatsS2C so
 * stamina updates in the HUD.
 */
public class PowerJumpPacket {

    /** Stamina cost of a power jump, checked and charged server-side. */
    private static final int STAMINA_COST = 35;
    /** The launch speed the client caps its power jump at (DoubleJumpHandler). */
    private static final double MAX_SPEED = 3.5;

    private final double vx;
    private final double vy;
    private final double vz;

    public PowerJumpPacket(double vx, double vy, double vz) {
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
    }

    public PowerJumpPacket(FriendlyByteBuf buf) {
        this.vx = buf.readDouble();
        this.vy = buf.readDouble();
        this.vz = buf.readDouble();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeDouble(vx);
        buf.writeDouble(vy);
        buf.writeDouble(vz);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null)
                performPowerJump(player, vx, vy, vz);
        });
        ctx.get().setPacketHandled(true);
    }

    private void performPowerJump(ServerPlayer player, double vx, double vy, double vz) {
        // The motion comes from the client: a non-finite one is refused, and a longer one is cut
        // to the client's cap.
        Vec3 motion = new Vec3(vx, vy, vz);
        if (!Double.isFinite(motion.m_82556_())) return;
        if (motion.m_82553_() > MAX_SPEED) motion = motion.m_82541_().m_82490_(MAX_SPEED);

        // Server-side stamina check and deduction; the jump is rejected without enough stamina.
        LazyOptional<IPlayerStats> capOpt = player.getCapability(PlayerStatsProvider.CAPABILITY);
        if (capOpt.isPresent()) {
            IPlayerStats stats = capOpt.orElse(null);
            if (!player.m_7500_() && stats.getStamina() < STAMINA_COST)
                return; // reject insufficient stamina
            if (!player.m_7500_()) {
                stats.setStamina(stats.getStamina() - STAMINA_COST);
                NetworkHandler.send(player, new SyncStatsS2C(stats.save()));
            }
        }

        // Apply velocity
        player.m_5997_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        player.f_19864_ = true; // mark velocity changed so it syncs to clients

        // Persistent data flags: powerJumpActive and disableFallDamage
        CompoundTag data = player.getPersistentData();
        data.m_128379_("powerJumpActive", true);
        data.m_128379_("disableFallDamage", true);
    }
}
