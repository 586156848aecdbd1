/*
 * Checks how the client handles two server payloads: the forced emergency tune, whose mode decides
 * between retuning and jamming, and the config sync, which is not applied in single player.
 */
package uk.co.pririlix.dead_air.radio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.client.ListenerClientEffects;
import uk.co.pririlix.dead_air.net.ConfigSyncPacket;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.ForceEmergencyTunePacket;

class ClientRadioTest {

    @Test
    void r8_forceTuneTunesTheClientRadioAndJams() {
        try (TestServer s = TestServer.boot()) {
            s.run("/deadair listener givet3", "wait 1", "/deadair listener broadcast story"); // sends mode 0
            assertTrue(s.saw("[payload] dead_air:force_emergency_tune"));
            // Mode 0 retunes only the client's primary radio; the server-side listening radio for
            // the same player stays untuned.
            assertEquals(StationRegistry.EMERGENCY_BROADCAST_ID,
                    RadioManager.getTunedStationId(RadioManager.getPrimaryRadioStack(Minecraft.getInstance().player)));
            assertNull(RadioManager.getTunedStationId(RadioManager.findListeningRadio(s.player())));
            // Sent straight to the player, mode 1 starts the jam and mode 2 ends it again.
            DeadAirNet.sendTo(s.player(), new ForceEmergencyTunePacket(1));
            assertTrue(ListenerClientEffects.isJammed());
            DeadAirNet.sendTo(s.player(), new ForceEmergencyTunePacket(2));
            assertFalse(ListenerClientEffects.isJammed());
        }
    }

    @Test
    void r9_configSyncIsSkippedInSinglePlayer() {
        try (TestServer s = TestServer.boot()) {
            assertTrue(s.saw("[payload] dead_air:config_sync")); // sent at login
            // In single player the payload is not applied, so Config keeps the values the running
            // server already uses.
            DeadAirNet.sendTo(s.player(), new ConfigSyncPacket(1, 2, 3, false, false, false));
            assertEquals(2000, Config.emergencyBroadcastRange);
            assertEquals(375, Config.musicStationRange);
            assertTrue(Config.enableLineOfSight);
        }
    }
}
