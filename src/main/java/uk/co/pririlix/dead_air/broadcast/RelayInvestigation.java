/*
 * Handles a player using a broken relay. A relay within 16 blocks of one already found is turned
 * away; otherwise it is recorded in the player's BroadcastProgress. Recording it clears a nearby
 * target pin, raises the story stage to at least RELAYS, hands over a RelayLogItem and turns the
 * block inactive. A sound and particles mark the find, and a counter message is shown. Once
 * Config.storyRelaysRequired relays are found while the stage is still RELAYS or earlier,
 * storyQueued is set for later handling.
 */
package uk.co.pririlix.dead_air.broadcast;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import uk.co.pririlix.dead_air.Config;
import uk.co.pririlix.dead_air.block.BrokenRelayBlock;
import uk.co.pririlix.dead_air.client.DeadAirSounds;
import uk.co.pririlix.dead_air.item.RelayLogItem;

/**
 * When a player activates a broken world relay: log it, clear the mission pin.
 */
public final class RelayInvestigation {

    public static void investigate(ServerPlayer player, BlockPos pos, BlockState state) {
        ServerLevel level = player.serverLevel();
        BroadcastProgress data = BroadcastProgress.get(player.server);
        if (data == null) return;
        BroadcastProgress.PlayerProgress p = data.get(player.getUUID());

        // A relay within 16 blocks (squared distance under 256) of a recorded one counts as
        // already found. For example, one 10 blocks away gives 100 < 256 and only shows an
        // action-bar note.
        for (BlockPos found : p.relaysFound) {
            if (found.distSqr(pos) < 256) {
                player.displayClientMessage(Component.translatable("message.dead_air.relay.already")
                        .withStyle(ChatFormatting.GRAY), true);
                return;
            }
        }

        // The index is the count before adding, so the first relay gets log index 0.
        int index = p.relaysFound.size();
        p.relaysFound.add(pos.immutable());

        // Clear target if this is that relay.
        if (p.targetRelay != null && p.targetRelay.distSqr(new BlockPos(pos.getX(), p.targetRelay.getY(), pos.getZ())) < 96 * 96) {
            p.targetRelay = null;
        }

        // Advance to stage 1 once any relay is found.
        if (p.stage < StoryStage.RELAYS) {
            p.stage = StoryStage.RELAYS;
        }
        data.setDirty();

        // Give log pages.
        if (!player.getInventory().add(RelayLogItem.create(index, logLines(index)))) {
            player.drop(RelayLogItem.create(index, logLines(index)), false);
        }

        if (state.getValue(BrokenRelayBlock.ACTIVE)) {
            level.setBlock(pos, state.setValue(BrokenRelayBlock.ACTIVE, false), Block.UPDATE_ALL);
        }
        level.playSound(null, pos, DeadAirSounds.RELAY_PING.get(), SoundSource.BLOCKS, 1f, 1f);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                20, 0.4, 0.4, 0.4, 0.05);

        int required = Config.storyRelaysRequired;
        // The count is capped at the required number, so a fourth relay with 3 required shows 3 of
        // 3.
        player.sendSystemMessage(Component.translatable("message.dead_air.relay.recovered",
                Math.min(index + 1, required), required).withStyle(ChatFormatting.AQUA));

        if (p.relaysFound.size() >= required && p.stage <= StoryStage.RELAYS) {
            p.storyQueued = true;
            data.setDirty();
            player.sendSystemMessage(Component.translatable("message.dead_air.relay.all_found")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
    }

    /**
     * Index 0 and index 1 have their own entries; every other index, including negative ones, gets
     * the default entry.
     */
    public static List<String> logLines(int index) {
        return switch (index) {
            case 0 -> List.of(
                    "Day 41. Towers keep catching a bell that isn't ours.",
                    "It echoes our traffic a few seconds late \u00e2\u20ac\u201d same voice, wrong words.",
                    "Ops called it a reflection. Reflections don't rewrite the sentence.");
            case 1 -> List.of(
                    "Day 44. Marsh keyed the bell band for a range check.",
                    "An hour later something stepped out of the fog. Tall. Antenna spine.",
                    "Rounds did nothing. It backed off when we smashed the glowing anchors.");
            default -> List.of(
                    "Day 47. It hunts by sound, not sight.",
                    "Hold still. Crouch. Don't swing, don't eat, don't run when it goes quiet.",
                    "Break the anchors or outlast it. We still can't kill the thing.");
        };
    }

    private RelayInvestigation() {}
}
