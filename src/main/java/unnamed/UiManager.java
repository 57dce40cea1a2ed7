/*
 * Draws the in-game HUD and owns the message box, its auto-advance timer and the screen
 * transitions. render paints the soft-key buttons, a titled frame with the map name and a music
 * icon, and shows the moving board in states 40, 70 and 100; it always ends with paintMessages.
 * Key presses move between state 30, the panel carousel in state 50, state 70 and paged messages
 * in state 100. onEnter and reloadImages swap in the HUD images, loadPetImages swaps in the
 * pet-panel images, and each nulls the other set; renderPetPanel needs the pet-panel set. Story
 * steps rely on showMessages plus paintMessages, which dispatches stage event 3 when paged
 * messages finish.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiManager extends Scene {
    private Image titleImage;
    /**
     * Four equal slices of hpmpexp.png: 0 is the empty bar background, 2 the energy fill and 3 the
     * health fill. Slice 1 is dropped after loading.
     */
    private Image[] barImages;
    private Image headImage;
    private Image cornerImage;
    private Image leftButtonImage;
    private Image portraitImage;
    private Image rightButtonImage;
    private Image musicImage;
    /**
     * Index into screen.getPanels(), cycled through 1 to 5 in state 50.
     */
    private int selectedSlot;
    /**
     * Unit shown on the right of the pet panel; selectPet sets it only to a unit that exists.
     */
    private int selectedPet;
    public MovingBoard movingBoard;
    private MessageBox messageBox;
    public CountdownTimer timer;
    private ScreenTransition transition;
    /**
     * These three flags are set from outside to start a transition. updateTransitions clears each
     * one and applies its state change when the transition's drawFrame returns true.
     */
    public boolean pendingExit;
    public boolean pendingDoor;
    public boolean pendingRewards;
    /**
     * Becomes 1 on the first entry to state 50, so the help tip shows only once.
     */
    private byte tipShown;

    public UiManager(PanelManagerScreen screen) {
        super(screen);
        this.titleImage = null;
        this.barImages = null;
        this.headImage = null;
        this.cornerImage = null;
        this.leftButtonImage = null;
        this.portraitImage = null;
        this.rightButtonImage = null;
        this.musicImage = null;
        this.selectedSlot = 1;
        this.movingBoard = null;
        this.messageBox = null;
        this.timer = null;
        this.transition = null;
        this.pendingExit = false;
        this.pendingDoor = false;
        this.pendingRewards = false;
        this.tipShown = 0;
        this.onEnter();
        // Drives auto-advance of message pages in paintMessages; showMessage and showMessages
        // restart it.
        this.timer = new CountdownTimer(1800L);
        this.messageBox = MessageBox.create(this.screen);
        this.active = true;
        this.transition = new ScreenTransition(this.screen.width, this.screen.height);
        System.out.println("ui管理器 加载成功");
    }

    public final void render(Graphics graphics) {
        if (this.active) {
            graphics.setColor(255, 255, 0);
            // The buttons are drawn only when both images loaded. When the HUD is inactive, only
            // the right button is drawn, placed using the portrait's size.
            if (this.leftButtonImage != null && this.portraitImage != null) {
                graphics.drawImage(this.leftButtonImage, 2, this.screen.height - this.leftButtonImage.getHeight() - 2, 0);
                graphics.drawImage(this.portraitImage, this.screen.width - this.portraitImage.getWidth() - 2, this.screen.height - this.portraitImage.getHeight() - 2, 0);
            }

            int right = this.screen.width;
            if (this.titleImage != null) {
                // Anchor 16 | 8 is TOP | RIGHT, so the frame hugs the top-right corner; the map
                // name is centred in it with HCENTER | TOP.
                graphics.drawImage(this.titleImage, right, 0, 16 | 8);
            }

            if (this.screen.getNpcManager().getMap().getName() != null && this.titleImage != null) {
                graphics.setFont(this.screen.getFont());
                graphics.setColor(16766720);
                graphics.drawString(this.screen.getNpcManager().getMap().getName(), this.screen.width - this.titleImage.getWidth() / 2, 0, 1 | 16);
            }

            if (this.screen.getSound().musicOn && this.musicImage != null) {
                // The music icon sits 16 pixels left of the title frame.
                graphics.drawImage(this.musicImage, this.screen.width - this.titleImage.getWidth() - 16, 0, 0);
            }

            switch (this.screen.getState()) {
                case 40:
                case 70:
                case 100:
                    if (this.movingBoard != null) {
                        this.movingBoard.render(graphics);
                    }
                    break;
                default:
                    break;
            }
        } else if (this.rightButtonImage != null) {
            graphics.drawImage(this.rightButtonImage, this.screen.width - this.portraitImage.getWidth() - 2, this.screen.height - this.portraitImage.getHeight() - 2, 0);
        }

        // Runs whether or not the HUD is active, so paging and the event 3 dispatch continue while
        // panels are open.
        this.paintMessages(graphics);
    }

    /**
     * Draws the pet panel across the bottom. The selected pet's bars and text go on the right, the
     * battle's selected unit on the left, and a marker chosen by mode sits between them: the head
     * picture for 0, a red label for 1 and 2. Needs loadPetImages to have run.
     */
    public final void renderPetPanel(Graphics graphics, int x, int y, int mode) {
        graphics.drawImage(this.cornerImage, 0, 240, 0);
        if (this.screen.getNpcManager().getUnit(this.selectedPet) != null) {
            // The fill width scales the bar image width by value / (max - 1): a 60-pixel bar,
            // value 50 and max 101 give 30 pixels.
            this.drawHealthBar(graphics, 165, 273, this.barImages[0].getWidth() * this.screen.getNpcManager().getUnit(this.selectedPet).getHealthBar().getValue() / (this.screen.getNpcManager().getUnit(this.selectedPet).getHealthBar().getMax() - 1));
            this.drawEnergyBar(graphics, 165, 286, this.barImages[0].getWidth() * this.screen.getNpcManager().getUnit(this.selectedPet).getEnergyBar().getValue() / (this.screen.getNpcManager().getUnit(this.selectedPet).getEnergyBar().getMax() - 1));
            this.drawHealthNumbers(graphics, 185, 268, this.screen.getNpcManager().getUnit(this.selectedPet).getHealthBar().getValue(), this.screen.getNpcManager().getUnit(this.selectedPet).getHealthBar().getMax() - 1);
            this.drawEnergyNumbers(graphics, 185, 281, this.screen.getNpcManager().getUnit(this.selectedPet).getEnergyBar().getValue(), this.screen.getNpcManager().getUnit(this.selectedPet).getEnergyBar().getMax() - 1);
            this.drawLevelText(graphics, 172, 297, this.screen.getNpcManager().getUnit(this.selectedPet).getLevel());
            this.drawLabel(graphics, 168, 248, this.screen.getNpcManager().getUnit(this.selectedPet).getName());
        }

        switch (mode) {
            case 0:
                Image head = this.headImage;
                if (head != null) {
                    graphics.drawImage(head, 88, 230, 0);
                }
                break;
            case 1:
                graphics.setColor(16711680);
                graphics.setFont(this.screen.getFont());
                graphics.drawString("宠物一", 113, 268, 0);
                break;
            case 2:
                graphics.setFont(this.screen.getFont());
                graphics.setColor(16711680);
                graphics.drawString("宠物二", 113, 268, 0);
                break;
            default:
                break;
        }

        if (this.screen.getBattle().getSelectedUnit() != null) {
            Unit unit = this.screen.getBattle().getSelectedUnit();
            // These bars are skipped when either max is 1, which would divide by zero; the numbers
            // below are still drawn.
            if (unit.getHealthBar().getMax() - 1 != 0 && unit.getEnergyBar().getMax() - 1 != 0) {
                this.drawHealthBar(graphics, 25, 273, this.barImages[0].getWidth() * unit.getHealthBar().getValue() / (unit.getHealthBar().getMax() - 1));
                this.drawEnergyBar(graphics, 25, 286, this.barImages[0].getWidth() * unit.getEnergyBar().getValue() / (unit.getEnergyBar().getMax() - 1));
            }

            this.drawHealthNumbers(graphics, 45, 268, unit.getHealthBar().getValue(), unit.getHealthBar().getMax() - 1);
            this.drawEnergyNumbers(graphics, 45, 281, unit.getEnergyBar().getValue(), unit.getEnergyBar().getMax() - 1);
            this.drawLevelText(graphics, 32, 297, unit.getLevel());
            this.drawLabel(graphics, 28, 248, unit.getName());
        }

    }

    /**
     * Draws at the given x but always at y 248, and the y argument is not used. The helpers below
     * likewise use fixed rows.
     */
    private void drawLabel(Graphics graphics, int x, int y, String label) {
        graphics.setColor(255, 141, 0);
        graphics.setFont(this.screen.getFont());
        graphics.drawString(label, x, 248, 0);
    }

    private void drawLevelText(Graphics graphics, int x, int y, int level) {
        graphics.setColor(255, 141, 0);
        graphics.setFont(this.screen.getFont());
        graphics.drawString((new StringBuffer(String.valueOf(level))).append(" 级").toString(), x, 297, 0);
    }

    private void drawEnergyNumbers(Graphics graphics, int x, int y, int value, int max) {
        // Numbers are drawn only if the hero has an energy bar, whichever unit's values are passed
        // in.
        if (this.screen.getNpcManager().getHero().getEnergyBar() != null) {
            TextPanel.drawNumberWithPrefix(graphics, value, max, x, 281);
        }

    }

    private void drawHealthNumbers(Graphics graphics, int x, int y, int value, int max) {
        if (this.screen.getNpcManager().getHero().getHealthBar() != null) {
            TextPanel.drawNumberWithPrefix(graphics, value, max, x, 268);
        }

    }

    /**
     * Draws the empty background, then the first fillWidth pixels of the energy fill slice over
     * it.
     */
    private void drawEnergyBar(Graphics graphics, int x, int y, int fillWidth) {
        if (this.barImages[2] != null) {
            graphics.drawImage(this.barImages[0], x, 286, 0);
            graphics.drawRegion(this.barImages[2], 0, 0, fillWidth, this.barImages[2].getHeight(), 0, x, 286, 0);
        }

    }

    private void drawHealthBar(Graphics graphics, int x, int y, int fillWidth) {
        if (this.barImages[3] != null) {
            graphics.drawImage(this.barImages[0], x, 273, 0);
            graphics.drawRegion(this.barImages[3], 0, 0, fillWidth, this.barImages[3].getHeight(), 0, x, 273, 0);
        }

    }

    public final void update() {
    }

    /**
     * Returns true only where a key changed the HUD or panel state; the state 70 and 100 branches
     * act but return false.
     */
    public final boolean handleKeyPress(int keyCode) {
        switch (this.screen.getState()) {
            case 30:
                switch (keyCode) {
                    // From state 30, -7 opens the SMS shop in state 121 and hides the HUD.
                    case -7:
                        this.screen.setState(121);
                        this.screen.getSmsShopScreen().onEnter();
                        this.screen.getSmsShopScreen().setActive(true);
                        this.setActive(false);
                        return true;
                    // -6 opens panel 1 and enters state 50, showing the key tip the first time
                    // only.
                    case -6:
                        this.setActive(false);
                        this.selectedSlot = 1;
                        this.screen.getPanels()[1].onEnter();
                        this.screen.getPanels()[this.selectedSlot].setActive(true);
                        this.screen.setState(50);
                        this.screen.getLoadingScene().updateFrame();
                        if (this.tipShown == 0) {
                            this.tipShown = 1;
                            this.showMessage("按中心或下键进入,右软键返回");
                        }

                        return true;
                    default:
                        return false;
                }
            case 50:
                switch (keyCode) {
                    case -7:
                        // Leaving state 50 needs no battle in progress and the current panel's
                        // index at -1.
                        if (!this.screen.getInventory().inBattle && this.screen.getPanels()[this.selectedSlot].getIndex() == -1) {
                            this.screen.getPanels()[this.selectedSlot].onExit();
                            this.screen.getPanels()[this.selectedSlot].setActive(false);
                            this.screen.setState(30);
                            this.setActive(true);
                            return true;
                        }
                        break;
                    // 52 and 54 are Canvas.KEY_NUM4 and KEY_NUM6. A move exits and deactivates the
                    // old panel before entering the new one. The new panel's index is reset to -1.
                    case -3:
                    case 52:
                        if (!this.screen.getInventory().inBattle && this.screen.getPanels()[this.selectedSlot].getIndex() == -1 && this.screen.getState() != 30) {
                            --this.selectedSlot;
                            // Moving left from slot 1 wraps to slot 5.
                            if (this.selectedSlot < 1) {
                                this.selectedSlot = 5;
                                this.screen.getPanels()[1].onExit();
                                this.screen.getPanels()[this.selectedSlot].onEnter();
                                this.screen.getPanels()[1].setActive(false);
                                this.screen.getPanels()[this.selectedSlot].setActive(true);
                            } else {
                                this.screen.getPanels()[this.selectedSlot + 1].onExit();
                                this.screen.getPanels()[this.selectedSlot].onEnter();
                                this.screen.getPanels()[this.selectedSlot + 1].setActive(false);
                                this.screen.getPanels()[this.selectedSlot].setActive(true);
                            }

                            this.screen.getPanels()[this.selectedSlot].setIndex(-1);
                            return true;
                        }
                    // When the guard above fails, control falls through to here; this guard is the
                    // same, so it fails too and breaks.
                    case -4:
                    case 54:
                        if (!this.screen.getInventory().inBattle && this.screen.getPanels()[this.selectedSlot].getIndex() == -1 && this.screen.getState() != 30) {
                            ++this.selectedSlot;
                            // Moving right from slot 5 wraps to slot 1.
                            if (this.selectedSlot > 5) {
                                this.selectedSlot = 1;
                                this.screen.getPanels()[5].onExit();
                                this.screen.getPanels()[this.selectedSlot].onEnter();
                                this.screen.getPanels()[5].setActive(false);
                                this.screen.getPanels()[this.selectedSlot].setActive(true);
                            } else {
                                this.screen.getPanels()[this.selectedSlot - 1].onExit();
                                this.screen.getPanels()[this.selectedSlot].onEnter();
                                this.screen.getPanels()[this.selectedSlot - 1].setActive(false);
                                this.screen.getPanels()[this.selectedSlot].setActive(true);
                            }

                            this.screen.getPanels()[this.selectedSlot].setIndex(-1);
                            return true;
                        }
                        break;
                    default:
                        break;
                }

                return false;
            case 70:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Confirm keys in state 70 depend on the stage. Stage 0 opens the moving
                        // board once if a chapter title is pending, and stages 26, 29, 30 and 32
                        // stay in state 70. Every other stage returns to state 30.
                        switch (this.screen.getStageController().getStage()) {
                            case 0:
                                if (this.screen.showChapterTitle) {
                                    this.movingBoard.setOpening(true);
                                    this.screen.showChapterTitle = false;
                                }
                                break;
                            case 26:
                            case 29:
                            case 30:
                            case 32:
                                break;
                            default:
                                this.screen.setState(30);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 100:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // In state 100 confirm keys page the message box, and paintMessages
                        // notices when it is done.
                        this.messageBox.next();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public final boolean handleKeyRelease(int keyCode) {
        return false;
    }

    /**
     * Loads the HUD images and a fresh moving board. An IOException stops at the failing image and
     * leaves the remaining fields as they were.
     */
    public final void onEnter() {
        try {
            this.leftButtonImage = Image.createImage("/ResUI/buttonleft.png");
            this.portraitImage = Image.createImage("/ResUI/huaniangbf.png");
            this.rightButtonImage = Image.createImage("/ResUI/buttonright.png");
            this.musicImage = Image.createImage("/ResUI/musicbf.png");
            this.titleImage = AnimatedSprite.createFramedImage((Image)null, 76, 20, 65535, 2065309, 0);
            this.movingBoard = new MovingBoard(this.screen);
        } catch (IOException e) {
            System.out.println((new StringBuffer("Frame加载失败")).append(e).toString());
        }

    }

    public final void onExit() {
    }

    /**
     * Frees the pet-panel images and reloads the HUD ones except the portrait, so render skips the
     * two corner buttons until portraitImage is set again. Expects barImages to exist. Any
     * exception is swallowed.
     */
    public final void reloadImages() {
        try {
            this.barImages[0] = null;
            this.barImages[2] = null;
            this.barImages[3] = null;
            this.headImage = null;
            this.cornerImage = null;
            this.leftButtonImage = Image.createImage("/ResUI/buttonleft.png");
            this.rightButtonImage = Image.createImage("/ResUI/buttonright.png");
            this.musicImage = Image.createImage("/ResUI/musicbf.png");
            this.titleImage = AnimatedSprite.createFramedImage((Image)null, 76, 20, 65535, 2065309, 0);
            this.movingBoard = new MovingBoard(this.screen);
        } catch (Exception e) {
        }

    }

    /**
     * Drops the HUD images and the moving board, then loads the bar strip, the head picture and
     * the corner background. A failure in the bar strip is printed and loading continues; a later
     * failure is silent.
     */
    public final void loadPetImages() {
        try {
            this.leftButtonImage = null;
            this.portraitImage = null;
            this.rightButtonImage = null;
            this.musicImage = null;
            this.titleImage = null;
            this.movingBoard = null;
            this.barImages = new Image[4];

            try {
                // the strip holds four bars stacked vertically
                Image strip = Image.createImage("/ResUI/hpmpexp.png");

                for(int i = 0; i < 4; ++i) {
                    // Slice i is the i-th quarter of the strip's height: with a 40-pixel strip,
                    // slice 2 starts at y 20 and is 10 high.
                    this.barImages[i] = Image.createImage(strip, 0, i * (strip.getHeight() / 4), strip.getWidth(), strip.getHeight() / 4, 0);
                }

                this.barImages[1] = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.headImage = Image.createImage("/ResTalk/head.png");
            this.cornerImage = this.createCorner();
        } catch (IOException e) {
        }

    }

    /**
     * Builds a screen-wide, 80-pixel-high mutable image and draws the framed corner art onto it.
     * If the art fails to load, the blank image is still returned.
     */
    private Image createCorner() {
        Image image;
        Graphics graphics = (image = Image.createImage(this.screen.width, 80)).getGraphics();

        try {
            graphics.drawImage(AnimatedSprite.createFramedImage(Image.createImage("/ResUI/corner2.png"), this.screen.width, 80, 3080161, 12372, 12372), 0, 0, 0);
        } catch (IOException e) {
        }

        return image;
    }

    public final void selectPet(int pet) {
        if (this.screen.getNpcManager().getUnit(pet) != null) {
            this.selectedPet = pet;
        }

    }

    /**
     * Shows one text without changing the screen state, so paintMessages pages it on the timer
     * rather than by key.
     */
    public final void showMessage(String message) {
        this.messageBox.showText(message, 65280, this.screen.getFont());
        this.timer.start(true);
    }

    /**
     * Enters state 100 and stops the player. Pages then advance by key, and once the box is done
     * paintMessages dispatches stage event 3.
     */
    public final void showMessages(String[] messages) {
        this.screen.setState(100);
        this.screen.getPlayer().stopAllMoves();
        this.messageBox.showLines(messages, 65280, this.screen.getFont());
        this.timer.start(true);
    }

    public final boolean isMessageDone() {
        return this.messageBox.isDone();
    }

    public final ScreenTransition getTransition() {
        return this.transition;
    }

    /**
     * Handles at most one pending flag per call, checked in the order exit, door, rewards. Exit
     * unlocks the map and returns to state 30, door goes to state 60, and rewards stops the player
     * and returns to state 30.
     */
    public final void updateTransitions(Graphics graphics) {
        if (this.pendingExit && this.transition.drawFrame(graphics)) {
            this.screen.getMap().locked = false;
            this.screen.setState(30);
            this.pendingExit = false;
        } else if (this.pendingDoor && this.transition.drawFrame(graphics)) {
            this.screen.setState(60);
            this.pendingDoor = false;
        } else if (this.pendingRewards && this.transition.drawFrame(graphics)) {
            this.screen.getPlayer().stopAllMoves();
            this.screen.setState(30);
            this.pendingRewards = false;
        }

    }

    public final void paintMessages(Graphics graphics) {
        this.messageBox.paint(graphics, 10);
        // Repeats every frame while state 100 holds, until the event's handler changes the state,
        // as QuestDoorScreen does by setting 30.
        if (this.screen.getState() == 100 && this.messageBox.isDone()) {
            this.screen.getStageController().dispatchEvent(3);
        }

        // Outside state 100 the 1800 ms timer pages the box. On expiry it restarts, passing
        // whether the box is not yet done, and shows the next page.
        if (this.screen.getState() != 100 && this.timer.isExpired()) {
            this.timer.start(!this.messageBox.isDone());
            this.messageBox.next();
        }

    }

    /**
     * True once no screen transition is pending, so a story step may open a talk.
     */
    public final boolean isReady() {
        return !this.pendingExit && !this.pendingDoor && !this.pendingRewards;
    }
}
