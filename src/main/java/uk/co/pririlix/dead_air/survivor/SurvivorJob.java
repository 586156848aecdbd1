package uk.co.pririlix.dead_air.survivor;

/**
 * A survivor's current job, kept separate from {@link SurvivorEntity.Profession}.
 */
public enum SurvivorJob {
    IDLE("idle"),
    GUARD("guard"),
    SCAVENGER("scavenger"),
    MEDIC("medic"),
    RADIO_OP("radio_op");

    public final String id;

    SurvivorJob(String id) {
        this.id = id;
    }

    /** Maps an index to a job, wrapping out-of-range values around the job list. */
    public static SurvivorJob byIndex(int i) {
        SurvivorJob[] v = values();
        return v[Math.floorMod(i, v.length)];
    }

    /** Restores a job from its persisted id string, defaulting to {@link #IDLE}. */
    public static SurvivorJob byId(String id) {
        for (SurvivorJob j : values()) {
            // Case-insensitive match on the persisted id; a null or unknown id falls through to
            // IDLE.
            if (j.id.equalsIgnoreCase(id)) {
                return j;
            }
        }
        return IDLE;
    }

    /** Cycles to the next job, wrapping back to {@link #IDLE}. */
    public SurvivorJob next() {
        // The last job, RADIO_OP, wraps back to IDLE through byIndex.
        return byIndex(ordinal() + 1);
    }
}
