/*
 * Gives the player Quest 18 through NPC 64: entering the zone opens talk 90002. Ending that talk
 * closes the dialog, abandons the current task, shows four HUD messages and accepts the quest.
 * Event 3 drops the zone and messages and advances the stage. paint marks NPC 64 on map 11 using
 * owner.kind, which is set to 2 here.
 */
package unnamed;

final class RescueQuestScene extends StoryStep {
	private HitBox zone;
	private boolean active;
	private java.lang.String[] messages;
	private StageController owner;

	RescueQuestScene(StageController owner, PanelManagerScreen screen) {
		super(screen);
        this.owner = owner;
		this.zone = new HitBox(11, 14, 5, 3, 3, 16);
		this.active = true;
		this.messages = (new java.lang.String[] { "完成任务 解救森妖！", "接受任务 老者的指引", "继续去轮回司找老者", "问问其它灵珠的下落！" });
		owner.kind = 2;
		GameEngine.getHudPanel().movingBoard.setOpening(true);
	}

	public final void handleEvent(int eventType) {
		switch (eventType) {
			case 0:
			{
				switch (GameEngine.getDialogPanel().getCurrentTalk().getId()) {
					case 90002:
					{
						GameEngine.getDialogPanel().setActive(false);
						GameEngine.getNpcManager().abandonTask();
						GameEngine.getHudPanel().showMessages(this.messages);
						GameEngine.getTaskPanel().acceptTask(new Quest(18), 2);
						break;
					}
					default:
						break;
				}
				break;
			}
			case 3:
			{
				GameEngine.setState(30);
				RescueQuestScene scene = this;
				this.zone = null;
				scene.messages = null;

				// Clears its own slot 16 and moves the flag from 16 to 17 before nextStage and
				// initSteps.
				StageController.getSteps(this.owner)[16] = null;
				StageController.getFlags(this.owner)[17] = 1;
				StageController.getFlags(this.owner)[16] = 0;
				StageController.nextStage(this.owner);
				this.owner.initSteps();
			}
			default:
				break;
		}
	}

	public final void update() {
		if (this.active) {
			if (this.zone != null) {
				if (this.zone.containsOnLayer(GameEngine.getMap().getMapId(), GameEngine.getPlayer().getX(), GameEngine.getPlayer().getY())) {
					GameEngine.openDialog(90002, 64);
					// Cleared so the talk opens only on the first entry.
					this.active = false;
				}
			}
		}
	}

	public final void paint(javax.microedition.lcdui.Graphics canvas) {
		if (this.owner.kind != 4) {
			if (GameEngine.getNpcManager().getNpc(64) != null) {
				if (GameEngine.getNpcManager().getMap().getMapId() == 11) {
					// Centred on the sprite with a 5-pixel left shift, 20 pixels above it: a
					// 32-wide sprite at x 100 with map offset 40 gives 100 - 40 + 11 = 71.
					GameEngine.getNpcManager().drawQuestMark(canvas, GameEngine.getNpcManager().getNpc(64).getX() - GameEngine.getMap().getTileMap().x + (GameEngine.getNpcManager().getNpc(64).getSprite().getWidth() / 2 - 5), GameEngine.getNpcManager().getNpc(64).getY() - 20 - GameEngine.getMap().getTileMap().y, this.owner.kind);
				}
			}
		}
	}
}
