/*
 * Shows the player's status screen and lets the player spend stat points. onEnter loads the
 * background, the bar strip, the cursor and the marker images, and onExit drops them all. Between
 * the two, update keeps the player animation running and render draws the portrait, the level, the
 * health, energy and experience bars with their numbers, nine attribute values and the unspent
 * point count. handleKeyPress drives a two-level cursor through the inherited index field: -1
 * means idle and 0 means choosing one of four rows held in rowIndex. Each accepted key ends with
 * updateFrame, which picks the marker frame from the remaining point count.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScene extends Scene {
    private Image handImage = null;
    /**
     * Two-frame marker drawn beside each of the four stat rows; frameIndex picks which frame
     * shows.
     */
    private AnimatedSprite markerSprite = null;
    /**
     * Three-frame sprite, advanced every fifth game frame while a row is being chosen.
     */
    private AnimatedSprite hintSprite = null;
    /**
     * Four slices cut from one strip: index 0 is the empty bar frame and indexes 1, 2 and 3 are
     * the fills for experience, energy and health.
     */
    private Image[] hpmpImages = null;
    private Image percentImage = null;
    /**
     * Either 0 or 1. updateFrame sets it to 1 while stat points remain.
     */
    private int frameIndex = 0;
    /**
     * Selected row from 0 to 3, wrapped by the up and down keys. It also picks which baseStats
     * entry gets a point and which MapData group gets hint sprites.
     */
    private int rowIndex = 0;

    public LoadingScene(PanelManagerScreen manager) {
        super(manager);
    }

    public final void onEnter() {
        try {
            background = Image.createImage("/ResMenu/1.png");

            // The strip holds four bars stacked vertically: frame, exp, mp, hp
            hpmpImages = new Image[4];
            String path = "/ResUI/hpmpexp.png";
            LoadingScene scene = this;
            // A failed load of the strip is swallowed so the other images still load, and
            // hpmpImages is then left with null entries.
            try {
                Image temp = Image.createImage(path);
                for (int i = 0; i < 4; i++) {
                    // Each slice is a quarter of the strip's height. For example, a 40-pixel strip
                    // gives 10-pixel slices starting at y 0, 10, 20 and 30, which matches the
                    // 10-pixel spacing of the bars in render.
                    scene.hpmpImages[i] = Image.createImage(temp, 0, i * (temp.getHeight() / 4),
                            temp.getWidth(), temp.getHeight() / 4, 0);
                }
            } catch (IOException ignored) {
            }

            handImage = Image.createImage("/ResOther/hand.png");

            Image draftSprite = Image.createImage("/ResOther/add.png");
            markerSprite = new AnimatedSprite(draftSprite, 1, 2, 0);

            Image tipSprite = Image.createImage("/ResOther/tishiPoint.png");
            hintSprite = new AnimatedSprite(tipSprite, 3, 1, 0);

            percentImage = Image.createImage("/ResOther/baifenhao.png");
        } catch (IOException iOException) {
            // Any other load failure stops loading here and leaves the later fields null. render
            // checks percentImage and markerSprite before it draws them.
            return;
        }
    }

    public final void onExit() {
        background = null;
        handImage = null;
        markerSprite = null;
        hintSprite = null;
        hpmpImages = null;
        percentImage = null;
    }

    public final void update() {
        // When nextFrame reports true for the current frame count, action 0 is started again.
        if (game.getPlayer().animation.nextFrame(game.frameCount)) {
            game.getPlayer().animation.startAction(0);
        }
    }

    public final void render(Graphics g) {
        // Nothing is drawn while the scene is inactive. The inherited originX and originY offset
        // every position below.
        if (!active) {
            return;
        }
        g.drawImage(background, originX, originY, 0);
        // The player's animation is drawn as the portrait, with 43,106 relative to the origin as
        // its anchor point.
        game.getPlayer().animation.draw(g, originX + 43, originY + 106);

        int level = game.getPlayer().getLevel();
        // The level is drawn right-to-left from x 128, so its last digit lines up there whatever
        // its length.
        TextPanel.drawNumberRtl(g, 128 + originX, 38 + originY, 0, level);

        int barX = originX + 18;
        int barY = originY + 114;
        // Three empty bar frames from slice 0 at y 114, 124 and 134. Anchor 20 is TOP|LEFT.
        for (int i = 0; i < 3; i++) {
            g.drawImage(hpmpImages[0], barX, barY + i * 10, 20);
        }

        int hpBarX = originX + 18;
        int hpBarY = originY + 114;
        if (hpmpImages != null) {
            int currentHp = game.getPlayer().getHealthBar().getValue();
            int maxHp = game.getPlayer().getHealthBar().getMax();
            // The fill is scaled against getMax() - 1, the same maximum the label shows. For
            // example, value 30, getMax 61 and a 120-pixel slice give 30 * 120 / 60 = 60 pixels,
            // so the bar is half full. drawRegion crops the slice to that width.
            int width = currentHp * hpmpImages[3].getWidth() / (maxHp - 1);
            g.drawRegion(hpmpImages[3], 0, 0, width, hpmpImages[3].getHeight(),
                    0, hpBarX, hpBarY, 0);
        }

        int mpBarX = originX + 18;
        int mpBarY = originY + 124;
        if (hpmpImages != null) {
            int currentMp = game.getPlayer().getEnergyBar().getValue();
            int maxMp = game.getPlayer().getEnergyBar().getMax();
            // Energy uses the same scaling with slice 2, one row below health.
            int width = currentMp * hpmpImages[2].getWidth() / (maxMp - 1);
            g.drawRegion(hpmpImages[2], 0, 0, width, hpmpImages[2].getHeight(),
                    0, mpBarX, mpBarY, 0);
        }

        int expBarX = originX + 18;
        int expBarY = originY + 134;
        if (hpmpImages != null) {
            int currentExp = game.getPlayer().getExp().getValue();
            int maxExp = game.getPlayer().getExp().getMax();
            // Experience uses the same scaling with slice 1, on the third row.
            int width = currentExp * hpmpImages[1].getWidth() / (maxExp - 1);
            g.drawRegion(hpmpImages[1], 0, 0, width, hpmpImages[1].getHeight(),
                    0, expBarX, expBarY, 0);
        }

        int hpLabelX = originX + 43;
        int hpLabelY = originY + 111;
        if (game.getPlayer().getHealthBar() != null) {
            // The label reads as the current value over getMax() - 1, next to the bar on the same
            // row.
            TextPanel.drawNumberWithPrefix(g, game.getPlayer().getHealthBar().getValue(),
                    game.getPlayer().getHealthBar().getMax() - 1, hpLabelX, hpLabelY);
        }

        int mpLabelX = originX + 43;
        int mpLabelY = originY + 121;
        if (game.getPlayer().getEnergyBar() != null) {
            TextPanel.drawNumberWithPrefix(g, game.getPlayer().getEnergyBar().getValue(),
                    game.getPlayer().getEnergyBar().getMax() - 1, mpLabelX, mpLabelY);
        }

        int expLabelX = originX + 43;
        int expLabelY = originY + 131;
        if (game.getPlayer().getExp() != null) {
            TextPanel.drawNumberWithPrefix(g, game.getPlayer().getExp().getValue(),
                    game.getPlayer().getExp().getMax() - 1, expLabelX, expLabelY);
        }

        int statX0 = originX + 128;
        int statY0 = originY + 56;
        if (game.getPlayer() != null) {
            // Attributes 0 to 3 are the four rows the cursor can raise. They are drawn
            // left-to-right at x 128 on y 56, 72, 92 and 110.
            TextPanel.drawNumberLtr(g, statX0, statY0, 0, game.getPlayer().getAttribute(0));
        }

        int statX1 = originX + 128;
        int statY1 = originY + 72;
        if (game.getPlayer() != null) {
            TextPanel.drawNumberLtr(g, statX1, statY1, 0, game.getPlayer().getAttribute(1));
        }

        int statX2 = originX + 128;
        int statY2 = originY + 92;
        if (game.getPlayer() != null) {
            TextPanel.drawNumberLtr(g, statX2, statY2, 0, game.getPlayer().getAttribute(2));
        }

        int statX3 = originX + 128;
        int statY3 = originY + 110;
        if (game.getPlayer() != null) {
            TextPanel.drawNumberLtr(g, statX3, statY3, 0, game.getPlayer().getAttribute(3));
        }

        int statX4 = originX + 128;
        int statY4 = originY + 128;
        if (game.getPlayer() != null) {
            // Unspent stat points, shown under the four raisable rows.
            TextPanel.drawNumberLtr(g, statX4, statY4, 0, game.getPlayer().getStatPoints());
        }

        int defX0 = originX + 42;
        int defY0 = originY + 154;
        if (game.getPlayer() != null) {
            // Attributes 4 to 6 form a lower two-column block at x 42 and x 128.
            TextPanel.drawNumberLtr(g, defX0, defY0, 0, game.getPlayer().getAttribute(4));
        }

        int defX1 = originX + 128;
        int defY1 = originY + 154;
        if (game.getPlayer() != null) {
            TextPanel.drawNumberLtr(g, defX1, defY1, 0, game.getPlayer().getAttribute(5));
        }

        int defX2 = originX + 42;
        int defY2 = originY + 172;
        if (game.getPlayer() != null) {
            TextPanel.drawNumberLtr(g, defX2, defY2, 0, game.getPlayer().getAttribute(6));
        }

        // Value stored in thousandths, shown as a percentage with one decimal
        int defX3 = originX + 42;
        int defY3 = originY + 190;
        if (game.getPlayer() != null) {
            // For example, an attribute 8 value of 12345 puts 12 right-aligned before the point
            // and 12345 % 1000 / 100 = 3 after it, followed by the percent image.
            TextPanel.drawNumberRtl(g, defX3 + 6, defY3, 0, game.getPlayer().getAttribute(8) / 1000);
            TextPanel.drawNumberLtr(g, defX3 + 15, defY3, 0, game.getPlayer().getAttribute(8) % 1000 / 100);
            // The decimal point is a 3x3 black outline with a 2x2 white fill, set with RGB colors,
            // between the two numbers.
            g.setColor(0);
            g.drawRect(defX3 + 11, defY3 + 3, 3, 3);
            g.setColor(16777215);
            g.fillRect(defX3 + 12, defY3 + 4, 2, 2);
            if (percentImage != null) {
                g.drawImage(percentImage, defX3 + 26, defY3, 0);
            }
        }

        int defX4 = originX + 128;
        int defY4 = originY + 172;
        if (game.getPlayer() != null) {
            // Attribute 7 uses the same decimal layout in the right column.
            TextPanel.drawNumberRtl(g, defX4 + 6, defY4, 0, game.getPlayer().getAttribute(7) / 1000);
            TextPanel.drawNumberLtr(g, defX4 + 15, defY4, 0, game.getPlayer().getAttribute(7) % 1000 / 100);
            g.setColor(0);
            g.drawRect(defX4 + 11, defY4 + 3, 3, 3);
            g.setColor(16777215);
            g.fillRect(defX4 + 12, defY4 + 4, 2, 2);
            if (percentImage != null) {
                g.drawImage(percentImage, defX4 + 26, defY4, 0);
            }
        }

        // Draws a fixed glyph in red with the game font below the right column.
        g.setColor(16711680);
        g.setFont(game.getFont());
        g.drawString("\u6728", originX + 128, originY + 185, 0);

        if (markerSprite != null) {
            for (int i = 0; i < 4; i++) {
                // Markers sit at y 53, 71, 89 and 107, each 18 pixels apart to match the hand
                // cursor step.
                g.drawImage(markerSprite.getFrames()[frameIndex], originX + 158, originY + 53 + i * 18, 0);
            }
        }

        if (index == 0) {
            // The hand is 6 pixels lower than the marker of the selected row.
            g.drawImage(handImage, originX + 163, originY + 59 + rowIndex * 18, 0);
        }

        // Hint sprites are drawn only while a row is being chosen.
        if (index != 0) {
            return;
        }

        // rowIndex picks a group in MapData, and each entry in that group names a screen
        // position where the hint sprite is drawn.
        for (int i = 0; i < MapData.groups[rowIndex].length; i++) {
            g.drawImage(hintSprite.getFrames()[hintSprite.getFrameIndex()],
                    MapData.positions[MapData.groups[rowIndex][i]][0],
                    MapData.positions[MapData.groups[rowIndex][i]][1], 0);
        }
        // The hint sprite advances only on frames that are multiples of 5, so its animation runs
        // slower than the game loop.
        if (game.frameCount % 5L == 0L) {
            hintSprite.advanceFrame();
        }
    }

    public final boolean handleKeyPress(int keyCode) {
        // Keys are ignored unless the scene is active and the game state is 50, and then false is
        // returned.
        if (!active) {
            return false;
        }
        if (game.getState() != 50) {
            return false;
        }
        switch (keyCode) {
            // Key -7 returns to the idle level and resets the cursor to the first row.
            case -7:
                index = -1;
                rowIndex = 0;
                break;
            // Confirm keys, including 53 (KEY_NUM5). From idle they enter row selection; during
            // selection they spend a point on the selected row.
            case -6:
            case -5:
            case 53:
                switch (index) {
                    case -1:
                        index = 0;
                        break;
                    case 0:
                        // Points are added only while getStatPoints is above zero, so the count
                        // cannot go negative. recalculateStats runs either way.
                        if (game.getPlayer().getStatPoints() > 0) {
                            // rowIndex maps directly onto baseStats[0] to baseStats[3].
                            switch (rowIndex) {
                                case 0: {
                                    game.getPlayer().baseStats[0]++;
                                    break;
                                }
                                case 1: {
                                    game.getPlayer().baseStats[1]++;
                                    break;
                                }
                                case 2: {
                                    game.getPlayer().baseStats[2]++;
                                    break;
                                }
                                case 3: {
                                    game.getPlayer().baseStats[3]++;
                                }
                            }
                            game.getPlayer().setStatPoints(game.getPlayer().getStatPoints() - 1);
                        }
                        game.getPlayer().recalculateStats();
                        break;
                }
                break;
            // Keys -2 and 56 (KEY_NUM8). From idle they enter selection; otherwise they move the
            // hand down one row, wrapping from 3 to 0.
            case -2:
            case 56:
                switch (index) {
                    case -1:
                        index = 0;
                        break;
                    case 0:
                        if (++rowIndex > 3) {
                            rowIndex = 0;
                            break;
                        }
                }
                break;
            // Keys -1 and 50 (KEY_NUM2) act only during selection, moving up one row and wrapping
            // from 0 to 3.
            case -1:
            case 50:
                switch (index) {
                    case 0:
                        if (--rowIndex < 0) {
                            rowIndex = 3;
                            break;
                        }
                }
                break;
        }
        // Runs after every key that passes the guards, including keys with no case above, so the
        // marker frame follows the point count spent here.
        updateFrame();
        // Any key that passed the guards counts as handled.
        return true;
    }

    public final boolean handleKeyRelease(int keyCode) {
        // Key releases are never consumed.
        return false;
    }

    public final void updateFrame() {
        // Example: with 2 points left, frameIndex becomes 1; after both are spent it becomes 0.
        boolean canUpgrade = game.getPlayer().getStatPoints() > 0;
        if (canUpgrade) {
            frameIndex = 1;
        } else {
            frameIndex = 0;
        }
    }
}
