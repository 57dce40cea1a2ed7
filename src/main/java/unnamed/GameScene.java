/*
 * Abstract base for screens that holds the midlet, canvas, size and tick fields, and an int state
 * code that subclasses drive through their update, render and key callbacks.
 */
package unnamed;

import GardaVex.GameCanvas;
import GardaVex.GameMidlet;

import javax.microedition.lcdui.Graphics;

public abstract class GameScene {

    public GameMidlet midlet = null;

    public int canvasWidth = 0;
    public int canvasHeight = 0;

    public long tickCount = 0L;

    public GameCanvas canvas = null;

    protected int state = 0;

    protected GameScene(GameMidlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    public abstract void update();

    public abstract void render(Graphics graphics);

    public abstract void handleKeyReleased(int keyCode);

    public abstract boolean handleKeyPressed(int keyCode);

    public final int getState() {
        return state;
    }

    /**
     * Each state change is also printed to standard output with a label prefix, so transitions can
     * be followed in the console.
     */
    public final void setState(int stateCode) {
        this.state = stateCode;
        System.out.println(new StringBuffer("游戏状态：").append(this.state).toString());
    }
}
