/*
 * Builds the mod's single Forge SimpleChannel and binds each message class to it with a writer, a
 * reader and a handler. It then offers static helpers that send a message to one player, to
 * players near a point or tracking an entity, to all players, or to the server. register() must
 * run before any helper is called, because every helper reads the static Channel field, which
 * stays null until register() assigns it. Message ids come only from the order of the
 * registrations, so client and server must run the same sequence.
 */
package com.welbevo.shukakureborn.common.network;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds only static members, so all callers share one channel.
 */
public class NetworkHandler {
    /**
     * Advertised as the channel version and compared by exact string equality on both sides during
     * the handshake; a peer reporting any other string is refused, so changing this value makes
     * builds that carry the old value incompatible.
     */
    private static final String PROTOCOL = "shukakureborn";

    /**
     * Public and mutable, and assigned only in register(); every send helper below dereferences
     * it, so calling one before register() throws a NullPointerException.
     */
    public static SimpleChannel Channel;

    /**
     * Client and server must each build the same id table, so this has to run on both sides before
     * any packet is sent or received.
     */
    public static void register() {
        // Both predicates accept only an exact match with PROTOCOL, and networkProtocolVersion
        // supplies the string this side advertises to the other.
        Channel = NetworkRegistry.ChannelBuilder
                .named(new ResourceLocation("shukakureborn", "packets"))
                .clientAcceptedVersions(version -> PROTOCOL.equals(version))
                .serverAcceptedVersions(version -> PROTOCOL.equals(version))
                .networkProtocolVersion(() -> PROTOCOL)
                .simpleChannel();

        // Discriminators are positional: each registerMessage call takes the current value and
        // then increments it, so the first message gets 0, the second 1, and so on; inserting or
        // reordering a line shifts the id of every message after it.
        int id = 0;
        // Id 0. Each registration pairs a class with a writer taking (message, buffer), a reader
        // that builds a message from a buffer, and a handler taking (message, context supplier);
        // no direction is given, so the channel accepts the message either way and the handler
        // alone decides what each side does.
        Channel
                .registerMessage(
                        id++,
                        SPacketChangeMode.class,
                        SPacketChangeMode::encode,
                        SPacketChangeMode::decode, SPacketChangeMode::handle
                );
        Channel
                .registerMessage(
                        id++, InvisibilityStatePacket.class, InvisibilityStatePacket::encode,
                        InvisibilityStatePacket::decode, InvisibilityStatePacket::handle
                );

        Channel
                .registerMessage(
                        id++, TeleportPlayerPacket.class, TeleportPlayerPacket::encode,
                        TeleportPlayerPacket::decode, TeleportPlayerPacket::handle
                );

        Channel
                .registerMessage(
                        id++, PlaySoundPacket.class, PlaySoundPacket::encode,
                        PlaySoundPacket::decode, PlaySoundPacket::handle
                );
        Channel
                .registerMessage(
                        id++, SpawnParticlesPacket.class, SpawnParticlesPacket::encode,
                        SpawnParticlesPacket::decode, SpawnParticlesPacket::handle
                );
        Channel.registerMessage(id++, SpawnParticlesPacketInvisibleJutsu.class, SpawnParticlesPacketInvisibleJutsu::encode,
                SpawnParticlesPacketInvisibleJutsu::decode, SpawnParticlesPacketInvisibleJutsu::handle);

        // Id 6. The reader here is the class's buffer constructor rather than a static method,
        // which works because any function from FriendlyByteBuf to the message type fits that
        // slot.
        Channel.registerMessage(id++, PowerJumpPacket.class, PowerJumpPacket::toBytes, PowerJumpPacket::new, PowerJumpPacket::handle);
        Channel.registerMessage(id++,
                C2SPacketRequestNinjaData.class,
                C2SPacketRequestNinjaData::encode,
                C2SPacketRequestNinjaData::decode,
                C2SPacketRequestNinjaData::handle);

        Channel.registerMessage(id++,
                S2CPacketSyncNinjaData.class,
                S2CPacketSyncNinjaData::encode,
                S2CPacketSyncNinjaData::decode,
                S2CPacketSyncNinjaData::handle);
        Channel.registerMessage(id++,
                C2SDetonateSeals.class,
                C2SDetonateSeals::encode,
                C2SDetonateSeals::decode,
                C2SDetonateSeals::handle);
        // Id 10; the lines from here through 81 take ids 11 to 15 in order.
        Channel.registerMessage(id++, C2SInputState.class, C2SInputState::encode, C2SInputState::decode, C2SInputState::handle);
        Channel.registerMessage(id++, C2SAdjustCloneCount.class, C2SAdjustCloneCount::encode, C2SAdjustCloneCount::decode, C2SAdjustCloneCount::handle);
        Channel.registerMessage(id++, C2STogglePatrol.class, C2STogglePatrol::encode, C2STogglePatrol::decode, C2STogglePatrol::handle);
        Channel.registerMessage(id++, S2CPlayThrowAnim.class, S2CPlayThrowAnim::encode, S2CPlayThrowAnim::decode, S2CPlayThrowAnim::handle);
        Channel.registerMessage(id++, SetGlowS2CPacket.class, SetGlowS2CPacket::encode, SetGlowS2CPacket::decode, SetGlowS2CPacket::handle);
        Channel.registerMessage(id++, ScreenFadeS2CPacket.class, ScreenFadeS2CPacket::encode, ScreenFadeS2CPacket::decode, ScreenFadeS2CPacket::handle);
        // Id 16. From here many classes name their codec write/read instead of encode/decode; the
        // channel only receives the function references, so the method names make no difference.
        Channel.registerMessage(id++, ToggleCombatModeC2S.class, ToggleCombatModeC2S::write, ToggleCombatModeC2S::read, ToggleCombatModeC2S::handle);
        Channel.registerMessage(id++, SelectSlotC2S.class, SelectSlotC2S::write, SelectSlotC2S::read, SelectSlotC2S::handle);
        Channel.registerMessage(id++, AssignHeldToSlotC2S.class, AssignHeldToSlotC2S::write, AssignHeldToSlotC2S::read, AssignHeldToSlotC2S::handle);
        Channel.registerMessage(id++, UseSelectedC2S.class, UseSelectedC2S::write, UseSelectedC2S::read, UseSelectedC2S::handle);
        Channel.registerMessage(id++, SyncCombatHotbarS2C.class, SyncCombatHotbarS2C::write, SyncCombatHotbarS2C::read, SyncCombatHotbarS2C::handle);
        Channel.registerMessage(id++, ToggleWaterWalkC2S.class, ToggleWaterWalkC2S::write, ToggleWaterWalkC2S::read, ToggleWaterWalkC2S::handle);
        Channel.registerMessage(id++, SyncStatsS2C.class, SyncStatsS2C::write, SyncStatsS2C::read, SyncStatsS2C::handle);

        Channel.registerMessage(id++, StartTrainingC2S.class, StartTrainingC2S::write, StartTrainingC2S::read, StartTrainingC2S::handle);
        Channel.registerMessage(id++, OpenTrainingMinigameS2C.class, OpenTrainingMinigameS2C::write, OpenTrainingMinigameS2C::read, OpenTrainingMinigameS2C::handle);
        Channel.registerMessage(id++, TrainingDeniedS2C.class, TrainingDeniedS2C::write, TrainingDeniedS2C::read, TrainingDeniedS2C::handle);
        Channel.registerMessage(id++, TrainingResultC2S.class, TrainingResultC2S::write, TrainingResultC2S::read, TrainingResultC2S::handle);
        Channel.registerMessage(id++, TrainingPlayAnimC2S.class, TrainingPlayAnimC2S::write, TrainingPlayAnimC2S::read, TrainingPlayAnimC2S::handle);
        Channel.registerMessage(id++, TrainingStopAnimC2S.class, TrainingStopAnimC2S::write, TrainingStopAnimC2S::read, TrainingStopAnimC2S::handle);

        Channel.registerMessage(id++, CastCurrentCombatSkillC2S.class, CastCurrentCombatSkillC2S::write, CastCurrentCombatSkillC2S::read, CastCurrentCombatSkillC2S::handle);
        Channel.registerMessage(id++, SetCombatSlotC2S.class, SetCombatSlotC2S::write, SetCombatSlotC2S::read, SetCombatSlotC2S::handle);
        Channel.registerMessage(id++, ImmobilizationPacket.class, ImmobilizationPacket::write, ImmobilizationPacket::read, ImmobilizationPacket::handle);
        // Id 32; the UseCombatSlotC2S registration after the section banner receives 33.
        Channel.registerMessage(id++, StartEntityVfxS2C.class,
                StartEntityVfxS2C::encode,
                StartEntityVfxS2C::decode,
                StartEntityVfxS2C::handle);
        // =============================================================
// JUTSU CORE (Slot-Based)
// =============================================================

        Channel.registerMessage(
                id++,
                UseCombatSlotC2S.class,
                UseCombatSlotC2S::write,
                UseCombatSlotC2S::read,
                UseCombatSlotC2S::handle
        );

        // Id 34, since the banner comment above adds no registration and does not consume an id.
        Channel.registerMessage(
                id++,
                CastCombatSkillSlotC2S.class,
                CastCombatSkillSlotC2S::write,
                CastCombatSkillSlotC2S::read,
                CastCombatSkillSlotC2S::handle
        );

        Channel.registerMessage(
                id++,
                StartSkillCooldownS2C.class,
                StartSkillCooldownS2C::write,
                StartSkillCooldownS2C::read,
                StartSkillCooldownS2C::handle
        );
        Channel.registerMessage(
                id++,
                C2SRequestCameraShakePacket.class,
                C2SRequestCameraShakePacket::encode,
                C2SRequestCameraShakePacket::decode,
                C2SRequestCameraShakePacket::handle
        );

        Channel.registerMessage(
                id++,
                DashEffectS2CPacket.class,
                DashEffectS2CPacket::encode,
                DashEffectS2CPacket::decode,
                DashEffectS2CPacket::handle
        );

        Channel.registerMessage(
                id++,
                DashC2SPacket.class,
                DashC2SPacket::encode,
                DashC2SPacket::decode,
                DashC2SPacket::handle
        );
        Channel.registerMessage(id++, C2SFireStoneBullet.class,
                C2SFireStoneBullet::encode,
                C2SFireStoneBullet::decode,
                C2SFireStoneBullet::handle);

        Channel.registerMessage(
                id++, S2CSyncStoneAmmo.class,
                S2CSyncStoneAmmo::encode,
                S2CSyncStoneAmmo::decode,
                S2CSyncStoneAmmo::handle);
        Channel.registerMessage(id++, S2CToggleMovementLock.class,
                S2CToggleMovementLock::encode,
                S2CToggleMovementLock::decode,
                S2CToggleMovementLock::handle);
        // Ids 42 through 47 go to the six registrations written from here down to the fire
        // registration at 174.
        Channel.registerMessage(id++, C2SFireWindBullet.class, C2SFireWindBullet::encode, C2SFireWindBullet::decode, C2SFireWindBullet::handle);
        Channel.registerMessage(id++, S2CSyncWindAmmo.class, S2CSyncWindAmmo::encode, S2CSyncWindAmmo::decode, S2CSyncWindAmmo::handle);
        Channel.registerMessage(id++, OpenCustomInventoryC2S.class, OpenCustomInventoryC2S::encode,
                OpenCustomInventoryC2S::decode, OpenCustomInventoryC2S::handle);
        Channel.registerMessage(id++, S2CPlayWindHitVfx.class, S2CPlayWindHitVfx::encode, S2CPlayWindHitVfx::decode, S2CPlayWindHitVfx::handle);
        Channel.registerMessage(id++, S2CSyncVacuumBladeAmmo.class, S2CSyncVacuumBladeAmmo::encode, S2CSyncVacuumBladeAmmo::decode, S2CSyncVacuumBladeAmmo::handle);
        Channel.registerMessage(id++, C2SFireVacuumBlade.class, C2SFireVacuumBlade::encode, C2SFireVacuumBlade::decode, C2SFireVacuumBlade::handle);
        Channel.registerMessage(id++, S2CBeamTest.class, S2CBeamTest::encode, S2CBeamTest::decode, S2CBeamTest::handle);
        Channel.registerMessage(id++, S2CStartBoneVfx.class, S2CStartBoneVfx::encode, S2CStartBoneVfx::decode, S2CStartBoneVfx::handle);
        Channel.registerMessage(id++, S2CLightningBallExplode.class, S2CLightningBallExplode::encode, S2CLightningBallExplode::decode, S2CLightningBallExplode::handle);
        Channel.registerMessage(id++, S2CMushiKameSwarmVfx.class, S2CMushiKameSwarmVfx::encode, S2CMushiKameSwarmVfx::decode, S2CMushiKameSwarmVfx::handle);
        Channel.registerMessage(id++, S2CMushiKameSwarmReturn.class, S2CMushiKameSwarmReturn::encode, S2CMushiKameSwarmReturn::decode, S2CMushiKameSwarmReturn::handle);
        Channel.registerMessage(id++, S2CMushiKameCocoonVfx.class, S2CMushiKameCocoonVfx::encode, S2CMushiKameCocoonVfx::decode, S2CMushiKameCocoonVfx::handle);
        Channel.registerMessage(id++, S2CMushitatsumakiVfx.class, S2CMushitatsumakiVfx::encode, S2CMushitatsumakiVfx::decode, S2CMushitatsumakiVfx::handle);
        Channel.registerMessage(id++, S2CRinkaichuPoisonVfx.class, S2CRinkaichuPoisonVfx::encode, S2CRinkaichuPoisonVfx::decode, S2CRinkaichuPoisonVfx::handle);
        Channel.registerMessage(id++, S2CKagemaneVfx.class, S2CKagemaneVfx::encode, S2CKagemaneVfx::decode, S2CKagemaneVfx::handle);

        // Ids 57 and 58 for this state/key pair. The following groups each take three consecutive
        // ids in written order, for example 59 to 61 for the next group.
        Channel.registerMessage(id++, S2CKagemaneResistState.class, S2CKagemaneResistState::encode, S2CKagemaneResistState::decode, S2CKagemaneResistState::handle);
        Channel.registerMessage(id++, C2SKagemaneResistKey.class, C2SKagemaneResistKey::encode, C2SKagemaneResistKey::decode, C2SKagemaneResistKey::handle);

        Channel.registerMessage(id++, S2CKageKubiShibariVfx.class,
                S2CKageKubiShibariVfx::encode,
                S2CKageKubiShibariVfx::decode,
                S2CKageKubiShibariVfx::handle);

        Channel.registerMessage(id++, S2CKubiShibariResistState.class,
                S2CKubiShibariResistState::encode,
                S2CKubiShibariResistState::decode,
                S2CKubiShibariResistState::handle);

        Channel.registerMessage(id++, C2SKubiShibariResistKey.class,
                C2SKubiShibariResistKey::encode,
                C2SKubiShibariResistKey::decode,
                C2SKubiShibariResistKey::handle);

        Channel.registerMessage(id++, S2CKageNuiVfx.class,
                S2CKageNuiVfx::encode,
                S2CKageNuiVfx::decode,
                S2CKageNuiVfx::handle);

        Channel.registerMessage(id++, S2CKageNuiResistState.class,
                S2CKageNuiResistState::encode,
                S2CKageNuiResistState::decode,
                S2CKageNuiResistState::handle);

        Channel.registerMessage(id++, C2SKageNuiResistKey.class,
                C2SKageNuiResistKey::encode,
                C2SKageNuiResistKey::decode,
                C2SKageNuiResistKey::handle);

        Channel.registerMessage(id++, S2CKokaKumoYuriVfx.class,
                S2CKokaKumoYuriVfx::encode,
                S2CKokaKumoYuriVfx::decode,
                S2CKokaKumoYuriVfx::handle);
        Channel.registerMessage(id++, S2CKokaKumoYuriResistState.class,
                S2CKokaKumoYuriResistState::encode,
                S2CKokaKumoYuriResistState::decode,
                S2CKokaKumoYuriResistState::handle);

        Channel.registerMessage(id++, C2SKokaKumoYuriResistKey.class,
                C2SKokaKumoYuriResistKey::encode,
                C2SKokaKumoYuriResistKey::decode,
                C2SKokaKumoYuriResistKey::handle);

        // Ids 68 to 72 go to the five registrations from here down to the charge-progress entry.
        Channel.registerMessage(id++, S2CShadowKunaiVfx.class,
                S2CShadowKunaiVfx::encode, S2CShadowKunaiVfx::decode, S2CShadowKunaiVfx::handle);
        Channel.registerMessage(id++, S2CShadowKunaiResistState.class,
                S2CShadowKunaiResistState::encode, S2CShadowKunaiResistState::decode, S2CShadowKunaiResistState::handle);
        Channel.registerMessage(id++, C2SShadowKunaiResistKey.class,
                C2SShadowKunaiResistKey::encode, C2SShadowKunaiResistKey::decode, C2SShadowKunaiResistKey::handle);
        Channel.registerMessage(id++, C2SRemoveShadowKunai.class, C2SRemoveShadowKunai::encode, C2SRemoveShadowKunai::decode, C2SRemoveShadowKunai::handle);
        Channel.registerMessage(id++, S2CShadowKunaiChargeProgress.class,
                S2CShadowKunaiChargeProgress::encode, S2CShadowKunaiChargeProgress::decode, S2CShadowKunaiChargeProgress::handle);
        // Ids 73 to 76 cover these four registrations in order.
        Channel.registerMessage(id++, S2COpenClanSelect.class,
                S2COpenClanSelect::write, S2COpenClanSelect::read, S2COpenClanSelect::handle);
        Channel.registerMessage(id++, C2SClanSelect.class,
                C2SClanSelect::write, C2SClanSelect::read, C2SClanSelect::handle);
        Channel.registerMessage(id++, C2SCreateCharacter.class,
                C2SCreateCharacter::write, C2SCreateCharacter::read, C2SCreateCharacter::handle);
        Channel.registerMessage(id++, C2SUpdateCustomization.class,
                C2SUpdateCustomization::write, C2SUpdateCustomization::read, C2SUpdateCustomization::handle);

        // The registrations on these lines take ids 77 through 82 in the order written, and the
        // skill and sync lines after them continue from 83.
        Channel.registerMessage(id++, C2STradeRequest.class, C2STradeRequest::write, C2STradeRequest::read, C2STradeRequest::handle);
        Channel.registerMessage(id++, S2CTradeIncoming.class, S2CTradeIncoming::write, S2CTradeIncoming::read, S2CTradeIncoming::handle);
        Channel.registerMessage(id++, C2STradeAccept.class, C2STradeAccept::write, C2STradeAccept::read, C2STradeAccept::handle);
        Channel.registerMessage(id++, C2STradeCancel.class, C2STradeCancel::write, C2STradeCancel::read, C2STradeCancel::handle);
        Channel.registerMessage(id++, S2CTradeConfirmState.class, S2CTradeConfirmState::write, S2CTradeConfirmState::read, S2CTradeConfirmState::handle);
        Channel.registerMessage(id++, S2CTradeCancel.class, S2CTradeCancel::write, S2CTradeCancel::read, S2CTradeCancel::handle);
        Channel.registerMessage(id++, C2SRequestSkillData.class, C2SRequestSkillData::write, C2SRequestSkillData::read, C2SRequestSkillData::handle);
        Channel.registerMessage(id++, S2CSyncSkillData.class, S2CSyncSkillData::write, S2CSyncSkillData::read, S2CSyncSkillData::handle);
        Channel.registerMessage(id++, C2SLearnSkillTreeNode.class, C2SLearnSkillTreeNode::write, C2SLearnSkillTreeNode::read, C2SLearnSkillTreeNode::handle);
        Channel.registerMessage(id++, S2CSyncWaterWalk.class, S2CSyncWaterWalk::encode, S2CSyncWaterWalk::decode, S2CSyncWaterWalk::handle);
        Channel.registerMessage(id++, S2CUchihaSync.class, S2CUchihaSync::encode, S2CUchihaSync::decode, S2CUchihaSync::handle);
        Channel.registerMessage(id++, C2SToggleSharinganMode.class,
                C2SToggleSharinganMode::write,
                C2SToggleSharinganMode::read,
                C2SToggleSharinganMode::handle);
        Channel.registerMessage(id++, S2CRevealCastIcon.class,
                S2CRevealCastIcon::write, S2CRevealCastIcon::read, S2CRevealCastIcon::handle);
        // Ids 90, 91 and 92 for these three registrations.
        Channel.registerMessage(id++, C2SDebugSandVfxStart.class, C2SDebugSandVfxStart::encode, C2SDebugSandVfxStart::decode, C2SDebugSandVfxStart::handle);
        Channel.registerMessage(id++, S2CSandVfxStart.class, S2CSandVfxStart::encode, S2CSandVfxStart::decode, S2CSandVfxStart::handle);
        Channel.registerMessage(id++, S2CSandVfxStop.class, S2CSandVfxStop::encode, S2CSandVfxStop::decode, S2CSandVfxStop::handle);

        Channel.registerMessage(id++, S2CKodokuInfectVfx.class, S2CKodokuInfectVfx::encode, S2CKodokuInfectVfx::decode, S2CKodokuInfectVfx::handle);
        Channel.registerMessage(id++, S2CKodokuTransferVfx.class, S2CKodokuTransferVfx::encode, S2CKodokuTransferVfx::decode, S2CKodokuTransferVfx::handle);
        Channel.registerMessage(id++, S2CSharinganCopySync.class,
                S2CSharinganCopySync::write, S2CSharinganCopySync::read, S2CSharinganCopySync::handle);

        // Last registration, id 96, so the table holds 97 entries with ids 0 through 96; a message
        // appended after this line would get 97 without moving any existing id, whereas inserting
        // it earlier shifts all later ones.
        Channel.registerMessage(id++, S2CGenjutsuVictimState.class, S2CGenjutsuVictimState::encode, S2CGenjutsuVictimState::decode, S2CGenjutsuVictimState::handle);
    }


    // Server -> specific player
    public static <MSG> void send(ServerPlayer player, MSG msg) {
        // The supplier is evaluated when the send happens and selects that one player's
        // connection; no other player receives the message, even one standing beside them.
        Channel.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    // Server -> near players in same dimension
    public static <MSG> void sendNearby(Level level, BlockPos pos, int radius, MSG msg) {
        // The TargetPoint takes x, y, z, a radius and a dimension in that order, filled here from
        // the block position and the level, so only players in that dimension within radius blocks
        // of the point receive it; with radius 32, a player 40 blocks away in the same level gets
        // nothing.
        Channel.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), radius, level.m_46472_())), msg);
    }

    /**
     * Targets every player whose client tracks the entity, plus the entity itself when it is a
     * player; the recipients are the same as in sendToTrackingAndSelf below, despite sharing a
     * name with the point-based overload.
     */
    public static <MSG> void sendNearby(Entity entity, MSG msg) {
        Channel.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }

    // Server -> all clients
    public static <MSG> void sendAll(MSG msg) {
        // Reaches every connected player regardless of dimension or distance.
        Channel.send(PacketDistributor.ALL.noArg(), msg);
    }

    // Client -> server
    public static <MSG> void sendServer(MSG msg) {
        // Goes out over the client's own connection to the server, so it is meant for the client
        // side; the message's class must be one registered in register() for the channel to find
        // its writer.
        Channel.sendToServer(msg);
    }
    /**
     * Uses the same PacketDistributor target as sendNearby(Entity), so the two deliver to
     * identical recipients.
     */
    public static <MSG> void sendToTrackingAndSelf(Entity target, MSG msg) {
        Channel.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                msg
        );
    }
}
