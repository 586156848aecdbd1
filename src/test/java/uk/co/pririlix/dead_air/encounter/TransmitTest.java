/*
 * Sends TransmitPacket through DeadAirNet, as the radio GUI would, and checks the server's answer
 * in each case. At night near a relay at stage 2 an encounter starts, and each failing check has
 * its own message. The tx helper waits out the cooldown before each send and returns only the
 * output for that send. State set by one call, such as stage, time or position, carries into the
 * next call.
 */
package uk.co.pririlix.dead_air.encounter;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.net.DeadAirNet;
import uk.co.pririlix.dead_air.net.TransmitPacket;

/** One world for the class: the transmit cooldown is kept per player across worlds of one JVM. */
class TransmitTest {
    static TestServer s;

    @BeforeAll
    static void boot() {
        s = TestServer.boot();
        s.run("/give @s dead_air:walkie_t3", "/deadair listener frequency 101.3");
    }

    @AfterAll
    static void close() {
        s.close();
    }

    /** As the radio GUI sends it, once the 60-tick cooldown is over; returns what the player was sent. */
    static String tx(float f, String... setup) {
        // Runs the setup commands, then waits 61 ticks, one more than the 60-tick cooldown;
        // clearing afterwards leaves only this packet's answer in the output.
        s.run(setup).run("wait 61");
        s.clearSent();
        DeadAirNet.sendToServer(new TransmitPacket(f));
        return String.join("\n", s.sent());
    }

    @Test
    void s4_transmitAtNightNearRelayStartsEncounter() {
        // Slot 0 is where the walkie given in setup is expected; stage 2 plus night is the case
        // that starts the encounter.
        String out = tx(101.3f, "select 0", "/deadair listener stage 2", "/time set night");
        assertTrue(out.contains("[sound] dead_air:static"), out);
        assertTrue(ListenerEncounter.isParticipant(s.player()));
        assertTrue(s.saw("[title] "), out);
        // Stops the encounter so that no encounter carries into other tests.
        s.run("/deadair listener stop");
    }

    @Test
    void eachFailingCheckGivesItsAnswer() {
        // Sets a base state of walkie selected, stage 1 and night; each tx below then changes one
        // condition, and that change stays for the following calls.
        s.run("select 0", "/deadair listener stage 1", "/time set night");
        // Slot 5 holds no Decoding Walkie-Talkie.
        assertTrue(tx(101.3f, "select 5").contains("You need a Decoding Walkie-Talkie to transmit."));
        assertTrue(tx(90f, "select 0").contains("90.0 MHz: static."));
        assertTrue(tx(101.3f).contains("101.3 MHz: static."));
        assertTrue(tx(101.35f, "/deadair listener stage 4").contains("Dead air. Nothing answers anymore."));
        assertTrue(tx(101.3f, "/deadair listener stage 2", "/time set day").contains("Nothing answers in daylight."));
        // Night is restored first, so only the distance to x=40 fails this time.
        assertTrue(tx(101.3f, "/time set night", "/tp 40 64 0").contains("Too far from a relay."));
        // Back at the origin at stage 3, the answer asks for a Signal Breaker.
        assertTrue(tx(101.3f, "/tp 0 64 0", "/deadair listener stage 3").contains("Bring a Signal Breaker"));
        // a second transmission inside the cooldown is ignored
        s.clearSent();
        // Sent straight after the last tx with no wait, so it falls inside the cooldown.
        DeadAirNet.sendToServer(new TransmitPacket(101.3f));
        assertFalse(s.saw("static"), String.join("\n", s.sent()));
        assertFalse(ListenerEncounter.isParticipant(s.player()));
    }
}
