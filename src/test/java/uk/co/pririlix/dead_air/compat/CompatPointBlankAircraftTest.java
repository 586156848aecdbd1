/*
 * Boots a server with Point Blank and Immersive Aircraft but neither TaCZ nor Radio Towers. It
 * checks that the status reports them loaded with TaCZ missing and that survivor starters carry
 * Point Blank guns. It also checks that a crash site builds no plane entity and stocks its chests
 * with Point Blank and Immersive Aircraft items.
 */
package uk.co.pririlix.dead_air.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.radiotowers.entity.PlaneEntity;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.*;
import uk.co.pririlix.dead_air.TestServer;

/** Point Blank and Immersive Aircraft, without TaCZ and Radio Towers (which take precedence over them). */
class CompatPointBlankAircraftTest {
    static TestServer s;

    @BeforeAll
    static void boot() {
        s = TestServer.boot("pointblank", "immersive_aircraft");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @Test
    void c1_c3_pointBlankStarterGuns() {
        s.run("/deadair compat status");
        assertTrue(s.saw("  pointblank [pointblank] loaded+on"));
        assertTrue(s.saw("  immersive_aircraft [immersive_aircraft] loaded+on"));
        assertTrue(s.saw("  tacz [tacz] missing"));
        // Up to five audits, stopping at the first "{gun}" tag, because one audit may include no
        // armed starter.
        for (int i = 0; i < 5 && !s.saw("{gun}"); i++) s.run("/dead_air survivor audit");
        // The main-hand entry must begin with a Point Blank item translation key.
        assertTrue(s.saw("main=item.pointblank."));
    }

    @Test
    void c4_c9_c13_crashSiteDebrisWithAircraftPartsAndGun() {
        s.run("/dead_air structures crash");
        // The site's key position is parsed from the "key=x, y, z" tail of the last sent line.
        String[] k = s.sent().get(s.sent().size() - 1).replaceAll(".*key=", "").split(", ");
        BlockPos center = new BlockPos(Integer.parseInt(k[0]), Integer.parseInt(k[1]), Integer.parseInt(k[2]));
        // With Radio Towers absent, no plane entity may be within 8 blocks of the key.
        assertTrue(s.level().getEntitiesOfClass(PlaneEntity.class, new AABB(center).inflate(8)).isEmpty());
        List<String> loot = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-6, -2, -6), center.offset(6, 3, 6))) {
            if (s.level().getBlockEntity(p) instanceof ChestBlockEntity ch) {
                for (int i = 0; i < ch.getContainerSize(); i++) {
                    // Empty slots are added too, as the registry id of the empty item, which does
                    // not affect the prefix checks below.
                    loot.add(BuiltInRegistries.ITEM.getKey(ch.getItem(i).getItem()).toString());
                }
            }
        }
        assertTrue(loot.stream().anyMatch(i -> i.startsWith("pointblank:")), loot.toString()); // C4
        assertTrue(loot.stream().anyMatch(i -> i.startsWith("immersive_aircraft:")), loot.toString()); // C9
    }
}
