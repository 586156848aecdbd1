/*
 * Stores broadcast events by id in registration order and answers lookups from that store.
 * Registering an id again replaces the earlier event and logs it. The eligibility query filters by
 * category and by each event's own check, then sorts by priority. Every method locks on the class,
 * so registration and queries never interleave.
 */
package uk.co.pririlix.dead_air.broadcast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import uk.co.pririlix.dead_air.Dead_air;

/**
 * Central registry of broadcast events, keyed by id.
 */
public final class BroadcastEventRegistry {

    /**
     * Re-registering an existing id keeps its original position, because re-inserting a key does
     * not reorder a LinkedHashMap.
     */
    private static final Map<ResourceLocation, BroadcastEvent> EVENTS = new LinkedHashMap<>();

    private BroadcastEventRegistry() {}

    public static synchronized void register(BroadcastEvent event) {
        if (event == null || event.id() == null) return;
        if (EVENTS.put(event.id(), event) != null) {
            Dead_air.LOGGER.info("[Dead Air] Broadcast event {} replaced", event.id());
        }
    }

    public static synchronized BroadcastEvent get(ResourceLocation id) {
        return EVENTS.get(id);
    }

    public static synchronized Collection<BroadcastEvent> all() {
        // A snapshot copy, so callers can iterate after the lock is released without seeing later
        // registrations.
        return Collections.unmodifiableCollection(new ArrayList<>(EVENTS.values()));
    }

    /**
     * Eligible events in a category for this player, highest priority first.
     */
    public static synchronized List<BroadcastEvent> eligible(
            BroadcastEvent.Category category,
            ServerPlayer player,
            BroadcastProgress.PlayerProgress progress) {
        List<BroadcastEvent> out = new ArrayList<>();
        for (BroadcastEvent e : EVENTS.values()) {
            if (e.category() != category) continue;
            // If one event's check throws, that event is logged and skipped, and the remaining
            // events are still considered.
            try {
                if (e.canTrigger(player, progress)) out.add(e);
            } catch (Exception ex) {
                Dead_air.LOGGER.warn("[Dead Air] Broadcast event {} canTrigger failed", e.id(), ex);
            }
        }
        // The sort is stable, so equal priorities keep registration order; for example, priorities
        // 0, 5, 5 become 5, 5, 0.
        out.sort(Comparator.comparingInt(BroadcastEvent::priority).reversed());
        return out;
    }
}
