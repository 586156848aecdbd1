// Stand-in for Mojang brigadier's Suggestions: the completions offered for an argument.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * No text range is kept, unlike brigadier's Suggestions.
 */
public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = List.copyOf(suggestions);
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }
}
