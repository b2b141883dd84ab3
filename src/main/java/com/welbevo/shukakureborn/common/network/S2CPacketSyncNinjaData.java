/*
 * Copies an entity's NinjaData into a flat snapshot, sends it from server to client, and hands the
 * decoded copy to ClientNinjaDataSync.handle on the client. The public constructors read NinjaData
 * and fill in fallbacks. encode and decode walk the fields in one fixed wire order, which differs
 * from the private constructor's parameter order. The getters expose the decoded values, and
 * applyPendingClientSyncs and clearPendingClientSyncs call ClientNinjaDataSync directly on the
 * client.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.client.ClientNinjaDataSync;
import com.welbevo.shukakureborn.common.capability.MissionRank;
import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaRank;
import com.welbevo.shukakureborn.common.capability.NinjaRole;
import com.welbevo.shukakureborn.common.capability.Village;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C packet to sync ninja data to clients.
 */
public class S2CPacketSyncNinjaData {

    private final int entityId;
    /**
     * Null when the packet is built through the two-argument constructor; encode then writes only
     * a false flag and decode yields null.
     */
    private final UUID entityUuid;
    private final String name;
    private final String eyeShape;
    private final String hairModel;
    private final String skinTexture;
    private final String lashTexture;
    private final String faceTexture;
    private final String eyeModel;
    private final String mouthTexture;
    private final String noseTexture;
    private final String scarsTexture;
    private final int pupilColor;
    private final boolean hasSandPot;
    /**
     * Always an EnumMap: the public constructor copies into a new one, and decode builds a fresh
     * one before calling the private constructor.
     */
    private final Map<MissionRank, Integer> missions;
    private final int examAttempts;
    private final NinjaRole role;
    private final NinjaRank rank;
    private final Village village;
    private final int teamNumber;
    private final String clanId;

    public S2CPacketSyncNinjaData(int entityId, NinjaData data) {
        // Delegates with a null UUID, so no UUID goes on the wire.
        this(entityId, null, data);
    }

    public S2CPacketSyncNinjaData(int entityId, UUID entityUuid, NinjaData data) {
        this.entityId = entityId;
        this.entityUuid = entityUuid;
        this.name = data.getName();
        // A null or empty eye shape is replaced by faceTexture, which may itself be null and is
        // then sent as "".
        this.eyeShape = isEmpty(data.getEyeShape()) ? data.getFaceTexture() : data.getEyeShape();
        this.hairModel = data.getHairModel();
        this.skinTexture = data.getSkinTexture();
        this.lashTexture = data.getLashTexture();
        this.faceTexture = data.getFaceTexture();
        this.eyeModel = data.getEyeModel();
        this.mouthTexture = data.getMouthTexture();
        this.noseTexture = data.getNoseTexture();
        this.scarsTexture = data.getScarsTexture();
        this.pupilColor = data.getPupilColor();
        this.hasSandPot = data.hasSandPot();
        this.examAttempts = data.getExamAttempts();
        this.role = data.getRole();
        this.rank = data.getRank();
        // A null village becomes KONOHA here and again in encode, so the client receives KONOHA
        // rather than a missing village.
        this.village = data.getVillage() != null ? data.getVillage() : Village.KONOHA;
        this.teamNumber = data.getTeamNumber();

        // Copy missions data
        this.missions = new EnumMap<>(MissionRank.class);
        // Entries are copied into the packet's own map, so later changes to data's mission map do
        // not change what is sent.
        for (var entry : data.getAllMissions().entrySet()) {
            this.missions.put(entry.getKey(), entry.getValue());
        }

        // getClan() is dereferenced without a check, so data must have a clan when the packet is
        // built.
        this.clanId = data.getClan().getId();
    }

    /**
     * Used only by decode; it stores the missions map as given, without copying it.
     */
    private S2CPacketSyncNinjaData(int entityId, UUID entityUuid, String name, String eyeShape, String hairModel,
                                   String skinTexture, String lashTexture,
                                   String faceTexture, String eyeModel, String mouthTexture, String noseTexture, String scarsTexture,
                                   int pupilColor, boolean hasSandPot, int examAttempts, NinjaRole role, NinjaRank rank, Village village,
                                   Map<MissionRank, Integer> missions, int teamNumber, String clanId) {
        this.entityId = entityId;
        this.entityUuid = entityUuid;
        this.name = name;
        this.eyeShape = eyeShape;
        this.hairModel = hairModel;
        this.skinTexture = skinTexture;
        this.lashTexture = lashTexture;
        this.faceTexture = faceTexture;
        this.eyeModel = eyeModel;
        this.mouthTexture = mouthTexture;
        this.noseTexture = noseTexture;
        this.scarsTexture = scarsTexture;
        this.pupilColor = pupilColor;
        this.hasSandPot = hasSandPot;
        this.examAttempts = examAttempts;
        this.role = role;
        this.rank = rank;
        this.village = village;
        this.missions = missions;
        this.teamNumber = teamNumber;
        this.clanId = clanId;
    }

    public static void encode(S2CPacketSyncNinjaData msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeBoolean(msg.entityUuid != null);
        if (msg.entityUuid != null) {
            buf.m_130077_(msg.entityUuid);
        }
        // Each string field gets the same null-to-"" substitution, so the client sees "" wherever
        // the server had null.
        buf.m_130070_(msg.name == null ? "" : msg.name);
        buf.m_130070_(msg.eyeShape == null ? "" : msg.eyeShape);
        buf.m_130070_(msg.hairModel == null ? "" : msg.hairModel);
        buf.m_130070_(msg.skinTexture == null ? "" : msg.skinTexture);
        buf.m_130070_(msg.lashTexture == null ? "" : msg.lashTexture);
        buf.m_130070_(msg.faceTexture == null ? "" : msg.faceTexture);
        buf.m_130070_(msg.eyeModel == null ? "" : msg.eyeModel);
        buf.m_130070_(msg.mouthTexture == null ? "" : msg.mouthTexture);
        buf.m_130070_(msg.noseTexture == null ? "" : msg.noseTexture);
        buf.m_130070_(msg.scarsTexture == null ? "" : msg.scarsTexture);
        buf.writeInt(msg.pupilColor);
        buf.writeBoolean(msg.hasSandPot);
        buf.writeInt(msg.examAttempts);
        // role and rank are written as they are, unlike village, which gets the KONOHA fallback.
        buf.m_130068_(msg.role);
        buf.m_130068_(msg.rank);
        buf.m_130068_(msg.village != null ? msg.village : Village.KONOHA);
        buf.writeInt(msg.teamNumber);
        // On the wire, clanId follows teamNumber, and missions come last. The private constructor
        // instead takes missions before teamNumber, so decode must follow this wire order, not the
        // constructor's.
        buf.m_130070_(msg.clanId == null ? "" : msg.clanId);
        // The mission count is written first so decode knows how many key-and-count pairs follow.
        // With an empty map, only the zero is sent.
        buf.writeInt(msg.missions.size());
        for (Map.Entry<MissionRank, Integer> entry : msg.missions.entrySet()) {
            buf.m_130068_(entry.getKey());
            buf.writeInt(entry.getValue());
        }
    }

    public static S2CPacketSyncNinjaData decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        // The boolean flag decides whether a UUID follows, mirroring encode.
        UUID entityUuid = buf.readBoolean() ? buf.m_130259_() : null;
        String name = buf.m_130277_();
        String eyeShape = buf.m_130277_();
        String hairModel = buf.m_130277_();
        String skinTexture = buf.m_130277_();
        String lashTexture = buf.m_130277_();
        String faceTexture = buf.m_130277_();
        String eyeModel = buf.m_130277_();
        String mouthTexture = buf.m_130277_();
        String noseTexture = buf.m_130277_();
        String scarsTexture = buf.m_130277_();
        int pupilColor = buf.readInt();
        boolean hasSandPot = buf.readBoolean();
        int examAttempts = buf.readInt();
        NinjaRole role = buf.m_130066_(NinjaRole.class);
        NinjaRank rank = buf.m_130066_(NinjaRank.class);
        Village village = buf.m_130066_(Village.class);
        int teamNumber = buf.readInt();
        String clanId = buf.m_130277_();
        int size = buf.readInt();
        Map<MissionRank, Integer> missions = new EnumMap<>(MissionRank.class);
        // Pairs are put into a new EnumMap, so a repeated key would keep its last count.
        for (int i = 0; i < size; i++) {
            MissionRank m = buf.m_130066_(MissionRank.class);
            int count = buf.readInt();
            missions.put(m, count);
        }
        return new S2CPacketSyncNinjaData(entityId, entityUuid, name, eyeShape, hairModel, skinTexture, lashTexture,
                faceTexture, eyeModel, mouthTexture, noseTexture, scarsTexture, pupilColor, hasSandPot, examAttempts, role, rank, village,
                missions, teamNumber, clanId);
    }

    public static void handle(S2CPacketSyncNinjaData msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued onto the main thread and runs only on the client dist, so
        // ClientNinjaDataSync is never touched on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientNinjaDataSync.handle(msg)));
        ctx.get().setPacketHandled(true);
    }

    public static void applyPendingClientSyncs() {
        // Unlike handle, this is not queued: the client call runs at once on the calling thread,
        // and on a dedicated server it does nothing.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientNinjaDataSync::applyPending);
    }

    public static void clearPendingClientSyncs() {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientNinjaDataSync::clearPending);
    }

    // Getters
    public int entityId() {
        return entityId;
    }

    public UUID entityUuid() {
        return entityUuid;
    }

    public String name() {
        return name;
    }

    public String eyeShape() {
        return eyeShape;
    }

    public String hairModel() {
        return hairModel;
    }

    public String skinTexture() {
        return skinTexture;
    }

    public String lashTexture() {
        return lashTexture;
    }

    public String faceTexture() {
        return faceTexture;
    }

    public String eyeModel() {
        return eyeModel;
    }

    public String mouthTexture() {
        return mouthTexture;
    }

    public String noseTexture() {
        return noseTexture;
    }

    public String scarsTexture() {
        return scarsTexture;
    }

    public int pupilColor() {
        return pupilColor;
    }

    public boolean hasSandPot() {
        return hasSandPot;
    }

    /**
     * Returns the stored map itself, so callers that modify it change this packet's data.
     */
    public Map<MissionRank, Integer> missions() {
        return missions;
    }

    public int examAttempts() {
        return examAttempts;
    }

    public NinjaRole role() {
        return role;
    }

    public NinjaRank rank() {
        return rank;
    }

    public Village village() {
        return village;
    }

    public int teamNumber() {
        return teamNumber;
    }

    public String clanId() {
        return clanId;
    }

    /**
     * True for null or zero-length strings.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
