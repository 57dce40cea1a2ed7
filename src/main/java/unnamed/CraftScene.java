/*
 * Lists craftable recipe items and crafts a new pet from the chosen one. onEnter (also run by
 * load) copies bag 1 items with type 111 to 143 into a fixed array and must run before render.
 * mode picks the view: -1 draws that array three per page with a movable focus row, and 0 shows
 * one recipe's result, its two materials and a 1000-coin fee. Confirming in the detail view checks
 * bag 2 stacks and money, then sets crafting. Each later render call moves a progress bar until
 * the 150th call, which takes the items, adds the pet, deducts the coins and closes the scene.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CraftScene extends Scene {
	/**
	 * Built when a list entry is confirmed, via GameObject.create(1, type, 0). The material check
	 * and the finished craft read its ids, costs and extra. It is set back to null when crafting
	 * completes.
	 */
	private ResourceObject recipe;             // 当前选中的配方数据
	private Image handImage;        // 手型指针图片
	private Image buttonImage;      // 锻造按钮背景图
	private Image panelImage;       // 面板框架背景图
	private Image gridImage;        // 物品列表格子图
	private Image focusImage;       // 物品选择焦点框图
	private AnimatedSprite leftArrow;  // 下一页箭头动画
	private AnimatedSprite rightArrow; // 上一页箭头动画（水平翻转）
	/**
	 * Filled only in onEnter. Slot idx on page p shows recipes[idx + p * 3], and the same index
	 * picks the bag 1 item used up when crafting finishes.
	 */
	private GameObject[] recipes;          // 所有可锻造的配方列表
	/**
	 * Set only by the list render when a slot runs past the array, and read by the down key, so it
	 * describes the page drawn last.
	 */
	private boolean atEnd;         // 是否已滚动到最后一页
	/**
	 * Advanced once per render call rather than in update, so crafting time follows the frame
	 * rate. The value is also the filled bar width in pixels.
	 */
	private int progressTicks;  // 锻造进度条计数器（满150后完成）
	private int page;           // 当前页号（从0开始）
	private int row;            // 列表光标所在行（0-2）
	private boolean canCraft;   // 材料是否足够可锻造
	private boolean listMode;   // true=光标在锻造按钮上，false=光标在返回上
	private boolean crafting;   // 是否正在锻造中
	/**
	 * Only displayed. The confirm check does not use these totals; it looks for single stacks
	 * instead.
	 */
	private int[] counts;       // 材料拥有量 [材料1, 材料2]
	private int mode = -1;      // -1=配方列表, 0=配方详情

	public CraftScene(PanelManagerScreen ctx) {
		super(ctx);
		this.recipe = null;
		this.handImage = null;
		this.buttonImage = null;
		this.panelImage = null;
		this.gridImage = null;
		this.focusImage = null;
		this.leftArrow = null;
		this.rightArrow = null;
		this.recipes = null;
		this.atEnd = false;
		this.progressTicks = 0;
		this.page = 0;
		this.row = 0;
		this.canCraft = false;
		this.listMode = true;
		this.crafting = false;
		this.counts = new int[2];
	}

	public final void onEnter() {
		// An IOException leaves the later images null. render checks only the hand image and the
		// arrows for null.
		try {
			this.panelImage = buildPanelBackground();
			this.background = buildListBackground();
			this.leftArrow = new AnimatedSprite(Image.createImage("/ResOther/index.png"), 2, 1, 0);
			this.rightArrow = new AnimatedSprite(Image.createImage("/ResOther/index.png"), 2, 1, 0);

			// Mirroring every frame of the second sprite makes the same sheet point the other way
			// for the previous-page arrow.
			for(int idx = 0; idx < this.rightArrow.getFrames().length; ++idx) {
				this.rightArrow.getFrames()[idx] = ImageMirror.mirrorHorizontally(this.rightArrow.getFrames()[idx]);
			}

			this.gridImage = Image.createImage("/ResSkill/skillmanagegrid.png");
			this.focusImage = Image.createImage("/ResSkill/skillfocus.png");
			this.buttonImage = Image.createImage("/ResOther/duanzao_button.png");
			this.handImage = Image.createImage("/ResOther/hand.png");
		} catch (IOException e) {
		}

		Backpack craftInv = new Backpack();

		// Keeps bag 1 items with type 111 to 143 inclusive. They pass through a Backpack first so
		// the array can be sized once the count is known.
		for(int idx = 0; idx < context.getInventory().bags[1].size(); ++idx) {
			if (((GameObject)context.getInventory().bags[1].findNode(idx).value).type > 110 && ((GameObject)context.getInventory().bags[1].findNode(idx).value).type < 144) {
				craftInv.add((GameObject)context.getInventory().bags[1].findNode(idx).value);
			}
		}

		this.recipes = new GameObject[craftInv.size()];

		for(int idx = 0; idx < craftInv.size(); ++idx) {
			this.recipes[idx] = (GameObject)craftInv.findNode(idx).value;
		}

	}

	/**
	 * Paints a 176x117 frame with an inner 150x105 box at (13, 6). render draws it 50 px below the
	 * origin behind the list.
	 */
	private static Image buildPanelBackground() {
		Image panel = Image.createImage(176, 117);
		Graphics graphics = panel.getGraphics();

		try {
			graphics.drawImage(AnimatedSprite.createFramedImage(Image.createImage("/ResUI/corner2.png"), 176, 117, 60159, 2065309, 677515), 0, 0, 0);
			graphics.drawImage(AnimatedSprite.createFramedImage((Image)null, 150, 105, 60159, 2065309, 677515), 13, 6, 0);
		} catch (IOException e) {
		}

		return panel;
	}

	/**
	 * Used as background only in the detail view. The 150x32 box at y 8 frames the owner icon and
	 * name, the 150x90 box at y 41 the description text, and the 90x62 box at y 136 the two
	 * material rows.
	 */
	private static Image buildListBackground() {
		Image background = Image.createImage(176, 208);
		Graphics graphics = background.getGraphics();

		try {
			graphics.drawImage(AnimatedSprite.createFramedImage(Image.createImage("/ResUI/corner2.png"), 176, 208, 60159, 2065309, 677515), 0, 0, 0);
			graphics.drawImage(AnimatedSprite.createFramedImage((Image)null, 150, 32, 60159, 2065309, 677515), 13, 8, 0);
			graphics.drawImage(AnimatedSprite.createFramedImage((Image)null, 150, 90, 60159, 2065309, 677515), 13, 41, 0);
			graphics.drawImage(AnimatedSprite.createFramedImage((Image)null, 90, 62, 60159, 2065309, 677515), 13, 136, 0);
		} catch (IOException e) {
		}

		return background;
	}

	/**
	 * Releases images only. recipes and recipe are kept, and onEnter must run again before the
	 * next render.
	 */
	public final void onExit() {
		this.panelImage = null;
		this.background = null;
		this.buttonImage = null;
		this.leftArrow = null;
		this.rightArrow = null;
		this.gridImage = null;
		this.focusImage = null;
		this.handImage = null;
	}

	/**
	 * Empty: crafting progress is advanced in render.
	 */
	public final void update() {
	}

	public final void render(Graphics graphics) {
		if (this.active) {
			int col;
			int cursorY;
			int listX;
			switch (this.mode) {
			case 0:
				graphics.setFont(context.getFont());
				graphics.drawImage(this.background, this.originX, this.originY, 0);
				if (this.recipe != null) {
					graphics.setFont(context.getFont());
					graphics.drawImage(this.recipe.getOwnerIcon(), this.originX + 16, this.originY + 11, 0);
					graphics.drawString(this.recipe.getOwnerName(), this.originX + 55, this.originY + 18, 0);
					TextPanel.drawColoredText(graphics, this.recipe.extraName, this.originX + 16, this.originY + 46, 10, context.getFont(), 4, 16776960);
				}

				if (this.recipe != null) {
					graphics.setFont(context.getFont());
					graphics.drawImage(this.recipe.images[0], this.originX + 16, this.originY + 140, 0);
					graphics.drawImage(this.recipe.images[1], this.originX + 16, this.originY + 168, 0);
					graphics.drawString(new StringBuffer(String.valueOf(this.recipe.getNames()[0])).append(this.counts[0]).append("/").append(this.recipe.getCosts()[0]).toString(), this.originX + 45, this.originY + 147, 0);
					graphics.drawString(new StringBuffer(String.valueOf(this.recipe.getNames()[1])).append(this.counts[1]).append("/").append(this.recipe.getCosts()[1]).toString(), this.originX + 45, this.originY + 174, 0);
				}

				graphics.drawImage(this.buttonImage, this.originX + 106, this.originY + 157, 0);
				graphics.drawString("金币1000", this.originX + 108, this.originY + 137, 0);
				if (this.handImage != null) {
					// The pointer sits at y 166 beside the craft button when listMode is true, and
					// 19 px lower for the back choice.
					if (this.listMode) {
						graphics.drawImage(this.handImage, this.originX + 132, this.originY + 166, 0);
					} else {
						graphics.drawImage(this.handImage, this.originX + 132, this.originY + 185, 0);
					}
				}

				if (this.crafting) {
					graphics.setColor(16711680);
					// Pre-increment: the bar is drawn 1 to 149 px wide, and the call that brings
					// the count to 150 completes the craft.
					if (++this.progressTicks < 150) {
						graphics.fillRect(this.originX + 12, this.originY + 131, this.progressTicks, 3);
					} else {
						this.progressTicks = 0;
						this.crafting = false;
						this.canCraft = false;
						// Takes one of the selected recipe item from bag 1, then each material
						// cost from bag 2. row and page still point at the selected entry because
						// the detail view never changes them.
						context.getInventory().reduceStackCount(InventoryScreen.findStackableItem(1, this.recipes[this.row + this.page * 3].type, context.getInventory().bags), 1, 1);
						context.getInventory().reduceStackCount(InventoryScreen.findStackableItem(2, this.recipe.getIds()[0], context.getInventory().bags), this.recipe.getCosts()[0], 2);
						context.getInventory().reduceStackCount(InventoryScreen.findStackableItem(2, this.recipe.getIds()[1], context.getInventory().bags), this.recipe.getCosts()[1], 2);
						// The new pet comes from recipe.extra with a last argument of 1, where the
						// preview used 0. It goes into the bag numbered by its stage.
						PetStats pet = (PetStats)GameObject.create(0, this.recipe.extra, 1);
						pet.loadStats();
						pet.markNonZero();
						pet.applyGrowth();
						pet.buildDescription();
						context.getInventory().bags[pet.stage].add(pet);
						context.getInventory().money -= 1000;
						this.recipe = null;
						context.getHudPanel().showMessage("恭喜你,锻造成功！");
						this.mode = -1;
						System.gc();
						this.page = 0;
						this.row = 0;
						this.atEnd = false;
						// Same exit as the list view's back key, except that this path does not
						// reactivate the HUD panel.
						this.onExit();
						context.setState(30);
						this.active = false;
					}

					graphics.setColor(16776960);
					graphics.drawRect(this.originX + 12, this.originY + 131, 150, 3);
					WaveBanner.drawWaveText(graphics, "锻造中.", (context.screenWidth - 42) / 2, this.originY + 112, context.getFont());
				}
				break;
			case -1:
				graphics.drawImage(this.panelImage, this.originX, this.originY + 50, 0);
				// Rows are 33 px apart, so row 2 puts the focus frame 66 px below row 0.
				graphics.drawImage(this.focusImage, this.originX + 15 + 5, this.originY + 55 + 5 + this.row * 33, 0);
				if (this.leftArrow != null && this.rightArrow != null) {
					// The last page index is (length - 1) / 3. With 7 recipes the pages are 0 to
					// 2, and the next arrow shows on pages 0 and 1. With none, (-1) / 3 is 0 in
					// Java, so no arrow shows.
					if (this.page >= 0 && this.page < (this.recipes.length - 1) / 3) {
						this.leftArrow.drawFrame(graphics, this.originX + 150 + 15, this.originY + 97 + 5);
						// Arrow animation advances on every third frame.
						if (context.frameCount % 3L == 0L) {
							this.leftArrow.advanceFrame();
						}
					}

					if (this.page != 0) {
						this.rightArrow.drawFrame(graphics, this.originX + 5, this.originY + 97 + 5);
						if (context.frameCount % 3L == 0L) {
							this.rightArrow.advanceFrame();
						}
					}
				}

				listX = this.originX;
				cursorY = this.originY + 50;
				col = 0;

				for(int idx = 0; idx < 3; ++idx) {
					// Stops at the first empty slot and marks the end. With 7 recipes on page 2,
					// idx 1 gives index 7, which is past the end.
					if ((col = idx + this.page * 3) >= this.recipes.length) {
						this.atEnd = true;
						break;
					}

					graphics.drawImage(this.gridImage, listX + 7 + 9, cursorY + 6 + 5 + idx * 33, 0);
					if (idx + this.page * 3 < this.recipes.length) {
						graphics.drawImage(this.recipes[idx + this.page * 3].icon, listX + 15 + 3, cursorY + 8 + 5 + idx * 33, 0);
					}

					graphics.setColor(16776960);
					graphics.setFont(context.getFont());
					if (idx + this.page * 3 < this.recipes.length) {
						graphics.drawString(this.recipes[idx + this.page * 3].name, listX + 15 + 5 + 14 + 16, cursorY + 6 + 5 + 7 + idx * 33, 0);
					}

					graphics.setColor('\uff00');
					if (idx + this.page * 3 < this.recipes.length) {
						graphics.drawString((new StringBuffer(String.valueOf(this.recipes[idx + this.page * 3].value))).toString(), listX + 138 - 2, cursorY + 6 + 5 + 7 + idx * 33, 0);
					}
				}

				return;
			}

		}
	}

	public final boolean handleKeyPress(int keyCode) {
		if (this.active) {
			switch (this.mode) {
			case 0:
				switch (keyCode) {
				// Backing out while crafting only resets progress. Items and coins are taken only
				// at completion, so nothing is used up.
				case -7:
					this.mode = -1;
					this.listMode = true;
					if (this.crafting) {
						this.progressTicks = 0;
						this.crafting = false;
						this.canCraft = false;
					}
					break;
				case -2:
				case 56:
					// The pointer is locked while crafting.
					if (!this.crafting) {
						this.listMode = false;
					}
					break;
				case -1:
				case 50:
					if (!this.crafting) {
						this.listMode = true;
					}
					break;
				case -6:
				case -5:
				case 53:
					// Each material must be covered by one bag 2 stack whose value alone reaches
					// the cost; stacks are not summed. canProceed becomes true only when both
					// materials are found.
					if (this.listMode) {
						// 先检查材料1，满足后再检查材料2
						this.canCraft = false;
						boolean canProceed = false;
						if (this.recipe != null) {
							for(int idx = 0; idx < context.getInventory().bags[2].size(); ++idx) {
								GameObject item = (GameObject)context.getInventory().bags[2].findNode(idx).value;
								if (this.recipe.getIds()[0] == item.type && item.value >= this.recipe.getCosts()[0]) {
									this.canCraft = true;
									break;
								}
							}

							if (this.canCraft) {
								for(int idx = 0; idx < context.getInventory().bags[2].size(); ++idx) {
									GameObject item = (GameObject)context.getInventory().bags[2].findNode(idx).value;
									if (this.recipe.getIds()[1] == item.type && item.value >= this.recipe.getCosts()[1]) {
										this.canCraft = true;
										canProceed = true;
										break;
									}
								}
							}
						}

						if (canProceed) {
							// Coins are checked here but deducted only when the bar completes.
							if (context.getInventory().money < 1000) {
								context.getHudPanel().showMessage("很抱歉,您的金币不足！");
							} else {
								this.crafting = true;
							}
						} else {
							context.getHudPanel().showMessage("很抱歉,材料不足！");
						}
					} else {
						this.mode = -1;
						this.listMode = true;
					}
				}
				break;
			case -1:
				switch (keyCode) {
				case -7:
					this.page = 0;
					this.row = 0;
					this.atEnd = false;
					this.onExit();
					context.setState(30);
					this.active = false;
					context.getHudPanel().setActive(true);
					break;
				case -6:
				case -5:
				case 53:
					this.mode = 0;
					// 配方写入由背包所属上下文提供的锻造界面
					CraftScene owner = context.getInventory().context.getCraftScene();
					owner.recipe = (ResourceObject)GameObject.create(1, this.recipes[this.row + this.page * 3].type, 0);
					owner.recipe.loadImages();
					owner = context.getInventory().context.getCraftScene();
					owner.recipe.setOwner((PetStats)GameObject.create(0, owner.recipe.extra, 0));
					System.gc();
					if (this.recipe != null) {
						this.counts[0] = context.getInventory().countMaterial(this.recipe.getIds()[0], 2);
						this.counts[1] = context.getInventory().countMaterial(this.recipe.getIds()[1], 2);
					}
					break;
				case -4:
				case 54:
					// Uses the same last-page bound as the next arrow.
					if (this.page < (this.recipes.length - 1) / 3) {
						++this.page;
						this.row = 0;
					}
					break;
				case -3:
				case 52:
					// atEnd is cleared because only the last page can be partial.
					if (this.page > 0) {
						--this.page;
						this.row = 0;
						this.atEnd = false;
					}
					break;
				case -2:
				case 56:
					// On a partial last page the row is bounded by the items left. With 7 recipes
					// on page 2 the limit is 7 - 6 - 1 = 0, so the cursor stays put. On full pages
					// the limit is 2.
					if (this.atEnd) {
						if (this.row < this.recipes.length - this.page * 3 - 1) {
							++this.row;
						}
					} else if (this.row < 2) {
						++this.row;
					}
					break;
				case -1:
				case 50:
					if (this.row > 0) {
						--this.row;
					}
				}
			default:
			}

			// Every key, mapped or not, counts as handled while the scene is active.
			return true;
		} else {
			return false;
		}
	}

	public final boolean handleKeyRelease(int keyCode) {
		return false;
	}

	public final void setActive(boolean newActive) {
		this.active = newActive;
	}

	public final void load() {
		this.onEnter();
	}
}
