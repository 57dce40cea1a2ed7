package GardaVex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: builds the game canvas once and shows it.
 */
public final class GameMidlet extends MIDlet {

    private GameCanvas canvas = null;

    protected void startApp() {
        // startApp also runs on every resume; the canvas is built once so the running game
        // survives.
        if (this.canvas == null)
            this.canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
