// Stand-in for FML's ModLifecycleEvent: a mod-bus loading stage event, carrying the mod's container.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;

public abstract class ModLifecycleEvent extends Event {
    private final ModContainer container;

    protected ModLifecycleEvent(ModContainer container) {
        this.container = container;
    }

    public ModContainer getContainer() {
        return container;
    }
}
