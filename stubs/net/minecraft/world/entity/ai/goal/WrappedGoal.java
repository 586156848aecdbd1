// Stand-in for Minecraft's WrappedGoal: a goal with its priority and running state inside a GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal getGoal() {
        return goal;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunning() {
        return running;
    }

    // A running goal gives way to a strictly better-priority goal when it is interruptable.
    public boolean canBeReplacedBy(WrappedGoal other) {
        return isInterruptable() && other.getPriority() < getPriority();
    }

    @Override
    public boolean canUse() {
        return goal.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        return goal.canContinueToUse();
    }

    @Override
    public boolean isInterruptable() {
        return goal.isInterruptable();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            goal.start();
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            goal.stop();
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return goal.requiresUpdateEveryTick();
    }

    @Override
    public void tick() {
        goal.tick();
    }

    @Override
    public void setFlags(EnumSet<Flag> flags) {
        goal.setFlags(flags);
    }

    @Override
    public EnumSet<Flag> getFlags() {
        return goal.getFlags();
    }

    @Override
    public boolean equals(Object o) {
        // Compares wrapped goals by identity; Minecraft's uses the goal's own equals and hashCode,
        // so goals overriding them differ.
        return o instanceof WrappedGoal w && w.goal == goal;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(goal);
    }
}
