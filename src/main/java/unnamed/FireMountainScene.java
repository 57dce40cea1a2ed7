/*
 * Entering the zone opens talk 1019. Ending that talk closes the dialog, shows two HUD messages
 * and hides the NPC sprite that update animates and paint draws on map 19. Event 3 releases the
 * step's data and advances the stage.
 */
package unnamed;

final class FireMountainScene extends StoryStep {
	private HitBox zone;
	private boolean active;
	private java.lang.String[] messages;
	private AnimatedSprite npcSprite;
	private boolean showSprite;
	private StageController owner;

	FireMountainScene(StageController gameState, PanelManagerScreen e) {
		super(e);
		this.owner = gameState;
		this.zone = new HitBox(19, 2, 1, 3, 4, 16);
		this.active = true;
		this.messages = (new java.lang.String[] { "穿过火山内部", "，到达火山底部！" });
		this.npcSprite = null;
		this.showSprite = true;

		// update and paint use npcSprite on map 19, so they need this load to have succeeded.
		try {
			this.npcSprite = new AnimatedSprite(javax.microedition.lcdui.Image.createImage("/ResNpc/66.png"), 2, 1, 0);
		}
		catch (java.io.IOException ioe) {

		}

		GameEngine.getHudPanel().movingBoard.setOpening(true);
	}

	public final void handleEvent(int eventType) {
		switch (eventType) {
			case 0:
			{
				switch (GameEngine.getDialogPanel().getCurrentTalk().getId()) {
					case 1019:
					{
						GameEngine.getDialogPanel().setActive(false);
						GameEngine.getHudPanel().showMessages(this.messages);
						this.showSprite = false;
					}
					default:
						break;
				}
				break;
			}
			case 3:
			{
				GameEngine.setState(30);
				this.zone = null;
				this.npcSprite = null;
				this.messages = null;

				// Like the other story steps, it clears its own slot 23 and moves the flag from 23
				// to 24 before nextStage and initSteps.
				StageController.getSteps(this.owner)[23] = null;
				StageController.getFlags(this.owner)[24] = 1;
				StageController.getFlags(this.owner)[23] = 0;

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
					GameEngine.openDialog(1019, -1);
					this.active = false;
				}
			}
		}

		if (GameEngine.getMap().getMapId() == 19) {
			// Advances one animation frame every fifth engine frame.
			if (GameEngine.frameCount % 5L == 0L) {
				this.npcSprite.advanceFrame();
			}
		}
	}

	public final void paint(javax.microedition.lcdui.Graphics canvas) {
		if (this.showSprite) {
			if (GameEngine.getMap().getTileMap() != null) {
				if (GameEngine.getMap().getMapId() == 19) {
					// The sprite stands at world point (16, 48), shifted by the camera into screen
					// space.
					this.npcSprite.drawFrame(canvas, 16 - GameEngine.getCamera().x, 48 - GameEngine.getCamera().y);
				}
			}
		}
	}
}
