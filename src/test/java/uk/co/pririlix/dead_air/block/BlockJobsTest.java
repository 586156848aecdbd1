/*
 * Boots a fresh TestServer for each test, drives the player with scripted commands, then reads the
 * live level and player to check chair seating, tent sleeping, clothesline placement and decor
 * facing. Each test owns its server inside try-with-resources, so no world state carries from one
 * test to the next.
 */
package uk.co.pririlix.dead_air.block;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import uk.co.pririlix.dead_air.TestServer;
import uk.co.pririlix.dead_air.entity.SeatEntity;

class BlockJobsTest {

    /**
     * Using a placed chair must mount the player on a SeatEntity. Replacing the chair with air
     * must dismount them within one tick. Using the chair while sneaking must not mount them at
     * all.
     */
    @Test
    void i3_sitOnChairBreakingEjectsSneakingPasses() {
        try (TestServer s = TestServer.boot()) {
            s.run("/setblock 2 64 0 dead_air:folding_chair", "useon 2 64 0");
            assertInstanceOf(SeatEntity.class, s.player().getVehicle());
            s.run("/setblock 2 64 0 minecraft:air", "wait 1");
            assertFalse(s.player().isPassenger());
            s.run("/setblock 2 64 0 dead_air:folding_chair", "sneak on", "useon 2 64 0");
            assertFalse(s.player().isPassenger());
        }
    }

    /**
     * By day the tent refuses sleep. At night the player sleeps, and after 120 ticks wakes one
     * block north of the tent, at z 3 for a tent at z 4. With stone filling that cell, the player
     * stays at the tent's centre, z 4.5.
     */
    @Test
    void i5_wakeAtTheTentExitUnlessBlocked() {
        try (TestServer s = TestServer.boot()) {
            s.run("/setblock 0 64 4 dead_air:survivor_tent", "useon 0 64 4");
            assertFalse(s.player().isSleeping(), "no sleep by day");
            s.run("/time set night", "useon 0 64 4");
            assertTrue(s.player().isSleeping());
            s.run("wait 120");
            assertFalse(s.player().isSleeping());
            assertEquals(new BlockPos(0, 64, 3), s.player().blockPosition());
            s.run("/tp 0 64 0", "/setblock 0 64 3 minecraft:stone", "/time set night", "useon 0 64 4", "wait 120");
            assertFalse(s.player().isSleeping());
            assertEquals(4.5, s.player().getZ(), "stays at the tent");
        }
    }

    /**
     * The item is used on the ground at y 63, so the clothesline appears one above, at y 64,
     * facing north. Stone in a side cell of the second spot makes that placement fail: the cell
     * stays air and the second of the two items given is kept, so the count stays 1.
     */
    @Test
    void i6_clotheslineNeedsBothSideCellsFree() {
        try (TestServer s = TestServer.boot()) {
            s.run("/give @s dead_air:clothesline 2", "useon 0 63 3");
            BlockState placed = s.level().getBlockState(new BlockPos(0, 64, 3));
            assertEquals(Direction.NORTH, placed.getValue(ClotheslineBlock.FACING));
            s.run("/setblock 1 64 6 minecraft:stone", "useon 0 63 6");
            assertTrue(s.level().getBlockState(new BlockPos(0, 64, 6)).isAir());
            assertEquals(1, s.player().getMainHandItem().getCount());
        }
    }

    /**
     * The camp table's facing points back at the placer. The default yaw gives NORTH, and after
     * turning to yaw 90 the block faces EAST.
     */
    @Test
    void i7_campDecorFacesThePlacer() {
        try (TestServer s = TestServer.boot()) {
            s.run("/give @s dead_air:camp_table 2", "useon 0 63 3");
            assertEquals(Direction.NORTH, s.level().getBlockState(new BlockPos(0, 64, 3)).getValue(EbDecorBlock.FACING));
            s.player().setYRot(90); // looking west
            s.run("useon -3 63 0");
            assertEquals(Direction.EAST, s.level().getBlockState(new BlockPos(-3, 64, 0)).getValue(EbDecorBlock.FACING));
        }
    }
}
