// Stand-in for Minecraft's MouseHandler: the cursor position (window pixels), whether the game has grabbed the mouse, and button presses.
package net.minecraft.client;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed = true;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    /** A mouse button from the window (GLFW codes; action 1 = press): posts InputEvent.MouseButton.Pre; unless it is
     * cancelled, a press with no screen open grabs a free mouse (screens take their clicks through their buttons). */
    public void onPress(int button, int action) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action)).isCanceled()) {
            return;
        }
        if (minecraft.screen == null && !mouseGrabbed && action == 1) {
            grabMouse();
        }
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    /** Frees the cursor and centres it in the window. */
    public void releaseMouse() {
        if (mouseGrabbed) {
            mouseGrabbed = false;
            xpos = minecraft.getWindow().getScreenWidth() / 2.0;
            ypos = minecraft.getWindow().getScreenHeight() / 2.0;
        }
    }
}
