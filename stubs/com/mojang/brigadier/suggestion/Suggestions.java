// Stand-in for Brigadier's Suggestions: a list of completion texts for one position of the input.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() { return list; }

    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public static Suggestions merge(Collection<Suggestions> all) {
        LinkedHashSet<String> texts = new LinkedHashSet<>();
        for (Suggestions s : all) texts.addAll(s.list);
        // Keeps first-seen order; Brigadier sorts merged suggestions, ignoring case.
        return new Suggestions(new ArrayList<>(texts));
    }

    @Override
    public String toString() { return "Suggestions" + list; }
}
