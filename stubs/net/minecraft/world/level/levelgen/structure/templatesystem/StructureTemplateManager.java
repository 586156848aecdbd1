// Stand-in for Minecraft's StructureTemplateManager: looks up structure templates by id; none are loaded here.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return Optional.ofNullable(templates.get(id));
    }
}
