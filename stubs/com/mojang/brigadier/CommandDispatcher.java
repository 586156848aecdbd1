// Stand-in for Mojang brigadier's CommandDispatcher: registers command trees, parses input through them and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        CommandContext<S> context = parse.getContext();
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (context.getNodes().isEmpty()) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            throw new CommandSyntaxException("Incorrect argument for command");
        }
        if (context.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        // Runs the parsed command once and returns its result. Brigadier's own dispatcher also
        // follows redirects and forks, where one input can run a command for several sources and
        // returns how many succeeded.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, source, new Partial<>());
    }

    // Tries each usable relevant child; keeps the parse that read the whole input (and had no errors) best.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, S source, Partial<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            Partial<S> partial = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                // Only CommandSyntaxException is caught here. Brigadier also turns a
                // RuntimeException from a child's parse into a syntax error, whereas in this stub
                // it escapes from parse.
                child.parse(reader, partial.arguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                reader.setCursor(cursor);
                continue;
            }
            partial.nodes.add(child);
            partial.command = child.getCommand();
            // Redirects are ignored: parsing always continues under child, whereas brigadier
            // continues at the child's redirect target.
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, source, partial));
            } else {
                potentials.add(new ParseResults<>(partial.toContext(source, reader.getString()), reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            ParseResults<S> best = potentials.get(0);
            for (ParseResults<S> p : potentials) {
                if (better(p, best)) {
                    best = p;
                }
            }
            return best;
        }
        return new ParseResults<>(soFar.toContext(source, original.getString()), original, errors);
    }

    private static <S> boolean better(ParseResults<S> a, ParseResults<S> b) {
        boolean aDone = !a.getReader().canRead();
        boolean bDone = !b.getReader().canRead();
        if (aDone != bDone) {
            return aDone;
        }
        return a.getExceptions().isEmpty() && !b.getExceptions().isEmpty();
    }

    private static final class Partial<S> {
        final Map<String, Object> arguments = new LinkedHashMap<>();
        final List<CommandNode<S>> nodes = new ArrayList<>();
        Command<S> command;

        Partial<S> copy() {
            Partial<S> p = new Partial<>();
            p.arguments.putAll(arguments);
            p.nodes.addAll(nodes);
            p.command = command;
            return p;
        }

        CommandContext<S> toContext(S source, String input) {
            return new CommandContext<>(source, input, arguments, command, nodes);
        }
    }
}
