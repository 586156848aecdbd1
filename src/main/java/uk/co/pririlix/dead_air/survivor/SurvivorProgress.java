/*
 * Levels survivors by keeping level, XP, skills and bonus health on their SurvivorIdentity.
 * awardXp adds XP and then crosses as many level thresholds from xpToNextLevel as the total
 * allows. Each level-up raises one skill, up to SKILL_MAX, preferring the requested or profession
 * bias, and every even level adds a bonus max-health point. After any level-up, applyMaxHealth
 * rewrites the MAX_HEALTH base and the owner gets a message. skillReadiness turns the four skills
 * into a 0–1 score.
 */
package uk.co.pririlix.dead_air.survivor;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Survivor leveling: XP, skill bumps, and max health scaling.
 */
public final class SurvivorProgress {
    public static final int MAX_LEVEL = 20;
    public static final int SKILL_MAX = 5;
    public static final float BASE_MAX_HEALTH = 24.0F;

    public enum SkillBias {
        SCAVENGE, MEDICINE, RADIO, COMBAT, ANY
    }

    private SurvivorProgress() {
    }

    public static int xpToNextLevel(int level) {
        // The level is clamped to 1..20 before use. Level 1 needs 70 XP, level 5 needs 190, and
        // level 20 needs 640.
        int clamped = Math.max(1, Math.min(MAX_LEVEL, level));
        return 40 + clamped * 30;
    }

    public static void applyMaxHealth(SurvivorEntity survivor) {
        if (survivor.level().isClientSide()) return;
        SurvivorIdentity id = survivor.getIdentity();
        if (id == null) return;
        AttributeInstance attr = survivor.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) return;
        float target = BASE_MAX_HEALTH + id.bonusMaxHp;
        // Only acts when the base differs by more than 0.01, so repeat calls leave health alone.
        if (Math.abs(attr.getBaseValue() - target) > 0.01D) {
            // The old health fraction is taken before the base changes, with a divisor of at least
            // 1 to avoid dividing by zero. Health at 12/24 with a new target of 26 becomes 13, and
            // the result never drops below 1.
            float ratio = survivor.getHealth() / (float) Math.max(1.0D, attr.getValue());
            attr.setBaseValue(target);
            survivor.setHealth(Math.min(survivor.getMaxHealth(), Math.max(1.0F, ratio * survivor.getMaxHealth())));
        }
    }

    public static void awardXp(SurvivorEntity survivor, int amount, SkillBias bias) {
        if (survivor.level().isClientSide() || amount <= 0) return;
        SurvivorIdentity id = survivor.getIdentity();
        if (id == null) return;
        // At the level cap, incoming XP is discarded.
        if (id.level >= MAX_LEVEL) {
            id.xp = 0;
            return;
        }
        id.xp += amount;
        boolean leveled = false;
        // One award can cross several levels. From level 1 with 0 XP, an award of 170 gives 170 −
        // 70 = 100 at level 2, then 100 − 100 = 0 at level 3, and the loop stops because 0 < 130.
        while (id.level < MAX_LEVEL && id.xp >= xpToNextLevel(id.level)) {
            id.xp -= xpToNextLevel(id.level);
            id.level++;
            leveled = true;
            onLevelUp(survivor, id, bias);
        }
        if (id.level >= MAX_LEVEL) {
            id.level = MAX_LEVEL;
            id.xp = 0;
        }
        // Health is reapplied and the owner notified once per award, however many levels were
        // gained.
        if (leveled) {
            applyMaxHealth(survivor);
            notifyOwnerLevelUp(survivor, id);
        }
    }

    private static void onLevelUp(SurvivorEntity survivor, SurvivorIdentity id, SkillBias bias) {
        bumpSkill(id, preferredBias(survivor, bias), survivor.getRandom().nextInt(4));
        // Only even levels add bonus health, and the bonus never exceeds 20.
        if (id.level % 2 == 0) {
            id.bonusMaxHp = Math.min(20, id.bonusMaxHp + 1);
        }
    }

    private static SkillBias preferredBias(SurvivorEntity survivor, SkillBias requested) {
        // A specific requested bias wins; null or ANY falls back to the survivor's profession.
        if (requested != null && requested != SkillBias.ANY) return requested;
        var p = survivor.getProfession();
        if (p == SurvivorEntity.Profession.SCAVENGER || p == SurvivorEntity.Profession.CIVILIAN) {
            return SkillBias.SCAVENGE;
        }
        if (p == SurvivorEntity.Profession.MEDIC) return SkillBias.MEDICINE;
        if (p == SurvivorEntity.Profession.RADIO_OPERATOR || p == SurvivorEntity.Profession.PILOT) {
            return SkillBias.RADIO;
        }
        if (p == SurvivorEntity.Profession.MILITARY) return SkillBias.COMBAT;
        // Other professions get ANY, which tryBump rejects, so their skill comes from the random
        // rotation.
        return SkillBias.ANY;
    }

    private static void bumpSkill(SurvivorIdentity id, SkillBias bias, int randomSlot) {
        // If the preferred skill is full, the code tries all four skills starting at randomSlot
        // and wrapping round. For example, slot 2 tries RADIO, COMBAT, SCAVENGE, then MEDICINE. If
        // every skill is at SKILL_MAX, nothing changes.
        if (tryBump(id, bias)) return;
        SkillBias[] order = {SkillBias.SCAVENGE, SkillBias.MEDICINE, SkillBias.RADIO, SkillBias.COMBAT};
        for (int i = 0; i < 4; i++) {
            if (tryBump(id, order[(randomSlot + i) % 4])) return;
        }
    }

    private static boolean tryBump(SurvivorIdentity id, SkillBias bias) {
        return switch (bias) {
            case SCAVENGE -> bump(id, 0);
            case MEDICINE -> bump(id, 1);
            case RADIO -> bump(id, 2);
            case COMBAT -> bump(id, 3);
            default -> false;
        };
    }

    /**
     * Slots 0–3 map to scavenge, medicine, radio and combat; any other value lands on combat.
     * Returns false when that skill is already at SKILL_MAX.
     */
    private static boolean bump(SurvivorIdentity id, int slot) {
        return switch (slot) {
            case 0 -> {
                if (id.skillScavenge >= SKILL_MAX) yield false;
                id.skillScavenge++;
                yield true;
            }
            case 1 -> {
                if (id.skillMedicine >= SKILL_MAX) yield false;
                id.skillMedicine++;
                yield true;
            }
            case 2 -> {
                if (id.skillRadio >= SKILL_MAX) yield false;
                id.skillRadio++;
                yield true;
            }
            default -> {
                if (id.skillCombat >= SKILL_MAX) yield false;
                id.skillCombat++;
                yield true;
            }
        };
    }

    private static void notifyOwnerLevelUp(SurvivorEntity survivor, SurvivorIdentity id) {
        ServerPlayer owner = survivor.getOwnerPlayer();
        if (owner == null) return;
        String name = id.name != null ? id.name : survivor.getName().getString();
        // The true flag shows the message above the hotbar instead of in chat.
        owner.displayClientMessage(Component.translatable(
                "message.dead_air.survivor.level_up", name, id.level), true);
    }

    public static float skillReadiness(SurvivorIdentity id) {
        if (id == null) return 0.0F;
        int sum = id.skillScavenge + id.skillMedicine + id.skillRadio + id.skillCombat;
        // 20 is four skills times SKILL_MAX, so a skill total of 10 gives 0.5.
        return Math.min(1.0F, sum / 20.0F);
    }
}
