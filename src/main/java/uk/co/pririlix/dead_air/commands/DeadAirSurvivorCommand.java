/*
 * Operator-only test commands under `/dead_air survivor`: spawn a recruited survivor at the player
 * or at their base, hand out test gear, audit randomly rolled kits, and run a downed-abandon test.
 * The test does all setup synchronously in `runDownedAbandonTest`, then stores a single
 * `PendingDownedAbandon` in a static field. That countdown drops by one on each call from
 * `tickPendingTests`, or from `onSurvivorServerTick` for the test survivor. When it reaches zero,
 * `finishDownedAbandonAssert` checks that the survivor is still alive, downed, settled and near
 * the base, and reports PASS or FAIL to the log and to the player if online. Only one test can be
 * pending at a time; starting another replaces the previous one.
 */
package uk.co.pririlix.dead_air.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import uk.co.pririlix.dead_air.Dead_air;
import uk.co.pririlix.dead_air.base.PlayerBaseManager;
import uk.co.pririlix.dead_air.base.PlayerBaseStorage;
import uk.co.pririlix.dead_air.compat.SurvivorGunCompat;
import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.net.SurvivorActionPacket;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;
import uk.co.pririlix.esl.forceload.EslForceLoadRegistry;

/** {@code /dead_air survivor spawn} etc. — op-only test tooling. */
public final class DeadAirSurvivorCommand {

    /**
     * Number of countdown steps before the assertion runs; each call to `tickPendingDownedAbandon`
     * removes one.
     */
    private static final int ASSERT_DELAY_TICKS = 100;

    /**
     * Static and server-wide rather than per player; null means no test is pending.
     */
    @Nullable
    private static PendingDownedAbandon pendingDownedAbandon;

    /**
     * Immutable record, so `dec` returns a copy with one fewer tick instead of changing the stored
     * value.
     */
    private record PendingDownedAbandon(
            UUID playerId,
            UUID survivorId,
            BlockPos basePos,
            int ticksLeft) {
        PendingDownedAbandon dec() {
            return new PendingDownedAbandon(playerId, survivorId, basePos, ticksLeft - 1);
        }
    }

    /**
     * Each call advances the pending test by one step and does nothing when none is pending.
     */
    public static void tickPendingTests(MinecraftServer server) {
        tickPendingDownedAbandon(server);
    }

    /** Advances the pending downed-abandon test from the test survivor's own server tick. */
    public static void onSurvivorServerTick(SurvivorEntity survivor) {
        // Returns early when no test is pending, so ordinary survivor ticks cost only this check.
        if (pendingDownedAbandon == null || survivor == null) {
            return;
        }
        // Only the test survivor's own tick counts, so other survivors do not speed up the
        // countdown.
        if (!survivor.getUUID().equals(pendingDownedAbandon.survivorId())) {
            return;
        }
        // The server is reached through the survivor's level, which is only possible on a
        // server-side level.
        if (survivor.level() instanceof ServerLevel sl) {
            tickPendingDownedAbandon(sl.getServer());
        }
    }

    private static void tickPendingDownedAbandon(MinecraftServer server) {
        if (pendingDownedAbandon == null || server == null) {
            return;
        }
        // Starting from 100, the field holds 99 down to 1 in turn, and the call that produces 0
        // finishes the test, so the assertion comes after 100 steps.
        PendingDownedAbandon p = pendingDownedAbandon.dec();
        if (p.ticksLeft() > 0) {
            pendingDownedAbandon = p;
            return;
        }
        // The field is cleared before the assertion so it fires exactly once per test.
        pendingDownedAbandon = null;
        finishDownedAbandonAssert(server, p.playerId(), p.survivorId(), p.basePos());
    }

    private static void finishDownedAbandonAssert(MinecraftServer server, UUID playerId,
                                                   UUID survivorId, BlockPos basePos) {
        // The player may be offline, giving null; results then go only to the log.
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        SurvivorEntity s = null;
        // Every dimension is searched because the survivor is looked up by UUID alone; the first
        // match wins.
        for (ServerLevel sl : server.getAllLevels()) {
            Entity e = sl.getEntity(survivorId);
            if (e instanceof SurvivorEntity se) {
                s = se;
                break;
            }
        }
        // A missing or dead survivor fails at once without checking the other conditions.
        if (s == null || !s.isAlive()) {
            String msg = "TEST downed-abandon: FAIL survivor gone/dead (bled out or despawned)";
            Dead_air.LOGGER.error("[Dead Air] {}", msg);
            if (player != null) {
                player.sendSystemMessage(Component.literal(msg));
            }
            return;
        }
        ServerLevel level = (ServerLevel) s.level();
        boolean downed = s.isDowned();
        boolean settled = s.getSurvivorState() == SurvivorEntity.SETTLED;
        // This is horizontal distance only, because the survivor's own Y is used; adding 0.5 aims
        // at the block centre. For example, a survivor 20 blocks east of the base centre gives
        // `distBase` 20.0.
        double distBase = Math.sqrt(s.distanceToSqr(
                basePos.getX() + 0.5, s.getY(), basePos.getZ() + 0.5));
        // The allowed radius is 24 blocks or the base's signal range, whichever is larger.
        boolean nearBase = distBase <= Math.max(24, PlayerBaseManager.signalRange(level, basePos));
        boolean stillFollowing = s.getSurvivorState() == SurvivorEntity.FOLLOWING;
        // A pass needs all four conditions: downed, settled, within range and no longer following.
        boolean pass = downed && settled && nearBase && !stillFollowing;
        String detail = "downed=" + downed + " settled=" + settled
                + " nearBase=" + nearBase + " distBase=" + String.format("%.1f", distBase)
                + " state=" + s.getSurvivorState() + " pos=" + s.blockPosition();
        if (pass) {
            Dead_air.LOGGER.info("[Dead Air] TEST downed-abandon: PASS — {}", detail);
            if (player != null) {
                player.sendSystemMessage(Component.literal("TEST downed-abandon: PASS — " + detail));
            }
        } else {
            Dead_air.LOGGER.error("[Dead Air] TEST downed-abandon: FAIL — {}", detail);
            if (player != null) {
                player.sendSystemMessage(Component.literal("TEST downed-abandon: FAIL — " + detail));
            }
        }
    }

    /**
     * Shares the `dead_air` root with the structures branch through Brigadier's merging of
     * same-named literals.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("dead_air")
                // /dead_air structures … lives in DeadAirStructuresCommand
                .then(survivor()));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> survivor() {
        // The permission check on this node gates every survivor subcommand.
        return Commands.literal("survivor")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("spawn").executes(ctx -> spawn(ctx.getSource(), false)))
                .then(Commands.literal("atbase").executes(ctx -> spawn(ctx.getSource(), true)))
                .then(Commands.literal("gear").executes(ctx -> gear(ctx.getSource())))
                .then(Commands.literal("audit").executes(ctx -> audit(ctx.getSource(), 12)))
                .then(Commands.literal("testdownedabandon")
                        .executes(ctx -> testDownedAbandon(ctx.getSource())));
    }

    private static int testDownedAbandon(CommandSourceStack src) throws CommandSyntaxException {
        // The boolean result is not used here, because `runDownedAbandonTest` reports its own
        // failures to the player, so the "running" message is sent either way.
        runDownedAbandonTest(src.getPlayerOrException());
        src.sendSuccess(() -> Component.literal(
                "TEST downed-abandon: running (watch log for PASS/FAIL in ~4s)…"), false);
        return 1;
    }

    /**
     * Recruit + down + teleport the player 220 blocks away + wait 100 ticks.  Repeatable: if a base
     * already exists in the player's level, reuse it; otherwise pin a synthetic one at their feet.
     */
    public static boolean runDownedAbandonTest(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        MinecraftServer server = player.server;
        UUID ownerId = player.getUUID();

        // An existing base is reused only if it lies in the player's current dimension; otherwise
        // the player's feet become the base.
        PlayerBaseStorage.Base base = PlayerBaseManager.getBase(server, ownerId);
        BlockPos basePos;
        if (base != null && base.dimension == level.dimension()) {
            // `immutable()` makes sure the stored base position cannot change if the base record's
            // position is mutable.
            basePos = base.panelPos.immutable();
        } else {
            basePos = player.blockPosition().immutable();
            // The synthetic base is written into base storage and registered with
            // `EslForceLoadRegistry` under the `dead_air` namespace and the owner's id. Both
            // entries remain after the test ends.
            PlayerBaseStorage.get(server).set(ownerId, level.dimension(), basePos);
            EslForceLoadRegistry.set(server, "dead_air",
                    ownerId.toString(), level.dimension(), basePos);
            Dead_air.LOGGER.info("[Dead Air] TEST downed-abandon: pinned synthetic base at {}", basePos);
        }

        SurvivorEntity survivor = DeadAirEntities.SURVIVOR.get().create(level);
        if (survivor == null) {
            Dead_air.LOGGER.error("[Dead Air] TEST downed-abandon: FAIL create survivor");
            player.sendSystemMessage(Component.literal("TEST downed-abandon: FAIL create survivor"));
            return false;
        }
        // The survivor appears two blocks north of the base position.
        BlockPos spawnAt = basePos.north(2);
        survivor.moveTo(spawnAt.getX() + 0.5, spawnAt.getY(), spawnAt.getZ() + 0.5, player.getYRot(), 0.0F);
        survivor.initRandom(level.random, ownerId, false);
        level.addFreshEntity(survivor);
        // Recruiting happens after `addFreshEntity`, so the survivor already exists in the level
        // when it starts following.
        survivor.handleAction(player, SurvivorActionPacket.RECRUIT);

        // Each failed step discards the survivor, so an aborted run leaves no stray entity behind.
        if (survivor.getSurvivorState() != SurvivorEntity.FOLLOWING) {
            Dead_air.LOGGER.error("[Dead Air] TEST downed-abandon: FAIL recruit state={}",
                    survivor.getSurvivorState());
            player.sendSystemMessage(Component.literal(
                    "TEST downed-abandon: FAIL recruit (state=" + survivor.getSurvivorState() + ")"));
            survivor.discard();
            return false;
        }

        // The downed state is verified straight after forcing it, so the test aborts before any
        // teleport if forcing fails.
        survivor.debugForceDowned();
        if (!survivor.isDowned()) {
            Dead_air.LOGGER.error("[Dead Air] TEST downed-abandon: FAIL force downed");
            player.sendSystemMessage(Component.literal("TEST downed-abandon: FAIL force downed"));
            survivor.discard();
            return false;
        }

        UUID survivorId = survivor.getUUID();
        // The player is moved 220 blocks along +X at their current height, and the survivor is
        // left downed near the base.
        BlockPos far = basePos.offset(220, 0, 0);
        player.teleportTo(level, far.getX() + 0.5, player.getY(), far.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        Dead_air.LOGGER.info("[Dead Air] TEST downed-abandon: started survivor={} base={} playerFar={} — waiting {} ticks",
                survivorId, basePos, far, ASSERT_DELAY_TICKS);

        // Overwrites any test already pending, whose result is then never reported.
        pendingDownedAbandon = new PendingDownedAbandon(ownerId, survivorId, basePos, ASSERT_DELAY_TICKS);
        return true;
    }

    /**
     * Both `spawn` and `atbase` recruit the survivor; `atbase` also sends it back to the base.
     */
    private static int spawn(CommandSourceStack src, boolean atBase) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        SurvivorEntity survivor = DeadAirEntities.SURVIVOR.get().create(level);
        if (survivor == null) {
            src.sendFailure(Component.literal("Failed to create survivor"));
            return 0;
        }
        // A plain spawn places the survivor one block above the player's feet.
        BlockPos at = player.blockPosition().above();
        if (atBase) {
            PlayerBaseStorage.Base base = PlayerBaseManager.getBase(player.server, player.getUUID());
            // A base in another dimension counts as no base, and nothing is spawned.
            if (base == null || base.dimension != level.dimension()) {
                src.sendFailure(Component.translatable("message.dead_air.base.none"));
                return 0;
            }
            at = base.panelPos.above();
        }
        survivor.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, player.getYRot(), 0.0F);
        survivor.initRandom(level.random, player.getUUID());
        level.addFreshEntity(survivor);
        // Always recruit; when spawned at base, also order the survivor to stay.
        survivor.handleAction(player, SurvivorActionPacket.RECRUIT);
        if (atBase) {
            // `SEND_TO_BASE` is issued only after `RECRUIT`, so the order is given to an already
            // recruited survivor.
            survivor.handleAction(player, SurvivorActionPacket.SEND_TO_BASE);
        }
        String kit = describeKit(survivor);
        // Passing true broadcasts the spawn report to other operators.
        src.sendSuccess(() -> Component.literal("Spawned " + survivor.getName().getString()
                + " [" + survivor.getProfession().id + "/" + survivor.getSkinTextureKey() + "] "
                + kit + (atBase ? " @base" : " (following)")), true);
        return 1;
    }

    /**
     * Survivors are rolled but never added to the level, so each one is discarded right after its
     * main hand is classified.
     */
    private static int audit(CommandSourceStack src, int count) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        int guns = 0;
        int vanilla = 0;
        int empty = 0;
        StringBuilder samples = new StringBuilder();
        for (int i = 0; i < count; i++) {
            SurvivorEntity survivor = DeadAirEntities.SURVIVOR.get().create(level);
            if (survivor == null) {
                continue;
            }
            survivor.initRandom(level.random, player.getUUID());
            ItemStack hand = survivor.getMainHandItem();
            String line = describeKit(survivor);
            // The gun check comes first, so gun stacks are never counted as melee/other; anything
            // else that is not empty counts as melee/other.
            if (SurvivorGunCompat.isGun(hand)) {
                guns++;
            } else if (hand.isEmpty()) {
                empty++;
            } else {
                vanilla++;
            }
            // Only the first six loop indices add a sample; a failed create at one of those
            // indices leaves fewer samples.
            if (i < 6) {
                if (samples.length() > 0) {
                    samples.append(" | ");
                }
                samples.append(survivor.getName().getString()).append(' ').append(line);
            }
            survivor.discard();
        }
        // Copies into effectively final locals so the feedback lambda can capture them.
        int gunCount = guns;
        int vanillaCount = vanilla;
        int emptyCount = empty;
        String sample = samples.toString();
        src.sendSuccess(() -> Component.literal("Survivor kit audit x" + count
                + ": guns=" + gunCount + " melee/other=" + vanillaCount + " empty=" + emptyCount
                + (sample.isEmpty() ? "" : " — " + sample)), true);
        return 1;
    }

    /**
     * Builds a short text such as `main=Iron Sword [minecraft:iron_sword]`; guns get `{gun}`
     * instead of the registry id.
     */
    private static String describeKit(SurvivorEntity survivor) {
        ItemStack hand = survivor.getMainHandItem();
        if (hand.isEmpty()) {
            return "main=empty";
        }
        String name = hand.getHoverName().getString();
        if (SurvivorGunCompat.isGun(hand)) {
            return "main=" + name + " {gun}";
        }
        ResourceLocation key =
                BuiltInRegistries.ITEM.getKey(hand.getItem());
        // The registry id is appended only when a key is found.
        return "main=" + name + (key != null ? " [" + key + "]" : "");
    }

    private static int gear(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        // The item stacks are added straight to the player's inventory, and the operation ends at
        // once.
        player.getInventory().add(new ItemStack(Items.IRON_SWORD));
        player.getInventory().add(new ItemStack(Items.IRON_CHESTPLATE));
        player.getInventory().add(new ItemStack(Items.SHIELD));
        player.getInventory().add(new ItemStack(Items.IRON_HELMET));
        src.sendSuccess(() -> Component.literal(
                "Gave test gear — right-click a survivor while holding an item to equip, "
                        + "or use Equipment in dialogue"), false);
        return 1;
    }

    /**
     * Holds only static members, so no instances are created.
     */
    private DeadAirSurvivorCommand() {}
}
