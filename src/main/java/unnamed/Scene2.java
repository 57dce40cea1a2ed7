package unnamed;

/**
 * Base class for quest scenes driven by the engine through update, paint and event codes.
 */
public abstract class Scene2 extends ScreenPanel {
	public Scene2(PanelManagerScreen screen) {
		super(screen);
	}

	public abstract void paint(javax.microedition.lcdui.Graphics graphics);

	public abstract void update();

	public abstract void handleEvent(int eventType);
}
