/*
 * Drives the Listener boss encounter through debug commands, on a fresh server for each test. It
 * checks titles, boss bar, chat, advancements, the progress stage, the Listener and Signal Anchor
 * entities, and the events posted on the NeoForge bus. A static list gathers the first-encounter
 * and defeat events from handlers registered once when the class loads, and each test empties it
 * before booting. Between them, the tests cover outlasting the timer, fleeing, killing the final
 * Listener, refusing a second start, the kill, purge and stop commands, and spawning extra
 * anchors.
 */
package uk.co.pririlix.dead_air.encounter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.api.events.types.ListenerDefeatedEvent;
import uk.co.pririlix.dead_air.api.events.types.ListenerFirstEncounterSurvivedEvent;
import uk.co.pririlix.dead_air.entity.ListenerEntity;
import uk.co.pririlix.dead_air.entity.SignalAnchorEntity;

class ListenerEncounterTest {
    private static final List<Event> POSTED = new ArrayList<>();

    static {
        // Registered in the static initializer so each handler is added once per class load rather
        // than once per test.
        NeoForge.EVENT_BUS.addListener(ListenerFirstEncounterSurvivedEvent.class, POSTED::add);
        NeoForge.EVENT_BUS.addListener(ListenerDefeatedEvent.class, POSTED::add);
    }

    private TestServer s;

    @BeforeEach
    void boot() {
        POSTED.clear();
        s = TestServer.boot();
        // The stand-in player neither regenerates nor wears armour: keep Dev alive through the fight.
        s.player().addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100000, 4));
    }

    @AfterEach
    void stop() {
        s.close();
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // Searches entities within 128 blocks of the player's bounding box.
        return s.level().getEntitiesOfClass(type, s.player().getBoundingBox().inflate(128));
    }

    private void saw(String... fragments) {
        for (String f : fragments) {
            // The fragment doubles as the failure message, so a failing run names the missing
            // output.
            assertTrue(s.saw(f), f);
        }
    }

    @Test
    void s5_firstEncounterLastsUntilTheTimerRunsOut() {
        s.run("/deadair listener start first");
        saw("[title] IT HEARS YOU", "[subtitle] Survive.", "[bossbar] THE LISTENER — HOLD OUT 3:00 100%",
                "[chat] Hold out until the timer", "[payload] dead_air:force_emergency_tune",
                "(dead_air:story/summon)", "(dead_air:hidden/wrong_number)");
        assertEquals(1, all(ListenerEntity.class).size());
        assertEquals(3, all(SignalAnchorEntity.class).size());
        // Three minutes at 20 ticks a second is 3600 ticks; after 3599 the action bar reads 0:01
        // with no success yet, and one more tick ends the encounter.
        s.run("wait 3599");
        saw("[actionbar] Hold out: 0:01");
        assertFalse(s.saw("You made it"));
        s.run("wait 1", "/deadair listener progress");
        saw("[chat] You made it.", "[chat] You know its frequency now.", "(dead_air:story/survive_timer)",
                "(dead_air:hidden/radio_silence)", "stage=3 (first_survived)", "encounter=none");
        // Only the first-encounter event was posted.
        assertEquals(1, POSTED.size());
        assertTrue(all(ListenerEntity.class).isEmpty() && all(SignalAnchorEntity.class).isEmpty());
    }

    @Test
    void s5_fleeingBeyondSixtyFourBlocksFailsTheEncounter() {
        // The teleport to x=90 comes five ticks into the encounter, and one more tick is waited so
        // the flight can be noticed.
        s.run("/deadair listener start first", "wait 5", "/tp 90 64 0", "wait 1");
        saw("[chat] You ran from the signal.", "[chat] No one is left on the frequency.");
        assertTrue(ListenerEncounter.all().isEmpty() && all(SignalAnchorEntity.class).isEmpty());
        s.run("/deadair listener progress");
        // Fleeing leaves progress at stage 0 and posts no event.
        saw("stage=0");
        assertTrue(POSTED.isEmpty());
    }

    @Test
    void s7_finalListenerDiesToTheBreakerAndDropsItsLoot() {
        // The player gets a signal breaker first; the 65-tick wait comes before any attack.
        s.run("/give Dev dead_air:signal_breaker", "/deadair listener start final", "wait 65");
        ListenerEntity listener = all(ListenerEntity.class).get(0);
        // At most 80 attacks spaced 10 ticks apart, so the fight is capped at 800 ticks.
        for (int i = 0; i < 80 && listener.isAlive(); i++) {
            s.run("attack dead_air:the_listener", "wait 10");
        }
        assertFalse(listener.isAlive());
        s.run("/deadair listener progress");
        saw("[chat] The Listener is gone.", "(dead_air:story/final)", "stage=4 (defeated)");
        // The first recorded event must be the defeat, with endless waves unlocked.
        assertTrue(POSTED.get(0) instanceof ListenerDefeatedEvent e && e.isEndlessWavesUnlocked());
        // Counts are summed per item id across all dropped item entities, so two stacks of 12
        // static notes add up to 24.
        Map<String, Integer> loot = new HashMap<>();
        for (ItemEntity item : all(ItemEntity.class)) {
            loot.merge(BuiltInRegistries.ITEM.getKey(item.getItem().getItem()).toString(), item.getItem().getCount(),
                    Integer::sum);
        }
        assertEquals(Map.of("minecraft:nether_star", 1, "minecraft:diamond", 6, "minecraft:echo_shard", 8,
                "dead_air:resonant_chord", 4, "dead_air:static_note", 24), loot);
    }

    @Test
    void m10_startFinalSkipsTheChecksAndASecondStartIsRefused() {
        s.run("/deadair listener start final");
        saw("[subtitle] End it.", "[bossbar] The Listener 100%");
        // Starting the final encounter directly spawns no anchors.
        assertTrue(all(SignalAnchorEntity.class).isEmpty());
        s.run("/deadair listener start first");
        saw("[chat] You're already on its frequency.");
        assertEquals(1, ListenerEncounter.all().size());
        assertEquals(1, all(ListenerEntity.class).size());
    }

    @Test
    void m12_killPurgeAndStopEndEncountersWithoutCredit() {
        s.run("/deadair listener kill");
        // The first kill runs with no Listener present.
        saw("[chat] No Listener within 96 blocks.");
        s.run("/deadair listener start first", "/deadair listener kill");
        // This kill removes the Listener and its running encounter without any victory credit.
        saw("[chat] Removed 1 Listener(s) + aborted linked encounters (no victory credit).");
        assertTrue(ListenerEncounter.all().isEmpty() && all(SignalAnchorEntity.class).isEmpty());
        s.run("/deadair listener summon", "/deadair listener start first", "/deadair listener kill all");
        saw("[chat] Listener purge complete: encounters=1 listeners=1 anchors=0");
        assertTrue(all(ListenerEntity.class).isEmpty());
        s.run("/deadair listener start first", "/deadair listener stop", "/deadair listener progress");
        saw("[chat] Stopped 1 encounter(s); client fog/jam cleared.", "stage=0");
        // Stopping gives no success message.
        assertFalse(s.saw("You made it"));
    }

    @Test
    void m13_anchorsAddsThreeAnchorsToTheRunningEncounter() {
        s.run("/deadair listener anchors");
        saw("[chat] Start an encounter first (/deadair listener start first).");
        s.run("/deadair listener start first", "/deadair listener anchors");
        saw("[chat] Spawned 3 more Signal Anchors around you.");
        assertEquals(6, all(SignalAnchorEntity.class).size());
        // The running encounter's own anchor list holds all six as well, not just the world.
        assertEquals(6, ListenerEncounter.all().iterator().next().anchors.size());
    }
}
