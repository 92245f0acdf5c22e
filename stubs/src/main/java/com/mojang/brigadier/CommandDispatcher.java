// Stand-in for Brigadier's CommandDispatcher: literal nodes only, parsed word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(final LiteralArgumentBuilder<S> command) {
        // A second root with the same literal replaces the first in this stub, while Brigadier
        // merges the two; Brigadier's register also returns the built node, not the builder.
        roots.put(command.literal, command);
        return command;
    }

    public int execute(final String input, final S source) throws CommandSyntaxException {
        Map<String, LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        // Parsing splits on whitespace and matches literal nodes only, while Brigadier also parses
        // argument nodes.
        for (final String word : input.trim().split("\\s+")) {
            node = level.get(word);
            if (node == null || !node.requirement.test(source)) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            level = node.children;
        }
        if (node == null || node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source));
    }
}
