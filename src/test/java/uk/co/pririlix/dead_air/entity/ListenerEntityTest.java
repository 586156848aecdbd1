/*
 * Drives the Listener boss on a booted test server and checks several things: which weapon hurts
 * it, how its claw, silence and pulse phases react to a player who moves or crouches, and how a
 * wild Listener hunts and jams the radio. Each test gets a freshly booted server, which is closed
 * afterwards. Tests feed scripted commands and ticks through run, then read the entity's state
 * directly. They inspect the logged output lines through saw and count.
 */
package uk.co.pririlix.dead_air.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.client.ListenerClientEffects;
import uk.co.pririlix.dead_air.encounter.ListenerEncounter;

class ListenerEntityTest {
    /**
     * Replaced by boot before every test; each helper reads the player, level and output log
     * through it.
     */
    private TestServer s;

    @BeforeEach
    void boot() {
        s = TestServer.boot();
        // The stand-in player neither regenerates nor wears armour: keep Dev alive through the fight.
        s.player().addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100000, 4));
    }

    @AfterEach
    void stop() {
        s.close();
    }

    private ListenerEntity listener() {
        // Takes the first Listener within 128 blocks of the player's box; if none exists yet,
        // get(0) throws, so call it only after a start or summon command has run.
        return s.level().getEntitiesOfClass(ListenerEntity.class, s.player().getBoundingBox().inflate(128)).get(0);
    }

    /** Ticks one at a time until the condition holds (at most {@code max} ticks). */
    private void waitFor(int max, BooleanSupplier done) {
        // The condition is checked before each tick, so a condition that already holds costs no
        // ticks; the final assert fails the test if max ticks pass without it.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            s.run("wait 1");
        }
        assertTrue(done.getAsBoolean());
    }

    private int count(String line) {
        // Needs the whole logged line to match exactly and returns how many times it did, so a
        // test can tell one copy of a sound or payload from two.
        return (int) s.sent().stream().filter(line::equals).count();
    }

    @Test
    void s8_onlyTheBreakerHurtsItWhileItClawsAndPulsesLoudPlayers() {
        s.run("/give Dev minecraft:iron_sword", "/give Dev dead_air:signal_breaker",
                "/deadair listener start first", "wait 65", "attack dead_air:the_listener");
        ListenerEntity l = listener();
        // This first attack is made with the iron sword in the selected slot; health stays at 300
        // and the deflect sound plays, so an ordinary weapon does nothing.
        assertEquals(300.0F, l.getHealth());
        assertTrue(s.saw("[sound] dead_air:listener_deflect"));
        // The breaker was given second and sits in slot 1; its hit is the one that lowers health.
        s.run("select 1", "attack dead_air:the_listener");
        assertTrue(l.getHealth() < 300.0F);
        assertTrue(s.saw("[sound] dead_air:listener_hurt"));
        assertEquals(2, count("[sound] dead_air:breaker_swing")); // the swing, then the impact
        // Once hit, the Listener closes in and claws, which shows as the first player hurt sound
        // within 100 ticks.
        waitFor(100, () -> s.saw("[sound] minecraft:entity.player.hurt"));
        assertTrue(s.saw("[sound] dead_air:listener_claw"));
        waitFor(600, () -> s.saw("[sound] dead_air:listener_silence"));
        // After the silence starts, a one-block teleport is enough movement to be heard: within 20
        // ticks it pulses and slows the player.
        s.run("/tp ~1 ~ ~", "wait 20");
        assertTrue(s.saw("[sound] dead_air:listener_pulse"));
        assertTrue(s.player().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    @Test
    void s8_firstModeListenerKeepsItsLastHitPointAndShrugsOffKill() {
        s.run("/give Dev dead_air:signal_breaker", "/deadair listener start first", "wait 65");
        ListenerEntity l = listener();
        // In this mode /kill is ignored. At one hit point even the breaker is deflected, and it is
        // the only item given, so it is the one in hand. The single encounter stays open.
        s.run("/kill @e[type=dead_air:the_listener]");
        assertTrue(l.isAlive());
        l.setHealth(1.0F);
        s.run("attack dead_air:the_listener", "wait 1");
        assertEquals(1.0F, l.getHealth());
        assertTrue(s.saw("[sound] dead_air:listener_deflect"));
        assertEquals(1, ListenerEncounter.all().size());
    }

    @Test
    void s9_quietCrouchHidesThePlayerThroughSilenceAndBlindness() {
        // The player crouches from the very start. Once the silence begins and 61 more ticks pass,
        // no pulse has fired and nothing is targeted.
        s.run("/deadair listener start first", "sneak on");
        ListenerEntity l = listener();
        waitFor(800, () -> s.saw("[sound] dead_air:listener_silence"));
        s.run("wait 61");
        assertFalse(s.saw("listener_pulse"));
        assertNull(l.getTarget());
        assertTrue(l.isStealthHidden(s.player()));
        s.run("wait 90");
        assertNull(l.getTarget());
        // Ninety more crouched ticks still leave no target, and standing up makes the player the
        // target within one tick.
        s.run("sneak off", "wait 1");
        assertSame(s.player(), l.getTarget());
    }

    @Test
    void s9_aCroucherWhoBrokeStealthIsHeardCreepingThroughTheSilence() {
        // Only the breaker is given, so it sits in slot 0 and the attack below is made with it.
        s.run("/give Dev dead_air:signal_breaker", "/deadair listener start first", "sneak on");
        waitFor(800, () -> s.saw("[sound] dead_air:listener_silence"));
        s.run("attack dead_air:the_listener", "wait 5"); // the breaker's hit breaks stealth; the grace passes
        assertFalse(s.saw("listener_pulse"));
        for (int i = 0; i < 8; i++) {
            s.run("/tp ~0.1 ~ ~", "wait 1"); // 0.1 a tick, 0.8 from the window's start
        }
        assertTrue(s.saw("[sound] dead_air:listener_pulse"));
    }

    @Test
    void s15_wildListenerHuntsWithinSixtyFourAndItsScreamJamsBriefly() {
        // The wild Listener is summoned at 0, 64, 0, the spot the summon test's chat line shows.
        // So a player at z 80 is more than 64 blocks away and is ignored for 150 ticks, while z 30
        // is within range and gets targeted within 20 ticks.
        s.run("/deadair listener summon", "/tp 0 64 80", "wait 150");
        ListenerEntity l = listener();
        assertNull(l.getTarget());
        s.run("/tp 0 64 30", "wait 20");
        assertSame(s.player(), l.getTarget());
        String tune = "[payload] dead_air:force_emergency_tune";
        // The force-tune payload goes out once when the scream jams the radio and once more when
        // the jam ends.
        waitFor(1500, () -> count(tune) == 1);
        assertTrue(ListenerClientEffects.isJammed());
        assertTrue(s.player().hasEffect(MobEffects.CONFUSION));
        s.run("wait 98"); // the countdown of 100 starts on the scream's own tick
        assertEquals(1, count(tune));
        // waitFor stops on the scream's tick, so the 98 ticks after it leave the countdown at 99
        // with one payload sent; this extra tick reaches 100 and sends the second.
        s.run("wait 1");
        assertEquals(2, count(tune));
        assertFalse(ListenerClientEffects.isJammed());
    }

    @Test
    void m11_summonSpawnsAWildListenerWithItsBossBar() {
        s.run("/deadair listener summon");
        ListenerEntity l = listener();
        // The chat line ends with the entity id, which ties the message to this very Listener.
        assertTrue(s.saw("[chat] Summoned The Listener (WILD) at 0, 64, 0 id=" + l.getId()));
        assertTrue(s.saw("[bossbar] The Listener 100%"));
        assertEquals(ListenerEntity.Mode.WILD, l.getMode());
        assertTrue(ListenerEncounter.all().isEmpty());
        s.run("wait 100"); // encounter Listeners without an encounter remove themselves; a wild one stays
        assertTrue(l.isAlive());
    }
}
