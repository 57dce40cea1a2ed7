/*
 * Runs a two-part step around NPCs 67 and 68: walking into the zone opens talk 1022, and ending
 * that talk starts a battle against them. Once the battle has started, event 1 opens talk 1023 and
 * shows both NPCs, and ending talk 1023 releases the NPCs and advances the stage. Event 2 instead
 * marks the step finished and re-arms the zone, so the next entry starts the battle again without
 * the talk. owner.kind selects the mark painted over NPC 67.
 */
package unnamed;

final class EscortQuestScene extends StoryStep {
	private HitBox zone;
	private boolean active;
	private boolean started;
	private boolean finished;
	private StageController owner;

	EscortQuestScene(StageController owner, PanelManagerScreen screen) {
		super(screen);
        this.owner = owner;
		this.zone = new HitBox(27, 4, 6, 3, 1, 16);
		this.active = true;
		this.started = false;
		this.finished = false;
		// kind 0 is the first quest mark; paint skips the mark when kind is 4.
		owner.kind = 0;
		GameEngine.getHudPanel().movingBoard.setOpening(true);
	}

	public final void handleEvent(int eventType) {
		switch (eventType) {
			case 0:
			{
				switch (GameEngine.getDialogPanel().getCurrentTalk().getId()) {
					case 1022:
					{
						GameEngine.setState(60);
						GameEngine.getNpcManager().setTargetMonster(67);
						GameEngine.startBattle(GameEngine.enemyGroup(67, 68, -1, 2));
						this.started = true;
						break;
					}
					case 1023:
					{
						GameEngine.setState(30);
						this.owner.releaseNpcs();

						// The step clears its own slot 28 and moves the flag from 28 to 29 before
						// StageController.nextStage and initSteps run.
						StageController.getSteps(this.owner)[28] = null;
						StageController.getFlags(this.owner)[29] = 1;
						StageController.getFlags(this.owner)[28] = 0;

						StageController.nextStage(this.owner);
						this.owner.initSteps();
					}
					default:
						break;
				}
				break;
			}
			case 1:
			{
				if (this.started) {
					GameEngine.openDialog(1023, 67);
					GameEngine.getNpcManager().getNpc(67).setActive(true);
					GameEngine.getNpcManager().getNpc(68).setActive(true);
					this.owner.kind = 4;
				}
				break;
			}
			case 2:
			{
				if (this.started) {
					this.owner.kind = 3;
					this.finished = true;
					this.active = true;
					this.started = false;
				}
			}
			default:
				break;
		}
	}

	public final void update() {
		if (this.active) {
			if (this.zone != null) {
				// Fires once per arming, since active is cleared after either branch.
				if (this.zone.containsOnLayer(GameEngine.getMap().getMapId(), GameEngine.getPlayer().getX(), GameEngine.getPlayer().getY())) {
					if (this.finished) {
						GameEngine.setState(60);
						GameEngine.getNpcManager().setTargetMonster(67);
						GameEngine.startBattle(GameEngine.enemyGroup(67, 68, -1, 2));
						this.started = true;
					} else {
						GameEngine.openDialog(1022, 67);
					}

					this.active = false;
				}
			}
		}
	}

	public final void paint(javax.microedition.lcdui.Graphics canvas) {
		if (this.owner.kind != 4) {
			if (GameEngine.getPlayer().isActive()) {
				if (GameEngine.getNpcManager().getNpc(67) != null) {
					if (GameEngine.getNpcManager().getMap().getMapId() == 27) {
						// The mark is centred over the NPC in screen space, 20 pixels above it:
						// NPC x 100, map offset 40 and sprite width 24 give 100 - 40 + 11 = 71.
						GameEngine.getNpcManager().drawQuestMark(canvas, GameEngine.getNpcManager().getNpc(67).getX() - GameEngine.getMap().getTileMap().x + (GameEngine.getNpcManager().getNpc(67).getSprite().getWidth() / 2 - 1), GameEngine.getNpcManager().getNpc(67).getY() - 20 - GameEngine.getMap().getTileMap().y, this.owner.kind);
					}
				}
			}
		}
	}
}
