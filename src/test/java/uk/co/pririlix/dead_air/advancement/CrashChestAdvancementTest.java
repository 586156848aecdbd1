/*
 * Checks that opening a chest from a spawned crash site awards the plane advancement and that a
 * chest placed by command does not.
 */
package uk.co.pririlix.dead_air.advancement;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.broadcast.PendingSites;

class CrashChestAdvancementTest {
    private static final String PLANE = "(dead_air:eb/plane)";

    @Test
    void e10_openingTheCrashChestAwardsPlaneButAPlainChestDoesNot() {
        try (TestServer s = TestServer.boot()) {
            s.run("/setblock 3 64 3 minecraft:chest", "useon 3 64 3");
            assertFalse(s.saw(PLANE), "an ordinary chest");

            s.run("/dead_air structures crash");
            BlockPos key = PendingSites.forOwner(s.server(), s.player().getUUID()).get(0).keyPos;
            BlockPos chest = null;
            // Scans a 7 by 3 by 7 box around the site's key position, reaching two blocks up. If
            // several chests are in the box, the last one scanned wins; if none is there, chest
            // stays null.
            for (BlockPos p : BlockPos.betweenClosed(key.offset(-3, 0, -3), key.offset(3, 2, 3))) {
                if (s.level().getBlockEntity(p) instanceof ChestBlockEntity) chest = p.immutable();
            }
            s.run("useon " + chest.getX() + " " + chest.getY() + " " + chest.getZ());
            assertTrue(s.saw("[advancement] ") && s.saw(PLANE));
        }
    }
}
