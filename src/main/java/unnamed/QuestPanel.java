/*
 * Runs one scripted quest step. When the player walks into a tracked area, update opens a dialog
 * once. handleEvent closes that dialog and hands over to a new quest, and on a later event it
 * advances the owner's stage. paint marks NPC 42 while map 6 is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class QuestPanel extends StoryStep
{	private HitBox tracker;
	private boolean pending;
	private String[] messages;
	private StageController owner;

	QuestPanel(final StageController owner, final PanelManagerScreen screen) {
		super(screen);
		this.owner = owner;
		this.tracker = new HitBox(6, 8, 5, 3, 2, 16);
		// Cleared once the dialog opens, so the area check fires only once.
		this.pending = true;
		this.messages = new String[] { "完成任务 老者的指引", "沉寂之海深处可获得水灵珠", "接受任务 水灵珠的下落" };
		owner.kind = 0;
		GameContext.getHudPanel().movingBoard.setOpening(true);
	}

	public final void handleEvent(final int category) {
		switch (category) {
			case 0: {
				switch (GameContext.getDialogPanel().getCurrentTalk().getId()) {
					case 10013: {
						GameContext.getNpcManager().abandonTask();
						GameContext.getDialogPanel().setActive(false);
						GameContext.getHudPanel().showMessages(this.messages);
						GameContext.getTaskPanel().acceptTask(new Quest(10), -1);
						break;
					}
				}
				break;
			}
			case 3: {
				StageController.setTrigger(this.owner, 15);
				StageController.setTrigger(this.owner, 16);
				StageController.setTrigger(this.owner, 17);
				GameContext.setState(30);
				this.tracker = null;
				this.messages = null;
				StageController.getSteps(this.owner)[17] = null;
				StageController.getFlags(this.owner)[18] = 1;
				StageController.getFlags(this.owner)[17] = 0;
				StageController.nextStage(this.owner);
				// Rebuilds the owner's steps after the stage advance and the flag changes above.
				this.owner.initSteps();
				break;
			}
		}
	}

	public final void update() {
		if (this.pending && this.tracker != null && this.tracker.containsOnLayer(GameContext.getMap().getMapId(), GameContext.getPlayer().getX(), GameContext.getPlayer().getY())) {
			GameContext.openDialog(10013, 42);
			this.pending = false;
		}
	}

	public final void paint(final Graphics graphics) {
		if (GameContext.getNpcManager().getNpc(42) != null && GameContext.getNpcManager().getMap().getMapId() == 6) {
			// Converts the NPC's world coordinates to screen coordinates by subtracting the tile
			// map scroll, centres the mark on the sprite width and raises it 20 pixels.
			GameContext.getNpcManager().drawQuestMark(graphics, GameContext.getNpcManager().getNpc(42).getX() - GameContext.getMap().getTileMap().x + GameContext.getNpcManager().getNpc(42).getSprite().getFrameWidth() / 2 - 1, GameContext.getNpcManager().getNpc(42).getY() - 20 - GameContext.getMap().getTileMap().y, this.owner.kind);
		}
	}
}
