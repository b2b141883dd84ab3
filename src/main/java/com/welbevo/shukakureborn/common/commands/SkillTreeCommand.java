/*
 * Registers the operator command srtree, which lists skill-tree nodes and learns or forgets them
 * for the calling player. list walks every node in SkillTreeDefinitions and marks whether it is
 * learned and whether its section is open. change resolves a node path under the mod's namespace.
 * It learns the node's skill directly or, to forget, edits the learned list inside a saved copy
 * and loads it back. After either it sends the saved SkillData to the player.
 */
package com.welbevo.shukakureborn.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.welbevo.shukakureborn.common.ShukakuReborn;
import com.welbevo.shukakureborn.common.network.NetworkHandler;
import com.welbevo.shukakureborn.common.network.S2CSyncSkillData;
import com.welbevo.shukakureborn.common.skill.SkillCapability;
import com.welbevo.shukakureborn.common.skill.SkillData;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeDefinitions;
import com.welbevo.shukakureborn.common.skilltree.SkillTreeNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class SkillTreeCommand {
    private SkillTreeCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Узел задаётся путём без пространства имён, например tree/basic/substitution.
        d.register(
            Commands.m_82127_("srtree").requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("list").executes(ctx -> list(ctx.getSource())))
                .then(Commands.m_82127_("learn").then(Commands.m_82129_("node", StringArgumentType.greedyString())
                    .executes(ctx -> change(ctx.getSource(), StringArgumentType.getString(ctx, "node"), true))))
                .then(Commands.m_82127_("unlearn").then(Commands.m_82129_("node", StringArgumentType.greedyString())
                    .executes(ctx -> change(ctx.getSource(), StringArgumentType.getString(ctx, "node"), false))))
        );
    }

    /**
     * Read-only: lists every node, learned or not, with no sync.
     */
    private static int list(CommandSourceStack src) {
        ServerPlayer p;
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        SkillData data = SkillCapability.getOrNull(p);
        if (data == null) {
            src.m_81352_(Component.m_237113_("Данные игрока не загружены."));
            return 0;
        }
        for (SkillTreeNode node : SkillTreeDefinitions.all().values()) {
            // Example line: "[+] tree/basic/substitution — title (section)", with a closed marker
            // added inside the brackets when the section is locked; only the path is shown,
            // without the namespace.
            String line = (data.isLearned(node.skillId()) ? "[+] " : "[ ] ") + node.id().m_135815_()
                    + " — " + node.title() + " (" + node.section().title()
                    + (data.isSectionUnlocked(node.section().key()) ? "" : ", закрыт") + ")";
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    private static int change(CommandSourceStack src, String path, boolean learn) {
        ServerPlayer p;
        try { p = src.m_81375_(); } catch (Exception e) { return 0; }
        // The path is always resolved in ShukakuReborn.MODID's namespace, so a namespace cannot be
        // supplied.
        SkillTreeNode node = SkillTreeDefinitions.get(new ResourceLocation(ShukakuReborn.MODID, path));
        SkillData data = SkillCapability.getOrNull(p);
        // Both lookups run before the check; when both fail, the node error is the one reported.
        if (node == null || data == null) {
            src.m_81352_(Component.m_237113_(node == null ? "Навык не найден: " + path : "Данные игрока не загружены."));
            return 0;
        }
        if (learn) {
            // Learning works from the node's skillId, not from the tree node id.
            data.learn(node.skillId());
        } else {
            // SkillData offers no removal, so the saved list is edited and loaded back.
            CompoundTag saved = data.save();
            // Type 10 is the compound tag type, so only compound entries are read; each entry's id
            // string is compared with the skill id's string form.
            ListTag learned = saved.m_128437_("learned", 10);
            learned.removeIf(t -> node.skillId().toString().equals(((CompoundTag) t).m_128461_("id")));
            // The filtered list is put back under the same key before loading, so everything else
            // in the saved data stays as it was.
            saved.m_128365_("learned", learned);
            data.load(saved);
        }
        // Sent after learning or forgetting, to this player only.
        NetworkHandler.send(p, new S2CSyncSkillData(data.save()));
        src.m_288197_(() -> Component.m_237113_((learn ? "Изучено: " : "Забыто: ") + node.title()), false);
        return 1;
    }
}
