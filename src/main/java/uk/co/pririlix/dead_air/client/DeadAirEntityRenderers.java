/*
 * Client-only mod-bus subscriber that wires up the mod's visuals at startup. It binds the renderer
 * for each of the five entity types and registers the party-orders key and its wheel. It also adds
 * three GUI layers (Listener overlay, broadcast HUD and party HUD) and the survivor equipment menu
 * screen. The nested renderers do the per-entity work. Survivors and brokers swap between wide and
 * slim player models on each frame, and downed survivors are laid flat. The Listener scales in as
 * it emerges and pulses in translucency.
 */
package uk.co.pririlix.dead_air.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

import uk.co.pririlix.dead_air.entity.DeadAirEntities;
import uk.co.pririlix.dead_air.entity.ListenerEntity;
import uk.co.pririlix.dead_air.entity.SeatEntity;
import uk.co.pririlix.dead_air.entity.SignalAnchorEntity;
import uk.co.pririlix.dead_air.menu.DeadAirMenus;
import uk.co.pririlix.dead_air.survivor.AuctionBrokerEntity;
import uk.co.pririlix.dead_air.survivor.SurvivorEntity;

@EventBusSubscriber(modid = "dead_air", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DeadAirEntityRenderers {

    private DeadAirEntityRenderers() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(DeadAirEntities.THE_LISTENER.get(), ListenerRenderer::new);
        event.registerEntityRenderer(DeadAirEntities.SIGNAL_ANCHOR.get(), AnchorRenderer::new);
        event.registerEntityRenderer(DeadAirEntities.SURVIVOR.get(), SurvivorRenderer::new);
        event.registerEntityRenderer(DeadAirEntities.AUCTION_BROKER.get(), AuctionBrokerRenderer::new);
        event.registerEntityRenderer(DeadAirEntities.SEAT.get(), SeatRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KeyBindings.PARTY_ORDERS);
        // The wheel binds to the key, so it registers once the key is.
        SurvivorPartyWheelBootstrap.register();
    }

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Only the Listener overlay receives the partial tick, for smooth animation. The other two
        // layers get just the graphics context and the GUI size.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("dead_air", "listener_overlay"),
                (g, delta) -> ListenerClientEffects.renderOverlay(g, g.guiWidth(), g.guiHeight(),
                        delta.getGameTimeDeltaPartialTick(true)));
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("dead_air", "broadcast_hud"),
                (g, delta) -> BroadcastHud.render(g, g.guiWidth(), g.guiHeight()));
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("dead_air", "party_hud"),
                (g, delta) -> SurvivorPartyHud.render(g, g.guiWidth(), g.guiHeight()));
    }

    @SubscribeEvent
    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        event.register(DeadAirMenus.SURVIVOR_EQUIPMENT.get(), SurvivorEquipmentScreen::new);
    }

    /**
     * Adds no model of its own, so only the base entity renderer behaviour runs, with the shadow
     * turned off. The plain texture is returned only to satisfy getTextureLocation.
     */
    static final class SeatRenderer extends EntityRenderer<SeatEntity> {
        private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");

        SeatRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.shadowRadius = 0.0F;
        }

        @Override
        public ResourceLocation getTextureLocation(SeatEntity entity) {
            return TEX;
        }
    }

    /**
     * GeckoLib renderer whose model, texture and animation come from the signal_anchor asset path.
     * The glowing layer adds emissive parts, and the anchor casts no shadow.
     */
    static final class AnchorRenderer extends GeoEntityRenderer<SignalAnchorEntity> {
        AnchorRenderer(EntityRendererProvider.Context context) {
            super(context, new DefaultedEntityGeoModel<>(
                    ResourceLocation.fromNamespaceAndPath("dead_air", "signal_anchor")));
            this.shadowRadius = 0.0F;
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
        }
    }

    /**
     * One renderer instance serves every survivor. It holds both player models and chooses between
     * them per entity on each frame.
     */
    static final class SurvivorRenderer extends HumanoidMobRenderer<SurvivorEntity, PlayerModel<SurvivorEntity>> {
        private final PlayerModel<SurvivorEntity> wideModel;
        private final PlayerModel<SurvivorEntity> slimModel;

        SurvivorRenderer(EntityRendererProvider.Context context) {
            super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
            // model is the wide model passed to the super constructor; it is kept here so render()
            // can switch back to it.
            this.wideModel = model;
            this.slimModel = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
            // Replace the vanilla held-item layer with the gun LOD hand layer.
            this.layers.removeIf(layer -> layer instanceof ItemInHandLayer);
            addLayer(new SurvivorGunLodHandLayer<>(this, context.getItemInHandRenderer()));
        }

        @Override
        public void render(SurvivorEntity entity, float entityYaw, float partialTicks,
                PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            // The model field is shared state, so it must be reset on every call; otherwise the
            // previous survivor's model would carry over.
            this.model = entity.isFemale() ? slimModel : wideModel;
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }

        @Override
        protected void setupRotations(SurvivorEntity entity, PoseStack poseStack,
                float bob, float yBodyRot, float partialTick, float scale) {
            // A downed survivor skips the vanilla rotations. It is turned to face its body yaw,
            // pitched back 90 degrees to lie flat, and shifted down by one block and slightly
            // along the body.
            if (entity.isDowned()) {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
                poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
                poseStack.translate(0.0, -1.0, 0.125);
                return;
            }
            super.setupRotations(entity, poseStack, bob, yBodyRot, partialTick, scale);
        }

        @Override
        public ResourceLocation getTextureLocation(SurvivorEntity entity) {
            // The texture path is built from the entity's skin key. A key of "k" resolves to
            // dead_air:textures/entity/survivor/k.png, and a missing file shows as the missing
            // texture.
            return ResourceLocation.fromNamespaceAndPath(
                    "dead_air", "textures/entity/survivor/" + entity.getSkinTextureKey() + ".png");
        }
    }

    /**
     * Mirrors SurvivorRenderer's model swap and skin path, but keeps the vanilla held-item layer
     * and has no downed pose.
     */
    static final class AuctionBrokerRenderer
            extends HumanoidMobRenderer<AuctionBrokerEntity, PlayerModel<AuctionBrokerEntity>> {
        private final PlayerModel<AuctionBrokerEntity> wideModel;
        private final PlayerModel<AuctionBrokerEntity> slimModel;

        AuctionBrokerRenderer(EntityRendererProvider.Context context) {
            super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
            this.wideModel = model;
            this.slimModel = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        }

        @Override
        public void render(AuctionBrokerEntity entity, float entityYaw, float partialTicks,
                PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            this.model = entity.isFemaleSkin() ? slimModel : wideModel;
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }

        @Override
        public ResourceLocation getTextureLocation(AuctionBrokerEntity entity) {
            return ResourceLocation.fromNamespaceAndPath(
                    "dead_air", "textures/entity/survivor/" + entity.getSkinTextureKey() + ".png");
        }
    }

    /**
     * GeckoLib renderer for the Listener. It draws translucent, pulses its alpha over time, and
     * grows from small to full size as it emerges.
     */
    static final class ListenerRenderer extends GeoEntityRenderer<ListenerEntity> {
        /** Slow translucency pulse bounds — keeps the Listener dim, never fully solid. */
        private static final float PULSE_SPEED = 0.045F;
        private static final float ALPHA_MIN = 0.38F;
        private static final float ALPHA_MAX = 0.92F;

        ListenerRenderer(EntityRendererProvider.Context context) {
            super(context, new ListenerModel());
            this.shadowRadius = 1.0F;
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
        }

        @Override
        public RenderType getRenderType(ListenerEntity animatable, ResourceLocation texture,
                @Nullable MultiBufferSource bufferSource, float partialTick) {
            // A translucent render type is needed for the pulsing alpha from getRenderColor to
            // show.
            return RenderType.entityTranslucent(texture);
        }

        @Override
        public Color getRenderColor(ListenerEntity animatable, float partialTick, int packedLight) {
            return Color.ofRGBA(1f, 1f, 1f, pulseAlpha(animatable, partialTick));
        }

        @Override
        public void render(ListenerEntity entity, float entityYaw, float partialTick,
                PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
            // While the emerge scale is effectively zero, nothing is drawn and the shadow is
            // cleared.
            float emerge = entity.getSpawnEmergeScale(partialTick);
            if (emerge <= 0.001F) {
                this.shadowRadius = 0.0F;
                return;
            }
            poseStack.pushPose();
            // Scale runs from 0.15 at the start of emerging to 1.0 when fully emerged. At emerge
            // 0.5, scale is 0.575 and the model is lifted by 0.425 × 0.35 ≈ 0.149 of the bounding
            // box height.
            float scale = 0.15F + 0.85F * emerge;
            poseStack.translate(0, entity.getBbHeight() * (1.0 - scale) * 0.35, 0);
            poseStack.scale(scale, scale, scale);
            float alphaPulse = pulseAlpha(entity, partialTick);
            // shadowRadius is a renderer field shared by all Listeners, so it is recomputed on
            // each render. It ranges from 0.25 to 1.0, times emerge, following the pulse.
            this.shadowRadius = (0.25F + 0.75F * alphaPulse) * emerge;
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.popPose();
        }

        /**
         * Blends a main sine wave 85/15 with a faster, offset one to get a value between 0 and 1,
         * then maps it into 0.38 to 0.92. For example, wave 0 gives 0.38 and wave 1 gives 0.92.
         * The result is scaled by the spawn render alpha, which is separate from the spawn emerge
         * scale used in render().
         */
        private static float pulseAlpha(ListenerEntity entity, float partialTick) {
            float emerge = entity.getSpawnRenderAlpha(partialTick);
            float t = (entity.tickCount + partialTick) * PULSE_SPEED;
            float wave = 0.5F + 0.5F * Mth.sin(t);
            wave = 0.85F * wave + 0.15F * (0.5F + 0.5F * Mth.sin(t * 1.7F + 1.1F));
            float pulse = Mth.lerp(wave, ALPHA_MIN, ALPHA_MAX);
            return pulse * emerge;
        }
    }

    static final class ListenerModel extends DefaultedEntityGeoModel<ListenerEntity> {
        ListenerModel() {
            // The true argument makes GeckoLib turn the model's head bone to follow the entity's
            // look direction.
            super(ResourceLocation.fromNamespaceAndPath("dead_air", "the_listener"), true);
        }
    }
}
