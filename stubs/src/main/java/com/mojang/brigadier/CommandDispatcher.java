// Stand-in for Brigadier's CommandDispatcher: holds the command tree and parses and runs typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a top-level command. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses {@code input} (without the leading slash) word by word down the tree and runs the
     * action of the node it ends on.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw error("Incorrect argument for command", reader);
                reader.skip();
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            // Stops at the first child that parses and ends at a space or the line's end, literals
            // first; Brigadier tries every child and keeps the best parse.
            for (CommandNode<S> child : node.getChildren()) {
                reader.setCursor(start);
                if (child.parse(reader, arguments) && (!reader.canRead() || reader.peek() == ' ')) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                reader.setCursor(start);
                throw error(node == root ? "Unknown command" : "Incorrect argument for command", reader);
            }
            node = next;
        }
        Command<S> command = node.getCommand();
        if (command == null) throw error("Unknown or incomplete command", reader);
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Brigadier's message shows at most ten characters before the cursor; this one shows the whole
     * prefix.
     */
    private static CommandSyntaxException error(String message, StringReader reader) {
        return new CommandSyntaxException(message + " at position " + reader.getCursor() + ": "
            + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
    }
}
