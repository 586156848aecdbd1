/*
 * Adds the folding-chair sitting goal to villagers and wandering traders when they join a server
 * level, skipping any entity that already has one.
 */
package uk.co.pririlix.dead_air.events;

import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import uk.co.pririlix.dead_air.entity.SitOnFoldingChairGoal;

/**
 * Gives villagers and wandering traders a goal to sit on folding chairs.
 */
@EventBusSubscriber(modid = "dead_air")
public final class ChairSitEvents {
    private ChairSitEvents() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        // AbstractVillager is narrowed further below to the two concrete types.
        if (!(event.getEntity() instanceof AbstractVillager villager)) {
            return;
        }
        if (!(villager instanceof Villager) && !(villager instanceof WanderingTrader)) {
            return;
        }
        // An entity can join a level again, for example after a chunk reload, so duplicates are
        // checked for first.
        for (WrappedGoal wrapped : villager.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof SitOnFoldingChairGoal) {
                return;
            }
        }
        // Priority 6 places the goal against the entity's other goals; a lower number wins when
        // flags conflict.
        villager.goalSelector.addGoal(6, new SitOnFoldingChairGoal(villager));
    }
}
