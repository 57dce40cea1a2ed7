/*
 * Runs the game's startup and main menu: two timed logo screens, a music prompt, a five-item menu
 * with save-load, help and about pages, and a loading bar before play. update, render and
 * handleKey each branch first on game.getState(), where 0 is the logo sequence, 10 is the menu and
 * 20 is loading. Inside state 10, the static screenMode picks the page. handleKey changes
 * screenMode and the game state, and render draws whatever they select. update only watches the
 * elapsed timer and the progress counter, which a LoaderThread raises. All images are built once
 * in the constructor and dropped by releaseImages when loading ends.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {
	/**
	 * Page shown in state 10: 1 save slots, 2 help, 3 about, 5 main menu, 6 music prompt (the
	 * start value). Any other value draws as the main menu. Being static, it keeps its value
	 * across MainMenu instances.
	 */
	public static int screenMode = 6;
	/**
	 * Menu item 0..4, wrapped by left/right. It picks the row of wordImages on screen, the action
	 * taken on confirm and the loading threshold in update.
	 */
	private int selectedIndex;
	private Image splashImage;
	/**
	 * Step of the state-0 logo sequence: 1 shows splashImage, 2 shows gamesImage.
	 */
	private int phase;
	private PanelManagerScreen game;
	private Image gamesImage;
	private Image menuBgImage;
	private Image downSideImage;
	private Image downSideCloudImage;
	/**
	 * Five rows of four frames cut from Word.png; row r animates menu item r.
	 */
	private Image[][] wordImages;
	private WaveBanner wordBanner;
	private Image readImage;
	private Image aboutImage;
	private Image musicImage;
	private Image helpImage;
	/**
	 * Loading counter; each unit draws 7 px of the 175 px bar, so 25 fills it.
	 */
	public int progress;
	/**
	 * cloudY starts at game.height so the bottom-anchored clouds sit on the screen's lower edge;
	 * cloudX scrolls from 0 to 239.
	 */
	private int cloudX, cloudY;



	/**
	 * game must be non-null because its height is read here; all menu art is loaded before the
	 * constructor returns.
	 */
	public MainMenu(PanelManagerScreen game) {
		this.splashImage = null;
		this.phase = 1;
		this.game = null;
		this.gamesImage = null;
		this.menuBgImage = null;
		this.downSideImage = null;
		this.downSideCloudImage = null;
		this.wordImages = null;
		this.wordBanner = null;
		this.readImage = null;
		this.aboutImage = null;
		this.musicImage = null;
		this.helpImage = null;
		this.progress = 0;
		this.selectedIndex = 0;
		this.wordImages = new Image[5][4];
		this.cloudX = 0;
		this.game = game;
		cloudY = game.height;
		loadImages();
	}

	/**
	 * An IOException from any resource other than Word.png stops loading at that point, so the
	 * fields assigned after it stay null.
	 */
	private void loadImages() {
		try {
			this.splashImage = Image.createImage("/ResMenu/logo.png");
			this.gamesImage = Image.createImage("/ResMenu/games.png");
			this.musicImage = Image.createImage("/ResUI/musicbf.png");
			this.menuBgImage = Image.createImage("/ResMenu/MenuBg.png");
			this.downSideImage = Image.createImage("/ResMenu/downSide.png");
			this.downSideCloudImage = Image.createImage("/ResMenu/downSideCloud.png");
			String string = "/ResMenu/Word.png";
			Image image = null;
			// The inner catch keeps the other screens loading when Word.png is missing. In that
			// case wordBanner stays null, and the menu and left/right keys would throw on it.
			try {
				image = Image.createImage(string);
				for (int row = 0; row < this.wordImages.length; ++row) {
					for (int col = 0; col < this.wordImages[row].length; ++col) {
						// Each cell is a quarter of the sheet's width and a fifth of its height.
						// For a 160x100 sheet, cells are 40x20, and cell [2][3] starts at x=120,
						// y=40.
						this.wordImages[row][col] = Image.createImage(image, col * image
								.getWidth() / 4, row * image.getHeight() / 5, image.getWidth() / 4, image.getHeight()
								/ 5, 0);
					}
				}
				// The banner starts on row 0 to match selectedIndex 0.
				this.wordBanner = new WaveBanner(this.wordImages[0]);
			}
			catch (IOException ex) {}
			// The three pages are pre-rendered at full screen size, so render only has to blit
			// them.
			this.readImage = this.createReadImage();
			this.helpImage = this.createHelpImage();
			this.aboutImage = this.createAboutImage();
		}
		catch (IOException ex2) {
			System.out.println("\u4e3b\u83dc\u5355\u521d\u59cb\u5316\u9519\u8bef");
			ex2.printStackTrace();
		}
	}

	/**
	 * Clears the menu art references so the memory can be reclaimed once update leaves the loading
	 * screen.
	 */
	private void releaseImages() {
		this.musicImage = null;
		this.gamesImage = null;
		this.menuBgImage = null;
		this.downSideImage = null;
		this.downSideCloudImage = null;
		this.readImage = null;
		this.helpImage = null;
		this.aboutImage = null;
		this.wordImages = null;
		this.wordBanner = null;
	}

	public final void update() {
		switch (game.getState()) {
			case 0: {
				switch (phase) {
				  case 1: {
						// The equality test switches only on the tick where elapsed is exactly 60;
						// the same holds for 121 below.
						if (game.elapsed == 60L) {
							splashImage = null;
							phase = 2;
						}
						break;
				   }
					case 2: {
						if (game.elapsed == 121L) {
							gamesImage = null;
							game.setState(10);
						}
						break;
						 }
				}
				break;
			}
			case 10: {
				break;
			}
			// Loading ends once progress reaches the chosen item's threshold: 24 for item 0 (to
			// state 70) or 25 for item 1 (to state 30). Resetting progress makes a later load
			// start from 0.
			case 20: {
				if (selectedIndex == 0) {
					if (progress >= 24) {
						game.setState(70);
						progress = 0;
						releaseImages();
						return;
					}
				} else if (selectedIndex == 1 && progress >= 25) {
					game.setState(30);
					progress = 0;
					releaseImages();
					return;
				}
				break;
			}
		}
	}

	public final void render(Graphics graphics) {
		switch (game.getState()) {
			case 0: {
				switch (phase) {
					case 1: {
						if (splashImage != null) {

							graphics.setColor(255, 255, 255);
							graphics.fillRect(0, 0, game.width, game.height);
							graphics.drawImage(splashImage, (game.width - splashImage.getWidth()) / 2, (game.height - splashImage
									.getHeight()) / 2, 0);
						}
						break;
					}
					case 2: {
						if (gamesImage != null) {

							graphics.setColor(255, 255, 255);
							graphics.fillRect(0, 0, game.width, game.height);
							graphics.drawImage(gamesImage, (game.width - gamesImage.getWidth()) / 2, (game.height - gamesImage
									.getHeight()) / 2, 0);

							break;
						}
						break;
					}
				}
				break;
			}
			case 10: {
				switch (screenMode) {
					case 1:
						if (readImage != null) {
							graphics.drawImage(readImage, 0, 0, 0);
						}
						game.getSaveManager().render(graphics);
						break;
					case 2:
						if (helpImage != null) {
							graphics.drawImage(helpImage, 0, 0, 0);
						}
						break;
					case 3:
						if (aboutImage != null) {
							graphics.drawImage(aboutImage, 0, 0, 0);
						}
						break;
					case 6:
						graphics.setColor(0);
						graphics.fillRect(0, 0, game.width, game.height);
						graphics.setFont(game.getFont());
						// Anchor 17 is HCENTER|TOP, so the icon is centred horizontally with its
						// top 35 px above mid-screen.
						graphics.drawImage(musicImage, game.width /2, game.height /2 - 35, 17);
						graphics.setColor(255,255,255);
						graphics.drawString("（关闭音乐游戏会更流畅）", game.width /2, game.height /2,17);
						graphics.setColor(255,255,0);
						graphics.drawString("是否开启音乐", game.width /2, game.height /2-17, 17);
							

						graphics.drawString("开启", 4, game.height, Graphics.BOTTOM | Graphics.LEFT);
						graphics.drawString("跳过", game.width-4, game.height, Graphics.BOTTOM  | Graphics.RIGHT);
						break;
					default:
						if(menuBgImage != null && downSideImage != null)
						{
							graphics.drawImage(menuBgImage, 0, 0, 0);
							// The two copies use anchors BOTTOM|LEFT (36) and BOTTOM|RIGHT (40) at
							// the same x, so one extends right of cloudX and one left. As cloudX
							// advances, the strip covers both sides of it.
							graphics.drawImage(downSideCloudImage, cloudX, cloudY, 36);
							graphics.drawImage(downSideCloudImage, cloudX, cloudY, 40);
							cloudX++;
							if(cloudX >= 240)
							{
								cloudX = 0;
							}
							// Centred horizontally, with its bottom edge 6 px above the screen's
							// bottom.
							graphics.drawImage(downSideImage, (game.width - downSideImage.getWidth())/2, game.height - 6, 36);
							// Centres four frame widths. A 240 px screen with 40 px frames gives x
							// = (240 - 160) / 2 = 40.
							wordBanner.drawWave(graphics, (game.width - (wordImages[0][0].getWidth()<<2))/2, game.height - 35);
						}
						break;
				}
				break;
			}
			case 20: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, game.width, game.height);	
				graphics.setColor(255, 0, 0);
				// The bar's left edge centres the 175 px outline. On a 240 px screen it starts at
				// x=32, and progress 12 fills 84 px.
				graphics.fillRect((game.width - 175) / 2, game.height - 30, progress * 7, 3);
				graphics.setColor(255, 255, 255);
				graphics.drawRect((game.width - 175) / 2, game.height - 30, 175, 3);
				
				WaveBanner.drawWaveText(graphics, "加载中。", (game.width - 42) / 2, game.height - 20,game.getFont());
				break;
			}
		}
	}

	/**
	 * Returns true only in state 10. In state 0, any key skips straight to the menu but still
	 * returns false; other states ignore keys.
	 */
	public final boolean handleKey(int keyCode) {
		switch (game.getState()) {
			case 0: {
				game.setState(10);
				break;
			}
			case 10: {
				switch (keyCode) {
					case -6:
					case -5:
					// -6, -5 and 53 (Canvas.KEY_NUM5) all confirm.
					case 53: {
						switch (screenMode) {
							case 1: {
								// If the current save slot cannot be selected, the cursor
								// advances instead.
								if (!game.getSaveManager().select(game.getSaveManager().getSlot())) {
									game.getSaveManager().nextSlot();
								}
								break;
							}
							case 5: {
								// Item actions: 0 starts a new game via the loading screen, 1
								// opens save slots, 2 opens help, 3 opens about, 4 ends the
								// MIDlet.
								switch (selectedIndex) {
									case 0: {
										game.setState(20);
										// Track 1 is played only if music was switched on at the
										// prompt.
										if(game.getSound() != null && game.getSound().musicOn)
										{
											game.getSound().musicPlayer.playTrack(1);
											game.getSound().musicOn = true;
										}
										// The loader thread raises progress, and update()
										// switches screens once the threshold is reached.
										new LoaderThread(this).start();
										break;
									}
									case 1: {
										screenMode = 1;
										game.reloadPanel();
										// Slot names are loaded and the cursor is reset to the
										// first slot before onEnter runs.
										game.getSaveManager().loadSlotNames();
										game.getSaveManager().setSelection(0);
										game.getSaveManager().onEnter();
										if(game.getSound() != null && game.getSound().musicOn)
										{
											game.getSound().musicPlayer.playTrack(1);
											game.getSound().musicOn = true;
										}
										break;
									}
									case 2: {
										screenMode = 2;
										break;
									}
									case 3: {
										screenMode = 3;
										break;
									}
									case 4: {
										this.game.midlet.notifyDestroyed();
										break;
									}
								}
								break;
							}
							case 6: {
								// On the music prompt, only the left softkey ("开启") confirms. It
								// resets the music manager and starts track 0 (music on) before
								// opening the main menu.
								if(keyCode == -6)
								{
									game.ensureSoundManager();
									game.getSound().reset();
									if(game.getSound() != null && !game.getSound().musicOn)
									{
										game.getSound().musicPlayer.playTrack(0);
										game.getSound().musicOn = true;
									}
									game.setState(10);
									screenMode = 5;
								}
								break;
							}
						}
						break;
					}
					case 52:
					case -3: {
						if (screenMode == 5) {
							--selectedIndex;
							if (selectedIndex < 0) {
								// Moving left from item 0 wraps to item 4; the right move below
								// wraps 4 back to 0.
								selectedIndex = 4;
							}
							wordBanner.setImages(wordImages[selectedIndex]);
						}
						break;
					}
					case 54:
					case -4: {
						if (screenMode == 5) {
							++selectedIndex;
							if (selectedIndex > 4) {
								selectedIndex = 0;
							}
							wordBanner.setImages(wordImages[selectedIndex]);
						}
						break;
					}
					case 50:
					// Key 2 or up calls nextSlot, and key 8 or down calls previousSlot; both act
					// only on the save page.
					case -1: {
						if (screenMode == 1) {
							game.getSaveManager().nextSlot();
						}
						break;
					}
					case 56:
					case -2: {
						if (screenMode == 1) {
							game.getSaveManager().previousSlot();
						}
						break;
					}
					// The right softkey returns to the menu from pages 1–3. From the music prompt
					// it skips music setup, so no track starts.
					case -7: {
						switch (screenMode) {
							case 1:
							case 2:
							case 3:
							case 6: {
								screenMode = 5;
								break;
							}
						}
						break;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws a corner2 frame across the screen, an 80x22 title plate centred at the top, the title
	 * in a small plain proportional font and a centred watermark. If a resource is missing, the
	 * image keeps whatever was drawn before the failure.
	 */
	private Image createReadImage() {
		final Image image = Image.createImage(game.width, game.height);
		final Graphics graphics = image.getGraphics();
		try {
			final Image image2 = Image.createImage("/ResUI/corner2.png");
			graphics.drawImage(AnimatedSprite.createFramedImage(image2, game.width, game.height, 65535, 32896,
					0), 0, 0, 0);
			final Image image3 = Image.createImage("/ResUI/corner.png");
			graphics.drawImage(AnimatedSprite.createFramedImage(image3, 80, 22, 60159, 2065309, 0), game.width / 2,
					4, 17);
			graphics.setColor(255, 255, 255);
			graphics.setFont(Font.getFont(64, 0, 8));
			graphics.drawString("\u8bfb  \u53d6", game.width / 2, 6, 17);
			final Image image4 = Image.createImage("/ResUI/shuiyin.png");
			graphics.drawImage(image4, game.width / 2, (game.height - image4.getHeight()) / 2, 17);
		}
		catch (IOException ex) {}
		return image;
	}

	/**
	 * Builds the same layout as the save page, using the game font, with help.png centred over the
	 * watermark.
	 */
	private Image createHelpImage() {
		final Image image = Image.createImage(game.width, game.height);
		final Graphics graphics = image.getGraphics();
		try {
			final Image image2 = Image.createImage("/ResUI/corner2.png");
			graphics.drawImage(AnimatedSprite.createFramedImage(image2, game.width, game.height, 65535, 32896,
					0), 0, 0, 0);
			final Image image3 = Image.createImage("/ResUI/corner.png");
			graphics.drawImage(AnimatedSprite.createFramedImage(image3, 80, 22, 60159, 2065309, 0), game.width / 2,
					4, 17);
			graphics.setColor(255, 255, 255);
			graphics.setFont(game.getFont());
			graphics.drawString("\u5e2e  \u52a9", game.width / 2, 6, 17);
			final Image image4 = Image.createImage("/ResUI/shuiyin.png");
			final Image image5 = Image.createImage("/ResMenu/help.png");
			graphics.drawImage(image4, game.width / 2, (game.height - image4.getHeight()) / 2, 17);
			graphics.drawImage(image5, game.width / 2, (game.height - image5.getHeight()) / 2, 17);
		}
		catch (IOException ex) {}
		return image;
	}

	/**
	 * Builds the same layout as the help page, with about.png in place of help.png.
	 */
	private Image createAboutImage() {
		final Image image = Image.createImage(game.width, game.height);
		final Graphics graphics = image.getGraphics();
		try {
			final Image image2 = Image.createImage("/ResUI/corner2.png");
			graphics.drawImage(AnimatedSprite.createFramedImage(image2, game.width, game.height, 65535, 32896,
					0), 0, 0, 0);
			final Image image3 = Image.createImage("/ResUI/corner.png");
			graphics.drawImage(AnimatedSprite.createFramedImage(image3, 80, 22, 60159, 2065309, 0), game.width / 2,
					4, 17);
			graphics.setColor(255, 255, 255);
			graphics.setFont(game.getFont());
			graphics.drawString("\u5173  \u4e8e", game.width / 2, 6, 17);
			final Image image4 = Image.createImage("/ResUI/shuiyin.png");
			final Image image5 = Image.createImage("/ResMenu/about.png");
			graphics.drawImage(image4, game.width / 2, (game.height - image4.getHeight()) / 2, 17);
			graphics.drawImage(image5, game.width / 2, (game.height - image5.getHeight()) / 2, 17);
		}
		catch (IOException ex) {}
		return image;
	}

	/**
	 * Lets code that holds only a MainMenu reach its game screen.
	 */
	static PanelManagerScreen getGame(MainMenu menu) {
		return menu.game;
	}
}
