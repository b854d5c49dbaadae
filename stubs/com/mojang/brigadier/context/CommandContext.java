// Stand-in for Brigadier's CommandContext: the source, parsed arguments and command of one command line.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final List<CommandNode<S>> nodes;
    private final List<int[]> ranges;
    private Command<S> command;

    public CommandContext(S source, String input) {
        this(source, input, new LinkedHashMap<>(), new ArrayList<>(), new ArrayList<>(), null);
    }

    private CommandContext(S source, String input, Map<String, Object> arguments, List<CommandNode<S>> nodes,
                           List<int[]> ranges, Command<S> command) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.nodes = nodes;
        this.ranges = ranges;
        this.command = command;
    }

    public CommandContext<S> copy() {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), new ArrayList<>(nodes), new ArrayList<>(ranges), command);
    }

    public S getSource() { return source; }

    public Command<S> getCommand() { return command; }

    public void setCommand(Command<S> command) { this.command = command; }

    public List<CommandNode<S>> getNodes() { return nodes; }

    public void addNode(CommandNode<S> node, int start, int end) {
        nodes.add(node);
        ranges.add(new int[]{start, end});
    }

    public void putArgument(String name, Object value) { arguments.put(name, value); }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        // A primitive class such as float.class never matches here, so asking for it throws;
        // Brigadier maps primitive classes to their wrappers first and returns the value.
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) value;
    }
}
