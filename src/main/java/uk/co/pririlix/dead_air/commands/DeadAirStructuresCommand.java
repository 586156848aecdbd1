/*
 * Registers an operator-only (permission level 2) `structures` branch under `/dead_air`. Its
 * subcommands list the caller's pending sites, place a site template at the calling player through
 * `PendingSites.createHere`, or hand off to the tower branch built by `SpawnTowerCommand`. Each
 * placing subcommand reports the outcome in chat and returns 1 on success or 0 when `createHere`
 * yields null. Placing a relay also advances the caller's `BroadcastProgress` and points it at the
 * new relay. Every handler needs a player source, since `getPlayerOrException` throws for any
 * other source.
 */
package uk.co.pririlix.dead_air.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.broadcast.PendingSites;
import uk.co.pririlix.dead_air.broadcast.StoryStage;

/**
 * {@code /dead_air structures …} — spawn towers, survivor camps, auctions,
 * convoys, crashes, broken relays and the listing of pending sites.
 */
public final class DeadAirStructuresCommand {

    /**
     * Holds only static members, so no instances are created.
     */
    private DeadAirStructuresCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the branch node, so it also gates every child, the admin
        // tower branch included.
        var structures = Commands.literal("structures")
                .requires(src -> src.hasPermission(2))
                .then(admin())
                .then(list())
                .then(camp())
                .then(auction())
                .then(convoy())
                .then(crash())
                .then(relay());
        // Brigadier merges a literal with an existing root child of the same name, so this
        // `dead_air` root can share its node with the survivor commands registered elsewhere.
        dispatcher.register(Commands.literal("dead_air").then(structures));
    }

    private static void line(CommandSourceStack src, String text) {
        // Passing false keeps this feedback from being broadcast to other operators.
        src.sendSuccess(() -> Component.literal(text), false);
    }

    // --- builders ---------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> list() {
        return Commands.literal("list")
                .executes(ctx -> listSites(ctx.getSource()));
    }

    private static int listSites(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // Only sites owned by the caller's UUID are listed.
        var owned = PendingSites.forOwner(p.server, p.getUUID());
        if (owned.isEmpty()) {
            line(src, "No pending EB sites. Casts fire any time of day; explore with T3 listening can discover.");
            return 1;
        }
        line(src, "Your pending EB sites (listen on T3 tuned to EB for compass):");
        for (var site : owned) {
            // Each site prints its kind, the X and Z of its centre (Y is left out) and whether it
            // has been placed.
            line(src, "  " + site.kind + " X=" + site.center.getX() + " Z=" + site.center.getZ()
                    + " placed=" + site.placed);
        }
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> camp() {
        return Commands.literal("camp")
                .executes(ctx -> placeCamp(ctx.getSource()));
    }

    private static int placeCamp(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        // The camp uses a fixed template, and unlike `placeHere` its message reports only the
        // centre.
        PendingSites.Site site = PendingSites.createHere(p, PendingSites.KIND_CAMP, "survivor_camp/camp_v2");
        line(src, site != null ? "Placed survivor camp at " + site.center.toShortString() : "Camp failed");
        return site != null ? 1 : 0;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> relay() {
        return Commands.literal("relay")
                .executes(ctx -> placeRelay(ctx.getSource(), null))
                .then(Commands.argument("variant", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(List.of("small", "medium", "large"), b))
                        .executes(ctx -> placeRelay(ctx.getSource(), StringArgumentType.getString(ctx, "variant"))));
    }

    private static int placeRelay(CommandSourceStack src, String variant) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        BroadcastProgress.PlayerProgress progress = BroadcastProgress.get(p.server).get(p.getUUID());
        String v = variant == null
                ? switch (Math.min(progress.relaysFound.size(), 2)) {
            case 0 -> "small";
            case 1 -> "medium";
            default -> "large";
        }
                : variant;
        // `word()` accepts any token and the suggestions do not restrict input, so a typed variant
        // is checked here.
        if (!List.of("small", "medium", "large").contains(v)) {
            line(src, "Variant must be small, medium or large.");
            return 0;
        }
        PendingSites.Site site = PendingSites.createHere(p, PendingSites.KIND_RELAY, "broken_relay/" + v);
        // A failed placement returns 0 without any chat message and leaves progress untouched.
        if (site == null) {
            return 0;
        }
        // The stage is only raised, never lowered, so a player already past RELAYS keeps their
        // stage.
        if (progress.stage < StoryStage.RELAYS) {
            progress.stage = StoryStage.RELAYS;
        }
        // The target prefers the template's key block and falls back to the site centre when there
        // is none.
        progress.targetRelay = site.keyPos != null ? site.keyPos : site.center;
        // Flags the progress data as changed so the new stage and target are persisted.
        BroadcastProgress.get(p.server).setDirty();
        line(src, "Placed broken_relay/" + v + (site.keyPos != null ? " relay block at " + site.keyPos.toShortString() : ""));
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> auction() {
        return Commands.literal("auction")
                .executes(ctx -> placeHere(ctx.getSource(), PendingSites.KIND_AUCTION, "survivor_camp/auction"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> convoy() {
        return Commands.literal("convoy")
                .executes(ctx -> placeHere(ctx.getSource(), PendingSites.KIND_CONVOY, "survivor_camp/convoy"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> crash() {
        return Commands.literal("crash")
                .executes(ctx -> placeHere(ctx.getSource(), PendingSites.KIND_CRASH, "procedural_crash"));
    }

    /**
     * Shared handler for auction, convoy and crash; the reply includes the placed flag and, when
     * present, the key block.
     */
    private static int placeHere(CommandSourceStack src, String kind, String template) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        PendingSites.Site site = PendingSites.createHere(p, kind, template);
        line(src, site != null
                ? "Placed " + kind + " (" + template + ") at " + site.center.toShortString()
                + (site.placed ? " placed=true" : " placed=false")
                + (site.keyPos != null ? " key=" + site.keyPos.toShortString() : "")
                : "Place " + kind + " failed");
        return site != null ? 1 : 0;
    }

    // --- admin spawn-tower ------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> admin() {
        // This branch is attached under the permission-gated `structures` node.
        return SpawnTowerCommand.towerBranch();
    }
}
