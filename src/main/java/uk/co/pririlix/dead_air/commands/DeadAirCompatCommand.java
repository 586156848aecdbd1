/*
 * Adds an operator-level `compat status` subcommand under both the `deadair` and `dead_air` roots,
 * which prints a gold header and then each line from `DeadAirCompat.statusLines` in gray.
 */
package uk.co.pririlix.dead_air.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import uk.co.pririlix.dead_air.compat.DeadAirCompat;

public final class DeadAirCompatCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("deadair").then(compat()));
        dispatcher.register(Commands.literal("dead_air").then(compat()));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> compat() {
        // Level 2 limits this to sources with at least that permission, unlike the level-0 `base`
        // subtree.
        return Commands.literal("compat")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("status").executes(ctx -> status(ctx.getSource())));
    }

    private static int status(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal("Dead Air soft-compat:").withStyle(ChatFormatting.GOLD), false);
        for (String line : DeadAirCompat.statusLines()) {
            // Each line is indented two spaces under the header; with no lines, only the header is
            // sent and the result is still 1.
            src.sendSuccess(() -> Component.literal("  " + line).withStyle(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    private DeadAirCompatCommand() {}
}
