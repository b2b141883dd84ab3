// Stand-in for Brigadier (see README): only what the mod calls, plain behaviour.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

/** Parses a command line along the tree (literal words first, then typed arguments), checking each node's requirement, and runs the command of the node reached. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> getRoot() { return root; }
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip();
                if (!reader.canRead()) throw new CommandSyntaxException("Incorrect argument for command", input, reader.getCursor() - 1);
            }
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            if (!reader.canRead() || reader.peek() == ' ')
                for (CommandNode<S> c : node.getChildren()) if (c.isLiteral() && c.getName().equals(word) && c.canUse(source)) { next = c; break; }
            // This stub takes the first argument child that parses and never goes back to try
            // another branch, whereas Brigadier parses every candidate child and keeps the best
            // result.
            if (next == null) {
                for (CommandNode<S> c : node.getChildren()) {
                    if (c.isLiteral() || !c.canUse(source)) continue;
                    reader.setCursor(start);
                    try {
                        Object value = c.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ')
                            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                        args.put(c.getName(), value);
                        next = c;
                        break;
                    } catch (CommandSyntaxException e) { if (error == null) error = e; }
                }
            }
            if (next == null) {
                if (error != null) throw error;
                throw new CommandSyntaxException(node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command", input, start);
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }
}
