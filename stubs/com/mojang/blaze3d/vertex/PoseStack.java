// Stand-in for Mojang's PoseStack: a transform stack that only keeps its depth (nothing is drawn).
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

public class PoseStack {
    private int depth = 1;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        if (depth <= 1) {
            throw new IllegalStateException("PoseStack popped below its root");
        }
        depth--;
    }

    public void translate(double x, double y, double z) {
    }

    public void scale(float x, float y, float z) {
    }

    public void mulPose(Quaternionf rotation) {
    }

    public int depth() {
        return depth;
    }
}
