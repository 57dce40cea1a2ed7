/*
 * Abstract base for story steps; each subclass supplies paint, update and handleEvent for numbered
 * events.
 */
package unnamed;

public abstract class StoryStep extends ScreenPanel {
	public StoryStep(PanelManagerScreen screen) {
		super(screen);
	}

	public abstract void paint(javax.microedition.lcdui.Graphics graphics);

	public abstract void update();

	public abstract void handleEvent(int eventType);
}
