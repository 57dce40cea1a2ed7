/*
 * Shows up to five pets in a list and lets the player open one, deploy it to one of two battle
 * slots, recall or release it, and use three consumable items on it. The inherited index field
 * drives a small state machine: -1 idle list, 0 choosing a pet, 1 the detail menu, 2 choosing an
 * item, 3 confirming with use or cancel. handleKeyPress moves between states, and render draws the
 * page and the hand cursor for the current state. onEnter loads every image that render draws and
 * onExit drops them, so render must only run between the two. Item use reads and reduces stacks in
 * the manager's inventory and reports through the HUD panel.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetScreen extends Scene {

	/**
	 * Row of the highlighted pet, 0 to 4, wrapping in both directions; every detail drawer reads
	 * pets at this index.
	 */
	private int selectedIndex = 0;

	/**
	 * Detail menu choice, 0 to 3, handled as deploy, recall, item use and release.
	 */
	private int menuIndex = 0;

	/**
	 * Which of the three consumables (items 148, 149, 156) is highlighted; it also picks the
	 * description text.
	 */
	private int actionIndex = 0;

	/**
	 * Confirm box choice, 0 to use the item and 1 to cancel.
	 */
	private int subIndex = 0;

	/**
	 * Base point for the hand cursor; each state adds its own offset from its selection index.
	 */
	private int cursorX;

	private int cursorY;

	/**
	 * Fixed five slots; a null entry is an empty slot that addPet may fill and the list skips.
	 */
	public PetCreature[] pets = null;

	/**
	 * Indexes of the two deployed pets, with -1 meaning empty; deploying checks both slots, so one
	 * pet is not placed in both.
	 */
	public int[] battleSlots = null;

	private Image menuBackground = null;

	private Image handImage = null;

	private AnimatedSprite tipAnimation = null;

	private Image selectionImage = null;

	/**
	 * Four equal horizontal strips cut from one sheet by loadBarImages: 0 is the track, 1 exp, 2
	 * energy, 3 health.
	 */
	private Image[] barImages = null;

	private Image percentImage = null;

	private Image[] itemImages = null;

	private AnimatedSprite itemAnimation = null;

	private TextScroller dialog = null;

	/**
	 * Both battle slots start empty and the cursor starts on the first list row, the same state-0
	 * position restored when leaving deeper states. The description box sits below the detail
	 * page.
	 */
	public PetScreen(PanelManagerScreen manager) {
		super(manager);
		pets = new PetCreature[5];
		battleSlots = new int[2];
		battleSlots[0] = -1;
		battleSlots[1] = -1;
		setCursor(originX + 42, originY + 51);
		dialog = TextScroller.create();
		dialog.configure(originX + 15, originY + 126,
				140, 66,
				1, this.manager.getFont(), 0xFFCC, true, true, 1);
	}

	public final void onEnter() {
		try {
			itemAnimation = new AnimatedSprite(Image.createImage("/ResUI/string7.png"), 1, 8, 0);
			background = Image.createImage("/ResMenu/3.png");
			menuBackground = Image.createImage("/ResMenu/3_1.png");
			selectionImage = Image.createImage("/ResMenu/3_2.png");
			// The array must exist before loadBarImages fills it, so this allocation stays ahead
			// of that call.
			barImages = new Image[4];
			itemImages = new Image[3];
			for (int i = 0; i < itemImages.length; i++) {
				// Icons for grades 0 to 2 come from items 157 to 159, so drawPetList indexes this
				// array by grade.
				itemImages[i] = Image.createImage("/ResItem/" + (i + 157) + ".png");
			}
			percentImage = Image.createImage("/ResOther/baifenhao.png");
			loadBarImages("/ResUI/hpmpexp.png");
			handImage = Image.createImage("/ResOther/hand.png");
			tipAnimation = new AnimatedSprite(Image.createImage("/ResOther/tishiPoint.png"), 3, 1, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops image references so they can be collected; render cannot draw again until onEnter
	 * reloads them.
	 */
	public final void onExit() {
		background = null;
		menuBackground = null;
		selectionImage = null;
		itemAnimation = null;
		handImage = null;
		tipAnimation = null;
		barImages = null;
		itemImages = null;
		percentImage = null;
	}

	public final void render(Graphics graphics) {
		if (active) {
			// States -1 and 0 draw the same list page; states 1 to 3 draw the detail page, and 2
			// and 3 add the item strip and description.
			switch (index) {
			case -1:
				graphics.drawImage(background, originX, originY, 0);
				drawPetList(graphics);
				drawBattleMarkers(graphics);
				break;
			case 0:
				graphics.drawImage(background, originX, originY, 0);
				drawPetList(graphics);
				drawBattleMarkers(graphics);
				break;
			case 1:
				graphics.drawImage(menuBackground, originX, originY, 0);
				// Tracks are drawn first so the health, energy and exp bars drawn afterwards
				// overlay them at the same three rows.
				drawTicks(graphics, originX + 18, originY + 114);
				drawPetIcon(graphics);
				drawPetStats(graphics);
				drawPetFive(graphics);
				drawPetElement(graphics);
				drawPetHealthBar(graphics);
				drawHpBar(graphics);
				drawMpBar(graphics);
				drawExpBar(graphics);
				drawPetBarLeft(graphics);
				drawPetBarMiddle(graphics);
				drawPetSkillIcon(graphics);
				break;
			case 2:
			case 3:
				graphics.drawImage(menuBackground, originX, originY, 0);
				drawTicks(graphics, originX + 18, originY + 114);
				drawPetIcon(graphics);
				drawPetStats(graphics);
				drawPetFive(graphics);
				drawPetElement(graphics);
				drawPetHealthBar(graphics);
				drawHpBar(graphics);
				drawMpBar(graphics);
				drawExpBar(graphics);
				drawPetBarLeft(graphics);
				drawPetBarMiddle(graphics);
				drawPetSkillIcon(graphics);
				if (selectionImage != null) {
					graphics.drawImage(selectionImage, originX + 3, originY + 90, 0);
				}
				if (index >= 1) {
					TextPanel.drawNumberLtr(graphics, originX + 56, originY + 106, 0, manager.getInventory().countConsumable(148, 1));
					TextPanel.drawNumberLtr(graphics, originX + 105, originY + 106, 0, manager.getInventory().countConsumable(149, 1));
					TextPanel.drawNumberLtr(graphics, originX + 154, originY + 106, 0, manager.getInventory().countConsumable(156, 1));
				}
				if (dialog != null) {
					dialog.paint(graphics, false);
					// The text scrolls one step every second frame, so it moves at half the frame
					// rate.
					if (manager.frameCount % 2 == 0) {
						dialog.update(1, 0L);
					}
				}
				break;
			}
			// Second pass places the hand for the state; in state 0 with selectedIndex 2 it lands
			// 60 px below the first row.
			switch (index) {
			case 0:
				graphics.drawImage(handImage, cursorX, cursorY + selectedIndex * 30, 0);
				break;
			case 1:
				graphics.drawImage(handImage, cursorX + menuIndex * 30, cursorY, 0);
				break;
			case 2:
				graphics.drawImage(handImage, cursorX + actionIndex * 47, cursorY, 0);
				break;
			case 3:
				// The confirm box is rebuilt every frame as a 50x20 image of two 25 px framed
				// cells, and the hand sits under the chosen cell, so subIndex 1 puts it at cursorX
				// + 40.
				Image image = Image.createImage(50, 20);
				Graphics graphics2 = image.getGraphics();
				graphics2.drawImage(AnimatedSprite.createFramedImage((Image) null, 25, 20, 60159, 2065309, 677515), 0, 0, 0);
				graphics2.drawImage(AnimatedSprite.createFramedImage((Image) null, 25, 20, 60159, 2065309, 677515), 25, 0, 0);
				itemAnimation.setFrameIndex(4);
				itemAnimation.drawFrame(graphics2, 5, 3);
				graphics.drawImage(image, cursorX, cursorY, 0);
				graphics.drawImage(handImage, cursorX + subIndex * 25 + 15, cursorY + 9, 0);
				break;
			}
		}
	}

	/**
	 * When the shown pet's animation returns true from nextFrame, it is reset to action 0; every
	 * pet, shown or not, regenerates once per tick.
	 */
	public final void update() {
		if (pets[selectedIndex] != null && pets[selectedIndex].animation.nextFrame(manager.frameCount)) {
			pets[selectedIndex].animation.startAction(0);
		}
		for (int i = 0; i < pets.length; i++) {
			if (pets[i] != null) {
				pets[i].regenerate();
			}
		}
	}

	private void setCursor(int x, int y) {
		cursorX = x;
		cursorY = y;
	}

	/**
	 * Cuts the sheet into four strips of height / 4 each, so a 40 px sheet gives strips starting
	 * at y 0, 10, 20 and 30. A load failure leaves the entries null.
	 */
	private void loadBarImages(String filePath) {
		try {
			Image bar = Image.createImage(filePath);
			for (int i = 0; i < 4; i++) {
				barImages[i] = Image.createImage(bar, 0, i * (bar.getHeight() / 4), bar.getWidth(), bar.getHeight() / 4, 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the first empty slot; when all five are taken the pet is dropped without notice, which
	 * isAllPetsSet lets callers check beforehand.
	 */
	public final void addPet(PetCreature pet) {
		for (int i = 0; i < pets.length; i++) {
			if (pets[i] == null) {
				pets[i] = pet;
				return;
			}
		}
	}

	public final void addPet(PlayerCharacter owner, int type) {
		// Builds a pet with 1 as its first constructor argument and the given type, then places it
		// through the overload above.
		addPet(new PetCreature((byte) 1, type));
	}

	private void drawTicks(Graphics graphics, int x, int y) {
		for (int i = 0; i < 3; i++) {
			graphics.drawImage(barImages[0], x, y + i * 10, 0);
		}
	}

	/**
	 * A marker is drawn beside each deployed pet's row, 30 px per row. The shared animation
	 * advances every third frame once per deployed slot, so two deployed pets advance it twice.
	 */
	private void drawBattleMarkers(Graphics graphics) {
		if (pets != null) {
			for (int i = 0; i < battleSlots.length; i++) {
				if (battleSlots[i] != -1) {
					tipAnimation.drawFrame(graphics, originX + 20, originY + 51 + battleSlots[i] * 30);
					if (manager.frameCount % 3 == 0) {
						tipAnimation.advanceFrame();
					}
				}
			}
		}
	}

	/**
	 * Loads column 1 of the highlighted consumable's item record into the scrolling box.
	 */
	private void updateDialog() {
		if (index >= 1) {
			switch (actionIndex) {
			case 0:
				dialog.setText(ItemTable.itemRecords[148][1]);
				break;
			case 1:
				dialog.setText(ItemTable.itemRecords[149][1]);
				break;
			case 2:
				dialog.setText(ItemTable.itemRecords[156][1]);
				break;
			}
		}
	}

	private void drawPetHealthBar(Graphics graphics) {
		if (pets[selectedIndex] != null) {
			pets[selectedIndex].animation.draw(graphics, originX + 36, originY + 99);
		}
	}

	/**
	 * Grade selects the colour and label; grades outside 0 to 2 draw nothing here.
	 */
	private void drawPetElement(Graphics graphics) {
		if (pets[selectedIndex] != null) {
			switch (pets[selectedIndex].getGrade()) {
			case 0:
				graphics.setColor(0x00FF00);
				graphics.setFont(manager.getFont());
				graphics.drawString("普通", originX + 125, originY + 123, 0);
				break;
			case 1:
				graphics.setColor(160, 4, 249);
				graphics.setFont(manager.getFont());
				graphics.drawString("变异", originX + 125, originY + 123, 0);
				break;
			case 2:
				graphics.setColor(0xFF0000);
				graphics.setFont(manager.getFont());
				graphics.drawString("神兽", originX + 125, originY + 123, 0);
				break;
			}
		}
	}

	/**
	 * Camp 0 to 4 selects one of five coloured labels; item 149 rerolls it with
	 * NumberUtil.randomInt(0, 5).
	 */
	private void drawPetFive(Graphics graphics) {
		if (pets[selectedIndex] != null) {
			switch (pets[selectedIndex].getCamp()) {
			case 0:
				graphics.setColor(0xFF, 0xE1, 0x1E);
				graphics.setFont(manager.getFont());
				graphics.drawString("金", originX + 126, originY + 186, 0);
				break;
			case 1:
				graphics.setColor(0x00FF00);
				graphics.setFont(manager.getFont());
				graphics.drawString("木", originX + 126, originY + 186, 0);
				break;
			case 2:
				graphics.setColor(146, 92, 34);
				graphics.setFont(manager.getFont());
				graphics.drawString("土", originX + 126, originY + 186, 0);
				break;
			case 3:
				graphics.setColor(0x95, 0xD0, 0xF2);
				graphics.setFont(manager.getFont());
				graphics.drawString("水", originX + 126, originY + 186, 0);
				break;
			case 4:
				graphics.setColor(0xF4, 0x06, 0x03);
				graphics.setFont(manager.getFont());
				graphics.drawString("火", originX + 126, originY + 186, 0);
				break;
			}
		}
	}

	private void drawPetStats(Graphics graphics) {
		if (pets[selectedIndex] != null) {
			TextPanel.drawNumberLtr(graphics, originX + 128, originY + 56, 0, pets[selectedIndex].getStats()[0]);
			TextPanel.drawNumberLtr(graphics, originX + 128, originY + 74, 0, pets[selectedIndex].getStats()[1]);
			TextPanel.drawNumberLtr(graphics, originX + 128, originY + 92, 0, pets[selectedIndex].getStats()[2]);
			TextPanel.drawNumberLtr(graphics, originX + 128, originY + 110, 0, pets[selectedIndex].getStats()[3]);
			TextPanel.drawNumberLtr(graphics, originX + 42, originY + 154, 0, pets[selectedIndex].getStats()[4]);
			TextPanel.drawNumberLtr(graphics, originX + 128, originY + 154, 0, pets[selectedIndex].getStats()[5]);
			TextPanel.drawNumberLtr(graphics, originX + 42, originY + 172, 0, pets[selectedIndex].getStats()[6]);
			// Stat 7 is drawn as thousandths with one decimal: 2345 draws 2, a small white square
			// as the point, 3, then the percent image.
			TextPanel.drawNumberRtl(graphics, originX + 134, originY + 172, 0, pets[selectedIndex].getStats()[7] / 1000);
			TextPanel.drawNumberLtr(graphics, originX + 143, originY + 172, 0, (pets[selectedIndex].getStats()[7] % 1000) / 100);
			graphics.setColor(0);
			graphics.drawRect(originX + 139, originY + 175, 3, 3);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(originX + 140, originY + 176, 2, 2);
			if(percentImage != null) {
				graphics.drawImage(percentImage, originX + 154, originY + 172, 0);
			}
			// Stat 8 uses the same point-and-percent layout on the lower row.
			TextPanel.drawNumberRtl(graphics, originX + 48, originY + 190, 0, pets[selectedIndex].getStats()[8] / 1000);
			TextPanel.drawNumberRtl(graphics, originX + 57, originY + 190, 0, (pets[selectedIndex].getStats()[8] % 1000) / 100);
			graphics.setColor(0);
			graphics.drawRect(originX + 53, originY + 193, 3, 3);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(originX + 54, originY + 194, 2, 2);
			if(percentImage != null) {
				graphics.drawImage(percentImage, originX + 68, originY + 190, 0);
			}
		}
	}

	private void drawPetSkillIcon(Graphics graphics) {
		if (pets[selectedIndex] != null) {
			// Exp value and maximum are printed as a pair; the health and energy drawers below do
			// the same at rows 106 and 119.
			TextPanel.drawNumberWithPrefix(graphics, pets[selectedIndex].getExp().getValue(), pets[selectedIndex].getExp().getMax(),
					originX + 39, originY + 132);
		}
	}

	private void drawPetBarLeft(Graphics graphics) {
		if (pets[selectedIndex] != null) {
			TextPanel.drawNumberWithPrefix(graphics, pets[selectedIndex].getHealthBar().getValue(), pets[selectedIndex].getHealthBar().getMax(),
					originX + 39, originY + 106);
		}
	}

	private void drawPetBarMiddle(Graphics graphics) {
		if (pets[selectedIndex] != null) {
			TextPanel.drawNumberWithPrefix(graphics, pets[selectedIndex].getEnergyBar().getValue(), pets[selectedIndex].getEnergyBar().getMax(),
					originX + 39, originY + 119);
		}
	}

	private void drawPetIcon(Graphics graphics) {
		if (pets[selectedIndex] != null) {
			TextPanel.drawNumberRtl(graphics, originX + 128, originY + 38, 0, pets[selectedIndex].getLevel());
		}
	}

	private void drawPetList(Graphics graphics) {
		if (pets != null) {
			for (int i = 0; i < pets.length; i++) {
				if (pets[i] != null) {
					graphics.setColor(0x00FF00);
					graphics.setFont(manager.getFont());
					graphics.drawString(pets[i].getName(), originX + 108, originY + 47 + i * 30, 17);
					graphics.drawImage(itemImages[pets[i].getGrade()], originX + 32, originY + 43 + i * 30, 0);
				}
			}
		}
	}

	/**
	 * Returns true whenever the screen is active, consuming every key then, even keys no state
	 * handles. Codes 50, 52, 53, 54 and 56 are the digit keys 2, 4, 5, 6 and 8; the negative codes
	 * are device key codes.
	 */
	public final boolean handleKeyPress(int key) {
		if (active) {
			switch (index) {
			case -1:
				switch (key) {
				case -6:
				case -5:
					index = 0;
					break;
				case -2:
				case 50:
					index = 0;
					break;
				}
				break;
			case 0:
				switch (key) {
				// Here, as in every state, -7 backs out one level and resets that level's
				// selection.
				case -7:
					index = -1;
					selectedIndex = 0;
					break;
				case -6:
				case -5:
					// Details open only on an occupied row, since every detail drawer reads that
					// pet.
					if (pets[selectedIndex] != null) {
						index = 1;
						setCursor(originX + 40, originY + 12);
					}
					break;
				case -2:
				case 56:
					selectedIndex++;
					if (selectedIndex > 4) {
						selectedIndex = 0;
					}
					break;
				case -1:
				case 50:
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = 4;
					}
					break;
				}
				break;
			case 1:
				switch (key) {
				case -7:
					index = 0;
					setCursor(originX + 42, originY + 51);
					menuIndex = 0;
					break;
				case -6:
				case -5:
					switch (menuIndex) {
					case 0:
						// Deploy fills slot 0 first, then slot 1; a pet already in either slot, or
						// two full slots, only produce a HUD message.
						if (battleSlots[0] == -1) {
							battleSlots[0] = selectedIndex;
							index = 0;
							setCursor(originX + 42, originY + 51);
							menuIndex = 0;
						} else {
							if (battleSlots[0] == selectedIndex) {
								manager.getHudPanel().showMessage("您的宠物已出战！");
							} else {
								if (battleSlots[1] == -1) {
									battleSlots[1] = selectedIndex;
									index = 0;
									setCursor(originX + 42, originY + 51);
									menuIndex = 0;
								} else {
									if (battleSlots[1] == selectedIndex) {
										manager.getHudPanel().showMessage("您的宠物已出战！");
									} else {
										manager.getHudPanel().showMessage("您的2个宠物都已出战！");
									}
								}
							}
						}
						break;
					case 1:
						// Recall clears whichever slot holds this pet and shows a message if
						// neither does.
						if (battleSlots[0] == selectedIndex) {
							battleSlots[0] = -1;
							index = 0;
							setCursor(originX + 42, originY + 51);
							menuIndex = 0;
						} else {
							if (battleSlots[1] == selectedIndex) {
								battleSlots[1] = -1;
								index = 0;
								setCursor(originX + 42, originY + 51);
								menuIndex = 0;
							} else {
								manager.getHudPanel().showMessage("该宠物未出战！");
							}
						}
						break;
					case 2:
						setCursor(originX + 35, originY + 101);
						index = 2;
						updateDialog();
						break;
					case 3:
						// Release is refused while the pet is deployed, so a battle slot is not
						// left pointing at a removed pet.
						if (battleSlots[0] == selectedIndex) {
							manager.getHudPanel().showMessage("请先让宠物休息！");
						} else {
							if (battleSlots[1] == selectedIndex) {
								manager.getHudPanel().showMessage("请先让宠物休息！");
							} else {
								index = 0;
								setCursor(originX + 42, originY + 51);
								menuIndex = 0;
								// The freed slot stays as a gap in the list until addPet fills it.
								pets[selectedIndex] = null;
							}
						}
						break;
					}
					break;
				case -4:
				case 54:
					menuIndex++;
					if (menuIndex > 3) {
						menuIndex = 0;
					}
					break;
				case -3:
				case 52:
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 3;
					}
					break;
				}
				break;
			case 2:
				switch (key) {
				case -7:
					index = 1;
					setCursor(originX + 40, originY + 12);
					actionIndex = 0;
					break;
				case -6:
				case -5:
					// Opens the confirm box; subIndex keeps the value it had last time.
					setCursor(originX + 63, originY + 125);
					index = 3;
					break;
				case -4:
				case 54:
					actionIndex++;
					if (actionIndex > 2) {
						actionIndex = 0;
					}
					updateDialog();
					break;
				case -3:
				case 52:
					actionIndex--;
					if (actionIndex < 0) {
						actionIndex = 2;
					}
					updateDialog();
					break;
				}
				break;
			case 3:
				switch (key) {
				case -7:
					index = 2;
					setCursor(originX + 35, originY + 101);
					actionIndex = 0;
					updateDialog();
					break;
				case -6:
				case -5:
				case 53:
					switch (subIndex) {
					case 0:
						PetScreen screen = this;
						// One roll is taken for every use, but only the upgrade pill reads it.
						int randomValue = NumberUtil.randomInt(0, 100);
						switch (screen.actionIndex) {
						case 0:
							if (InventoryScreen.findStackableItem(1, 148,
									screen.manager.getInventory().bags) != null
									&& InventoryScreen.findStackableItem(1, 148,
											screen.manager.getInventory().bags).value >= 1) {
								// 15% divine beast, 55% mutant, otherwise the upgrade fails
								if (randomValue >= 0 && randomValue < 15) {
									screen.setPetAction(screen.selectedIndex, 2);
									screen.manager.getHudPanel().showMessage("恭喜你的宠物晋级为<神兽>");
								} else if (randomValue >= 15 && randomValue < 70) {
									screen.setPetAction(screen.selectedIndex, 1);
									screen.manager.getHudPanel().showMessage("恭喜你的宠物晋级为<变异>");
								} else {
									screen.manager.getHudPanel().showMessage("很遗憾,晋级失败!");
								}
								// Whatever the roll, the pet's age is set to 1 and one pill is
								// consumed.
								screen.pets[screen.selectedIndex].setAge(1);
								screen.manager.getInventory().reduceStackCount(InventoryScreen.findStackableItem(1, 148,
										screen.manager.getInventory().bags), 1, 1);
							} else {
								screen.manager.getHudPanel().showMessage("你没有该丹药！");
							}
							break;
						case 1:
							if (InventoryScreen.findStackableItem(1, 149,
									screen.manager.getInventory().bags) != null
									&& InventoryScreen.findStackableItem(1, 149,
											screen.manager.getInventory().bags).value >= 1) {
								screen.pets[screen.selectedIndex]
										.setCamp(NumberUtil.randomInt(0, 5));
								screen.manager.getInventory().reduceStackCount(InventoryScreen.findStackableItem(1, 149,
										screen.manager.getInventory().bags), 1, 1);
								screen.manager.getHudPanel().showMessage("宠物的五行属性已经转换!");
							} else {
								screen.manager.getHudPanel().showMessage("你没有该丹药！");
							}
							break;
						case 2:
							if (InventoryScreen.findStackableItem(1, 156,
									screen.manager.getInventory().bags) != null
									&& InventoryScreen.findStackableItem(1, 156,
											screen.manager.getInventory().bags).value >= 1) {
								// Three age steps per pill; the level reported afterwards comes
								// from getLevel.
								for (int i = 0; i < 3; i++) {
									screen.pets[screen.selectedIndex].advanceAge();
								}
								screen.manager.getInventory().reduceStackCount(InventoryScreen.findStackableItem(1, 156,
										screen.manager.getInventory().bags), 1, 1);
								screen.manager.getHudPanel().showMessage("宠物的等级提升至" + screen.pets[screen.selectedIndex].getLevel());
							} else {
								screen.manager.getHudPanel().showMessage("你没有该丹药！");
							}
							break;
						}
						// After a use the box closes back to item choice with the same actionIndex
						// highlighted.
						setCursor(originX + 35, originY + 101);
						index = 2;
						break;
					case 1:
						index = 2;
						setCursor(originX + 35, originY + 101);
						subIndex = 0;
						break;
					}
					break;
				case -4:
				case 54:
					subIndex = 1;
					break;
				case -3:
				case 52:
					subIndex = 0;
					break;
				}
				break;
			}
			return true;
		} else {
			return false;
		}
	}

	public final boolean handleKeyRelease(int key) {
		return false;
	}

	private void drawHpBar(Graphics graphics) {
		if (barImages != null) {
			if (pets[selectedIndex] != null) {
				// Bar width scales with value over max - 1: a 60 px strip with value 50 of max 101
				// draws 60 * 50 / 100 = 30 px.
				graphics.drawRegion(
						barImages[3], 0, 0,
						barImages[3].getWidth() * pets[selectedIndex].getHealthBar().getValue()
								/ (pets[selectedIndex].getHealthBar().getMax() - 1),
						barImages[3].getHeight(),
						0, originX + 18, originY + 114, 0);
			}
		}
	}

	private void drawMpBar(Graphics graphics) {
		if (barImages != null) {
			if (pets[selectedIndex] != null) {
				graphics.drawRegion(
						barImages[2], 0, 0,
						barImages[2].getWidth() * pets[selectedIndex].getEnergyBar().getValue()
								/ (pets[selectedIndex].getEnergyBar().getMax() - 1),
						barImages[2].getHeight(),
						0, originX + 18, originY + 124, 0);
			}
		}
	}

	private void drawExpBar(Graphics graphics) {
		if (barImages != null) {
			if (pets[selectedIndex] != null) {
				graphics.drawRegion(
						barImages[1], 0, 0,
						barImages[1].getWidth() * pets[selectedIndex].getExp().getValue()
								/ (pets[selectedIndex].getExp().getMax() - 1),
						barImages[1].getHeight(),
						0, originX + 18, originY + 134, 0);
			}
		}
	}

	private void setPetAction(int index, int action) {
		pets[index].setGrade(action);
	}

	/**
	 * True when no slot is empty, so addPet would drop a new pet; a null array also reports true.
	 */
	public final boolean isAllPetsSet() {
		if (pets != null) {
			for (int i = 0; i < pets.length; i++) {
				if (pets[i] == null) {
					return false;
				}
			}
			return true;
		}
		return true;
	}
}
