// Stand-in for NeoForge's InputEvent: mouse input from the window, fired on the game bus; MouseButton.Pre comes before the game handles a press (GLFW button and action codes).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        protected MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        /** Before the game handles the press; cancelling it keeps the game from acting on it. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action) {
                super(button, action);
            }
        }
    }
}
