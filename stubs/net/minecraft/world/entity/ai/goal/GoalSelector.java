// Stand-in for Minecraft's GoalSelector: runs a mob's goals by priority, with flags deciding which may run together.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.getGoal() == goal) {
                wrapped.stop();
                availableGoals.remove(wrapped);
            }
        }
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (filter.test(wrapped.getGoal())) {
                wrapped.stop();
                availableGoals.remove(wrapped);
            }
        }
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public Stream<WrappedGoal> getRunningGoals() {
        return availableGoals.stream().filter(WrappedGoal::isRunning);
    }

    // Stop goals that may not go on, start the best usable goals whose flags are free, then tick the running ones.
    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        for (WrappedGoal goal : goals) {
            // Minecraft also stops running goals whose flags are disabled; this stub has no
            // disabled flags, so only canContinueToUse ends a goal here.
            if (goal.isRunning() && !goal.canContinueToUse()) {
                goal.stop();
            }
        }
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal goal : goals) {
            if (goal.isRunning() || !availableGoals.contains(goal)) {
                continue;
            }
            List<WrappedGoal> toInterrupt = new ArrayList<>();
            boolean blocked = false;
            for (WrappedGoal other : goals) {
                if (other == goal || !other.isRunning() || !sharesFlag(goal, other)) {
                    continue;
                }
                if (other.canBeReplacedBy(goal)) {
                    toInterrupt.add(other);
                } else {
                    blocked = true;
                    break;
                }
            }
            if (blocked || !goal.canUse()) {
                continue;
            }
            for (WrappedGoal other : toInterrupt) {
                other.stop();
            }
            goal.start();
        }
        for (WrappedGoal goal : goals) {
            if (goal.isRunning()) {
                goal.tick();
            }
        }
    }

    private static boolean sharesFlag(WrappedGoal a, WrappedGoal b) {
        for (Goal.Flag flag : a.getFlags()) {
            if (b.getFlags().contains(flag)) {
                return true;
            }
        }
        return false;
    }
}
