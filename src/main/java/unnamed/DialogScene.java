/*
 * Shows a conversation: a DialogLoader supplies lines, a TextPanel pages them, and a menu whose
 * entries are action codes decides what confirming does. startTalk and startNpcTalk pick the menu
 * group and load a talk unless an unfinished one holds the scene; render paints the box,
 * highlight, icons, portrait and name. Three key codes act, and only in engine state 40.
 * Confirming the last line of a sequential talk sends event 0 to the stage controller.
 */
package unnamed;

public final class DialogScene extends Scene {
	private javax.microedition.lcdui.Image boxImage = null;
	private AnimatedSprite menuIcons = null;
	private javax.microedition.lcdui.Image nameBanner = null;
	private TextPanel textBox = null;
	private DialogLoader currentTalk = null;
	private AnimatedSprite headPortrait = null;
	private int panelX = 0;
	private int panelY = 0;
	private int menuX = 0;
	private int menuY = 0;
	private boolean finished = false;
	private static final java.lang.String[] characterNames = new java.lang.String[] { "沙华", "孟婆", "阎王", "判官", "黑无常", "白无常", "卡隆", "老者", "小狐狸", "曼珠", "岩石傀儡", "塌顿（白虎）", "森妖", "暗月（青龙）", "深海蜗牛", "巡海小妖", "玄武之灵", "凤凰幼仔", "火舞（凤凰）", "？？", "女娲", "哼哈二将", "太白金星", "天帝", "仙人[武]", "仙人[文]", "商人[男]", "商人[女]", "踏雪青牛", "心魔" };
	/**
	 * Each row is one menu. Its values are both the menuIcons frames drawn and the action codes
	 * handleKeyPress runs: 0 shop, 1 inventory, 2 close, 3 step the text, 4 craft.
	 */
	private int[][] choices;
	private int choiceGroup;
	private int choiceIndex;

	/**
	 * Wraps within the current menu: in group 4, which has two entries, index 1 steps to 0.
	 */
	public final void selectNext() {
		++this.choiceIndex;
		if (this.choiceIndex > this.choices[this.choiceGroup].length - 1) {
			this.choiceIndex = 0;
		}
	}

	public final void selectPrevious() {
		--this.choiceIndex;
		if (this.choiceIndex < 0) {
			this.choiceIndex = this.choices[this.choiceGroup].length - 1;
		}
	}

	public DialogScene(PanelManagerScreen screen) {
		super(screen);
		int[][] groups = new int[5][];
		groups[0] = new int[] {0};
		groups[1] = new int[] {2};
		groups[2] = new int[] {0, 1, 2};
		groups[3] = new int[] {3};
		groups[4] = new int[] {4, 2};
		this.choices = groups;
		this.choiceGroup = 1;
		this.choiceIndex = 0;
		DialogScene scene = this;
		this.onEnter();
		DialogScene layout = scene;
        // posY puts the box two box heights above the screen bottom: a height of 320 and a 40-high
        // box give 240.
        scene.posX = 0;
		// Needs boxImage to have loaded; if loading failed, getHeight throws here.
		layout.posY = layout.screen.height - (layout.boxImage.getHeight() << 1);
		layout.panelX = 2;
		layout.panelY = layout.originY + 216;
		layout.menuX = 10;
		layout.menuY = layout.originY + 216;
		DialogScene textOwner = layout;
		layout.textBox = new TextPanel();
		textOwner.textBox.setOrigin(16, textOwner.posY + 7, 135, 40, 1, 1, textOwner.screen.getFont(), '\uffff', 0, 0);
	}

	public final void onEnter() {
		try {
			this.headPortrait = new AnimatedSprite(ImageMirror.mirrorHorizontally(javax.microedition.lcdui.Image.createImage("/ResTalk/head.png")), 1, 1, 0);
			this.boxImage = javax.microedition.lcdui.Image.createImage("/ResTalk/Talk.png");
			this.nameBanner = javax.microedition.lcdui.Image.createImage("/ResTalk/talkName.png");
			this.menuIcons = new AnimatedSprite(javax.microedition.lcdui.Image.createImage("/ResTalk/talkMenu.png"), 1, 5, 0);
		} catch (java.io.IOException ioe) {
			System.out.println("对话管理器资源图" + ioe);
		}
	}

	/**
	 * Drops the images; they are only reloaded by calling onEnter again.
	 */
	public final void onExit() {
		this.headPortrait = null;
		this.boxImage = null;
		this.nameBanner = null;
		this.menuIcons = null;
	}

	/**
	 * A sequential talk starts at firstLine(0) and any other talk shows currentLine. The result is
	 * always false.
	 */
	private boolean setCurrentTalk(DialogLoader talk) {
		this.currentTalk = talk;
		if (this.currentTalk.isSequential()) {
			this.textBox.setText(this.currentTalk.firstLine(0));
		} else {
			this.textBox.setText(this.currentTalk.currentLine());
		}
		return false;
	}

	/**
	 * Deactivating empties slot 11 of the screen's panels and then drops screen and the portrait.
	 * drawNameBanner needs screen, and a speaker-0 render needs the portrait, so both must be
	 * restored first.
	 */
	public final void setActive(boolean active) {
		this.active = active;
		if (!active) {
			int resetIndex = 0;
			DialogScene scene = this;
			this.choiceIndex = 0;
			this.headPortrait = null;
			this.screen.getPanels()[11] = null;
			this.screen = null;
			System.gc();
		}
	}

	/**
	 * Needs currentTalk and the images. The 236 by 14 highlight sits at panelY + 14 * choiceIndex,
	 * so entry 2 is 28 pixels down.
	 */
	public final void render(javax.microedition.lcdui.Graphics graphics) {
		if (this.active) {
			javax.microedition.lcdui.Graphics target = graphics;
			DialogScene scene = this;
			target.drawImage(scene.boxImage, 0, scene.posY, 0);
			target.drawImage(scene.boxImage, 0, scene.originY + 211, 0);
			int highlightLeft = scene.panelX;
			int panelTop = scene.panelY;
			DialogScene highlightOwner = scene;
			int highlightTop = panelTop + scene.choiceIndex * 14;
			int highlightColor = '\uffff';
			int highlightHeight = 14;
			int highlightWidth = 236;
			int rectTop = highlightTop;
			int rectLeft = highlightLeft;
			javax.microedition.lcdui.Graphics rectTarget = target;
			target.setColor(highlightColor);
			rectTarget.fillRect(rectLeft, rectTop, '\u00ec', 14);
			javax.microedition.lcdui.Graphics menuTarget = target;
			DialogScene menuOwner = scene;

			for (int row = 0; row < menuOwner.choices[menuOwner.choiceGroup].length; ++row) {
				menuOwner.menuIcons.setFrameIndex(menuOwner.choices[menuOwner.choiceGroup][row]);
				menuOwner.menuIcons.drawFrame(menuTarget, menuOwner.menuX, menuOwner.menuY + row * 15);
			}

			// Speaker 0 gets the portrait and a banner at the left edge. A positive speaker gets
			// only a banner ending at x 240, and a negative one gets neither.
			if (this.currentTalk.currentSpeaker() == 0) {
				int headTop = this.posY + 50;
				int headAnchor = 40;
				int headY = headTop;
				int headX = 238;
				javax.microedition.lcdui.Graphics headTarget = graphics;
				DialogScene headOwner = this;
				// In this branch the speaker is 0, so frame 0 is drawn whenever the frame width is
				// positive.
				if (this.currentTalk.currentSpeaker() < headOwner.headPortrait.getFrameWidth()) {
					headOwner.headPortrait.setFrameIndex(headOwner.currentTalk.currentSpeaker());
					headOwner.headPortrait.drawFrameAnchored(headTarget, headX, headY, 40);
				}

				this.drawNameBanner(graphics, 0, this.posY, 36);
				this.textBox.moveTo(14, this.posY + 7);
			} else if (this.currentTalk.currentSpeaker() > 0) {
				this.drawNameBanner(graphics, 240 - this.nameBanner.getWidth(), this.posY, 36);
				this.textBox.moveTo(14, this.posY + 7);
			}

			this.textBox.drawText(graphics);
		}
	}

	/**
	 * Anchor 36 is Graphics.BOTTOM | LEFT, so the banner ends at top, and the name is lifted by
	 * the banner height to land inside it, centred. A 60-wide banner and a 24-wide name give
	 * offsetX 18. characterNames has 30 entries, so speaker ids run from 0 to 29.
	 */
	private void drawNameBanner(javax.microedition.lcdui.Graphics target, int left, int top, int anchor) {
		target.drawImage(this.nameBanner, left, top, 36);
		target.setColor(255, 165, 0);
		int offsetX = (this.nameBanner.getWidth() - TextPanel.measureText(characterNames[this.currentTalk.currentSpeaker()], this.screen.getFont())) / 2;
		int offsetY = (this.nameBanner.getHeight() - TextPanel.measureChar(this.screen.getFont())) / 2;
		TextPanel.drawString(target, characterNames[this.currentTalk.currentSpeaker()], offsetX + left, offsetY + top - this.nameBanner.getHeight(), this.screen.getFont(), 0);
	}

	public final DialogLoader getCurrentTalk() {
		return this.currentTalk != null ? this.currentTalk : null;
	}

	public final void update() {
		if (this.active) {
			this.textBox.advance();
		}
	}

	/**
	 * Plain talks use group 3, whose only entry steps the text.
	 */
	public final void startTalk(int talkId) {
		if (!this.isLocked()) {
			int group = 3;
			DialogScene scene = this;
			this.choiceGroup = group;
			this.setCurrentTalk(new DialogLoader(talkId));
		}
	}

	/**
	 * Rank 2 offers shop, inventory and close, rank 4 offers craft and close, and other ranks
	 * offer only close. The talk comes from the target monster's type.
	 */
	public final void startNpcTalk() {
		if (!this.isLocked()) {
			int group;
			DialogScene scene;
			if (GameEngine.getNpcManager().getTargetMonster().getRank() == 2) {
				group = 2;
				scene = this;
				this.choiceGroup = group;
			} else if (GameEngine.getNpcManager().getTargetMonster().getRank() == 4) {
				group = 4;
				scene = this;
				this.choiceGroup = group;
			} else {
				group = 1;
				scene = this;
				this.choiceGroup = group;
			}

			this.setCurrentTalk(new DialogLoader(GameEngine.getNpcManager().getTargetMonsterType()));
		}
	}

	/**
	 * Returns false on every path except entering the craft scene.
	 */
	public final boolean handleKeyPress(int keyCode) {
		switch (keyCode) {
		case -6:
		case -5:
		case 53:
			if (this.active) {
				switch (GameEngine.getState()) {
				case 40:
					if (this.active) {
						switch (this.choices[this.choiceGroup][this.choiceIndex]) {
						case 0:
							GameEngine.getNpcManager().openShop(NpcTable.shops[GameEngine.getNpcManager().getTargetMonster().getKind()]);
							break;
						case 1:
							GameEngine.getInventory().refresh();
							GameEngine.getNpcManager().openInventory();
							break;
						case 2:
						{
							GameEngine.getHudPanel().setActive(false);
							int resetIndex = 0;
							DialogScene scene = this;
							this.choiceIndex = 0;
							GameEngine.setState(30);
							this.setActive(false);
							break;
						}
						case 3:
						{
							DialogScene talkScene = this;
							if (this.active) {
								// finished is set only here, and only for a sequential talk whose
								// last line is fully shown.
								if (talkScene.currentTalk.isSequential() && talkScene.currentTalk.isAtEnd() && talkScene.textBox.isTextEnd()) {
									talkScene.finished = true;
								} else {
									DialogScene pageScene = talkScene;
									// Otherwise each press does one step: it finishes revealing
									// the page, loads the next line once the text is done, or
									// turns the page.
									if (!talkScene.textBox.isPageDone()) {
										pageScene.textBox.skipToEnd();
									} else if (pageScene.textBox.isTextEnd()) {
										if (pageScene.currentTalk.isSequential()) {
											pageScene.textBox.setText(pageScene.currentTalk.nextLine());
										} else {
											pageScene.textBox.setText(pageScene.currentTalk.currentLine());
										}
									} else {
										pageScene.textBox.nextPage();
									}
								}
							}

							DialogScene endScene = this;
							// Checked on the same press, so confirming the final line sets
							// finished and sends event 0 at once.
							if (this.currentTalk != null && endScene.currentTalk.isAtEnd() && endScene.textBox.isTextEnd() && endScene.textBox.isPageDone() && endScene.finished) {
								GameEngine.getStageController().dispatchEvent(0);
							}
							break;
						}
						case 4:
							// Any item of type 111 to 143 in bag 1 switches to state 120 and the
							// craft scene. Without one, the HUD shows a message.
							for (int slot = 0; slot < GameEngine.getInventory().bags[1].size(); ++slot) {
								if (((GameObject) GameEngine.getInventory().bags[1].findNode(slot).value).type > 110 && ((GameObject) GameEngine.getInventory().bags[1].findNode(slot).value).type < 144) {
									GameEngine.setState(120);
									GameEngine.getCraftScene().load();
									GameEngine.getCraftScene().setActive(true);
									GameEngine.getHudPanel().setActive(false);
									return true;
								}
							}

							GameEngine.getHudPanel().showMessage("你没有图纸可锻造！");
						}
					}
				}
			}
			break;
		}

		return false;
	}

	public final boolean handleKeyRelease(int keyCode) {
		return false;
	}

	/**
	 * A talk that has started and not yet finished keeps a new one from replacing it.
	 */
	private boolean isLocked() {
		return this.currentTalk != null && !this.finished;
	}
}
