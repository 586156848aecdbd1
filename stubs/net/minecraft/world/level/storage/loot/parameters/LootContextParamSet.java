// Stand-in for Minecraft's LootContextParamSet: which parameters a loot context needs and allows.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> allowed;

    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> allowed) {
        this.required = Set.copyOf(required);
        // Unlike Minecraft, required parameters are not added to allowed here.
        this.allowed = Set.copyOf(allowed);
    }

    public Set<LootContextParam<?>> getRequired() {
        return required;
    }

    public Set<LootContextParam<?>> getAllowed() {
        return allowed;
    }
}
