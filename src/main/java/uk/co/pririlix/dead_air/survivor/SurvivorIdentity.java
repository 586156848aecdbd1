/*
 * Holds a survivor's rolled identity and progression as public mutable fields. They are generated
 * by roll, optionally skewed by biasSkillsForProfession, and round-tripped through NBT by save and
 * load. Each enum's byIndex helper maps any stored integer onto a constant, so load accepts
 * out-of-range ordinals. The key builders take the profession id from the caller, and only
 * nextIdleLineKey changes state, advancing a counter that is also persisted.
 */
package uk.co.pririlix.dead_air.survivor;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/**
 * Persistent identity and skill data for a survivor companion: name, look, personality,
 * combat orientation, hope, skills and progression. Profession is stored separately on
 * {@link SurvivorEntity}.
 */
public final class SurvivorIdentity {

    public enum Gender {
        MALE,
        FEMALE;

        /**
         * Unlike the other byIndex helpers this does not wrap: only 1 gives FEMALE, and 0, 2 or
         * any negative value gives MALE.
         */
        static Gender byIndex(int i) {
            return i == 1 ? FEMALE : MALE;
        }
    }

    public enum Personality {
        CHEERFUL, GRIM, PARANOID, LOYAL, SARCASTIC;

        static Personality byIndex(int i) {
            Personality[] v = values();
            // floorMod keeps negative inputs in range, so -1 with five personalities gives index
            // 4, SARCASTIC.
            return v[Math.floorMod(i, v.length)];
        }
    }

    public enum CombatOrientation {
        AGGRESSIVE, DEFENSIVE, SUPPORT, CAUTIOUS;

        static CombatOrientation byIndex(int i) {
            CombatOrientation[] v = values();
            return v[Math.floorMod(i, v.length)];
        }
    }

    public enum Hope {
        FIND_FAMILY, SAFE_HOME, FIX_THE_SIGNAL, SEE_THE_OCEAN, STOCK_A_CACHE, QUIET_DAYS;

        static Hope byIndex(int i) {
            Hope[] v = values();
            return v[Math.floorMod(i, v.length)];
        }
    }

    private static final String[] MALE_NAMES = {
            "Eli", "Tobias", "Dmitri", "Callum", "Owen", "Marek",
            "Jonah", "Felix", "Wes", "Kofi", "Teo", "Bram", "Niko", "Ash", "Pavel", "Glen",
            "Idris", "Orin", "Jace", "Rook", "Finn", "Cole", "Percy", "Remy", "Quinn"
    };
    private static final String[] FEMALE_NAMES = {
            "Mara", "June", "Rosa", "Ines", "Priya", "Hana",
            "Lena", "Sade", "Noor", "Agnes", "Ruth", "Ivy", "Cass", "Vera", "Yara", "Suri",
            "Zara", "Bess", "Maeve", "Talia", "Sable", "Asha", "Nyx", "Nora", "Kira"
    };

    /** Number of skin looks per profession per gender. */
    public static final int SKIN_VARIANT_COUNT = 2;

    public String name = "Survivor";
    public Gender gender = Gender.MALE;
    /** Skin look index within a gender / profession pool. */
    public int skinVariant = 0;
    public Personality personality = Personality.LOYAL;
    public CombatOrientation orientation = CombatOrientation.DEFENSIVE;
    public Hope hope = Hope.SAFE_HOME;
    // Skill ratings, 0-5.
    public int skillScavenge = 0;
    public int skillMedicine = 0;
    public int skillRadio = 0;
    public int skillCombat = 0;
    /** Field progression level (1-20). */
    public int level = 1;
    /** Field progression experience points. */
    public int xp = 0;
    /** Bonus max HP (0-20). */
    public int bonusMaxHp = 0;
    /** Drives idle-view line rotation so chatter varies. */
    private int idleChatIndex = 0;

    /** Rolls a fresh, varied identity. Call once at first spawn. */
    public void roll(RandomSource random) {
        // The pool is chosen after gender so the rolled name always matches the rolled gender.
        gender = random.nextBoolean() ? Gender.MALE : Gender.FEMALE;
        skinVariant = random.nextInt(SKIN_VARIANT_COUNT);
        String[] pool = gender == Gender.FEMALE ? FEMALE_NAMES : MALE_NAMES;
        name = pool[random.nextInt(pool.length)];
        personality = Personality.byIndex(random.nextInt(Personality.values().length));
        orientation = CombatOrientation.byIndex(random.nextInt(CombatOrientation.values().length));
        hope = Hope.byIndex(random.nextInt(Hope.values().length));
        // Each skill lands 0-3.
        skillScavenge = random.nextInt(4);
        skillMedicine = random.nextInt(4);
        skillRadio = random.nextInt(4);
        skillCombat = random.nextInt(4);
        // Progression is reset here, so calling roll on an existing survivor wipes its level, xp
        // and bonus HP.
        level = 1;
        xp = 0;
        bonusMaxHp = 0;
        // A random starting offset of 0 to 3 keeps survivors from all opening with the same idle
        // line.
        idleChatIndex = random.nextInt(4);
    }

    /** True for a female identity. */
    public boolean isFemale() {
        return gender == Gender.FEMALE;
    }

    /**
     * Resolves the skin texture key for this survivor's look, of the form
     * {@code <professionId>_<gender>_<variant>}.
     */
    public String skinTextureKey(String professionId) {
        String g = isFemale() ? "female" : "male";
        // floorMod keeps the key valid even if skinVariant was set directly out of range; 3 gives
        // variant 1 and -1 also gives 1.
        int v = Math.floorMod(skinVariant, SKIN_VARIANT_COUNT);
        return professionId + "_" + g + "_" + v;
    }

    /** Raises the profession's key skill to a rolled minimum (call after {@link #roll}). */
    public void biasSkillsForProfession(SurvivorEntity.Profession profession, RandomSource random) {
        // Each branch raises its skill to a roll of 2 or 3 (1 or 2 for CIVILIAN), and Math.max
        // keeps a higher rolled value. A rolled 3 with a bias roll of 2 stays 3. PILOT biases
        // radio like RADIO_OPERATOR, and any other profession is left unchanged.
        if (profession == SurvivorEntity.Profession.SCAVENGER) {
            skillScavenge = Math.max(skillScavenge, 2 + random.nextInt(2));
        } else if (profession == SurvivorEntity.Profession.MEDIC) {
            skillMedicine = Math.max(skillMedicine, 2 + random.nextInt(2));
        } else if (profession == SurvivorEntity.Profession.RADIO_OPERATOR) {
            skillRadio = Math.max(skillRadio, 2 + random.nextInt(2));
        } else if (profession == SurvivorEntity.Profession.PILOT) {
            skillRadio = Math.max(skillRadio, 2 + random.nextInt(2));
        } else if (profession == SurvivorEntity.Profession.MILITARY) {
            skillCombat = Math.max(skillCombat, 2 + random.nextInt(2));
        } else if (profession == SurvivorEntity.Profession.CIVILIAN) {
            skillScavenge = Math.max(skillScavenge, 1 + random.nextInt(2));
        }
    }

    /** Next idle-view bark key for this profession, cycling through four variants. */
    public String nextIdleLineKey(String professionId) {
        // The current value is used before the increment, so a counter at 2 yields variants 2, 3,
        // 0 and 1 on successive calls.
        int i = idleChatIndex++ % 4;
        return "survivor.dead_air.idle." + professionId + "." + i;
    }

    /** Short personal line key from this survivor's hope. */
    public String hopeLineKey() {
        // A null hope falls back to SAFE_HOME. Locale.ROOT makes SEE_THE_OCEAN become
        // see_the_ocean whatever the default locale is.
        Hope h = hope != null ? hope : Hope.SAFE_HOME;
        return "survivor.dead_air.hope." + h.name().toLowerCase(Locale.ROOT);
    }

    /** One-line role blurb key for the profession. */
    public String whoLineKey(String professionId) {
        return "survivor.dead_air.who." + professionId;
    }

    public void save(CompoundTag tag) {
        tag.putString("Name", name);
        // Enums are stored by ordinal, so reordering or inserting constants changes which value
        // existing saves load as.
        tag.putInt("Gender", gender.ordinal());
        tag.putInt("SkinVariant", skinVariant);
        tag.putInt("Personality", personality.ordinal());
        tag.putInt("Orientation", orientation.ordinal());
        tag.putInt("Hope", hope.ordinal());
        tag.putInt("SkScav", skillScavenge);
        tag.putInt("SkMed", skillMedicine);
        tag.putInt("SkRad", skillRadio);
        tag.putInt("SkCbt", skillCombat);
        tag.putInt("Level", level);
        tag.putInt("Xp", xp);
        tag.putInt("BonusMaxHp", bonusMaxHp);
        tag.putInt("IdleIdx", idleChatIndex);
    }

    public void load(CompoundTag tag) {
        // When the name is absent, the current name is kept, which is "Survivor" on a fresh
        // instance.
        if (tag.contains("Name")) {
            name = tag.getString("Name");
        }
        gender = Gender.byIndex(tag.contains("Gender") ? tag.getInt("Gender") : 0);
        skinVariant = Math.floorMod(tag.contains("SkinVariant") ? tag.getInt("SkinVariant") : 0, SKIN_VARIANT_COUNT);
        // These reads have no contains check, and whatever value comes back is wrapped onto a
        // valid constant by byIndex.
        personality = Personality.byIndex(tag.getInt("Personality"));
        orientation = CombatOrientation.byIndex(tag.getInt("Orientation"));
        hope = Hope.byIndex(tag.getInt("Hope"));
        // Skills are clamped into 0 to SurvivorProgress.SKILL_MAX, so a stored -2 loads as 0.
        skillScavenge = clampSkill(tag.getInt("SkScav"));
        skillMedicine = clampSkill(tag.getInt("SkMed"));
        skillRadio = clampSkill(tag.getInt("SkRad"));
        skillCombat = clampSkill(tag.getInt("SkCbt"));
        // Level is clamped to 1 to SurvivorProgress.MAX_LEVEL and defaults to 1 when absent.
        level = tag.contains("Level") ? Math.max(1,
                Math.min(SurvivorProgress.MAX_LEVEL, tag.getInt("Level"))) : 1;
        xp = Math.max(0, tag.contains("Xp") ? tag.getInt("Xp") : 0);
        // Bonus HP is held to 0 to 20, so a stored 25 loads as 20.
        bonusMaxHp = Math.max(0, Math.min(20,
                tag.contains("BonusMaxHp") ? tag.getInt("BonusMaxHp") : 0));
        // Restoring the rotation position lets idle chatter continue where it left off after a
        // reload.
        idleChatIndex = tag.getInt("IdleIdx");
    }

    private static int clampSkill(int v) {
        return Math.max(0, Math.min(SurvivorProgress.SKILL_MAX, v));
    }
}
