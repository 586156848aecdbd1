/*
 * Registers a `base` subcommand under both the `deadair` and `dead_air` roots, which lets a player
 * claim a radio panel as their base, drop that claim, or read back their base and map-compat
 * status. The `set` path resolves a panel by ray pick first and a radius search second, then
 * passes the player and position to `PlayerBaseManager`. The `unset` and `status` paths delegate
 * to it directly.
 */
package uk.co.pririlix.dead_air.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import uk.co.pririlix.dead_air.base.PlayerBaseManager;
import uk.co.pririlix.dead_air.compat.SurvivorMapCompat;
import uk.co.pririlix.dead_air.tower.ApocalypseTowerDetector;

public final class DeadAirBaseCommand {
    /**
     * Radius passed to `findNearestRadioPanel` when the player is not looking at a radio panel.
     */
    private static final int NEARBY_PANEL_RADIUS = 10;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // `base()` is called once per root, so each root gets its own freshly built node tree
        // instead of sharing one.
        dispatcher.register(Commands.literal("deadair").then(base()));
        dispatcher.register(Commands.literal("dead_air").then(base()));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> base() {
        // Permission level 0 lets any source reach these nodes, but each executor calls
        // `getPlayerOrException`, so a non-player source fails with a `CommandSyntaxException`.
        return Commands.literal("base")
                .requires(src -> src.hasPermission(0))
                .then(Commands.literal("set").executes(ctx -> set(ctx.getSource())))
                .then(Commands.literal("unset").executes(ctx -> unset(ctx.getSource())))
                .then(Commands.literal("status").executes(ctx -> status(ctx.getSource())));
    }

    private static int set(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        BlockPos panel = findTargetPanel(player);
        if (panel == null) {
            src.sendFailure(Component.translatable("message.dead_air.base.look_at_panel"));
            return 0;
        }
        // The command result is 1 when the manager accepts the base and 0 when it rejects it.
        return PlayerBaseManager.setBase(player, panel) ? 1 : 0;
    }

    private static int unset(CommandSourceStack src) throws CommandSyntaxException {
        return PlayerBaseManager.unsetBase(src.getPlayerOrException()) ? 1 : 0;
    }

    private static int status(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        // The supplier form builds the component only when the feedback is actually sent.
        src.sendSuccess(() -> PlayerBaseManager.statusLine(player.server, player.getUUID()), false);
        src.sendSuccess(() -> Component.literal("map: " + SurvivorMapCompat.status()), false);
        return 1;
    }

    // Prefers the panel the player is looking at, otherwise the nearest one around them.
    private static BlockPos findTargetPanel(ServerPlayer player) {
        if (player.level() instanceof ServerLevel level) {
            // The pick reaches 8 blocks with partial tick 0 and does not stop on fluids.
            HitResult hit = player.pick(8.0D, 0.0F, false);
            if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
                BlockPos pos = blockHit.getBlockPos();
                // A direct hit counts only if the detector confirms that block is a radio panel.
                if (ApocalypseTowerDetector.isRadioPanel(level, pos)) return pos;
            }
            // A miss, or a hit on some other block, falls through to the nearest-panel search
            // around the player's block position.
            return ApocalypseTowerDetector.findNearestRadioPanel(level, player.blockPosition(), NEARBY_PANEL_RADIUS);
        }
        // Outside a `ServerLevel` no panel is resolved, and `set` reports this as the
        // `look_at_panel` failure.
        return null;
    }

    private DeadAirBaseCommand() {}
}
