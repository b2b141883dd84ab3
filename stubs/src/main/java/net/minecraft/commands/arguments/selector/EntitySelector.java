// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A parsed selector: 's' (the source's entity), 'p' (the nearest player) or 'n' (a player by name). */
public class EntitySelector {
    private final char kind;
    private final String playerName;

    public EntitySelector(char kind, String playerName) { this.kind = kind; this.playerName = playerName; }

    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        Entity found = switch (kind) {
            case 's' -> source.m_81373_();
            case 'p' -> {
                ServerPlayer best = null;
                for (ServerPlayer p : source.m_81372_().m_6907_())
                    if (best == null || p.m_20238_(source.m_81371_()) < best.m_20238_(source.m_81371_())) best = p;
                yield best;
            }
            default -> source.m_81377_().m_6846_().m_11255_(playerName);
        };
        if (found == null) throw new CommandSyntaxException("No entity was found", null, -1);
        return found;
    }
}
