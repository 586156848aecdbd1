// Stand-in for FTB Chunks' ClaimResult: the outcome of a claim or force-load.
package dev.ftb.mods.ftbchunks.api;

public enum ClaimResult {
    SUCCESS,
    ALREADY_CLAIMED,
    NOT_CLAIMED,
    NOT_OWNER;

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
