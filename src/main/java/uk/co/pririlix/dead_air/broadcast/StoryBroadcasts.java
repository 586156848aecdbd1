/*
 * Defines and registers the three story broadcasts that move a player through StoryStage.
 * RelayTransmission runs while relays are being collected. It reserves a relay site through
 * PendingSites and tells the player where it is. ItHearsYou takes over once enough relays are
 * found and gives out the hidden frequency. BreakerHint fires once after the first survival. Each
 * event's canTrigger and start read and change the same PlayerProgress, so a stage set in start
 * decides which event can fire next.
 */
package uk.co.pririlix.dead_air.broadcast;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import uk.co.pririlix.dead_air.Config;

/**
 * Built-in story broadcasts. Each one is a plain {@link BroadcastEvent}
 * implementation.
 *
 * <p>{@link #relayLines(int, BlockPos)} and {@link ItHearsYou} carry the
 * story text.</p>
 */
public final class StoryBroadcasts {
    public static final ResourceLocation RELAY_TRANSMISSION =
            ResourceLocation.fromNamespaceAndPath("dead_air", "relay_transmission");
    public static final ResourceLocation IT_HEARS_YOU =
            ResourceLocation.fromNamespaceAndPath("dead_air", "it_hears_you");
    public static final ResourceLocation BREAKER_HINT =
            ResourceLocation.fromNamespaceAndPath("dead_air", "breaker_hint");

    /** Site template per relay index; later relays use larger ones. */
    private static final String[] RELAY_TEMPLATES = {
            "broken_relay/small",
            "broken_relay/medium",
            "broken_relay/large",
    };

    /**
     * Adds one instance of each story event to BroadcastEventRegistry. Calling it twice hands the
     * registry each event again.
     */
    public static void registerDefaults() {
        BroadcastEventRegistry.register(new RelayTransmission());
        BroadcastEventRegistry.register(new ItHearsYou());
        BroadcastEventRegistry.register(new BreakerHint());
    }

    // --- Relay transmissions -----------------------------------------------
    static final class RelayTransmission implements BroadcastEvent {
        @Override public ResourceLocation id() { return RELAY_TRANSMISSION; }
        @Override public Category category() { return Category.STORY; }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress p) {
            // Stays eligible during NONE and RELAYS until the player has found the configured
            // number of relays.
            return p.stage <= StoryStage.RELAYS && p.relaysFound.size() < Config.storyRelaysRequired;
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress p) {
            // The stage is set before the site search, so a failed search still leaves the player
            // at RELAYS.
            p.stage = StoryStage.RELAYS;
            int index = p.relaysFound.size();
            // A stored target is reused, so repeat broadcasts before the relay is found give the
            // same coordinates and create no new site.
            if (p.targetRelay == null) {
                // The index is clamped to the last template. With 3 relays already found, index 3
                // uses broken_relay/large.
                String template = RELAY_TEMPLATES[Math.min(index, RELAY_TEMPLATES.length - 1)];
                PendingSites.Site site = PendingSites.create(player, PendingSites.KIND_RELAY, template,
                        Config.relayMinDistance, Config.relayMaxDistance);
                if (site == null) {
                    // A null site gives an empty message list and leaves targetRelay unset, so the
                    // next trigger searches again.
                    return List.of(); // no site found
                }
                p.targetRelay = site.center;
            }
            return relayLines(index, p.targetRelay);
        }
    }

    /**
     * The index picks the message set: 0 and 1 have their own text, and any higher index gets the
     * final-relay text. A target at (120, 64, -340) gives "X 120  Z -340", with two spaces, and
     * the height is dropped.
     */
    public static List<String> relayLines(int index, BlockPos target) {
        String coords = "X " + target.getX() + "  Z " + target.getZ();
        return switch (index) {
            case 0 -> List.of(
                    "THIS IS RELAY STATION KILO-SEVEN. THE NETWORK IS DOWN.",
                    "SOMETHING IS ANSWERING ON OUR FREQUENCIES. IT COPIES OUR VOICES.",
                    "OUR LAST RELAY LOG IS AT " + coords + ". FIND IT."
            );
            case 1 -> List.of(
                    "KILO-SEVEN AGAIN. WE LOST THE SECOND MAST LAST NIGHT.",
                    "THE BELLS RANG BEFORE THE STATIC CAME. DO NOT RING BACK.",
                    "SECOND RELAY: " + coords + "."
            );
            default -> List.of(
                    "IF YOU ARE HEARING THIS, WE ARE GONE.",
                    "THE LAST RELAY HOLDS THE FREQUENCY IT LISTENS ON.",
                    "FINAL RELAY: " + coords + ". DO NOT TRANSMIT NEAR IT AFTER DARK."
            );
        };
    }

    // --- The hidden frequency -----------------------------------------------
    static final class ItHearsYou implements BroadcastEvent {
        @Override public ResourceLocation id() { return IT_HEARS_YOU; }
        @Override public Category category() { return Category.STORY; }
        /**
         * Priority 10 is returned here, while the other two events use the interface's priority().
         */
        @Override public int priority() { return 10; }
        @Override public String title() { return "IT HEARS YOU"; }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress p) {
            // Fires once the required relays are found while at RELAYS, and keeps firing while the
            // player stays at FINAL_BROADCAST.
            return (p.stage == StoryStage.RELAYS && p.relaysFound.size() >= Config.storyRelaysRequired)
                    || p.stage == StoryStage.FINAL_BROADCAST;
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress p) {
            p.stage = StoryStage.FINAL_BROADCAST;
            BroadcastProgress data = BroadcastProgress.get(player.server);
            // The frequency comes from shared BroadcastProgress data, and the overworld random is
            // passed in for it.
            float freq = data.getHiddenFrequency(player.server.overworld().getRandom());
            return List.of(
                    "ALL RELAYS ARE DARK.",
                    "IT HEARS YOU.",
                    "IT LISTENS ON " + String.format("%.1f", freq) + " MHZ.",
                    "TRANSMIT ON IT, AT NIGHT, NEAR A RELAY, AND IT WILL ANSWER."
            );
        }
    }

    // --- Signal breaker hint --------------------------------------------------
    static final class BreakerHint implements BroadcastEvent {
        @Override public ResourceLocation id() { return BREAKER_HINT; }
        @Override public Category category() { return Category.STORY; }

        @Override
        public boolean canTrigger(ServerPlayer player, BroadcastProgress.PlayerProgress p) {
            // breakerHinted is set in start, so this hint reaches each player at most once.
            return p.stage == StoryStage.FIRST_SURVIVED && !p.breakerHinted;
        }

        @Override
        public List<String> start(ServerPlayer player, BroadcastProgress.PlayerProgress p) {
            p.breakerHinted = true;
            return List.of(
                    "YOU WALKED AWAY. NOBODY ELSE HAS.",
                    "NOTHING WE MAKE CAN HURT IT. ONLY A BROKEN SIGNAL CAN.",
                    "BUILD A SIGNAL BREAKER FROM WHAT THE OTHERS LEFT BEHIND."
            );
        }
    }

    private StoryBroadcasts() {
    }
}
