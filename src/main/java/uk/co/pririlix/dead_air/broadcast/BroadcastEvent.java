package uk.co.pririlix.dead_air.broadcast;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * A dynamic broadcast moment that can be started for a player. Per-player
 * state lives in {@link BroadcastProgress.PlayerProgress}.
 */
public interface BroadcastEvent {

    /**
     * title() switches over every constant with no default, so adding a category needs a new case
     * there or the code will not compile.
     */
    enum Category {
        /** Main story arc. */
        STORY,
        /** Survivor distress beats. */
        SURVIVOR,
        /** Trader broadcasts. */
        TRADERS,
        /** Base defence alerts. */
        DEFENSE
    }

    ResourceLocation id();

    Category category();

    /**
     * Whether this event can be queued for the player.
     */
    boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress progress);

    /**
     * Builds the script lines for this event and may update {@code progress}.
     */
    List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress progress);

    /** Higher = preferred when multiple events qualify. */
    default int priority() {
        // Ties at equal priority keep registration order, because the registry sorts with a stable
        // sort.
        return 0;
    }

    /** Display title; defaults by category. */
    default String title() {
        return switch (category()) {
            case STORY -> "EMERGENCY BROADCAST";
            case SURVIVOR -> "DISTRESS CALL";
            case TRADERS -> "DEAD CHANNEL";
            case DEFENSE -> "BASE ALERT";
        };
    }
}
