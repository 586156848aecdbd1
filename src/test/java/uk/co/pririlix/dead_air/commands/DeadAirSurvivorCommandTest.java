/*
 * Checks the op-only /dead_air survivor subcommands (spawn, atbase, gear, audit and the
 * downed-abandon self-test) against a new server loaded with radiotowers for each test. Results
 * are read from chat lines, from the survivors found in a wide box around the origin, and from
 * ownership, the roster and the player's inventory. The atbase test first builds a base with a
 * radio_panel block and /dead_air base set, because the command refuses without one.
 */
package uk.co.pririlix.dead_air.commands;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;
import uk.co.pririlix.dead_air.survivor.SurvivorRoster;

/** M16–M19: the op-only /dead_air survivor tooling. */
class DeadAirSurvivorCommandTest {
    private TestServer s;

    @BeforeEach
    void boot() {
        s = TestServer.boot("radiotowers");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    private List<SurvivorEntity> survivors() {
        // The box spans ±400 blocks and the full build height from -64 to 320, wide enough for the
        // self-test, which takes the player past x 200.
        return s.level().getEntitiesOfClass(SurvivorEntity.class, new AABB(-400, -64, -400, 400, 320, 400));
    }

    /**
     * Scans every slot the inventory's container size counts, which in vanilla includes armour and
     * offhand.
     */
    private boolean carries(Item item) {
        for (int i = 0; i < s.player().getInventory().getContainerSize(); i++) {
            if (s.player().getInventory().getItem(i).is(item)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void m16_spawnRecruitsASurvivor() {
        s.run("/dead_air survivor spawn");
        List<SurvivorEntity> all = survivors();
        assertEquals(1, all.size());
        SurvivorEntity e = all.get(0);
        String name = e.getName().getString();
        // The spawn report names the survivor, its profession id and its skin key, then its main
        // item.
        assertTrue(s.saw("[chat] Spawned " + name + " [" + e.getProfession().id + "/" + e.getSkinTextureKey() + "] main="));
        assertTrue(s.saw("(following)"));
        assertTrue(e.isOwnedBy(s.player()));
        assertEquals(1, SurvivorRoster.get(s.server()).count(s.player().getUUID()));
    }

    @Test
    void m16_atBaseNeedsABaseThenSettlesThere() {
        s.run("/dead_air survivor atbase");
        assertTrue(s.saw("[chat] No base set."));
        assertTrue(survivors().isEmpty());
        s.run("/setblock 5 64 0 radiotowers:radio_panel", "/dead_air base set", "/dead_air survivor atbase");
        assertTrue(s.saw(" @base"));
        SurvivorEntity e = survivors().get(0);
        // State 2 is the settled value that m19 also expects.
        assertEquals(2, e.getSurvivorState());
        assertTrue(e.blockPosition().closerThan(new BlockPos(5, 64, 0), 4));
    }

    @Test
    void m17_gearGivesTheTestKit() {
        s.run("/dead_air survivor gear");
        assertTrue(s.saw("[chat] Gave test gear — right-click a survivor while holding an item to equip, "
                + "or use Equipment in dialogue"));
        assertTrue(carries(Items.IRON_SWORD) && carries(Items.IRON_CHESTPLATE)
                && carries(Items.SHIELD) && carries(Items.IRON_HELMET));
    }

    @Test
    void m18_auditRollsTwelveKitsAndLeavesNone() {
        s.run("/dead_air survivor audit");
        String line = s.sent().stream().filter(l -> l.contains("Survivor kit audit")).findFirst().orElseThrow();
        Matcher m = Pattern.compile("\\[chat] Survivor kit audit x12: guns=(\\d+) melee/other=(\\d+) empty=(\\d+) — .+ main=")
                .matcher(line);
        assertTrue(m.find(), line);
        // Each of the twelve rolled kits falls in exactly one bucket, so the three counts add up
        // to 12.
        assertEquals(12, Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(3)));
        // Five " | " separators follow the counts.
        assertEquals(5, line.split(" \\| ").length - 1);
        // The audit removes every survivor it rolled.
        assertTrue(survivors().isEmpty());
    }

    @Test
    void m19_downedAbandonSelfTestPasses() {
        s.run("/dead_air survivor testdownedabandon");
        assertTrue(s.saw("[chat] TEST downed-abandon: running (watch log for PASS/FAIL in ~4s)…"));
        assertTrue(s.saw(" is down! Get to them."));
        assertTrue(s.player().getX() > 200);
        // No PASS is printed after 99 ticks, but one appears within two more ticks.
        s.run("wait 99");
        assertFalse(s.saw("TEST downed-abandon: PASS"));
        s.run("wait 2");
        assertTrue(s.saw("[chat] TEST downed-abandon: PASS — downed=true settled=true nearBase=true"), s.sent().toString());
        SurvivorEntity e = survivors().get(0);
        assertTrue(e.isDowned() && e.getSurvivorState() == 2);
    }
}
