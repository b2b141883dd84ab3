// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * A parsed selector, as the game's: a player by name, the source's entity (@s), the players (@p, @a)
 * or the living entities of every level (@e); of one type if given, nearest first if sorted so, at
 * most the limit.
 */
public class EntitySelector {
    private final int maxResults;
    private final boolean includesEntities, currentEntity, nearest;
    private final EntityType<?> type;
    private final String playerName;

    public EntitySelector(int maxResults, boolean includesEntities, EntityType<?> type, boolean currentEntity, boolean nearest, String playerName) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.type = type;
        this.currentEntity = currentEntity;
        this.nearest = nearest;
        this.playerName = playerName;
    }

    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = entities(source);
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found", null, -1);
        return found.get(0);
    }

    private List<Entity> entities(CommandSourceStack source) {
        if (playerName != null) {
            ServerPlayer named = source.m_81377_().m_6846_().m_11255_(playerName);
            return named == null ? List.of() : List.of(named);
        }
        Entity self = source.m_81373_();
        if (currentEntity) return self != null && (type == null || self.m_6095_() == type) ? List.of(self) : List.of();
        List<Entity> found = new ArrayList<>();
        if (!includesEntities) found.addAll(source.m_81377_().m_6846_().m_11314_());
        else for (ServerLevel level : source.m_81377_().m_129785_()) for (Entity e : level.m_8583_()) if (e.m_6084_()) found.add(e);
        found.removeIf(e -> type != null && e.m_6095_() != type);
        if (nearest) found.sort(Comparator.comparingDouble(e -> e.m_20238_(source.m_81371_())));
        return found.subList(0, Math.min(maxResults, found.size()));
    }
}
