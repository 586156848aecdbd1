/*
 * Exercises the signal anchors that the first Listener encounter spawns: how much damage one
 * takes, from whom, and how breaking all of them completes the encounter and advances story
 * progress. Before each test a server is booted, the player gets an iron sword and the encounter
 * is started. Anchors are then found within 128 blocks of the player.
 */
package uk.co.pririlix.dead_air.entity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import uk.co.pririlix.dead_air.TestServer;

class SignalAnchorEntityTest {
    private TestServer s;

    @BeforeEach
    void boot() {
        s = TestServer.boot();
        // The stand-in player neither regenerates nor wears armour: keep Dev alive through the fight.
        s.player().addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100000, 4));
        s.run("/give Dev minecraft:iron_sword", "/deadair listener start first");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    private List<SignalAnchorEntity> anchors() {
        return s.level().getEntitiesOfClass(SignalAnchorEntity.class, s.player().getBoundingBox().inflate(128));
    }

    @Test
    void s6_breakingEveryAnchorWinsTheFirstEncounter() {
        List<SignalAnchorEntity> anchors = anchors();
        for (SignalAnchorEntity a : anchors) {
            for (int hit = 0; hit < 4; hit++) {
                // Each anchor takes four hits with ten ticks between them, so every hit lands
                // after the hurt cooldown; at up to five per hit, four hits remove up to twenty
                // health.
                s.run("attack " + a.getId(), "wait 10");
            }
            assertFalse(a.isAlive());
        }
        assertTrue(s.saw("[actionbar] Anchor down. 2 left.") && s.saw("[actionbar] Anchor down. 0 left."));
        assertTrue(s.saw("[sound] dead_air:anchor_break"));
        // After a short wait the win is recorded: the anchors advancement, the closing chat line
        // and progress stage 3, with no survive timer started.
        s.run("wait 12", "/deadair listener progress");
        assertTrue(s.saw("(dead_air:story/anchors)") && s.saw("[chat] You made it."));
        assertTrue(s.saw("stage=3 (first_survived)"));
        assertFalse(s.saw("story/survive_timer"));
        assertTrue(anchors().isEmpty());
    }

    @Test
    void s6_anchorTakesAtMostFivePerPlayerHitAndNothingFromOthers() {
        SignalAnchorEntity a = anchors().get(0);
        s.run("attack " + a.getId());
        assertEquals(11.0F, a.getHealth());
        // Magic damage has no attacking player, so hurt refuses it and returns false.
        assertFalse(a.hurt(s.level().damageSources().magic(), 10.0F));
        assertEquals(11.0F, a.getHealth());
        s.run("/kill " + a.getId()); // even /kill is capped; it skips the hurt cooldown
        // From 11, the capped /kill leaves 6; the next two take it to 1 and then below zero, which
        // triggers the anchor countdown message.
        assertEquals(6.0F, a.getHealth());
        s.run("/kill " + a.getId(), "/kill " + a.getId());
        assertFalse(a.isAlive());
        assertTrue(s.saw("[actionbar] Anchor down. 2 left."));
    }
}
