package GardaVex;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.MainMenu;
import unnamed.PanelManagerScreen;

/**
 * Starts the game in MicroEmulator's headless mode inside the test's JVM and plays keys on it the
 * way a player does. Each test class runs in a JVM of its own (see the surefire settings).
 */
public final class Emulator {

    public interface Condition {
        boolean holds();
    }

    public static GameCanvas canvas;
    public static PanelManagerScreen game;

    private Emulator() {
    }

    /** Starts GameMidlet and returns the game once its canvas is shown. */
    public static PanelManagerScreen start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GardaVex.GameMidlet"});
        waitFor("the game canvas", new Condition() {
            public boolean holds() {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                return midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas;
            }
        });
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        Field logic = GameCanvas.class.getDeclaredField("logic");
        logic.setAccessible(true);
        game = (PanelManagerScreen) logic.get(canvas);
        return game;
    }

    /** From the splash to the title menu: a key skips the splash, the right soft key skips the music prompt. */
    public static void toTitleMenu() throws Exception {
        press(-5);
        waitForState(10);
        press(-7);
        waitFor("the title menu", new Condition() {
            public boolean holds() {
                return MainMenu.screenMode == 5;
            }
        });
    }

    /** Starts a new game from the title menu and waits until the player walks on map 1. */
    public static void newGame() throws Exception {
        toTitleMenu();
        press(-5);
        waitForState(70);
    }

    public static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(80);
        canvas.keyReleased(key);
        Thread.sleep(80);
    }

    /** Holds a key down for a number of milliseconds, as a player walking does. */
    public static void hold(int key, long millis) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(millis);
        canvas.keyReleased(key);
        Thread.sleep(80);
    }

    public static void waitForState(final int state) throws InterruptedException {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return game.getState() == state;
            }
        });
    }

    public static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
