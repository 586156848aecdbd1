/*
 * Declares the mod's entity types in a deferred register under the "dead_air" namespace and
 * supplies attribute sets for them. Each holder is filled only once the register has run, so
 * calling get() on a holder works only after that point, and onAttributes depends on this. Four of
 * the five types are living entities and get the attributes built by their own class; the seat
 * gets none. The builder calls set each type's hitbox width and height in blocks and its client
 * tracking range in chunks.
 */
package uk.co.pririlix.dead_air.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import uk.co.pririlix.dead_air.survivor.AuctionBrokerEntity;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

public final class DeadAirEntities {
    /**
     * Registry names such as "the_listener" are combined with this namespace to form the entity
     * type ids.
     */
    public static final DeferredRegister<EntityType<?>> REGISTER =
            DeferredRegister.create(Registries.ENTITY_TYPE, "dead_air");

    /** The Listener. */
    public static final DeferredHolder<EntityType<?>, EntityType<ListenerEntity>> THE_LISTENER =
            REGISTER.register("the_listener",
                    () -> EntityType.Builder.of(ListenerEntity::new, MobCategory.MONSTER)
                            .sized(1.4F, 4.9F).clientTrackingRange(10).fireImmune()
                            .build("the_listener"));

    /** The signal anchor. */
    public static final DeferredHolder<EntityType<?>, EntityType<SignalAnchorEntity>> SIGNAL_ANCHOR =
            REGISTER.register("signal_anchor",
                    () -> EntityType.Builder.of(SignalAnchorEntity::new, MobCategory.MISC)
                            .sized(0.9F, 2.0F).clientTrackingRange(10).fireImmune()
                            .build("signal_anchor"));

    /** A rescued survivor. */
    public static final DeferredHolder<EntityType<?>, EntityType<SurvivorEntity>> SURVIVOR =
            REGISTER.register("survivor",
                    () -> EntityType.Builder.of(SurvivorEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.8F).clientTrackingRange(10)
                            .build("survivor"));

    /** The Auction Broker. */
    public static final DeferredHolder<EntityType<?>, EntityType<AuctionBrokerEntity>> AUCTION_BROKER =
            REGISTER.register("auction_broker",
                    () -> EntityType.Builder.of(AuctionBrokerEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.95F).clientTrackingRange(10)
                            .build("auction_broker"));

    /** Invisible seat entity used by folding chairs. */
    public static final DeferredHolder<EntityType<?>, EntityType<SeatEntity>> SEAT =
            REGISTER.register("seat",
                    () -> EntityType.Builder.of(SeatEntity::new, MobCategory.MISC)
                            .sized(0.4F, 0.4F).clientTrackingRange(8)
                            .updateInterval(3).noSummon().fireImmune()
                            .build("seat"));

    /**
     * Every living entity type needs an attribute set registered through this event. The values
     * come from each entity class's createAttributes method.
     */
    public static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(THE_LISTENER.get(), ListenerEntity.createAttributes().build());
        event.put(SIGNAL_ANCHOR.get(), SignalAnchorEntity.createAttributes().build());
        event.put(SURVIVOR.get(), SurvivorEntity.createAttributes().build());
        event.put(AUCTION_BROKER.get(), AuctionBrokerEntity.createAttributes().build());
        // SeatEntity is not a living entity and doesn't need attributes.
    }

    /**
     * Holds static registrations only and is never instantiated.
     */
    private DeadAirEntities() {}
}
