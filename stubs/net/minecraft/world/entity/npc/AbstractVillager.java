// Stand-in for Minecraft's AbstractVillager: a trading mob with a list of offers (saved with it); right-click opens its merchant menu.
package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;

public abstract class AbstractVillager extends PathfinderMob {
    @Nullable
    protected MerchantOffers offers;
    @Nullable
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5);
    }

    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    /**
     * The body is empty here, so a subclass that does not override it has no offers, and
     * right-click never opens a menu. Villager and WanderingTrader in these stubs are such
     * subclasses. In Minecraft this method is abstract, and each trader fills its own offers.
     */
    protected void updateTrades() {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!getOffers().isEmpty()) {
            ListTag list = new ListTag();
            for (MerchantOffer offer : offers) {
                list.add(offer.save(registryAccess()));
            }
            tag.put("Offers", list);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Offers")) {
            offers = new MerchantOffers();
            ListTag list = tag.getList("Offers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                offers.add(MerchantOffer.load(registryAccess(), list.getCompound(i)));
            }
        }
    }

    @Nullable
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    public void setTradingPlayer(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    // Right-click opens the trading screen (a merchant menu) when there are offers and nobody else is trading.
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!isAlive() || tradingPlayer != null && tradingPlayer != player) {
            return super.mobInteract(player, hand);
        }
        if (!getOffers().isEmpty() && !level().isClientSide) {
            setTradingPlayer(player);
            Component name = getDisplayName();
            player.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return name;
                }

                @Override
                public AbstractContainerMenu createMenu(int id, Inventory inventory, Player p) {
                    return new MerchantMenu(id, inventory, AbstractVillager.this);
                }
            });
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    // A trade was made: the trading player (if any) fires TradeWithVillagerEvent.
    public void notifyTrade(MerchantOffer offer) {
        // This stub only posts the event. Minecraft's notifyTrade also raises the offer's use
        // count and rewards trade experience.
        if (tradingPlayer != null) {
            NeoForge.EVENT_BUS.post(new TradeWithVillagerEvent(tradingPlayer, offer, this));
        }
    }
}
