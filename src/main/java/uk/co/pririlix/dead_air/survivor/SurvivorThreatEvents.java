/*
 * On the server, gives every Monster that joins a level a priority-3 target goal aimed at the
 * nearest SurvivorEntity. Monsters that already carry that goal are skipped, so repeated joins do
 * not stack copies.
 */
package uk.co.pririlix.dead_air.survivor;

import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

@EventBusSubscriber(modid = "dead_air")
public final class SurvivorThreatEvents {
    private SurvivorThreatEvents() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Monster monster)) return;
        // Scans existing target goals so a monster joining again never gets a second hunt goal.
        for (WrappedGoal wrapped : monster.targetSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof HuntSurvivorGoal) {
                return;
            }
        }
        monster.targetSelector.addGoal(3, new HuntSurvivorGoal(monster));
    }

    private static final class HuntSurvivorGoal extends NearestAttackableTargetGoal<SurvivorEntity> {
        HuntSurvivorGoal(Monster monster) {
            // The true argument means the monster must be able to see a survivor to target it.
            super(monster, SurvivorEntity.class, true);
        }
    }
}
