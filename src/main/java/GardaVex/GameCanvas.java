package GardaVex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameScene;
import unnamed.PanelManagerScreen;

public final class GameCanvas extends Canvas implements Runnable {

    private GameScene logic = null;
  
    private Image buffer = null;

    public GameCanvas(GameMidlet midlet) {
        // Full-screen mode is set before the scene is built, so the scene sees the final canvas
        // size.
        this.setFullScreenMode(true);
        this.logic = new PanelManagerScreen(midlet, this);
        // The game loop thread starts inside the constructor, so logic must already be assigned
        // when run() first calls update().
        new Thread(this).start();
        System.out.println("游戏初始化");
    }

    // Keys arrive on the display's thread: they are handled between two updates, never inside
    // one (a talk closed by a key clears slot 11 while update is working on it).
    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        synchronized (this.logic) {
            this.logic.handleKeyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        synchronized (this.logic) {
            this.logic.handleKeyReleased(keyCode);
        }
    }

    protected final void paint(Graphics graphics) {
        this.logic.render(graphics);
    }

    /**
     * Endless loop with no sleep: frame pacing depends on serviceRepaints() blocking until paint()
     * has finished.
     */
    public final void run() {
        while (true) {
            synchronized (this.logic) {
                this.logic.update();
            }
            // Only the rectangle from the origin to (canvasWidth, canvasHeight) is repainted.
            this.repaint(0, 0, this.logic.canvasWidth, this.logic.canvasHeight);
            this.serviceRepaints();
        }
    }

    public final Image snapshot() {
        // A new off-screen image is allocated on every call and kept in buffer until the next
        // call.
        this.buffer = Image.createImage(this.logic.canvasWidth, this.logic.canvasHeight);
        Graphics g = this.buffer.getGraphics();
        this.logic.render(g);
        if (this.buffer != null)
            return this.buffer;
        System.out.println("空啦！");
        return null;
    }
}
