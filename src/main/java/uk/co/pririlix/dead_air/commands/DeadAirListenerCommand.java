/*
 * Registers an operator-only (permission level 2) "listener" subcommand tree under both /deadair
 * and /dead_air, and routes each leaf to a private handler that acts on the executing player's
 * story progress, radio broadcasts, pending structure sites, items or Listener encounters. Most
 * handlers start with getPlayerOrException, so they fail with a command error when run from the
 * console. The kill, purge, stop and frequency-set paths work from server-wide state instead.
 * Handlers change BroadcastProgress.PlayerProgress records in place and call setDirty so the saved
 * data persists. Feedback goes through line(), and each handler returns 1, 0 or a count as the
 * Brigadier result.
 */
package uk.co.pririlix.dead_air.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

import uk.co.pririlix.dead_air.broadcast.BroadcastEvent;
import uk.co.pririlix.dead_air.broadcast.BroadcastEventRegistry;
import uk.co.pririlix.dead_air.broadcast.BroadcastProgress;
import uk.co.pririlix.dead_air.broadcast.BroadcastScheduler;
import uk.co.pririlix.dead_air.broadcast.ExtraBroadcasts;
import uk.co.pririlix.dead_air.broadcast.PendingSites;
import uk.co.pririlix.dead_air.broadcast.StoryStage;
import uk.co.pririlix.dead_air.encounter.ListenerEncounter;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.entity.ListenerEntity;
import uk.co.pririlix.dead_air.item.DeadAirItems;
import uk.co.pririlix.dead_air.survivor.SurvivorRoster;

/** Admin /deadair listener commands for Dead Air 3.0. */
public final class DeadAirListenerCommand {

    /**
     * Used only for tab-completion of the broadcast id argument, and holds both full ids and short
     * aliases; the argument itself accepts any word, and resolveBroadcastId decides what it means.
     */
    private static final List<String> BROADCAST_IDS = List.of(
            "distress_call", "relay_transmission", "it_hears_you", "breaker_hint",
            "dead_channel_auction", "refugee_convoy", "base_under_attack",
            "missing_recruit", "pirate_fm_interruption", "downed_plane",
            "auction", "convoy", "baseattack", "missing", "piratefm", "plane");

    /**
     * Calls listener() once per root, so each alias gets its own builder tree while sharing the
     * same handlers.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("deadair").then(listener()));
        dispatcher.register(Commands.literal("dead_air").then(listener()));
    }

    /**
     * The permission check sits on the "listener" node, so it gates every child below it. Under
     * "broadcast", Brigadier prefers a matching literal over the "id" argument, so story,
     * survivor, traders and defense pick a category and any other word is treated as an event id.
     * The stage argument is bounded to StoryStage.NONE..DEFEATED, and mhz is bounded to 88–109.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> listener() {
        return Commands.literal("listener")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("progress").executes(ctx -> progress(ctx.getSource())))
                .then(Commands.literal("stage")
                        .then(Commands.argument("stage", IntegerArgumentType.integer(StoryStage.NONE, StoryStage.DEFEATED))
                                .executes(ctx -> stage(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "stage")))))
                .then(Commands.literal("broadcast")
                        .then(Commands.literal("story")
                                .executes(ctx -> broadcast(ctx.getSource(), BroadcastEvent.Category.STORY)))
                        .then(Commands.literal("survivor")
                                .executes(ctx -> broadcast(ctx.getSource(), BroadcastEvent.Category.SURVIVOR)))
                        .then(Commands.literal("traders")
                                .executes(ctx -> broadcast(ctx.getSource(), BroadcastEvent.Category.TRADERS)))
                        .then(Commands.literal("defense")
                                .executes(ctx -> broadcast(ctx.getSource(), BroadcastEvent.Category.DEFENSE)))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(BROADCAST_IDS, b))
                                .executes(ctx -> broadcastById(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("decode")
                        .executes(ctx -> give(ctx.getSource(), new ItemStack(DeadAirItems.SIGNAL_DECODER.get()))))
                .then(Commands.literal("givet3")
                        .executes(ctx -> give(ctx.getSource(), new ItemStack(DeadAirItems.RADIO_T3.get()))))
                .then(Commands.literal("givet2")
                        .executes(ctx -> give(ctx.getSource(), new ItemStack(DeadAirItems.RADIO_T2.get()))))
                .then(Commands.literal("spawnrelay")
                        .executes(ctx -> spawnRelay(ctx.getSource(), null))
                        .then(Commands.argument("variant", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        List.of("small", "medium", "large"), b))
                                .executes(ctx -> spawnRelay(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "variant")))))
                .then(Commands.literal("camp")
                        .executes(ctx -> camp(ctx.getSource())))
                .then(Commands.literal("auction")
                        .executes(ctx -> forceId(ctx.getSource(), ExtraBroadcasts.DEAD_CHANNEL_AUCTION)))
                .then(Commands.literal("convoy")
                        .executes(ctx -> forceId(ctx.getSource(), ExtraBroadcasts.REFUGEE_CONVOY)))
                .then(Commands.literal("baseattack")
                        .executes(ctx -> forceId(ctx.getSource(), ExtraBroadcasts.BASE_UNDER_ATTACK)))
                .then(Commands.literal("missing")
                        .executes(ctx -> forceId(ctx.getSource(), ExtraBroadcasts.MISSING_RECRUIT)))
                .then(Commands.literal("piratefm")
                        .executes(ctx -> forceId(ctx.getSource(), ExtraBroadcasts.PIRATE_FM)))
                .then(Commands.literal("plane")
                        .executes(ctx -> forceId(ctx.getSource(), ExtraBroadcasts.DOWNED_PLANE)))
                .then(Commands.literal("downed_plane")
                        .executes(ctx -> forceId(ctx.getSource(), ExtraBroadcasts.DOWNED_PLANE)))
                .then(Commands.literal("frequency")
                        .executes(ctx -> frequency(ctx.getSource()))
                        .then(Commands.argument("mhz", FloatArgumentType.floatArg(88.0f, 109.0f))
                                .executes(ctx -> setFrequency(ctx.getSource(),
                                        FloatArgumentType.getFloat(ctx, "mhz")))))
                .then(Commands.literal("start")
                        .then(Commands.literal("first")
                                .executes(ctx -> start(ctx.getSource(), ListenerEncounter.Mode.FIRST)))
                        .then(Commands.literal("final")
                                .executes(ctx -> start(ctx.getSource(), ListenerEncounter.Mode.FINAL))))
                .then(Commands.literal("summon")
                        .executes(ctx -> summonWild(ctx.getSource())))
                .then(Commands.literal("kill")
                        .executes(ctx -> killListeners(ctx.getSource(), false))
                        .then(Commands.literal("all").executes(ctx -> killListeners(ctx.getSource(), true))))
                .then(Commands.literal("purge")
                        .executes(ctx -> purge(ctx.getSource())))
                .then(Commands.literal("stop")
                        .executes(ctx -> stop(ctx.getSource())))
                .then(Commands.literal("anchors")
                        .executes(ctx -> anchors(ctx.getSource())))
                .then(Commands.literal("givebreaker")
                        .executes(ctx -> give(ctx.getSource(), new ItemStack(DeadAirItems.SIGNAL_BREAKER.get()))))
                .then(Commands.literal("components")
                        .executes(ctx -> components(ctx.getSource())))
                .then(Commands.literal("reset")
                        .executes(ctx -> reset(ctx.getSource())));
    }

    /**
     * Passes false for broadcast-to-admins, so only the command source sees the message.
     */
    private static void line(CommandSourceStack src, String text) {
        src.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Fetches the player's mutable record from server-wide saved data; callers that change it must
     * call setDirty themselves, as forceId and spawnRelay do.
     */
    private static BroadcastProgress.PlayerProgress prog(ServerPlayer p) {
        return BroadcastProgress.get(p.server).get(p.getUUID());
    }

    /**
     * Read-only diagnostic dump. The "today" value is the overworld day time divided by 24000
     * ticks per day, so a day time of 50000 prints day 2. Returns 1 regardless of what it finds.
     */
    private static int progress(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        BroadcastProgress data = BroadcastProgress.get(p.server);
        BroadcastProgress.PlayerProgress pr = data.get(p.getUUID());
        line(src, "=== Dead Air 3.0 progress: " + p.getGameProfile().getName() + " ===");
        line(src, "stage=" + pr.stage + " (" + StoryStage.name(pr.stage) + ") decoded=" + pr.decodedCount);
        line(src, "relaysFound=" + pr.relaysFound.size() + " " + pr.relaysFound);
        line(src, "targetRelay=" + pr.targetRelay + " storyQueued=" + pr.storyQueued
                + " nextBroadcastDay=" + pr.nextBroadcastDay + " (today " + p.server.overworld().getDayTime() / 24000L + ")");
        line(src, "firstSurvived=" + pr.firstEncounterSurvived + " bossMode=" + pr.bossModeUnlocked
                + " finalDefeated=" + pr.finalDefeated + " breakerHinted=" + pr.breakerHinted);
        // The hidden frequency is printed to one decimal place, matching the rounding setFrequency
        // applies when storing it.
        line(src, "hiddenFrequency=" + String.format("%.1f", data.getHiddenFrequency(p.getRandom()))
                + " hasT3=" + BroadcastScheduler.hasT3(p)
                + " canDecode=" + BroadcastScheduler.hasT3(p) + " (Signal Decoder upgrades T2\u00e2\u2020\u2019T3)");
        SurvivorRoster roster = SurvivorRoster.get(p.server);
        // A null roster is reported as zero survivors rather than failing the command.
        line(src, "survivors=" + (roster == null ? 0 : roster.count(p.getUUID())));
        // One line per pending site owned by this player; the key position is appended only when
        // the site has one.
        for (PendingSites.Site s : PendingSites.forOwner(p.server, p.getUUID())) {
            line(src, " site " + s.kind + " " + s.template + " center=" + s.center.toShortString()
                    + " placed=" + s.placed + (s.keyPos != null ? " key=" + s.keyPos.toShortString() : ""));
        }
        line(src, "encounter=" + (ListenerEncounter.isParticipant(p) ? "active" : "none"));
        return 1;
    }

    /**
     * Forces the story stage to any value and then rebuilds the dependent flags from it. Because
     * the flags are assigned rather than only raised, moving to a lower stage also clears them:
     * setting DEFEATED turns all three on, while a stage below FIRST_SURVIVED turns all three off.
     */
    private static int stage(CommandSourceStack src, int stage) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        BroadcastProgress data = BroadcastProgress.get(p.server);
        BroadcastProgress.PlayerProgress pr = data.get(p.getUUID());
        pr.stage = stage;
        // Jumping to stage 2+ records a found relay at the player's position.
        if (stage >= StoryStage.FINAL_BROADCAST && pr.relaysFound.isEmpty()) {
            pr.relaysFound.add(p.blockPosition());
            line(src, "Recorded your position as a found relay so Transmit works here.");
        }
        // Stage 3+ counts the first encounter as survived and unlocks boss mode.
        pr.firstEncounterSurvived = stage >= StoryStage.FIRST_SURVIVED;
        pr.bossModeUnlocked = stage >= StoryStage.FIRST_SURVIVED;
        pr.finalDefeated = stage >= StoryStage.DEFEATED;
        // Without setDirty the changed stage and flags would not be saved with the world.
        data.setDirty();
        line(src, "Stage set to " + stage + " (" + StoryStage.name(stage) + ")");
        return 1;
    }

    /**
     * Takes the first event that BroadcastEventRegistry.eligible returns for the category, in the
     * order the list gives, rather than choosing among them. A false result from deliver is
     * reported as "Cancelled" and returns 0.
     */
    private static int broadcast(CommandSourceStack src, BroadcastEvent.Category category) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        List<BroadcastEvent> events = BroadcastEventRegistry.eligible(category, p, prog(p));
        if (events.isEmpty()) {
            line(src, "No " + category + " broadcast can fire at this stage.");
            return 0;
        }
        boolean ok = BroadcastScheduler.deliver(p, events.get(0));
        line(src, (ok ? "Sent " : "Cancelled ") + events.get(0).id());
        return ok ? 1 : 0;
    }

    private static int broadcastById(CommandSourceStack src, String raw) throws CommandSyntaxException {
        return forceId(src, resolveBroadcastId(raw));
    }

    /**
     * Lowercases the input, maps short aliases to full event paths, strips any namespace prefix
     * from other input, and always builds the id in the dead_air namespace. For example,
     * "PirateFM" becomes "piratefm", maps to pirate_fm_interruption, and resolves to
     * dead_air:pirate_fm_interruption. An unmatched word such as "it_hears_you" is used as the
     * path unchanged.
     */
    private static ResourceLocation resolveBroadcastId(String raw) {
        raw = raw.toLowerCase(Locale.ROOT);
        String key = switch (raw) {
            case "auction" -> "dead_channel_auction";
            case "convoy" -> "refugee_convoy";
            case "baseattack", "base_attack" -> "base_under_attack";
            case "missing" -> "missing_recruit";
            case "piratefm", "pirate" -> "pirate_fm_interruption";
            case "plane", "downed_plane", "crash" -> "downed_plane";
            default -> raw.contains(":") ? raw.substring(raw.indexOf(':') + 1) : raw;
        };
        return ResourceLocation.fromNamespaceAndPath("dead_air", key);
    }

    /**
     * Fires one specific event and bypasses its repeat guards. Before delivery, it resets the
     * per-player last-fired day to -1, or clears the heard flag, for whichever extra broadcast the
     * id matches, so a recent firing does not block the forced one. The missing-recruit case also
     * clears the tracked survivor id.
     */
    private static int forceId(CommandSourceStack src, ResourceLocation id) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        BroadcastEvent event = BroadcastEventRegistry.get(id);
        if (event == null) {
            line(src, "Unknown broadcast id: " + id);
            return 0;
        }
        BroadcastProgress.PlayerProgress pr = prog(p);
        if (ExtraBroadcasts.DEAD_CHANNEL_AUCTION.equals(id)) {
            pr.lastAuctionDay = -1;
        }
        if (ExtraBroadcasts.REFUGEE_CONVOY.equals(id)) {
            pr.lastConvoyDay = -1;
        }
        if (ExtraBroadcasts.BASE_UNDER_ATTACK.equals(id)) {
            pr.lastBaseAttackDay = -1;
        }
        if (ExtraBroadcasts.MISSING_RECRUIT.equals(id)) {
            pr.lastMissingDay = -1;
            pr.missingSurvivorId = null;
        }
        if (ExtraBroadcasts.PIRATE_FM.equals(id)) {
            pr.pirateFmHeard = false;
        }
        if (ExtraBroadcasts.DOWNED_PLANE.equals(id)) {
            pr.lastPlaneDay = -1;
        }
        // The state is marked dirty before delivery, so the cleared guards are saved even if
        // deliver then cancels the event.
        BroadcastProgress.get(p.server).setDirty();
        boolean ok = BroadcastScheduler.deliver(p, event);
        // A false result from deliver is reported together with the prerequisites the event may
        // depend on, and the command returns 0.
        line(src, (ok ? "Forced " : "Cancelled ") + id + (ok ? "" : " (event returned no lines \u00e2\u20ac\u201d check prerequisites: T3/base/settled survivor/expansion pack)"));
        return ok ? 1 : 0;
    }

    /**
     * Inventory.add returns false when the stack could not be fully stored, and whatever is left
     * in the stack is dropped at the player. Always returns 1 and sends no chat feedback.
     */
    private static int give(CommandSourceStack src, ItemStack stack) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        if (!p.getInventory().add(stack)) p.drop(stack, false);
        return 1;
    }

    /**
     * With no variant given, the size is chosen from how many relays the player has found, capped
     * at 2: none gives small, one gives medium, and two or more gives large. An explicit variant
     * is checked against the same three names with a case-sensitive match, since the suggestions
     * alone do not restrict input.
     */
    private static int spawnRelay(CommandSourceStack src, String variant) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        BroadcastProgress.PlayerProgress pr = prog(p);
        String v = variant != null ? variant : switch (Math.min(pr.relaysFound.size(), 2)) {
            case 0 -> "small";
            case 1 -> "medium";
            default -> "large";
        };
        if (!List.of("small", "medium", "large").contains(v)) {
            line(src, "Variant must be small, medium or large.");
            return 0;
        }
        PendingSites.Site site = PendingSites.createHere(p, PendingSites.KIND_RELAY, "broken_relay/" + v);
        // A null site from createHere ends the command with 0 and no message of its own.
        if (site == null) return 0;
        // The stage is raised to RELAYS only when it is lower, never lowered. The target relay
        // prefers the site's key block and falls back to its center.
        if (pr.stage < StoryStage.RELAYS) pr.stage = StoryStage.RELAYS;
        pr.targetRelay = site.keyPos != null ? site.keyPos : site.center;
        BroadcastProgress.get(p.server).setDirty();
        line(src, "Placed broken_relay/" + v + (site.keyPos != null ? " relay block at " + site.keyPos.toShortString() : ""));
        return 1;
    }

    /**
     * Always uses the single survivor_camp/camp_v2 template at the player's position, and reports
     * the center on success or "Camp failed" with 0.
     */
    private static int camp(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        PendingSites.Site site = PendingSites.createHere(p, PendingSites.KIND_CAMP, "survivor_camp/camp_v2");
        line(src, site != null ? "Placed survivor camp at " + site.center.toShortString() : "Camp failed");
        return site != null ? 1 : 0;
    }

    /**
     * Reports the stored hidden frequency, passing the player's random source to
     * getHiddenFrequency, and always returns 1.
     */
    private static int frequency(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        line(src, "Hidden frequency: "
                + String.format("%.1f", BroadcastProgress.get(p.server).getHiddenFrequency(p.getRandom())) + " MHz");
        return 1;
    }

    /**
     * Uses only the server from the source, so it also works from the console. The value is
     * rounded to one decimal before storing: 98.46 × 10 = 984.6, which rounds to 985, giving 98.5.
     * The confirmation message formats the argument itself to one decimal.
     */
    private static int setFrequency(CommandSourceStack src, float mhz) {
        BroadcastProgress.get(src.getServer()).setHiddenFrequency(Math.round(mhz * 10f) / 10f);
        line(src, "Hidden frequency set to " + String.format("%.1f", mhz) + " MHz");
        return 1;
    }

    /**
     * Success depends only on ListenerEncounter.start returning non-null; this handler sends no
     * message of its own.
     */
    private static int start(CommandSourceStack src, ListenerEncounter.Mode mode) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        return ListenerEncounter.start(p, mode) != null ? 1 : 0;
    }

    /**
     * Spawns a standalone Listener outside any encounter. It uses the player's position and yaw
     * with a level pitch, marks it persistent so it is not naturally despawned, and sets WILD mode
     * with a null second argument. A null from create or a false from addFreshEntity is reported
     * and returns 0.
     */
    private static int summonWild(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        ServerLevel level = p.serverLevel();
        ListenerEntity listener =
                DeadAirEntities.THE_LISTENER.get().create(level);
        if (listener == null) {
            line(src, "Failed to create The Listener entity type.");
            return 0;
        }
        listener.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), 0.0F);
        listener.setPersistenceRequired();
        listener.setMode(ListenerEntity.Mode.WILD, null);
        if (!level.addFreshEntity(listener)) {
            line(src, "addFreshEntity failed for Listener.");
            return 0;
        }
        line(src, "Summoned The Listener (WILD) at " + listener.blockPosition().toShortString()
                + " id=" + listener.getId());
        return 1;
    }

    /** Remove Listener entities. Non-"all" from a player removes those within 96 blocks; otherwise runs a full purge. */
    private static int killListeners(CommandSourceStack src, boolean all) {
        // The local sweep runs only when "all" was not given and the source is a player; console
        // calls without "all" fall through to a full purge. The box is inflated by 96 on every
        // axis, so the search area is a cube around the player's bounding box, not a sphere.
        if (!all && src.getEntity() instanceof ServerPlayer p) {
            ServerLevel level = p.serverLevel();
            List<ListenerEntity> found = level.getEntitiesOfClass(
                    ListenerEntity.class,
                    p.getBoundingBox().inflate(96.0));
            if (found.isEmpty()) {
                line(src, "No Listener within 96 blocks. Use /deadair listener kill all (or purge) for a full sweep.");
                return 0;
            }
            for (ListenerEntity listener : found) {
                listener.killFromCommand();
            }
            // Client effects are cleared server-wide after the kills, and the number of entities
            // found is returned as the command result.
            ListenerEncounter.clearClientFx(src.getServer());
            line(src, "Removed " + found.size() + " Listener(s) + aborted linked encounters (no victory credit).");
            return found.size();
        }
        return purge(src);
    }

    /** Admin purge of encounters, Listener entities and anchors. */
    private static int purge(CommandSourceStack src) {
        // Returns at least 1 so the command counts as successful even when nothing was removed;
        // otherwise it returns the sum of removed encounters, listeners and anchors.
        ListenerEncounter.PurgeResult r = ListenerEncounter.adminPurge(src.getServer());
        line(src, "Listener purge complete: encounters=" + r.encounters()
                + " listeners=" + r.listeners() + " anchors=" + r.anchors()
                + " (client fog/jam cleared for all online players).");
        return Math.max(1, r.encounters() + r.listeners() + r.anchors());
    }

    /**
     * Returns the number of encounters stopped, which can be 0, and clears client fog and jamming
     * for the server either way.
     */
    private static int stop(CommandSourceStack src) {
        int n = ListenerEncounter.stopAll();
        ListenerEncounter.clearClientFx(src.getServer());
        line(src, "Stopped " + n + " encounter(s); client fog/jam cleared.");
        return n;
    }

    /**
     * Requires an active encounter for the player. It places three anchors 120 degrees apart on a
     * radius of 6 blocks, with each offset truncated toward zero by the int cast. i=0 gives (6,
     * 0). i=1 gives cos −3 and sin 5.196, which becomes (−3, 5). i=2 gives (−3, −5).
     */
    private static int anchors(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        ListenerEncounter.Encounter enc = ListenerEncounter.forPlayer(p);
        if (enc == null) {
            line(src, "Start an encounter first (/deadair listener start first).");
            return 0;
        }
        for (int i = 0; i < 3; i++) {
            double a = i * Math.PI * 2.0 / 3.0;
            BlockPos at = p.blockPosition().offset((int) (Math.cos(a) * 6.0), 0, (int) (Math.sin(a) * 6.0));
            // Y is taken from the MOTION_BLOCKING_NO_LEAVES heightmap for that column, so anchors
            // land on the surface under open sky and ignore leaf canopies, even if the player
            // stands in a cave or on a tower.
            int y = p.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    at.getX(), at.getZ());
            ListenerEncounter.spawnAnchor(enc, new BlockPos(at.getX(), y, at.getZ()));
        }
        line(src, "Spawned 3 more Signal Anchors around you.");
        return 1;
    }

    /**
     * Gives all five component items through give(), so any that do not fit are dropped at the
     * player. Always returns 1.
     */
    private static int components(CommandSourceStack src) throws CommandSyntaxException {
        give(src, new ItemStack(DeadAirItems.COMPONENT_DISTORTION_CORE.get()));
        give(src, new ItemStack(DeadAirItems.COMPONENT_BROADCASTER_COIL.get()));
        give(src, new ItemStack(DeadAirItems.COMPONENT_MAW_FANG.get()));
        give(src, new ItemStack(DeadAirItems.COMPONENT_SCRAMBLER_CHIP.get()));
        give(src, new ItemStack(DeadAirItems.COMPONENT_ECHO_CRYSTAL.get()));
        return 1;
    }

    /**
     * Wipes this player's story progress, removes the pending sites they own from the list
     * returned by getSites() in place before marking that data dirty, and clears their survivor
     * roster entry when a roster exists. Nothing in this handler calls into ListenerEncounter.
     */
    private static int reset(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        BroadcastProgress.get(p.server).reset(p.getUUID());
        PendingSites sites = PendingSites.get(p.server);
        sites.getSites().removeIf(s -> s.owner.equals(p.getUUID()));
        sites.setDirty();
        SurvivorRoster roster = SurvivorRoster.get(p.server);
        if (roster != null) roster.clear(p.getUUID());
        line(src, "Dead Air 3.0 progress reset for " + p.getGameProfile().getName());
        return 1;
    }

    /**
     * Private constructor so the class is used only through its static register method.
     */
    private DeadAirListenerCommand() {
    }
}
