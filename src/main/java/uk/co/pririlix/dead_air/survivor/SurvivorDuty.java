package uk.co.pririlix.dead_air.survivor;

/**
 * What a settled survivor does at home: nothing in particular, hold a spot, or walk a patrol route.
 * The ordinal is synced and saved, so {@link #NONE} stays first.
 */
public enum SurvivorDuty {
    NONE,
    DEFEND,
    PATROL;

    static SurvivorDuty byIndex(int i) {
        SurvivorDuty[] v = values();
        return v[Math.floorMod(i, v.length)];
    }
}
