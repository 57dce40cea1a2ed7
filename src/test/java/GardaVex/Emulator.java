package GardaVex;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.BattleMapScreen;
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
        // The system class loader puts the game's classes in the test's loader, so the static
        // fields the tests touch are the game's own. The device is 240 by 320.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GardaVex.GameMidlet"});
        waitFor("the game canvas", new Condition() {
            public boolean holds() {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                return midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas;
            }
        });
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        // The field is private, so it is read by reflection. Renaming it breaks every test.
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
                // screenMode 5 is the title menu; 6 is the music prompt before it.
                return MainMenu.screenMode == 5;
            }
        });
    }

    /** Starts a new game from the title menu and waits until the prologue (state 70) begins. */
    public static void newGame() throws Exception {
        toTitleMenu();
        press(-5);
        waitForState(70);
    }

    /**
     * A new game put into the field the way the prologue ends it (DreamStoryScene step 3): stage 0
     * cleared, stage 1 flagged, nextStage and initSteps, then state 30.
     */
    public static void newGameInField() throws Exception {
        newGame();
        unnamed.StageController stages = game.getStageController();
        Field steps = unnamed.StageController.class.getDeclaredField("steps");
        Field flags = unnamed.StageController.class.getDeclaredField("flags");
        steps.setAccessible(true);
        flags.setAccessible(true);
        // Stage 0's step is cleared and its flag handed to stage 1 before the stage is advanced,
        // as the prologue does.
        game.setState(30);
        ((Object[]) steps.get(stages))[0] = null;
        ((byte[]) flags.get(stages))[1] = 1;
        ((byte[]) flags.get(stages))[0] = 0;
        stages.setStage(stages.getStage() + 1);
        stages.initSteps();
        game.getPlayer().setActive(true);
        // Lets the game loop run a frame in the field before the test sends keys.
        Thread.sleep(200);
    }

    /**
     * Starts a new game and puts it in the field the way the prologue ends (DreamStoryScene event 5
     * and its hand-over): the way to map 1 is open, the story stands at the given stage, and the
     * hero wakes on the given map and tile.
     */
    public static void enterField(int stage, int mapId, int row, int column) throws Exception {
        newGame();
        game.setState(1);     // a state with no panel updates while the story is switched
        Thread.sleep(200);
        // Both maps are flagged so the way to map 1 is open.
        BattleMapScreen.mapStates[0] = 1;
        BattleMapScreen.mapStates[1] = 1;
        game.getStageController().setStage(stage);
        game.getStageController().initSteps();
        game.getPlayer().setActive(true);
        game.getHudPanel().movingBoard.setOpening(true);
        teleport(mapId, row, column);
    }

    /** Puts the hero on a map tile as the story does (BattleMapScreen.enterMapAt), between two updates. */
    public static void teleport(int mapId, int row, int column) throws InterruptedException {
        // State 1 stops panel updates. The pause lets an update already running finish before the
        // map changes under it.
        game.setState(1);
        Thread.sleep(200);
        game.getNpcManager().enterMapAt(game.getMap(), 0, mapId, row, column);
        game.setState(30);
    }

    /** The hero's map position, x or y, has reached at least (sign 1) or at most (sign -1) the value. */
    public static Condition heroAt(final boolean x, final int sign, final int value) {
        return new Condition() {
            public boolean holds() {
                int p = x ? game.getPlayer().getX() : game.getPlayer().getY();
                // Multiplying by sign turns at-most into at-least: with sign -1 and value 100, p
                // 90 holds since -90 >= -100. Leaving state 30 also ends the wait, so a battle or
                // talk stops the walk.
                return p * sign >= value * sign || game.getState() != 30;
            }
        };
    }

    /**
     * Keys go through the emulator's event queue, as the device's keypad sends them: one at a time
     * between paints. Returns once the game has handled the key (callSerially runs after it).
     */
    private static void key(boolean down, int key) throws InterruptedException {
        if (down)
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        else
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        // An array so the Runnable can set it. callSerially runs after the key event already
        // queued, so handled means the game has processed the key.
        final boolean[] handled = {false};
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                synchronized (handled) {
                    handled[0] = true;
                    handled.notifyAll();
                }
            }
        });
        synchronized (handled) {
            // After 5 s it returns without failing; a later waitFor is what reports a hang.
            long end = System.currentTimeMillis() + 5000L;
            while (!handled[0] && System.currentTimeMillis() < end)
                handled.wait(100);
        }
    }

    /**
     * Codes are the keypad's: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 the left and
     * right soft keys. Digits are their character codes, 49 for '1'.
     */
    public static void press(int key) throws InterruptedException {
        key(true, key);
        // The pauses keep the press and the release in separate frames.
        Thread.sleep(80);
        key(false, key);
        Thread.sleep(80);
    }

    /** Holds a key down for a number of milliseconds, as a player walking does. */
    public static void hold(int key, long millis) throws InterruptedException {
        key(true, key);
        Thread.sleep(millis);
        key(false, key);
        Thread.sleep(80);
    }

    /** Holds a key down until the condition holds (at most 10 s), as a player walking somewhere does. */
    public static void walkUntil(int key, Condition condition) throws InterruptedException {
        key(true, key);
        long end = System.currentTimeMillis() + 10000L;
        // Returns after 10 s even if the condition never held; callers check the outcome
        // themselves.
        while (!condition.holds() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        key(false, key);
        Thread.sleep(80);
    }

    /**
     * Attacks (fire on 攻击, fire on the target) on every own turn until the battle is decided, and
     * returns its mode: 10 won, 11 lost.
     */
    public static int fight() throws InterruptedException {
        unnamed.Battle b = game.getBattle();
        long end = System.currentTimeMillis() + 40000L;
        while (b.mode != 10 && b.mode != 11 && System.currentTimeMillis() < end) {
            // Mode 3 is the command menu and 4 the target choice, so fire picks 攻击 and then the
            // first target.
            if (b.mode == 3 || b.mode == 4)
                press(-5);
            else
                Thread.sleep(40);
        }
        // Any other mode here means the 40 s ran out first.
        return b.mode;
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
        // Polls every 50 ms and fails with the named condition after 30 s.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
