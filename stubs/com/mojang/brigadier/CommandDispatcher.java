// Stand-in for the host: Brigadier's dispatcher, parsing a typed line against the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = find(roots, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Tries each child that the source may use; the first whose own part and the rest of the line
     * parse gives the command. A node the source fails the requirement of is not there for it.
     */
    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
                            Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command");
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                if (!node.parse(reader, arguments)) {
                    continue;
                }
                if (!reader.canRead()) {
                    if (node.getCommand() != null) {
                        return node.getCommand();
                    }
                    throw new CommandSyntaxException("Unknown or incomplete command");
                }
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument");
                }
                reader.skip();
                return find(node.getArguments(), reader, source, arguments);
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error;
    }
}
