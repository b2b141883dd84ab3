// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.world.entity.Entity;

/** One entity: a player name, @s or @p (@a and @e select more than one, so they are refused). */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}
    public static EntityArgument m_91449_() { return new EntityArgument(); }
    public static Entity m_91452_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).m_121139_(ctx.getSource());
    }

    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.peek() : ' ';
            if (kind != 's' && kind != 'p' && kind != 'a' && kind != 'e')
                throw new CommandSyntaxException("Unknown selector type '@" + (kind == ' ' ? "" : kind) + "'", reader.getString(), start);
            reader.skip();
            if (kind == 'a' || kind == 'e') {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one", reader.getString(), start);
            }
            return new EntitySelector(kind, null);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        return new EntitySelector('n', name);
    }
}
