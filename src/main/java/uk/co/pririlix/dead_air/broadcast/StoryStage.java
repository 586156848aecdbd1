/*
 * Fixed integer codes for the story stage stored in PlayerProgress.stage, in the order the story
 * moves through them.
 */
package uk.co.pririlix.dead_air.broadcast;

/**
 * Stage numbers in {@link BroadcastProgress.PlayerProgress#stage}.
 */
public final class StoryStage {
    public static final int NONE = 0;
    public static final int RELAYS = 1;
    public static final int FINAL_BROADCAST = 2;
    public static final int FIRST_SURVIVED = 3;
    public static final int DEFEATED = 4;

    /**
     * Gives a lowercase label for each code. Any other value shows as unknown(n), for example
     * unknown(7).
     */
    public static String name(int stage) {
        return switch (stage) {
            case NONE -> "none";
            case RELAYS -> "relays";
            case FINAL_BROADCAST -> "final_broadcast";
            case FIRST_SURVIVED -> "first_survived";
            case DEFEATED -> "defeated";
            default -> "unknown(" + stage + ")";
        };
    }

    private StoryStage() {
    }
}
