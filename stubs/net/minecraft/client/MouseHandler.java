// Stand-in for Minecraft's MouseHandler: the cursor position (window pixels) and whether the game has grabbed the mouse.
package net.minecraft.client;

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
