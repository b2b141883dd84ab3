/*
 * Keeps one player's ninja profile (name, appearance layers, pupil colour, mission counts, exam
 * attempts, role, rank, village, team and clan) in a NinjaDataImpl backend and exposes it through
 * a Forge capability. attachToPlayer gives each Player entity its own provider, Registration
 * registers the NinjaData type on the mod bus, and getCapability hands out the single LazyOptional
 * for the matching capability. serializeNBT flattens the backend into a CompoundTag, and
 * deserializeNBT reads it back, filling in defaults and mapping older key names onto current
 * fields.
 */
package com.welbevo.shukakureborn.common.capability;

import com.welbevo.shukakureborn.util.JapaneseNameGenerator;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Capability **provider** that implements {@link ICapabilitySerializable} so the capability is
 * both attachable *and* serialisable.
 */
public class NinjaDataProvider implements ICapabilitySerializable<CompoundTag> {

    /* ───────────────────────── capability instance ───────────────────────── */
    public static final Capability<NinjaData> CAPABILITY =
            CapabilityManager.get(new CapabilityToken<>() {});

    /* backend + optional handle -------------------------------------------------- */
    private final NinjaData backend = new NinjaDataImpl();
    /**
     * The one handle onto backend that getCapability hands out; it stays valid, so the clone
     * handlers can still read the old player's data after reviveCaps.
     */
    private final LazyOptional<NinjaData> optional = LazyOptional.of(() -> backend);

    /* ────────────────── ICapabilityProvider impl ────────────────── */
    @Override
    public @NotNull <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Capabilities are compared by identity, and the side argument is ignored, so every side
        // sees the same data while any other capability gets an empty optional.
        return cap == CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    /* ────────────────── serialisation (NBT) ─────────────────────── */
    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // No name yet is saved as "", so the first load generates one.
        tag.m_128359_("Name", backend.hasName() ? backend.getName() : "");
        // Null appearance strings are written as "", so every appearance key is present in each
        // saved tag; on load each present key is applied, so an unset layer comes back as ""
        // instead of being skipped.
        tag.m_128359_("EyeShape", backend.getEyeShape()    == null ? "" : backend.getEyeShape());
        tag.m_128359_("HairModel", backend.getHairModel()    == null ? "" : backend.getHairModel());
        tag.m_128359_("SkinTexture", backend.getSkinTexture() == null ? "" : backend.getSkinTexture());
        tag.m_128359_("LashTexture", backend.getLashTexture() == null ? "" : backend.getLashTexture());
        tag.m_128359_("FaceTexture", backend.getFaceTexture() == null ? "" : backend.getFaceTexture());
        tag.m_128359_("EyeModel", backend.getEyeModel()      == null ? "" : backend.getEyeModel());
        tag.m_128359_("MouthTexture", backend.getMouthTexture() == null ? "" : backend.getMouthTexture());
        tag.m_128359_("NoseTexture", backend.getNoseTexture() == null ? "" : backend.getNoseTexture());
        tag.m_128359_("ScarsTexture", backend.getScarsTexture() == null ? "" : backend.getScarsTexture());
        tag.m_128405_("PupilColor", backend.getPupilColor());
        
        // Save mission counts
        CompoundTag missionsTag = new CompoundTag();
        // Each count is stored as an int keyed by the MissionRank constant name, which is exactly
        // what deserializeNBT looks up, so renaming a constant drops its saved count.
        for (Map.Entry<MissionRank, Integer> entry : backend.getAllMissions().entrySet()) {
            missionsTag.m_128405_(entry.getKey().name(), entry.getValue());
        }
        tag.m_128365_("Missions", missionsTag);
        
        // Save exam attempts
        tag.m_128405_("ExamAttempts", backend.getExamAttempts());
        
        // Save enum fields
        if (backend.getRole() != null) tag.m_128359_("Role", backend.getRole().name());
        // Null enum fields are left out entirely, so on load their setters are skipped and the
        // backend keeps whatever value it already holds.
        if (backend.getRank() != null) tag.m_128359_("Rank", backend.getRank().name());
        if (backend.getVillage() != null) tag.m_128359_("Village", backend.getVillage().name());

        tag.m_128405_("TeamNumber", backend.getTeamNumber());
        tag.m_128359_("Clan", backend.getClan().getId());
        
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // A missing or empty Name gets a freshly generated one, so the blank name written when
        // hasName was false is replaced on the first load and then persisted on the next save.
        if (nbt.m_128441_("Name") && !nbt.m_128461_("Name").isEmpty()) {
            backend.setName(nbt.m_128461_("Name"));
        } else {
            backend.setName(JapaneseNameGenerator.generate());
        }

        /* legacy → new model mapping ---------------------------------------- */
        String legacyFace  = nbt.m_128441_("FaceTexture") ? nbt.m_128461_("FaceTexture") : "";
        String eyeShapeTag = nbt.m_128441_("EyeShape")    ? nbt.m_128461_("EyeShape")    : "";

        // The eye shape is resolved in this order: EyeShape, then the EyeTexture key, then
        // FaceTexture. For example, a tag holding only FaceTexture "f" yields eye shape "f" and
        // face texture "f".
        if (eyeShapeTag.isEmpty() && nbt.m_128441_("EyeTexture"))
            eyeShapeTag = nbt.m_128461_("EyeTexture");
        if (eyeShapeTag.isEmpty())      // data without an eye shape falls back to the face texture
            eyeShapeTag = legacyFace;

        // Unlike the other layers, this setter runs on every load, with "" when none of the three
        // keys exist.
        backend.setEyeShape(eyeShapeTag);

        // Read appearance layers if present
        if (nbt.m_128441_("HairModel")) backend.setHairModel(nbt.m_128461_("HairModel"));
        if (nbt.m_128441_("SkinTexture")) backend.setSkinTexture(nbt.m_128461_("SkinTexture"));
        
        // Handle rename from BrowTexture to LashTexture
        if (nbt.m_128441_("LashTexture")) {
            // LashTexture wins when both keys exist; BrowTexture is read only as the fallback.
            backend.setLashTexture(nbt.m_128461_("LashTexture"));
        } else if (nbt.m_128441_("BrowTexture")) {
            backend.setLashTexture(nbt.m_128461_("BrowTexture"));
        }
        
        if (nbt.m_128441_("FaceTexture")) backend.setFaceTexture(legacyFace);
        if (nbt.m_128441_("EyeModel")) backend.setEyeModel(nbt.m_128461_("EyeModel"));

        if (nbt.m_128441_("MouthTexture")) backend.setMouthTexture(nbt.m_128461_("MouthTexture"));
        if (nbt.m_128441_("NoseTexture"))  backend.setNoseTexture (nbt.m_128461_("NoseTexture"));
        if (nbt.m_128441_("ScarsTexture")) backend.setScarsTexture(nbt.m_128461_("ScarsTexture"));
        
        // Read pupil color if present
        if (nbt.m_128441_("PupilColor")) {
            backend.setPupilColor(nbt.m_128451_("PupilColor"));
        }
        
        // Read mission counts if present
        if (nbt.m_128441_("Missions")) {
            CompoundTag missionsTag = nbt.m_128469_("Missions");
            // The loop iterates the known ranks rather than the tag's keys, so unknown keys are
            // ignored and ranks missing from the tag keep their current count.
            for (MissionRank rank : MissionRank.values()) {
                if (missionsTag.m_128441_(rank.name())) {
                    backend.setMissionCount(rank, missionsTag.m_128451_(rank.name()));
                }
            }
        }
        
        // Read exam attempts if present
        if (nbt.m_128441_("ExamAttempts")) {
            backend.setExamAttempts(nbt.m_128451_("ExamAttempts"));
        }

        // Read enum fields, falling back to defaults on unknown values
        if (nbt.m_128441_("Role")) {
            // valueOf throws on a name that is not a constant, so the catch falls back to SHINOBI;
            // Rank and Village below do the same with GENIN and KONOHA.
            try {
                backend.setRole(NinjaRole.valueOf(nbt.m_128461_("Role")));
            } catch (Exception e) { backend.setRole(NinjaRole.SHINOBI); }
        }
        if (nbt.m_128441_("Rank")) {
            try {
                backend.setRank(NinjaRank.valueOf(nbt.m_128461_("Rank")));
            } catch (Exception e) { backend.setRank(NinjaRank.GENIN); }
        }
        if (nbt.m_128441_("Village")) {
            try {
                backend.setVillage(Village.valueOf(nbt.m_128461_("Village")));
            } catch (Exception e) { backend.setVillage(Village.KONOHA); }
        }

        // A missing TeamNumber resets the team to -1 instead of keeping the current value.
        if (nbt.m_128441_("TeamNumber")) {
            backend.setTeamNumber(nbt.m_128451_("TeamNumber"));
        } else {
            backend.setTeamNumber(-1);
        }

        if (nbt.m_128441_("Clan")) {
            // The clan changes only when the key exists; what an unrecognised id maps to is
            // decided by Clan.byId.
            backend.setClan(Clan.byId(nbt.m_128461_("Clan")));
        }
    }

    /* ─────────────────── Forge hook-in helper ─────────────────── */
    /**
     * Call from your {@link AttachCapabilitiesEvent} handler; attaches only to players.
     */
    public static void attachToPlayer(Entity entity, AttachCapabilitiesEvent<?> event) {
        // Non-player entities get nothing. Each player gets a new provider and backend under the
        // id shukakureborn:ninja_data, which Forge also uses as the key for this provider's saved
        // NBT.
        if (entity instanceof Player) {
            NinjaDataProvider provider = new NinjaDataProvider();
            event.addCapability(new ResourceLocation("shukakureborn", "ninja_data"), provider);
        }
    }

    /* ------------------------------------------------------------------
     * Internal registration hook (Forge automatically picks this up)
     * ------------------------------------------------------------------ */
    @Mod.EventBusSubscriber(modid = "shukakureborn", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void register(RegisterCapabilitiesEvent event) {
            // Registering the type is what lets CAPABILITY, obtained from a CapabilityToken,
            // resolve to a registered capability.
            event.register(NinjaData.class);
        }
    }

}
