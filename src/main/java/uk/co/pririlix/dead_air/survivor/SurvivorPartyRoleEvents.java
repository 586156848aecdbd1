/*
 * Server-side event handlers that give recruited survivors role effects in combat. Incoming damage
 * is scaled up in two cases: a player hits something while a following radio operator is active
 * and the player is listening to radio and playing music, or a military survivor that is following
 * or on defend duty lands the hit. Kills award combat XP through SurvivorProgress, either to the
 * survivor that made the kill or to a player's following survivors near the victim. A scavenger
 * linked to a kill may add one extra copy of a drop. Party membership always comes from
 * SurvivorParty.listFollowing for the player.
 */
package uk.co.pririlix.dead_air.survivor;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import uk.co.pririlix.dead_air.api.DeadAirAPI;
import uk.co.pririlix.dead_air.walkie.WalkieTalkieManager;

@EventBusSubscriber(modid = "dead_air")
public final class SurvivorPartyRoleEvents {
    /**
     * Damage multipliers and the base scavenger chance; the multipliers act on whatever amount the
     * event already holds.
     */
    private static final float RADIO_MUSIC_DAMAGE = 1.10F;
    private static final float MILITARY_DAMAGE = 1.12F;
    private static final float SCAVENGER_LOOT_CHANCE = 0.35F;
    /**
     * Assist range in blocks; it is always compared against squared distances, so the real
     * threshold is 256.
     */
    private static final double ASSIST_RANGE = 16.0D;

    private SurvivorPartyRoleEvents() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        Entity source = event.getSource().getEntity();
        if (source instanceof ServerPlayer player) {
            if (hasFollowingProfession(player, SurvivorEntity.Profession.RADIO_OPERATOR)
                    && WalkieTalkieManager.isListeningToRadio(player)
                    && DeadAirAPI.isPlayerPlayingMusic(player)) {
                // For example, a 10-damage hit becomes 11.
                event.setAmount(event.getAmount() * RADIO_MUSIC_DAMAGE);
            }
            // Player-sourced damage ends here whether or not the bonus applied.
            return;
        }
        if (source instanceof SurvivorEntity survivor
                && survivor.getProfession() == SurvivorEntity.Profession.MILITARY
                && (survivor.getSurvivorState() == SurvivorEntity.FOLLOWING
                || survivor.getDuty() == SurvivorDuty.DEFEND)) {
            // Each combat skill point adds 2%, and negative skill counts as zero. At skill 3 the
            // factor is 1.06, so 10 damage becomes 10 × 1.12 × 1.06 ≈ 11.87.
            float skillBonus = 1.0F + 0.02F * Math.max(0, survivor.getIdentity().skillCombat);
            event.setAmount(event.getAmount() * MILITARY_DAMAGE * skillBonus);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        LivingEntity victim = event.getEntity();
        // Survivor deaths never award XP to anyone.
        if (victim instanceof SurvivorEntity) return;
        Entity killerEntity = event.getSource().getEntity();
        if (killerEntity instanceof SurvivorEntity killer) {
            // Only an owned, standing survivor that is following or settled gains the 10 XP for
            // its own kill.
            if (killer.getOwnerUuid() != null && !killer.isDowned()
                    && (killer.getSurvivorState() == SurvivorEntity.FOLLOWING
                    || killer.getSurvivorState() == SurvivorEntity.SETTLED)) {
                SurvivorProgress.awardXp(killer, 10, SurvivorProgress.SkillBias.COMBAT);
            }
            return;
        }
        if (killerEntity instanceof ServerPlayer player) {
            double maxDistSq = ASSIST_RANGE * ASSIST_RANGE;
            for (SurvivorEntity s : SurvivorParty.listFollowing(player.server, player.getUUID())) {
                // Downed survivors and those in another dimension get no assist XP; distanceToSqr
                // across levels would be meaningless.
                if (s.isDowned() || s.level() != victim.level()) continue;
                double d = s.distanceToSqr(victim);
                if (d <= maxDistSq) {
                    SurvivorProgress.awardXp(s, 4, SurvivorProgress.SkillBias.COMBAT);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        SurvivorEntity scav = resolveScavengerForLoot(event);
        if (scav == null) return;
        // Each scavenge skill point adds 3%. At skill 3 the chance is 0.35 + 0.09 = 0.44, and the
        // 0.55 cap takes over from skill 7.
        float chance = SCAVENGER_LOOT_CHANCE + 0.03F * Math.max(0, scav.getIdentity().skillScavenge);
        // The roll fails when it is above the chance, so a lower chance means fewer extra drops.
        if (scav.getRandom().nextFloat() > Math.min(0.55F, chance)) return;
        Collection<ItemEntity> drops = event.getDrops();
        if (drops.isEmpty()) return;
        ItemEntity pick = null;
        int idx = 0;
        // Picks a uniform index, then walks the collection to reach it, since a Collection offers
        // no indexed access.
        int want = scav.getRandom().nextInt(drops.size());
        for (ItemEntity d : drops) {
            if (idx++ == want) {
                pick = d;
                break;
            }
        }
        if (pick == null) return;
        ItemStack extra = pick.getItem().copy();
        if (extra.isEmpty()) return;
        // nextInt(min(2, count)) gives 0 or 1, so a stack of two or more yields 1 or 2 items; a
        // single item stays at 1.
        if (extra.getCount() > 1) {
            extra.setCount(1 + scav.getRandom().nextInt(Math.min(2, extra.getCount())));
        }
        // The copy spawns at the victim's position and joins the event's drop list, so it is
        // handled like the other drops.
        ItemEntity spawned = new ItemEntity(event.getEntity().level(), event.getEntity().getX(),
                event.getEntity().getY(), event.getEntity().getZ(), extra);
        drops.add(spawned);
    }

    @Nullable
    private static SurvivorEntity resolveScavengerForLoot(LivingDropsEvent event) {
        Entity killerEntity = event.getSource().getEntity();
        if (killerEntity instanceof SurvivorEntity scav
                && scav.getProfession() == SurvivorEntity.Profession.SCAVENGER
                && scav.getOwnerUuid() != null
                && !scav.isDowned()
                && (scav.getSurvivorState() == SurvivorEntity.FOLLOWING
                || scav.getSurvivorState() == SurvivorEntity.SETTLED)) {
            return scav;
        }
        if (killerEntity instanceof ServerPlayer player) {
            SurvivorEntity best = null;
            double bestDist = ASSIST_RANGE * ASSIST_RANGE;
            for (SurvivorEntity s : SurvivorParty.listFollowing(player.server, player.getUUID())) {
                if (s.getProfession() != SurvivorEntity.Profession.SCAVENGER || s.isDowned()) continue;
                if (s.level() != event.getEntity().level()) continue;
                double d = s.distanceToSqr(event.getEntity());
                // Using <= means that of two scavengers at equal distance, the later one in the
                // list wins.
                if (d <= bestDist) {
                    bestDist = d;
                    best = s;
                }
            }
            return best;
        }
        return null;
    }

    /**
     * True if any non-downed following survivor of the player has the given profession.
     */
    private static boolean hasFollowingProfession(ServerPlayer player,
                                                   SurvivorEntity.Profession profession) {
        for (SurvivorEntity s : SurvivorParty.listFollowing(player.server, player.getUUID())) {
            if (s.getProfession() == profession && !s.isDowned()) {
                return true;
            }
        }
        return false;
    }
}
