// Stand-in for Minecraft's ModelPart: a baked model part; here only its layer name is kept.
package net.minecraft.client.model.geom;

public final class ModelPart {
    private final String name;

    public ModelPart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
