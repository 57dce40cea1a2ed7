/*
 * In-game menu scene with three levels tracked by the inherited index: -1 closed, 0 a list of four
 * items, 1 a two-choice panel for items 1 to 3. handleKeyPress moves between levels and applies
 * choices. render draws the background, the panel image for the chosen item and a hand cursor
 * placed from selectedItem or subIndex. onEnter loads the images and onExit drops them; choosing
 * item 0 closes the menu through onExit and switches the context to state 30. Confirming item 2
 * restarts the game through resetGame, and item 3 ends the MIDlet.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainMenuScreen
        extends Scene {
    /**
     * Row in the list, 0 to 3, wrapping both ways. It decides which action the level 1 panel
     * confirms.
     */
    private int selectedItem;
    private Image handImage = null;
    private Image confirmImage = null;
    /**
     * Choice in the level 1 panel, 0 or 1. Left and right keys set it, and it resets to 0 whenever
     * the panel closes back to the list.
     */
    private int subIndex = 0;
    /**
     * Panel image for item 1; confirmImage serves items 2 and 3.
     */
    private Image musicChoiceImage = null;

    public MainMenuScreen(PanelManagerScreen context) {
        super(context);
    }

    /**
     * If either of the first two loads throws, the stack trace is printed and the later images are
     * not loaded. createButton handles its own load errors.
     */
    public final void onEnter() {
        try {
            this.background = Image.createImage("/ResMenu/5.png");

            this.handImage = Image.createImage("/ResOther/hand.png");
            this.confirmImage = createButton("/ResUI/string7.png");
            this.musicChoiceImage = createButton("/ResUI/string5.png");

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void onExit() {
        this.background = null;
        this.handImage = null;
        this.musicChoiceImage = null;
        this.confirmImage = null;
    }

    public final void update() {
    }

    public final void render(Graphics g) {
        if (this.active) {
            g.drawImage(this.background, this.originX, this.originY, 0);
            Graphics overlayGraphics = g;
            MainMenuScreen overlayScreen = this;
            // Item 1 draws musicChoiceImage in the overlay and items 2 and 3 draw confirmImage, each
            // centred on the screen.
            if (overlayScreen.index == 1) {
                if (overlayScreen.selectedItem == 1) {
                    overlayGraphics.drawImage(overlayScreen.musicChoiceImage, (overlayScreen.context.width - overlayScreen.musicChoiceImage.getWidth()) / 2, (overlayScreen.context.height - overlayScreen.musicChoiceImage.getHeight()) / 2, 0);
                } else if ((overlayScreen.selectedItem == 2) || (overlayScreen.selectedItem == 3)) {
                    overlayGraphics.drawImage(overlayScreen.confirmImage, (overlayScreen.context.width - overlayScreen.confirmImage.getWidth()) / 2, (overlayScreen.context.height - overlayScreen.confirmImage.getHeight()) / 2, 0);
                }
            }
            Graphics cursorGraphics = g;
            MainMenuScreen cursorScreen = this;
            // At level 0 the hand moves down 25 pixels per list row. At level 1 it stays on one
            // row and moves right 25 pixels per choice.
            if (cursorScreen.index != -1) {
                switch (cursorScreen.index) {
                    case 0:
                        cursorGraphics.drawImage(cursorScreen.handImage, cursorScreen.originX + 85, cursorScreen.originY + 72 + cursorScreen.selectedItem * 25, 0);
                        break;
                    case 1:
                        cursorGraphics.drawImage(cursorScreen.handImage, cursorScreen.originX + 73 + cursorScreen.subIndex * 25, cursorScreen.originY + 102, 0);
                }
            }
        }
    }


    /**
     * Builds a 56 by 26 button: a full framed backdrop, two 25 by 20 framed slots at x 3 and 28,
     * and frame 4 of the loaded strip drawn at 7,6. The string7 strip is cut with 8 as the sprite
     * argument where the other uses 5. A failed load is swallowed, and the image is returned with
     * whatever was drawn so far.
     */
    private static Image createButton(String path) {
        Image image = Image.createImage(56, 26);
        Graphics graphics = image.getGraphics();
        AnimatedSprite sprite = null;
        try {
            if (path.equals("/ResUI/string7.png")) {
                sprite = new AnimatedSprite(Image.createImage(path), 1, 8, 0);
            } else {
                sprite = new AnimatedSprite(Image.createImage(path), 1, 5, 0);
            }
            graphics.drawImage(AnimatedSprite.createFramedImage((Image) null, 56, 26, 60159, 2065309, 677515), 0, 0, 0);
            graphics.drawImage(AnimatedSprite.createFramedImage((Image) null, 25, 20, 60159, 2065309, 677515), 3, 3, 0);
            graphics.drawImage(AnimatedSprite.createFramedImage((Image) null, 25, 20, 60159, 2065309, 677515), 28, 3, 0);
            sprite.setFrameIndex(4);
            sprite.drawFrame(graphics, 7, 6);
        } catch (IOException ex) {
        }
        return image;
    }


    /**
     * While active, every key is consumed by returning true, even keys it does not handle. When
     * inactive it returns false so the key can go elsewhere.
     */
    public final boolean handleKeyPress(int keyCode) {
        if (active) {
            switch (keyCode) {
                // -7 backs out one level: from the list it closes the menu and resets the row, and
                // from the panel it returns to the list.
                case -7:
                    switch (this.index) {
                        case 0:
                            this.selectedItem = 0;
                            this.index = -1;
                            break;
                        case 1:
                            this.subIndex = 0;
                            this.index = 0;
                            break;
                    }
                    break;
                // -6, -5 and keypad 5 confirm. They open the list when closed, act on the row at
                // level 0, and apply the panel choice at level 1.
                case -6:
                case -5:
                case 53:
                    switch (this.index) {
                        case -1:
                            this.index = 0;
                            break;
                        case 0:
                            switch (this.selectedItem) {
                                case 0:
                                    // active goes false first so render and key handling stop
                                    // before onExit drops the images.
                                    this.active = false;
                                    onExit();

                                    this.index = -1;
                                    context.setState(30);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    this.index = 1;
                            }
                            break;
                        case 1:
                            switch (this.selectedItem) {
                                case 1:
                                    switch (this.subIndex) {
                                        case 0:
                                            // Choice 0 turns music on, starting track 1 only if it
                                            // was off; choice 1 stops playback. Either way the
                                            // panel closes back to the list.
                                            if (!context.getSound().musicOn) {
                                                context.getSound().musicPlayer.playTrack(1);
                                                context.getSound().musicOn = true;
                                            }
                                            break;
                                        case 1:
                                            context.getSound().setPlaying(false);
                                            context.getSound().musicOn = false;
                                    }

                                    this.subIndex = 0;
                                    this.index = 0;
                                    break;
                                case 2:
                                    switch (this.subIndex) {
                                        case 0:
                                            // Restart installs a fresh MainMenu, switches to state
                                            // 10 with screenMode 5, replays track 0 if music is
                                            // on, then resets the game state.
                                            context.mainMenu = new MainMenu(context);
                                            context.setState(10);
                                            MainMenu.screenMode = 5;

                                            if ((context.getSound() != null) && (context.getSound().musicOn)) {
                                                context.getSound().musicPlayer.playTrack(0);
                                                context.getSound().musicOn = true;
                                            }

                                            resetGame();

                                            break;
                                        case 1:
                                            this.subIndex = 0;
                                            this.index = 0;
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (this.subIndex) {
                                        // Choice 0 ends the application; choice 1 returns to the
                                        // list.
                                        case 0:
                                            ((MIDlet) context.midlet).notifyDestroyed();
                                            break;
                                        case 1:
                                            this.subIndex = 0;
                                            this.index = 0;
                                    }
                            }
                            break;
                    }
                    break;
                // -4 and keypad 6 pick the right choice, and -3 and keypad 4 pick the left; only
                // level 1 reacts.
                case -4:
                case 54:
                    switch (this.index) {
                        case 1:
                            this.subIndex = 1;
                            break;
                    }
                    break;
                case -3:
                case 52:
                    switch (this.index) {
                        case 1:
                            this.subIndex = 0;
                    }
                    break;
                // Down opens the list when closed. At level 0 it moves the row down, wrapping from
                // 3 to 0.
                case -2:
                case 56:
                    switch (this.index) {
                        case -1:
                            this.index = 0;
                            break;
                        case 0:
                            this.selectedItem += 1;
                            if (this.selectedItem > 3) {
                                this.selectedItem = 0;
                            }

                    }
                    break;
                // Up works only at level 0, wrapping from 0 to 3.
                case 50:
                case -1:
                    switch (this.index) {
                        case 0:
                            this.selectedItem -= 1;
                            if (this.selectedItem < 0) {
                                this.selectedItem = 3;
                            }
                            break;
                    }
                    break;
            }

            return true;
        }

        return false;
    }


    /**
     * Key releases are never consumed.
     */
    public final boolean handleKeyRelease(int keyCode) {
        return false;
    }

    /**
     * Clears the restoring flag and puts the stage controller back to stage 0. It turns the
     * opening board and chapter title on again before releasing the panels.
     */
    public final void resetGame() {
        context.restoring = false;

        context.getStageController().setStage(0);

        context.getHudPanel().movingBoard.setOpening(true);
        context.showChapterTitle = true;

        System.out.println("管理器" + context.getPanels().length);

        // release every manager except slot 13
        for (int i = 0; i < context.getPanels().length; i++) {
            // Every panel slot except 13 is set to null. System.gc afterwards only asks the VM for
            // a collection.
            if (i != 13) {
                context.getPanels()[i] = null;
            }
        }

        System.gc();
    }
}
