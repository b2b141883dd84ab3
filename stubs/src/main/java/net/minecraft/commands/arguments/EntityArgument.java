// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import java.util.List;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** One entity: a player's name, or @s, @p, @a, @e with the type, limit and sort options, read as the game's selector parser reads them. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}
    public static EntityArgument m_91449_() { return new EntityArgument(); }
    public static Entity m_91452_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).m_121139_(ctx.getSource());
    }

    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            // A UUID is kept here as a player name, while the game reads it as a UUID.
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
            return new EntitySelector(1, false, null, false, false, name);
        }
        reader.skip();
        if (!reader.canRead()) throw new CommandSyntaxException("Missing selector type", reader.getString(), reader.getCursor());
        char kind = reader.peek();
        // The game also takes @r, which fails here.
        if ("spae".indexOf(kind) < 0) throw new CommandSyntaxException("Unknown selector type '@" + kind + "'", reader.getString(), reader.getCursor());
        reader.skip();
        int limit = kind == 's' || kind == 'p' ? 1 : Integer.MAX_VALUE;
        boolean nearest = kind == 'p', limited = false, sorted = false;
        EntityType<?> type = kind == 'p' || kind == 'a' ? EntityType.f_20532_ : null;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                int at = reader.getCursor();
                String option = reader.readUnquotedString();
                // Only type, limit and sort are read, while the game also takes options such as
                // distance, name and tag, which fail here.
                if (!List.of("type", "limit", "sort").contains(option)) fail(reader, at, "Unknown option '" + option + "'");
                if (option.equals("type") ? type != null : kind == 's' || (option.equals("limit") ? limited : sorted)) fail(reader, at, "Option '" + option + "' isn't applicable here");
                if (!reader.canRead() || reader.peek() != '=') fail(reader, at, "Expected value for option '" + option + "'");
                reader.skip();
                int value = reader.getCursor();
                if (option.equals("limit")) {
                    limit = reader.readInt();
                    limited = true;
                    if (limit < 1) fail(reader, value, "Limit must be at least 1");
                } else if (option.equals("sort")) {
                    String order = reader.readUnquotedString();
                    // The game also accepts the furthest and random sorts.
                    if (!order.equals("nearest") && !order.equals("arbitrary")) fail(reader, value, "Invalid or unknown sort type '" + order + "'");
                    nearest = order.equals("nearest");
                    sorted = true;
                } else {
                    while (reader.canRead() && "0123456789abcdefghijklmnopqrstuvwxyz_-.:/".indexOf(reader.peek()) >= 0) reader.skip();
                    // Neither '!' negation nor '#' entity type tags are read for type here, unlike
                    // the game.
                    ResourceLocation id = new ResourceLocation(reader.getString().substring(value, reader.getCursor()));
                    type = ForgeRegistries.ENTITY_TYPES.getValue(id);
                    if (type == null) fail(reader, value, "Invalid or unknown entity type '" + id + "'");
                }
                if (reader.canRead() && reader.peek() == ',') reader.skip();
                else if (reader.canRead() && reader.peek() != ']') fail(reader, reader.getCursor(), "Expected end of options");
            }
            if (!reader.canRead()) fail(reader, reader.getCursor(), "Expected end of options");
            reader.skip();
        }
        if (limit > 1) fail(reader, start, "Only one entity is allowed, but the provided selector allows more than one");
        return new EntitySelector(limit, kind == 's' || kind == 'e', type, kind == 's', nearest, null);
    }

    private static void fail(StringReader reader, int at, String message) throws CommandSyntaxException {
        reader.setCursor(at);
        throw new CommandSyntaxException(message, reader.getString(), at);
    }
}
