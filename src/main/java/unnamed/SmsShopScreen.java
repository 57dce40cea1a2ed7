/*
 * Runs the paid shop panel: two tabs of six goods each, a highlighted cursor row and a short
 * description of the selected good. In state 10, render draws the panel and handleKeyPress moves
 * the tab and cursor; a buy key marks the shop busy, switches to state 20 and puts a Dialog on the
 * display with the good's name, its text and the fixed channel fields, with a ShopListener
 * attached. In state 20 keys are ignored, so tab and cursor still point at the chosen good when
 * runAction hands it out; resetState returns the panel to state 10. onEnter loads the images and
 * onExit drops the still ones.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmsShopScreen extends Scene implements ShopListener.Shop {

    private Image shopBg = null;

    private Image iconA = null;

    private Image iconB = null;

    private AnimatedSprite animA = null;

    private AnimatedSprite animB = null;

    /**
     * 0 or 1; selects the row of products and which icon, sprite and description set is drawn.
     */
    private byte tab = 0;

    /**
     * Row 0 to 5 within the tab, wrapped by the up and down keys.
     */
    private int cursor = 0;

    /**
     * 10 shows the list and accepts keys; 20 is set while a purchase Dialog is up, and in it the
     * panel draws nothing.
     */
    private int state = 10;

    /**
     * The four channel strings are passed to every Dialog in the order A, B, C, D.
     */
    private String channelA;

    private String channelB;

    private String channelC;

    private String channelD;

    /**
     * Passed unchanged to every Dialog, whatever good is chosen.
     */
    private int priceCode;

    private String serviceNumber;

    /**
     * Set when a purchase starts; other code reads and changes it through isBusy and setBusy.
     */
    private boolean busy;

    /**
     * Indexed as [tab][cursor]; the full string becomes the Dialog's description and the text
     * before the full-width colon becomes the good's name, e.g. "还魂丹" for [0][0].
     */
    private String[][] products = new String[][]{{"还魂丹：可复活战斗中的人物。10个，", "双倍金钱：开启双倍金钱，赚钱松松的。", "双倍经验 ：开启双倍经验，可快速升级。", "替身娃娃：战斗死亡后可在忘川河复活，直接继续游戏。10个，", "隐身符：可使主角行走速度加快，且开启不遇怪。20个，", "归元露：对宠物进行晋级。10个,", ""}, {"九转丹：可使主角连升三级。5个，", "元灵丹：可使宠物连升三级。5个，", "易筋丹：可重置主角属性加点数。10个，", "神器套装：神器装备七件套。7件，", "换骨丹：可改变宠物五行属性。10个，", "一万金币：直接获得10000金币，不用辛苦打怪。"}};

    /**
     * A single Form is created with the shop and handed to every Dialog.
     */
    private Form form = new Form("游戏");

    public SmsShopScreen(PanelManagerScreen screen) {
        super(screen);
        String[] chargeCodes = {"CHARGE_CODE_PLACEHOLDER", "CHARGE_CODE_PLACEHOLDER"};
        String[] smsNumbers = {"1065000000000000", "1065000000000000"};
        this.channelA = "GAME_ID_PLACEHOLDER";
        this.channelB = "CHANNEL_ID_PLACEHOLDER";
        this.channelC = "00";
        this.channelD = "000";
        this.priceCode = 2;
        this.serviceNumber = "000-00000000";
        this.busy = false;
    }

    @Override
    public final void onEnter() {
        try {
            this.shopBg = Image.createImage("/ResRes/SmsShop.png");
            this.iconA = Image.createImage("/ResRes/SmsShopRes1.png");
            this.iconB = Image.createImage("/ResRes/SmsShopRes2.png");
            // Both sprites load the same image; animB's frames are then mirrored in place so that
            // it faces the other way at its tab-1 spot on the panel's left edge.
            this.animA = new AnimatedSprite(Image.createImage("/ResOther/index.png"), 2, 1, 0);
            this.animB = new AnimatedSprite(Image.createImage("/ResOther/index.png"), 2, 1, 0);
            for (int i = 0; i < this.animB.getFrames().length; ++i) {
                this.animB.getFrames()[i] = ImageMirror.mirrorHorizontally(this.animB
                        .getFrames()[i]);
            }
        } catch (IOException ie) {
            // If a load fails, the remaining images stay null; render checks the icons and sprites
            // for null before drawing them.
            ie.printStackTrace();
        }
    }

    @Override
    public final void render(Graphics g) {
        if (this.active) {
            switch (this.state) {
                case 10:
                    g.drawImage(this.shopBg, this.originX, this.originY, 0);
                    g.setColor(3978097);
                    // The highlight row moves 20 pixels per cursor step, e.g. cursor 3 fills from
                    // originY + 81 with a height of 20.
                    g.fillRect(this.originX + 14, this.originY + 21 + 20 * this.cursor, 148, 20);
                    final SmsShopScreen sms = this;
                    final Graphics g2 = g;
                    // Anchor 17 centers the icon horizontally on its x; the current tab's sprite
                    // is advanced inside render itself, on every third tick of the screen's frame
                    // counter.
                    if (sms.iconA != null && sms.iconB != null && sms.animA != null && sms.animB != null) {
                        switch (sms.tab) {
                            case 0: {
                                g2.drawImage(sms.iconA, sms.originX + 88, sms.originY + 24, 17);
                                sms.animA.drawFrame(g2, sms.originX + 165, sms.originY + 76);
                                if (sms.screen.frameCounter % 3L == 0L) {
                                    sms.animA.advanceFrame();
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                // The tab-1 icon is centered on the midpoint of the panel image
                                // instead of at the fixed x of 88.
                                g2.drawImage(sms.iconB, sms.originX + sms.shopBg.getWidth() / 2, sms.originY + 24, 17);
                                sms.animB.drawFrame(g2, sms.originX + 5, sms.originY + 76);
                                if (sms.screen.frameCounter % 3L == 0L) {
                                    sms.animB.advanceFrame();
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    final Graphics g3 = g;
                    final SmsShopScreen sms2 = this;
                    // Descriptions are drawn at originY + 156, with a second line at + 172 giving
                    // the pack size where the good has one; this switch must list the goods in the
                    // same order as products and runAction.
                    g3.setColor(16776960);
                    switch (sms2.tab) {
                        case 0: {
                            switch (sms2.cursor) {
                                case 0: {
                                    g3.drawString("-可复活战斗中的人物", sms2.originX + 26, sms2.originY + 156, 0);
                                    g3.drawString("-10个", sms2.originX + 26, sms2.originY + 172, 0);
                                    break;
                                }
                                case 1: {
                                    g3.drawString("-获得双倍金钱掉落", sms2.originX + 26, sms2.originY + 156, 0);
                                    break;
                                }
                                case 2: {
                                    g3.drawString("-获得双倍经验掉落", sms2.originX + 26, sms2.originY + 156, 0);
                                    break;
                                }
                                case 3: {
                                    g3.drawString("-主角可在忘川河复活", sms2.originX + 26, sms2.originY + 156, 0);
                                    g3.drawString("-10个", sms2.originX + 26, sms2.originY + 172, 0);
                                    break;
                                }
                                case 4: {
                                    g3.drawString("-可使行走加速且不遇怪", sms2.originX + 26, sms2.originY + 156, 0);
                                    g3.drawString("-20个", sms2.originX + 26, sms2.originY + 172, 0);
                                    break;
                                }
                                case 5: {
                                    g3.drawString("-可对宠物进行进化", sms2.originX + 26, sms2.originY + 156, 0);
                                    g3.drawString("-10个", sms2.originX + 26, sms2.originY + 172, 0);
                                    break;
                                }
                            }
                            break;
                        }
                        case 1: {
                            switch (sms2.cursor) {
                                case 0: {
                                    g3.drawString("-主角等级可提升三级", sms2.originX + 26, sms2.originY + 156, 0);
                                    g3.drawString("-5个", sms2.originX + 26, sms2.originY + 172, 0);
                                    break;
                                }
                                case 1: {
                                    g3.drawString("-宠物等级可提升三级", sms2.originX + 26, sms2.originY + 156, 0);
                                    g3.drawString("-5个", sms2.originX + 26, sms2.originY + 172, 0);
                                    break;
                                }
                                case 2: {
                                    g3.drawString("-可重置主角点数", sms2.originX + 26, sms2.originY + 156, 0);
                                    g3.drawString("-10个", sms2.originX + 26, sms2.originY + 172, 0);
                                    break;
                                }
                                case 3: {
                                    g3.drawString("-获得神器套装", sms2.originX + 26, sms2.originY + 156, 0);
                                    g3.drawString("-7件", sms2.originX + 26, sms2.originY + 172, 0);
                                    break;
                                }
                                case 4: {
                                    g3.drawString("-可改变宠物五行属性", sms2.originX + 26, sms2.originY + 156, 0);
                                    g3.drawString("-10个", sms2.originX + 26, sms2.originY + 172, 0);
                                    break;
                                }
                                case 5: {
                                    g3.drawString("-获得10000金币", sms2.originX + 26, sms2.originY + 156, 0);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final void resetState(final int code) {
        this.state = 10;
    }

    @Override
    public final boolean handleKeyPress(final int key) {
        if (this.active) {
            switch (this.state) {
                case 10: {
                    // soft keys close or buy, left/right switch tabs, up/down move the cursor
                    switch (key) {
                        // Closing returns the screen to state 30, hides panel 15, shows the HUD
                        // and resets tab and cursor so that the next visit starts on the first
                        // good.
                        case -7: {
                            this.screen.setState(30);
                            this.screen.getPanels()[15].setActive(false);
                            this.screen.getHudPanel().setActive(true);
                            this.tab = 0;
                            this.cursor = 0;
                            this.onExit();
                            return true;
                        }
                        case -4: {
                            this.tab = 1;
                            this.cursor = 0;
                            return true;
                        }
                        // Buy: the name passed is the text up to the full-width colon, e.g.
                        // products[1][5] gives "一万金币"; state 20 blocks further keys until
                        // resetState is called.
                        case -5:
                        case -6:
                        case 53: {
                            this.busy = true;
                            this.state = 20;
                            final Dialog dialog = new Dialog(this.screen, this.screen.midlet, this.form, this.channelA, this.channelB,
                                    this.channelC, this.channelD, this.priceCode,
                                    this.products[this.tab][this.cursor].substring(0, this.products[this.tab][this.cursor].indexOf("：")),
                                    this.products[this.tab][this.cursor], this.serviceNumber);
                            dialog.setListener(new ShopListener());
                            Display.getDisplay(this.screen.midlet).setCurrent(dialog);
                            return true;
                        }
                        case -3: {
                            this.tab = 0;
                            this.cursor = 0;
                            return true;
                        }
                        // Up wraps from 0 to 5 and down wraps from 5 to 0, matching the six goods
                        // per tab.
                        case -1: {
                            --this.cursor;
                            if (this.cursor < 0) {
                                this.cursor = 5;
                                return true;
                            }
                            return true;
                        }
                        case -2: {
                            ++this.cursor;
                            if (this.cursor > 5) {
                                this.cursor = 0;
                                return true;
                            }
                            return true;
                        }
                    }
                    // Keys that are not listed fall through and return false.
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean handleKeyRelease(final int key) {
        return false;
    }

    @Override
    public final void onExit() {
        this.shopBg = null;
        this.iconA = null;
        this.iconB = null;
    }

    @Override
    public final void setBusy(final boolean value) {
        this.busy = value;
    }

    @Override
    public final boolean isBusy() {
        return this.busy;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void runAction() {
        switch (this.tab) {
            case 0:
                switch (this.cursor) {
                    case 0: {
                        this.screen.getInventory().addItem(GameObject.create(1, 77, 10), this.screen.getInventory().bags);
                        break;
                    }
                    case 1: {
                        // Double money and double experience call setMode on the battle with 0 and
                        // 1 instead of adding an item.
                        this.screen.getBattle().setMode(0);
                        break;
                    }
                    case 2: {
                        this.screen.getBattle().setMode(1);
                        break;
                    }
                    case 3: {
                        this.screen.getInventory().addItem(GameObject.create(3, 147, 10), this.screen.getInventory().bags);
                        break;
                    }
                    case 4: {
                        this.screen.getInventory().addItem(GameObject.create(3, 150, 20), this.screen.getInventory().bags);
                        break;
                    }
                    case 5: {
                        this.screen.getInventory().addItem(GameObject.create(3, 148, 10), this.screen.getInventory().bags);
                        break;
                    }
                }
                break;
            case 1:
                switch (this.cursor) {
                    case 0: {
                        this.screen.getInventory().addItem(GameObject.create(3, 155, 5), this.screen.getInventory().bags);
                        break;
                    }
                    case 1: {
                        this.screen.getInventory().addItem(GameObject.create(3, 156, 5), this.screen.getInventory().bags);
                        break;
                    }
                    case 2: {
                        this.screen.getInventory().addItem(GameObject.create(3, 154, 10), this.screen.getInventory().bags);
                        break;
                    }
                    case 3: {
                        // The seven-piece set adds seven separate objects with a count of one
                        // each, matching "7件".
                        this.screen.getInventory().addItem(GameObject.create(0, 17, 1), this.screen.getInventory().bags);
                        this.screen.getInventory().addItem(GameObject.create(0, 41, 1), this.screen.getInventory().bags);
                        this.screen.getInventory().addItem(GameObject.create(0, 46, 1), this.screen.getInventory().bags);
                        this.screen.getInventory().addItem(GameObject.create(0, 51, 1), this.screen.getInventory().bags);
                        this.screen.getInventory().addItem(GameObject.create(0, 56, 1), this.screen.getInventory().bags);
                        this.screen.getInventory().addItem(GameObject.create(0, 61, 1), this.screen.getInventory().bags);
                        this.screen.getInventory().addItem(GameObject.create(0, 66, 1), this.screen.getInventory().bags);
                        break;
                    }
                    case 4: {
                        this.screen.getInventory().addItem(GameObject.create(3, 149, 10), this.screen.getInventory().bags);
                        break;
                    }
                    case 5: {
                        // Ten thousand goes straight to money, as the product text says.
                        this.screen.getInventory().addMoney(10000);
                        break;
                    }
                }
                break;
        }
    }

}
