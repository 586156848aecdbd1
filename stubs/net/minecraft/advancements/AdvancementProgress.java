// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Records only which criteria are done, without the time each was obtained that Minecraft keeps
 * per criterion.
 */
public class AdvancementProgress {
    private final List<List<String>> requirements;
    private final Set<String> criteria = new LinkedHashSet<>();
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(List<List<String>> requirements) {
        this.requirements = requirements;
        for (List<String> group : requirements) {
            criteria.addAll(group);
        }
    }

    public boolean isDone() {
        if (requirements.isEmpty()) {
            return false;
        }
        for (List<String> group : requirements) {
            boolean any = false;
            for (String c : group) {
                any |= completed.contains(c);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    public boolean hasProgress() {
        return !completed.isEmpty();
    }

    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && completed.add(criterion);
    }

    public boolean revokeProgress(String criterion) {
        return completed.remove(criterion);
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> out = new ArrayList<>();
        for (String c : criteria) {
            if (!completed.contains(c)) {
                out.add(c);
            }
        }
        return out;
    }

    public Iterable<String> getCompletedCriteria() {
        return new ArrayList<>(completed);
    }
}
