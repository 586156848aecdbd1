/*
 * Runs one server with no other mod loaded and with survivorSupplyDays set to 0, then checks that
 * each compat feature falls back to vanilla or this mod's own content. The checks cover status
 * lines reporting every module missing, unarmed survivor kits, and crash sites with no plane wreck
 * and a single vanilla chest. They also cover sites with no map waypoints, and supplies and
 * auction stock without foreign items. All tests share the server, so entities, positions and sent
 * output from one test can be seen by the next.
 */
package uk.co.pririlix.dead_air.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.radiotowers.entity.PlaneEntity;
import java.nio.file.*;
import java.util.*;
import journeymap.client.JourneymapClient;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.*;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.survivor.*;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity.Profession;
import xaero.common.XaeroMinimapSession;

/** No other mod loaded: every compat module is a no-op. */
class CompatModsAbsentTest {
    static TestServer s;

    @BeforeAll
    static void boot() throws Exception {
        s = TestServer.withConfig("[survivors]\nsurvivorSupplyDays = 0\n");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /**
     * An empty stack passes outright; otherwise the item passes only if its registry namespace is
     * minecraft or dead_air, so any other mod's item fails.
     */
    static boolean vanilla(ItemStack st) {
        String ns = BuiltInRegistries.ITEM.getKey(st.getItem()).getNamespace();
        return st.isEmpty() || ns.equals("minecraft") || ns.equals("dead_air");
    }

    @Test
    void c1_statusReportsEveryModuleMissing() {
        s.run("/deadair compat status", "/deadair base status");
        // Counts every indented chat line sent so far that contains "] missing ". Ten such lines
        // across the compat and base status output mean every listed module reports missing.
        assertEquals(10, s.sent().stream().filter(l -> l.startsWith("[chat]   ") && l.contains("] missing ")).count());
        assertFalse(s.saw("loaded+on"));
        assertTrue(s.saw("map: tacz=missing, journeymap=missing, xaero=missing, ftbchunks=missing"));
    }

    @Test
    void c2_c3_survivorsStartWithoutGuns() {
        s.run("/dead_air survivor audit");
        assertTrue(s.saw("Survivor kit audit x12: guns=0 "));
    }

    @Test
    void c4_c8_c9_c12_c13_c15_crashSiteWithoutModWreckOrLoot() {
        // The last sent line must carry the site's "key=x, y, z" text for the parsing below.
        s.run("/tp 300 64 300", "/dead_air structures crash"); // away from what the other tests built
        // Everything up to "key=" is dropped and the rest is split on ", ", so a line ending
        // "key=300, 64, 302" gives the parts 300, 64 and 302.
        String[] k = s.sent().get(s.sent().size() - 1).replaceAll(".*key=", "").split(", ");
        BlockPos center = new BlockPos(Integer.parseInt(k[0]), Integer.parseInt(k[1]), Integer.parseInt(k[2]));
        assertTrue(s.level().getEntitiesOfClass(PlaneEntity.class, new AABB(center).inflate(8)).isEmpty());
        int chests = 0;
        // The scan box runs from −6 to 6 in x and z and from −2 to 3 in y around the key, matching
        // the crash check in the mods-present test.
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-6, -2, -6), center.offset(6, 3, 6))) {
            if (s.level().getBlockEntity(p) instanceof ChestBlockEntity ch) {
                chests++;
                for (int i = 0; i < ch.getContainerSize(); i++) assertTrue(vanilla(ch.getItem(i)));
            }
        }
        assertEquals(1, chests); // the crash chest, no parts chest
    }

    @Test
    void c5_e1_siteWithoutMapWaypoint() {
        // Clearing first means the fix and payload checks only see what this convoy listener
        // produced.
        s.clearSent();
        s.run("/deadair listener convoy", "wait 2");
        assertTrue(s.saw("Signal fix (convoy): X "));
        assertFalse(s.saw("compat_waypoint"));
        assertTrue(JourneymapClient.getInstance().getClientAPI().getAllWaypoints().isEmpty());
        assertTrue(XaeroMinimapSession.getCurrentSession().getWaypointsManager().getWaypoints().isEmpty());
    }

    @Test
    void c4_c10_c11_c12_suppliesAndAuctionWithoutModItems() {
        for (Profession p : new Profession[] {Profession.MEDIC, Profession.MILITARY}) {
            s.run("/dead_air survivor spawn");
            // The newest survivor is taken to be the one with the highest entity id within 8
            // blocks of the player.
            SurvivorEntity e = s.level().getEntitiesOfClass(SurvivorEntity.class, new AABB(s.player().blockPosition())
                    .inflate(8)).stream().max((a, b) -> a.getId() - b.getId()).orElseThrow();
            e.setProfession(p);
            // Settling the survivor first and then choosing Collect supplies in a second dialogue
            // is the route that makes the survivor hand over supplies.
            s.run("interact " + e.getId(), "click Settle here", "interact " + e.getId(), "click Collect supplies", "close");
            assertTrue(s.saw(e.getName().getString() + " hands over supplies."));
        }
        // Covers the whole inventory, so both professions' supplies are checked together.
        assertTrue(s.player().getInventory().items.stream().allMatch(CompatModsAbsentTest::vanilla));
        s.run("/dead_air structures auction");
        AuctionBrokerEntity broker = s.level().getEntitiesOfClass(AuctionBrokerEntity.class,
                new AABB(s.player().blockPosition()).inflate(48)).get(0);
        // Five offers means no compat item was added to the broker's stock.
        assertEquals(5, broker.getOffers().size()); // the broker's own stock only
    }
}
