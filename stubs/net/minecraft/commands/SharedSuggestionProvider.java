// Stand-in for Minecraft's SharedSuggestionProvider: helpers that offer the candidates matching the typed text.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (matchesSubStr(remaining, candidate.toLowerCase())) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) candidates::iterator, builder);
    }

    /** True when the candidate, or a part of it after ':', '_', '/' or '.', starts with the typed text. */
    static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; i <= candidate.length(); i++) {
            if (i == 0 || ":_/.".indexOf(candidate.charAt(i - 1)) >= 0) {
                if (candidate.startsWith(typed, i)) return true;
            }
        }
        return false;
    }
}
