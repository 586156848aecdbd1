// Stand-in for NeoForge's RegisterGuiLayersEvent: mod-bus event where mods place their HUD layers among the vanilla ones.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final List<ResourceLocation> order;
    private final Map<ResourceLocation, LayeredDraw.Layer> layers;

    /** order: layer ids bottom to top (vanilla ids may be in it without a layer); layers: the mods' layers by id. */
    public RegisterGuiLayersEvent(List<ResourceLocation> order, Map<ResourceLocation, LayeredDraw.Layer> layers) {
        this.order = order;
        this.layers = layers;
    }

    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        add(0, id, layer);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        add(order.size(), id, layer);
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        add(indexOf(other), id, layer);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        add(indexOf(other) + 1, id, layer);
    }

    private int indexOf(ResourceLocation other) {
        int i = order.indexOf(other);
        if (i < 0) {
            throw new IllegalArgumentException("No GUI layer registered with id " + other);
        }
        return i;
    }

    private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        if (order.contains(id)) {
            throw new IllegalArgumentException("GUI layer already registered: " + id);
        }
        order.add(index, id);
        layers.put(id, layer);
    }
}
