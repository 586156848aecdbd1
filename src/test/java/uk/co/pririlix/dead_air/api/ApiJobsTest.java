/*
 * Uses the public API the way another mod would and checks what it receives. A static list
 * collects the events posted on the game bus for every test, so each test that reads it clears it
 * first. The station listener is added before any server boots because StationRegistry posts its
 * registration event from its static initializer. Each test starts a server that counts
 * radiotowers as loaded. The tests cover the encounter and defeat events, the emergency signal
 * event, a registered broadcast beat, GUI openers, a mod station and acoustic damage.
 */
package uk.co.pririlix.dead_air.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.api.events.types.*;
import uk.co.pririlix.dead_air.broadcast.BroadcastEvent;
import uk.co.pririlix.dead_air.broadcast.BroadcastEventRegistry;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.damage.DeadAirDamageTypes;
import uk.co.pririlix.dead_air.entity.ListenerEntity;
import uk.co.pririlix.dead_air.events.StationRegistrationEvent;
import uk.co.pririlix.dead_air.radio.RadioManager;
import uk.co.pririlix.dead_air.radio.RadioStation;
import uk.co.pririlix.dead_air.radio.StationRegistry;

/** The public API as another mod uses it: events on the game bus, openers, stations, acoustic damage. */
class ApiJobsTest {
    /**
     * Shared by all tests in the class. The listeners that fill it are added once, in the
     * BeforeAll method, and stay registered.
     */
    static final List<Event> GOT = new ArrayList<>();
    /**
     * Id of the extra station. a6 spawns a tower for it and tunes to it.
     */
    static final ResourceLocation ROCK = ResourceLocation.parse("othermod:rock_fm");

    @BeforeAll
    static void otherMod() {
        NeoForge.EVENT_BUS.addListener(ListenerFirstEncounterSurvivedEvent.class, GOT::add);
        NeoForge.EVENT_BUS.addListener(ListenerDefeatedEvent.class, GOT::add);
        NeoForge.EVENT_BUS.addListener(DeadAirEmergencySignalEvent.class, GOT::add);
        // Runs when StationRegistry posts its registration event and adds a music station at 101.3
        // MHz with range 500.
        NeoForge.EVENT_BUS.addListener(StationRegistrationEvent.class, e -> e.registerStation(
                new RadioStation(ROCK, "Rock FM", RadioStation.StationType.MUSIC, "rock", 101.3F, 500, 0)));
    }

    /**
     * Returns the first Listener within 64 blocks of the player. get(0) throws when none exists,
     * so callers wait for it to appear before calling.
     */
    static ListenerEntity listener(TestServer s) {
        return s.level().getEntitiesOfClass(ListenerEntity.class, new AABB(s.player().blockPosition()).inflate(64),
                e -> true).get(0);
    }

    @Test
    void a1_firstEncounterSurvivedEventPerSurvivor() {
        try (TestServer s = TestServer.boot("radiotowers")) {
            // Drops events that earlier tests left on the shared list.
            GOT.clear();
            s.run("/deadair listener start first", "wait 2");
            // Runs the anchor kill four times, then waits. After that the survival message and
            // exactly one event are expected.
            for (int i = 0; i < 4; i++) s.run("/kill @e[type=dead_air:signal_anchor]");
            s.run("wait 2");
            assertTrue(s.saw("You made it."));
            // Exactly one event is allowed: it must not be posted again on later ticks.
            assertEquals(1, GOT.size());
            assertSame(s.player(), ((ListenerFirstEncounterSurvivedEvent) GOT.get(0)).getPlayer());
        }
    }

    @Test
    void a2_defeatedEventWithEndlessWaves() {
        try (TestServer s = TestServer.boot("radiotowers")) {
            GOT.clear();
            s.run("/deadair listener start final", "wait 70");
            ListenerEntity l = listener(s);
            // A hit of 1000 acoustic damage defeats the Listener at once. a7 shows that plain
            // player damage is refused.
            l.hurt(DeadAirDamageTypes.acoustic(s.level(), s.player()), 1000);
            s.run("wait 2");
            ListenerDefeatedEvent e = (ListenerDefeatedEvent) GOT.get(0);
            assertSame(s.player(), e.getPlayer());
            assertTrue(e.isEndlessWavesUnlocked());
            // Defeat in the final encounter leaves the player's broadcast progress at stage 4.
            assertEquals(4, BroadcastProgress.get(s.server()).get(s.player().getUUID()).stage);
        }
    }

    @Test
    void a3_emergencySignalEventPerDelivery() {
        try (TestServer s = TestServer.boot("radiotowers")) {
            GOT.clear();
            // The pirate broadcast is cancelled, so the list must still be empty afterwards.
            s.run("/deadair listener givet3", "/deadair listener piratefm");
            assertTrue(GOT.isEmpty(), "a cancelled broadcast posts nothing");
            s.run("/deadair listener broadcast story");
            DeadAirEmergencySignalEvent e = (DeadAirEmergencySignalEvent) GOT.get(0);
            assertEquals("dead_air:relay_transmission", e.getEventId().toString());
            assertEquals("story", e.getCategory());
        }
    }

    @Test
    void a4_registeredBeatJoinsThePick() {
        try (TestServer s = TestServer.boot("radiotowers")) {
            // This beat can always trigger and has priority 99, so the traders broadcast sends its
            // one line.
            BroadcastEventRegistry.register(new BroadcastEvent() {
                public ResourceLocation id() { return ResourceLocation.parse("othermod:tower_rumour"); }
                public Category category() { return Category.TRADERS; }
                public boolean canTrigger(ServerPlayer p, BroadcastProgress.PlayerProgress pr) { return true; }
                public List<String> start(ServerPlayer p, BroadcastProgress.PlayerProgress pr) {
                    return List.of("TRADERS GATHER AT THE OLD MAST.");
                }
                public int priority() { return 99; }
            });
            s.run("/deadair listener givet3", "/deadair listener broadcast traders", "wait 2");
            assertTrue(s.saw("Sent othermod:tower_rumour"));
            assertTrue(s.saw("TRADERS GATHER AT THE OLD MAST."));
        }
    }

    @Test
    void a5_modOpenersOpenTheGui() {
        try (TestServer s = TestServer.boot("radiotowers")) {
            List<InteractionHand> hands = new ArrayList<>();
            // This opener declines by returning false. The hands list ends with a single main-hand
            // entry, which shows that the next opener was then asked and opened the screen.
            DeadAirAPI.registerRadioGuiOpener((hand, stack) -> false);
            DeadAirAPI.registerRadioGuiOpener((hand, stack) -> {
                hands.add(hand);
                Minecraft.getInstance().setScreen(new Screen(Component.literal("Mod Radio")) {});
                return true;
            });
            DeadAirAPI.registerWalkieGuiOpener((hand, stack) -> {
                Minecraft.getInstance().setScreen(new Screen(Component.literal("Mod Walkie")) {});
                return true;
            });
            s.run("/deadair listener givet2", "wait 1", "use");
            assertEquals(List.of(InteractionHand.MAIN_HAND), hands);
            assertEquals("Mod Radio", Minecraft.getInstance().screen.getTitle().getString());
            // Closes the radio screen, then gives a T2 walkie and uses it, after which the walkie
            // opener's screen must be showing.
            s.run("close", "/give @s dead_air:walkie_t2", "select 1", "wait 1", "use");
            assertEquals("Mod Walkie", Minecraft.getInstance().screen.getTitle().getString());
        }
    }

    @Test
    void a6_a8_modStationIsKnownAndTunedMusicCounts() {
        try (TestServer s = TestServer.boot("radiotowers")) {
            // The registered mod station gets a tower. The id that was never registered is
            // reported as unknown.
            s.run("/dead_air structures spawntower othermod:rock_fm", "/dead_air structures spawntower othermod:jazz");
            assertTrue(s.saw("Spawned radio tower at"));
            assertTrue(s.saw("Unknown station: othermod:jazz"));
            ServerPlayer p = s.player();
            s.run("/deadair listener givet3");
            assertFalse(DeadAirAPI.isPlayerPlayingMusic(p));
            // The Emergency Broadcast is an EMERGENCY station, so tuning to it still reports no
            // music. Only the MUSIC-type Rock FM makes it true.
            RadioManager.tuneToStation(p, StationRegistry.getStation(StationRegistry.EMERGENCY_BROADCAST_ID));
            assertFalse(DeadAirAPI.isPlayerPlayingMusic(p));
            RadioManager.tuneToStation(p, StationRegistry.getStation(ROCK));
            assertTrue(DeadAirAPI.isPlayerPlayingMusic(p));
        }
    }

    @Test
    void a7_acousticDamageHurtsTheListenerPlainDoesNot() {
        try (TestServer s = TestServer.boot("radiotowers")) {
            s.run("/deadair listener summon", "wait 70");
            ListenerEntity l = listener(s);
            float hp = l.getHealth();
            // Plain player damage is refused: hurt returns false and health stays the same.
            // Acoustic damage lands.
            assertFalse(l.hurt(s.player().damageSources().playerAttack(s.player()), 10));
            assertEquals(hp, l.getHealth());
            assertTrue(l.hurt(DeadAirDamageTypes.acoustic(s.level(), s.player()), 10));
            assertTrue(l.getHealth() < hp);
        }
    }
}
