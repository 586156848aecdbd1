// Stand-in for Mojang's VertexConsumer: the target of vertex data; nothing is drawn here.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
