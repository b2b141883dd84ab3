/*
 * Handles a request to learn one skill-tree node, named by the ResourceLocation that is this
 * record's only field. The handler looks up the node, loads the sender's SkillData and stats, and
 * unlocks the clan section if the player has a clan. It then checks, in order: the skill is not
 * already learned, its section is unlocked, both parents are learned, level and stats are met, and
 * the points can be spent. Only when every check passes is the skill learned. From the
 * already-learned check onward, each exit syncs SkillData back to the client.
 */
package com.welbevo.shukakureborn.common.network;

import com.welbevo.shukakureborn.common.capability.NinjaData;
import com.welbevo.shukakureborn.common.capability.NinjaDataProvider;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skilltree.SkillRequirement;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeDefinitions;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeNode;
import com.welbevo.shukakureborn.common.stats.IPlayerStats;
import com.welbevo.shukakureborn.common.stats.PlayerStatsProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record C2SLearnSkillTreeNode(ResourceLocation nodeId) {

    public static void write(C2SLearnSkillTreeNode msg, FriendlyByteBuf buf) {
        buf.m_130085_(msg.nodeId);
    }

    public static C2SLearnSkillTreeNode read(FriendlyByteBuf buf) {
        return new C2SLearnSkillTreeNode(buf.m_130281_());
    }

    public static void handle(C2SLearnSkillTreeNode msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            SkillTreeNode node = SkillTreeDefinitions.get(msg.nodeId);
            // These two early exits send no sync, because there is no valid node or data to
            // report.
            if (node == null) {
                fail(player, "Навык не найден.");
                return;
            }

            SkillData data = SkillCapability.getOrNull(player);
            IPlayerStats stats = player.getCapability(PlayerStatsProvider.CAPABILITY).orElse(null);
            if (data == null || stats == null) {
                fail(player, "Данные игрока не загружены.");
                return;
            }

            // Doing this before the section check lets a player with a clan learn clan nodes
            // without a separate unlock request. The lambda casts the capability object to
            // NinjaData.
            player.getCapability(NinjaDataProvider.CAPABILITY).ifPresent(given -> {
                NinjaData ninja = (NinjaData) given;
                if (ninja.hasClan()) {
                    data.unlockSection("clan");
                }
            });

            if (data.isLearned(node.skillId())) {
                fail(player, "Навык уже изучен.");
                sync(player, data);
                return;
            }

            if (!data.isSectionUnlocked(node.section().key())) {
                fail(player, node.section().lockedTooltip());
                sync(player, data);
                return;
            }

            if (node.hasParent()) {
                SkillTreeNode parent = SkillTreeDefinitions.get(node.parentId());
                // If a parent id resolves to no definition, the requirement counts as met; only a
                // parent that exists and is not learned blocks the request.
                if (parent != null && !data.isLearned(parent.skillId())) {
                    fail(player, "Сначала изучи предыдущий навык.");
                    sync(player, data);
                    return;
                }
            }

            if (node.hasSecondParent()) {
                SkillTreeNode secondParent = SkillTreeDefinitions.get(node.secondParentId());
                if (secondParent != null && !data.isLearned(secondParent.skillId())) {
                    fail(player, "Сначала изучи оба предыдущих навыка.");
                    sync(player, data);
                    return;
                }
            }

            SkillRequirement req = node.requirement();
            // The level must be at least req.level(). For example, level 4 against a requirement
            // of 5 fails, and 5 passes.
            if (data.getNinjaLevel() < req.level() || !req.statsMet(stats)) {
                fail(player, "Требования не выполнены.");
                sync(player, data);
                return;
            }

            // Points are spent only after every other check passes, so a rejected request never
            // costs points. A false return means nothing was spent.
            if (!data.spendSkillPoints(req.skillPoints())) {
                fail(player, "Недостаточно очков навыков.");
                sync(player, data);
                return;
            }

            data.learn(node.skillId());
            sync(player, data);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Sends the whole saved SkillData to the sender, replacing the client's copy.
     */
    private static void sync(ServerPlayer player, SkillData data) {
        NetworkHandler.send(player, new S2CSyncSkillData(data.save()));
    }

    private static void fail(ServerPlayer player, String message) {
        // Failures are not reported to the player.
    }
}
