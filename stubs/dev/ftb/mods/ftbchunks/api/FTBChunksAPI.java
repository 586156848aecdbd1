// Stand-in for FTB Chunks' FTBChunksAPI: the API object and its claim manager (one per JVM here).
package dev.ftb.mods.ftbchunks.api;

public final class FTBChunksAPI {
    private static final FTBChunksAPI API = new FTBChunksAPI();

    private final ClaimedChunkManager manager = new ClaimedChunkManager();

    private FTBChunksAPI() {}

    public static FTBChunksAPI api() {
        return API;
    }

    public ClaimedChunkManager getManager() {
        return manager;
    }
}
