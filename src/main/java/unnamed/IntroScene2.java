/*
 * Runs one scripted story step through numbered events from the stage controller. The constructor
 * opens a two-option prompt, and event 7 reads the controller's direction to take the answer once.
 * The first answer shows narration and fades to black; the second opens talk 1032. handleEvent
 * moves through events keyed by talk id, a step counter and the option flags. Talk 1031 and talk
 * 1032 each start a different battle, and events 1 and 2 react to the battle that was chosen. Both
 * endings, talk 1034 and step 3, run the same teardown, which clears this step's slot, sets flags
 * 33 and 32 and advances the stage.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IntroScene2 extends StoryStep {
	/**
	 * Tested in update against the player's position on the current map. Entering it while waiting
	 * restarts the story at step 0.
	 */
	private HitBox menu;
	private boolean waiting;
	/**
	 * Advanced by each event 3. Event 2 can jump it to 3 so that the next event 3 ends the stage.
	 */
	private int step;
	private int handX;
	private boolean showChoice;
	private boolean fading;
	private boolean option1Chosen;
	private boolean option2Chosen;
	private Image handImage;
	private AnimatedSprite manzhuSprite;
	private int spriteX;
	private int spriteY;
	private boolean walking;
	private String[][] dialogue;
	private StageController controller;

	IntroScene2(StageController controller, PanelManagerScreen context) {
		super(context);
		this.menu = null;
		this.waiting = false;
		this.step = 0;
		this.showChoice = false;
		this.fading = false;
		this.option1Chosen = false;
		this.option2Chosen = false;
		this.handImage = null;
		this.manzhuSprite = null;
		this.spriteX = 0;
		this.spriteY = 0;
		this.walking = false;
		this.dialogue = new String[][]{{"喝了玉帝的“美酒”，", "沙华一醉不起...", "在梦里，", "他遇到了一个一模一样的妖", "这就是他的心魔。"}, {"战胜心魔后，走向光门，", "沙华苏醒了过来！", "沙华苏醒了之后，", "玉帝将曼珠唤醒", "并带到了凌霄大殿。"}, {"沙华与曼珠", "对视了一眼之后..."}, {"沙华被玉帝击晕！"}};
		this.controller = controller;
		this.menu = new HitBox(29, 10, 5, 4, 1, 16);
		this.handX = this.context.screenWidth / 2 - 28;

		try {
			// paint also reads kind: a value of 4 hides the quest mark.
			this.controller.kind = 2;
			this.context.setState(70);
			this.context.getHudPanel().movingBoard.setOpening(true);
			this.showChoice = true;
			this.handImage = Image.createImage("/ResOther/hand.png");
			this.manzhuSprite = new AnimatedSprite(Image.createImage("/ResNpc/manzhu.png"), 2, 1, 0);
		} catch (Exception e) {
		}

	}

	public final void handleEvent(int event) {
		switch (event) {
			case 0:
				// Event 0 acts on the id of the talk currently held by the dialog panel.
				switch (context.getDialogPanel().getCurrentTalk().getId()) {
					case 1031:
						context.getDialogPanel().setActive(false);
						this.fading = false;
						context.setState(60);
						this.option1Chosen = true;
						context.getNpcManager().setTargetMonster(71);
						context.startBattle(context.enemyGroup(71, -1, -1, 1));
						break;
					// Talk 1032 falls through to the default break, so it runs nothing more.
					case 1032:
						context.getDialogPanel().setActive(false);
						context.setState(60);
						this.fading = false;
						context.getNpcManager().setTargetMonster(70);
						this.option2Chosen = true;
						context.startBattle(context.enemyGroup(40, -1, -1, 1));
					default:
						break;
					case 1033:
						context.getDialogPanel().setActive(false);
						context.getHudPanel().showMessages(this.dialogue[2]);
						break;
					// Same teardown as step 3 of event 3.
					case 1034:
						System.out.println("**********************游戏结束********X*****************");
						context.setState(90);
						this.releaseResources();
						StageController.getSteps(this.controller)[32] = null;
						StageController.getFlags(this.controller)[33] = 1;
						StageController.getFlags(this.controller)[32] = 0;
						StageController.nextStage(this.controller);
						this.controller.initSteps();
				}
				break;
			case 1:
				// Event 1 acts only after talk 1031 set option1Chosen.
				if (!this.option1Chosen) {
					break;
				}

				context.getNpcManager().getNpc(70).setActive(true);
				context.getHudPanel().showMessages(this.dialogue[1]);
				context.getPlayer().setTilePosition(8, 6);
				this.fading = true;
				this.controller.kind = 4;
				break;
			case 2:
				// The second-option flag is checked first. Setting step to 3 makes the next event
				// 3 end the stage.
				if (this.option2Chosen) {
					this.fading = true;
					context.getNpcManager().getNpc(70).setActive(true);
					context.getHudPanel().showMessages(this.dialogue[3]);
					this.step = 3;
					this.option2Chosen = false;
					this.controller.kind = 4;
					break;
				}

				if (this.option1Chosen) {
					// After the first battle the player is placed and waiting is set, so update
					// watches for entry into the hitbox.
					context.getPlayer().setTilePosition(13, 6);
					context.getNpcManager().getNpc(70).setActive(true);
					this.waiting = true;
				}
				break;
			case 3:
				switch (this.step) {
					case 0:
						context.openDialog(1031, -1);
						++this.step;
						break;
					case 1:
						this.fading = false;
						// The sprite is drawn 17 px right of and 15 px above the player's
						// position.
						this.spriteX = context.getPlayer().getX() + 17;
						this.spriteY = context.getPlayer().getY() - 15;
						this.walking = true;
						context.openDialog(1033, 70);
						++this.step;
						break;
					case 2:
						context.openDialog(1034, -1);
						++this.step;
						break;
					case 3:
						System.out.println("**********************游戏结束**********Y***************");
						context.setState(90);
						this.releaseResources();
						StageController.getSteps(this.controller)[32] = null;
						StageController.getFlags(this.controller)[33] = 1;
						StageController.getFlags(this.controller)[32] = 0;
						StageController.nextStage(this.controller);
						this.controller.initSteps();
				}
				break;
			case 7:
				// Handled only while nothing is pending and a direction is set. Resetting the
				// direction to -1 and hiding the prompt means the answer is taken once.
				if (StageController.getPending(this.controller) == -1 && StageController.getDirection(this.controller) != -1) {
					switch (StageController.getDirection(this.controller)) {
						case 0:
							StageController.setPending(this.controller, (byte) 0);
							context.getHudPanel().showMessages(this.dialogue[0]);
							this.fading = true;
							break;
						case 1:
							StageController.setPending(this.controller, (byte) 1);
							context.openDialog(1032, 70);
							break;
					}

					StageController.resetDirection(this.controller, (byte) -1);
					this.showChoice = false;
				}
		}

	}

	private void releaseResources() {
		this.dialogue = null;
		this.handImage = null;
		this.manzhuSprite = null;
	}

	public final void update() {
		// Replays the first narration when the waiting player reaches the hitbox on its map, and
		// clears waiting so it fires once.
		if (this.waiting && this.menu != null && this.menu.containsOnLayer(context.getMap().getMapId(), context.getPlayer().getX(), context.getPlayer().getY())) {
			StageController.setPending(this.controller, (byte) 0);
			context.getHudPanel().showMessages(this.dialogue[0]);
			this.step = 0;
			this.fading = true;
			this.controller.kind = 4;
			this.waiting = false;
		}

		if (this.walking && context.frameCount % 4L == 0L) {
			this.manzhuSprite.advanceFrame();
		}

		// The hand follows the direction: center - 28 points at the first option, and center + 24
		// at the second.
		if (this.showChoice) {
			if (StageController.getDirection(this.controller) == 0) {
				this.handX = context.screenWidth / 2 - 28;
			} else if (StageController.getDirection(this.controller) == 1) {
				this.handX = context.screenWidth / 2 + 24;
			}
		}
	}

	public final void paint(Graphics graphics) {
		if (this.showChoice) {
			graphics.setColor(677515);
			graphics.fillRect(context.screenWidth / 4 - 6, context.screenHeight / 2 - 20, 134, 53);
			graphics.setColor(2065309);
			graphics.drawRect(context.screenWidth / 4 - 6, context.screenHeight / 2 - 20, 134, 53);
			graphics.drawRect(context.screenWidth / 4 - 5, context.screenHeight / 2 - 19, 134, 53);
			graphics.setColor(16776960);
			graphics.setFont(Font.getFont(64, 0, 8));
			graphics.drawString(" 喝", context.screenWidth / 2 - 34, context.screenHeight / 2 + 2, 0);
			graphics.drawString(" 不喝", context.screenWidth / 2 + 12, context.screenHeight / 2 + 2, 0);
			graphics.drawImage(this.handImage, this.handX, context.screenHeight / 2 + 10, 0);
		}

		// Drawn after the prompt, so the black fill covers it. The walking sprite is drawn last
		// and stays visible over the fill.
		if (this.fading) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, context.screenWidth, context.screenHeight);
		}

		if (this.walking) {
			this.manzhuSprite.drawFrameAnchored(graphics, this.spriteX, this.spriteY, 0);
		}

		// The quest mark is skipped when kind is 4 or NPC 70 is absent, and drawn only on map 29.
		if (this.controller.kind == 4 || context.getNpcManager().getNpc(70) == null) {
			return;
		}

		if (context.getNpcManager().getMap().getMapId() == 29) {
			// The x position centers the mark over NPC 70: its x minus the camera x, plus half its
			// frame width, minus 4.
			context.getNpcManager().drawQuestMark(graphics, context.getNpcManager().getNpc(70).getX() - context.getMap().getTileMap().x + context.getNpcManager().getNpc(70).getSprite().getFrameWidth() / 2 - 4, context.getNpcManager().getNpc(70).getY() - 20 - context.getMap().getTileMap().y, this.controller.kind);
		}

	}
}
