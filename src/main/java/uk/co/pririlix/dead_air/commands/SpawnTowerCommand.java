/*
 * Builds the spawntower command branch and handles it. With no argument, the branch spawns a tower
 * for the Emergency Broadcast id. With an argument, it reads the rest of the input as a station id
 * and suggests every registered station. spawn requires a player source, a registered panel block
 * and a known station, then places the mast, rod and panel and registers the tower with
 * TowerManager at the panel's position.
 */
package uk.co.pririlix.dead_air.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import uk.co.pririlix.dead_air.radio.RadioStation;
import uk.co.pririlix.dead_air.radio.StationRegistry;
import uk.co.pririlix.dead_air.radio.TowerManager;

/**
 * {@code /dead_air structures spawntower [station]} — builds a plain radio tower in front of the player
 * (an iron-bar mast topped by a lightning rod, a Radio Towers panel at its foot) and registers it as
 * carrying the station, Emergency Broadcast by default.
 */
public final class SpawnTowerCommand {
    /**
     * Looked up in the block registry at run time; spawn refuses when it is absent.
     */
    private static final ResourceLocation PANEL_ID = ResourceLocation.fromNamespaceAndPath("radiotowers", "radio_panel");
    /**
     * Iron bars fill offsets 0 to 4 above the base and the rod sits at offset 5, so the tower is
     * six blocks tall.
     */
    private static final int MAST_HEIGHT = 5;

    private SpawnTowerCommand() {}

    static LiteralArgumentBuilder<CommandSourceStack> towerBranch() {
        // greedyString takes everything after the literal, spaces included, so input that is not a
        // valid id reaches spawn and gets the unknown-station message.
        return Commands.literal("spawntower")
                .executes(ctx -> spawn(ctx.getSource(), StationRegistry.EMERGENCY_BROADCAST_ID.toString()))
                .then(Commands.argument("station", StringArgumentType.greedyString())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                StationRegistry.getAllStations().stream().map(s -> s.getId().toString()).toList(), b))
                        .executes(ctx -> spawn(ctx.getSource(), StringArgumentType.getString(ctx, "station"))));
    }

    private static void line(CommandSourceStack src, String text) {
        src.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Returns 1 on success and 0 when it refuses; getPlayerOrException throws for sources that are
     * not players, such as the console.
     */
    private static int spawn(CommandSourceStack src, String stationRaw) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        if (!BuiltInRegistries.BLOCK.containsKey(PANEL_ID)) {
            line(src, "Radio Towers is not loaded: no " + PANEL_ID + " block.");
            return 0;
        }
        // tryParse gives null for malformed text such as "Bad Id", which falls into the
        // unknown-station branch.
        ResourceLocation stationId = ResourceLocation.tryParse(stationRaw);
        RadioStation station = stationId != null ? StationRegistry.getStation(stationId) : null;
        if (station == null) {
            line(src, "Unknown station: " + stationRaw);
            return 0;
        }

        ServerLevel level = p.serverLevel();
        Direction facing = p.getDirection();
        // Example: a player facing east at x=10 gets the mast base at x=12 and the panel at x=11,
        // between the player and the mast.
        BlockPos tower = p.blockPosition().relative(facing, 2);
        BlockPos panel = tower.relative(facing.getOpposite());
        for (int i = 0; i < MAST_HEIGHT; i++) {
            // setBlockAndUpdate replaces whatever is already in the column, without checking for
            // existing blocks.
            level.setBlockAndUpdate(tower.above(i), Blocks.IRON_BARS.defaultBlockState());
        }
        level.setBlockAndUpdate(tower.above(MAST_HEIGHT), Blocks.LIGHTNING_ROD.defaultBlockState());
        level.setBlockAndUpdate(panel, BuiltInRegistries.BLOCK.get(PANEL_ID).defaultBlockState());
        // The tower is recorded at the panel's position, not the mast's, using the station's own
        // id rather than the raw input.
        TowerManager.registerTower(level, panel, station.getId());

        line(src, "Spawned radio tower at " + tower.toShortString() + " (panel " + panel.toShortString() + ")");
        return 1;
    }
}
