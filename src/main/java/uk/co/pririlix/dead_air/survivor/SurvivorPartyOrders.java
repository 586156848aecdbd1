package uk.co.pririlix.dead_air.survivor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import uk.co.pririlix.dead_air.Config;

/**
 * Server-side application of a player party order to their loaded in-party survivors. Orders
 * act on the owner's whole party at once.
 * <p>
 * Orders sent less than {@link #ORDER_COOLDOWN_TICKS} apart are ignored.
 */
public final class SurvivorPartyOrders {
    /** Minimum server ticks between accepted orders per player. */
    private static final int ORDER_COOLDOWN_TICKS = 1;
    /**
     * Last accepted order per player as level game time; entries are removed on logout through
     * clearPlayer.
     */
    private static final Map<UUID, Long> LAST_ORDER_TICK = new HashMap<>();

    private SurvivorPartyOrders() {
    }

    /** Drops one player's order cooldown so a reconnect starts fresh. */
    public static void clearPlayer(UUID id) {
        LAST_ORDER_TICK.remove(id);
    }

    /** Applies an order; {@code order} is one of the {@link SurvivorParty} constants. */
    public static void apply(ServerPlayer player, int order) {
        if (!Config.survivorsEnabled) {
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.disabled")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        long nowTick = player.level().getGameTime();
        Long prev = LAST_ORDER_TICK.get(player.getUUID());
        // With a cooldown of 1 tick, only a second order within the same game tick is rejected.
        if (prev != null && nowTick - prev < ORDER_COOLDOWN_TICKS) {
            player.displayClientMessage(Component.translatable("message.dead_air.survivor.order.cooldown")
                    .withStyle(ChatFormatting.GRAY), true);
            SurvivorPartyEvents.syncPlayerNow(player); // keep the menu's order pips true
            return;
        }
        List<SurvivorEntity> party = SurvivorParty.listFollowing(player.server, player.getUUID());
        // Includes roster members in unloaded chunks, so it can be positive while the loaded list
        // is empty.
        int rosterCount = SurvivorParty.countFollowing(player.server, player.getUUID());
        if (party.isEmpty()) {
            // Distinguish "no party" from "party members are all unloaded": orders only reach
            // loaded survivors.
            String emptyKey = rosterCount > 0
                    ? "message.dead_air.survivor.party_unloaded"
                    : "message.dead_air.survivor.party_empty";
            player.sendSystemMessage(Component.translatable(emptyKey).withStyle(ChatFormatting.GRAY));
            SurvivorPartyEvents.syncPlayerNow(player);
            return;
        }
        // Resolved once, before the loop, so every member engages the same focus.
        LivingEntity attackFocus = resolveAttackFocus(player);

        int regrouped = 0;
        int eligible = 0;  // loaded members that accepted the order
        int downed = 0;    // loaded members skipped because they are downed
        for (SurvivorEntity s : party) {
            // Downed members can't act on any order.
            if (s.isDowned()) {
                downed++;
                continue;
            }
            // Counted before the switch, so regroup members rejected by tryRegroup still count as
            // eligible.
            eligible++;
            switch (order) {
                case SurvivorParty.ORDER_FOLLOW -> {
                    s.setPartyOrder(SurvivorParty.ORDER_FOLLOW);
                    s.setDuty(SurvivorDuty.NONE);
                    // Release any area-defend anchor and stop attacking.
                    s.clearDefendHold();
                    s.setTarget(null);
                    s.clearRetreat();
                }
                case SurvivorParty.ORDER_DEFEND -> {
                    s.setPartyOrder(SurvivorParty.ORDER_DEFEND);
                    // Defend around the player's current position.
                    BlockPos at = player.blockPosition().immutable();
                    // Every member shares this one anchor point.
                    s.applyPartyDefend(at);
                    s.setTarget(null);
                    s.clearRetreat();
                }
                case SurvivorParty.ORDER_ATTACK -> {
                    s.setPartyOrder(SurvivorParty.ORDER_ATTACK);
                    s.setDuty(SurvivorDuty.NONE);
                    // Engage the player's focus when there is one; otherwise keep the current target.
                    s.clearDefendHold();
                    s.clearRetreat();
                    // Without a live focus, members keep whatever target they already had.
                    if (attackFocus != null && attackFocus.isAlive()) {
                        s.setTarget(attackFocus);
                    }
                }
                case SurvivorParty.ORDER_RETREAT -> {
                    s.setPartyOrder(SurvivorParty.ORDER_RETREAT);
                    s.setDuty(SurvivorDuty.NONE);
                    // Break off and fall back, out of combat.
                    s.clearDefendHold();
                    s.setTarget(null);
                    s.beginRetreat(80);
                }
                case SurvivorParty.ORDER_REGROUP -> {
                    // Members that tryRegroup rejects are skipped silently.
                    if (!s.tryRegroup(nowTick)) continue;
                    // Regrouping resets them to plain following and teleports them to their
                    // formation slot beside the player.
                    s.setPartyOrder(SurvivorParty.ORDER_FOLLOW);
                    s.setDuty(SurvivorDuty.NONE);
                    s.clearDefendHold();
                    s.setTarget(null);
                    s.clearRetreat();
                    // The slot comes from the UUID-sorted loaded followers with downed ones
                    // included, so downed members keep their slots and leave gaps.
                    int slot = SurvivorParty.formationIndex(player.server, s);
                    s.softTeleportNear(formationPoint(player, slot));
                    // Counts only members that tryRegroup accepted; the continue above moves to
                    // the next member and skips this line.
                    regrouped++;
                }
                default -> {
                    // Unknown order: ignore.
                }
            }
        }
        if (eligible == 0) {
            // Every loaded member is downed: don't count an order nobody received.
            String key = downed > 0
                    ? "message.dead_air.survivor.party_all_downed"
                    : "message.dead_air.survivor.party_empty";
            player.sendSystemMessage(Component.translatable(key).withStyle(ChatFormatting.GRAY));
            SurvivorPartyEvents.syncPlayerNow(player);
            return;
        }
        if (order == SurvivorParty.ORDER_REGROUP && regrouped == 0) {
            // No one regrouped: say so and don't start the order cooldown.
            player.sendSystemMessage(Component.translatable("message.dead_air.survivor.order.regroup_cooldown")
                    .withStyle(ChatFormatting.GRAY));
            SurvivorPartyEvents.syncPlayerNow(player);
            return;
        }
        // Only a real, non-rate-limited order starts the cooldown.
        LAST_ORDER_TICK.put(player.getUUID(), nowTick);
        // Refresh the HUD so the pips update now rather than on the next party tick.
        SurvivorPartyEvents.syncPlayerNow(player);
    }

    /**
     * The mob the player focused for an attack order: what they hit last, else what hit them
     * last, else their mount's current target. Null when there's nothing valid to engage.
     * Players and the owner's own survivors are never valid targets.
     */
    private static LivingEntity resolveAttackFocus(ServerPlayer player) {
        // Order matters: the player's own last hit wins over whoever last hit them, which in turn
        // wins over the mount's target.
        LivingEntity last = player.getLastHurtMob();
        if (isValidAttackFocus(player, last)) return last;
        last = player.getLastHurtByMob();
        if (isValidAttackFocus(player, last)) return last;
        if (player.getVehicle() instanceof Mob mob) {
            LivingEntity mountFocus = mob.getTarget();
            if (isValidAttackFocus(player, mountFocus)) return mountFocus;
        }
        return null;
    }

    private static boolean isValidAttackFocus(ServerPlayer player, LivingEntity candidate) {
        // Null, dead and the player themself are rejected before any type checks.
        if (candidate == null || !candidate.isAlive() || candidate == player) return false;
        if (candidate instanceof Player) return false;                                  // never players
        if (candidate instanceof SurvivorEntity other && other.isOwnedBy(player)) return false; // never allies
        // Passive mobs never qualify, so an attack order with only passive candidates leaves
        // members on their current targets.
        return candidate instanceof Monster || candidate instanceof Enemy;              // hostiles only
    }

    /**
     * Where survivor slot {@code slot} stands for a regroup: rows behind the player with
     * members alternating between flanks, oriented to the player's current facing.
     */
    public static Vec3 formationPoint(ServerPlayer player, int slot) {
        double spacing = Config.partyFormationSpacing;
        // Alternate flanks by slot parity.
        int side = slot % 2 == 0 ? -1 : 1;
        int ring = slot / 2 + 1; // 1, 1, 2, 2, 3, 3, ...
        // Horizontal back and right directions relative to the player's look.
        Vec3 look = player.getLookAngle();
        Vec3 back = new Vec3(-look.x, 0, -look.z);
        // Looking straight up or down leaves no horizontal direction, so this falls back to +Z
        // instead of normalizing a zero vector.
        if (back.lengthSqr() < 1.0e-4) {
            back = new Vec3(0, 0, 1);
        }
        back = back.normalize();
        // Horizontal perpendicular to back; side picks which of its two directions a slot uses.
        Vec3 right = new Vec3(-back.z, 0, back.x).normalize();
        // 2.0 behind the player for row 1, stepping 0.4 deeper per extra row.
        Vec3 offset = back.scale(1.6 + ring * 0.4).add(right.scale(side * spacing * ring * 0.65));
        // With a spacing of 2.0, slot 0 stands 2.0 behind and 1.3 to one side, and slot 3 stands
        // 2.4 behind and 2.6 to the other side.
        return player.position().add(offset);
    }
}
