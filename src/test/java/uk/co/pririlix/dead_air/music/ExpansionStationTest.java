/*
 * Checks how music stations from expansion packs get registered. The booted server has one pack
 * installed, and its config names a second station whose pack is absent. Stations are looked up by
 * the id derived from each pack's namespace. The tests cover four behaviours: namespaces the
 * client announces are stored and come back after a restart, a station known only from config
 * reports its missing pack, unaccepted namespaces get no station, and the pirate story broadcast
 * points a T3 owner at the installed station once.
 */
package uk.co.pririlix.dead_air.music;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.ExpansionPacksAnnouncePacket;
import uk.co.pririlix.dead_air.radio.RadioStation;
import uk.co.pririlix.dead_air.radio.StationRegistry;

/** Frontline FM is installed; the config also lists Wayfarer Radio, whose pack is absent. */
class ExpansionStationTest {
    static final String FRONTLINE = "dead_air_frontline_fm";

    static TestServer boot() throws Exception {
        // The config text lists only the absent pack's namespace; the installed pack, passed as
        // the second argument, becomes a station without being listed.
        return TestServer.withConfig("[broadcasts]\nexpansionStations = [\"dead_air_wayfarer_radio\"]\n", FRONTLINE);
    }

    static RadioStation station(String ns) {
        // Returns null when no station was registered for the namespace, which the announce test
        // relies on.
        return StationRegistry.getStation(ExpansionPacks.stationIdFor(ns));
    }

    @Test
    void r7_announcedPacksBecomeSavedStations() throws Exception {
        TestServer s = boot(); // the client announced its packs at login
        RadioStation st = station(FRONTLINE);
        assertEquals("dead_air:music_dead_air_frontline_fm", st.getId().toString());
        assertEquals("Frontline FM", st.getName());
        assertEquals(375, st.getBroadcastRange());
        assertEquals(RadioStation.StationType.MUSIC, st.getType());
        // Sends the client's announcement again with two namespaces; only the one the server
        // accepts gains a station.
        DeadAirNet.sendToServer(new ExpansionPacksAnnouncePacket(List.of("dead_air_zero_gravity", "my_pack")));
        assertNotNull(station("dead_air_zero_gravity"));
        assertNull(station("my_pack"));
        // The restart replaces s, so the finally closes the restarted server rather than the first
        // one.
        s = s.restart();
        try {
            assertTrue(ExpansionStationsStorage.get(s.server()).getNamespaces()
                    .containsAll(List.of(FRONTLINE, "dead_air_zero_gravity")));
            assertFalse(ExpansionStationsStorage.get(s.server()).getNamespaces().contains("my_pack"));
        } finally {
            s.close();
        }
    }

    @Test
    void configStationWithoutItsPackAsksForThePack() throws Exception {
        try (TestServer s = boot()) {
            RadioStation w = station("dead_air_wayfarer_radio");
            assertTrue(ExpansionPacks.isMissingPack(w.getId()));
            assertEquals("Requires the Wayfarer Radio pack", ExpansionPacks.missingPackMessage(w));
            assertFalse(ExpansionPacks.isMissingPack(station(FRONTLINE).getId()));
        }
    }

    @Test
    void r6_pirateFmPointsT3ListenerAtInstalledPackOnce() throws Exception {
        try (TestServer s = boot()) {
            s.run("/deadair listener stage 4", "/deadair listener broadcast story");
            assertTrue(s.saw("[chat] No STORY broadcast can fire at this stage.")); // no T3 yet
            s.clearSent();
            s.run("/deadair listener givet3", "/deadair listener broadcast story");
            assertTrue(s.saw("[chat] [PIRATE INTERRUPTION]"));
            assertTrue(s.saw("[chat] PIRATE TAG: FRONTLINE FM."));
            // %.1f prints the frequency with one decimal, so a frequency of 98 would appear as
            // 98.0 in the expected line.
            assertTrue(s.saw("[chat] TUNE " + String.format("%.1f", station(FRONTLINE).getFrequency())
                    + " MHZ IF YOU WANT TO HEAR WHAT THEY'RE BLASTING."));
            assertTrue(s.saw("(dead_air:eb/pirate)"));
            assertTrue(BroadcastProgress.get(s.server()).get(s.player().getUUID()).pirateFmHeard);
            // pirateFmHeard is now set, so the same story broadcast is refused the second time.
            s.run("/deadair listener broadcast story");
            assertTrue(s.saw("[chat] No STORY broadcast can fire at this stage."));
        }
    }
}
