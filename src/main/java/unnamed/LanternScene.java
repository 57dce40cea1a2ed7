/*
 * Runs a lantern puzzle and a kill-count errand on map 17 as one story step driven by numbered
 * events. Event 3 moves stage from 0 through 3, event 0 reacts to the id of the dialog that just
 * closed, event 1 counts kills of monster type 17 in manager.triggers[0], and event 7 flips the
 * lantern whose box holds the player. update opens follow-up dialogs once the player reaches zone,
 * and paint draws the door, lit lanterns, the kill tally and a quest mark over NPC 65 chosen by
 * manager.kind.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LanternScene extends StoryStep {

    private StageController manager;
    private HitBox zone;
    /**
     * Set when dialog 1015 opens; update then opens dialog 1016 the first time the player is
     * inside zone and clears it.
     */
    private boolean triggerPending;
    /**
     * Turns on the kill tally in paint and the dialog 1017 check in update; set by dialog 1016 or
     * when resuming with task index 11.
     */
    private boolean counterReady;
    private int stage;
    private Image lanternImage;
    private HitBox[] lanterns;
    /**
     * searching gates the six-lantern puzzle and finalCheck the later three-lantern check, both
     * run by event 7.
     */
    private boolean searching;
    private boolean finalCheck;
    /**
     * One entry per lantern, -1 unlit and 1 lit; event 7 negates an entry to toggle it.
     */
    private short[] lanternLit;
    /**
     * Tile column of each lantern, shared by the hit boxes and by paint so drawing and hit tests
     * line up.
     */
    private short[] lanternSlots;
    private Image doorImage;
    private String[][] dialogues;

    LanternScene(StageController questState, PanelManagerScreen context) {
        super(context);
        this.zone = null;
        this.triggerPending = false;
        this.counterReady = false;
        this.stage = 0;
        this.lanternImage = null;
        this.lanterns = null;
        this.searching = true;
        this.finalCheck = false;
        this.lanternLit = new short[]{-1, -1, -1, -1, -1, -1};
        this.lanternSlots = new short[]{1, 5, 9, 15, 19, 23};
        this.doorImage = null;
        this.manager = questState;
        // Layer 17 at row 22, column 18, two tiles each way: pixels 288 to 320 across and 352 to
        // 384 down.
        this.zone = new HitBox(17, 22, 18, 2, 2, 16);
        this.triggerPending = false;
        this.counterReady = false;
        this.doorImage = null;
        this.lanternImage = null;
        this.lanterns = null;
        this.dialogues = new String[][]{
            {"\u5b8c\u6210\u4efb\u52a1 \u5c0f\u5996\u70b9\u706f", "......", "\u73b0\u573a\u53c8\u662f\u4e00\u7247\u5b89\u9759...", "\u8fc7\u4e86\u4e00\u4f1a\uff01"}, 
            {"\u63a5\u53d7\u4efb\u52a1 \u5de1\u6d77\uff01\u6740\u5996\uff01", " \u505a\u4e71\u7684\u6d77\u5996\u5728\u9644\u8fd1\u6709\u5f88\u591a"},
            {"\u5b8c\u6210\u4efb\u52a1 \u5de1\u6d77\uff01\u6740\u5996\uff01", "\u63a5\u53d7\u4efb\u52a1 \u6c34\u7075\u73e0", "\u6c34\u7075\u73e0\u7531\u7384\u6b66\u4e4b\u7075\u770b\u5b88\uff0c", "\u70b9\u4eae2\u30013\u30014\u76cf\u706f", "\u624d\u80fd\u6253\u5f00\u795e\u6bbf\u4e4b\u95e8\uff01"},
            {"\u795e\u6bbf\u4e4b\u95e8\u5df2\u6253\u5f00\uff01"}
        };
        // kind 4 hides the quest mark in paint until a later phase sets another value.
        this.manager.kind = 4;
        this.x.getHudPanel().movingBoard.setOpening(true);
        this.searching = true;
        this.finalCheck = false;
        this.stage = 0;
        this.lanternLit = new short[]{-1, -1, -1, -1, -1, -1};
        this.lanternSlots = new short[]{1, 5, 9, 15, 19, 23};
        // Resuming while task index 11 is already held skips the puzzle and opening dialogs: stage
        // 2 means the next event 3 starts the final check, and the tally shows at once.
        if (this.x.getTaskPanel().getTask() != null && this.x.getTaskPanel().getTask().getIndex() == 11) {
            this.searching = false;
            this.stage = 2;
            this.manager.kind = 1;
            this.counterReady = true;
        }

        this.lanterns = new HitBox[6];

        for (int index = 0; index < this.lanterns.length; ++index) {
            // Each box is one tile wide and three tall from row 1; slot 5 gives left 80, top 16,
            // width 16, height 48.
            this.lanterns[index] = new HitBox(17, 1, this.lanternSlots[index], 1, 3, 16);
        }

        // A failed load is dropped and leaves doorImage null, which turns off the door and lantern
        // drawing in paint.
        try {
            this.lanternImage = Image.createImage("/ResCadorning/deng.png");
            this.doorImage = Image.createImage("/ResCadorning/door2.png");
        } catch (Exception e) {
        }

    }

    private void clearSlots(int value) {
        for (int slot = 0; slot < this.lanternLit.length; ++slot) {
            this.lanternLit[slot] = -1;
        }

    }

    public final void handleEvent(int event) {
        switch (event) {
            case 0:
                // Acts on the dialog that just ended, chosen by its talk id; other ids do nothing.
                switch (this.x.getDialogPanel().getCurrentTalk().getId()) {
                    case 1015:
                        this.x.getDialogPanel().setActive(false);
                        this.x.setState(30);
                        this.manager.kind = 0;
                        return;
                    case 1016:
                        this.x.getDialogPanel().setActive(false);
                        this.x.getHudPanel().showMessages(this.dialogues[1]);
                        this.manager.kind = 1;
                        this.counterReady = true;
                        return;
                    case 1017:
                        this.x.getNpcManager().abandonTask();
                        this.x.getDialogPanel().setActive(false);
                        this.x.getHudPanel().showMessages(this.dialogues[2]);
                        // Switching to quest 20 ends the kill errand: triggers[0] = -1 stops event
                        // 1 from counting and hides the tally in paint.
                        this.x.getTaskPanel().acceptTask(new Quest(20), -1);
                        this.manager.kind = 4;
                        this.manager.triggers[0] = -1;
                        return;
                    case 1018:
                        this.x.getDialogPanel().setActive(false);
                        this.x.getHudPanel().showMessages(this.dialogues[3]);
                        return;
                    default:
                        return;
                }
            case 1:
                // -1 means no count is running; kills of other types are ignored, and the count
                // stops at 10, where the task moves to state 2 and the mark to kind 2.
                if (this.manager.triggers[0] != -1) {
                    switch (this.x.getNpcManager().getTargetMonsterType()) {
                        case 17:
                            if (this.manager.triggers[0] < 10) {
                                ++this.manager.triggers[0];
                                if (this.manager.triggers[0] == 10) {
                                    this.x.getTaskPanel().getTask().setState(2);
                                    this.manager.kind = 2;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                // Each call runs the current stage and advances it, except the last, which tears
                // the step down; e.g. stage 0 opens dialog 1015 and arms the zone trigger.
                switch (this.stage) {
                    case 0:
                        this.x.openDialog(1015, -1);
                        this.triggerPending = true;
                        ++this.stage;
                        return;
                    case 1:
                        this.x.getTaskPanel().acceptTask(new Quest(11), -1);
                        this.manager.triggers[0] = 0;
                        this.x.setState(30);
                        ++this.stage;
                        return;
                    case 2:
                        this.finalCheck = true;
                        this.x.setState(30);
                        ++this.stage;
                        return;
                    case 3:
                        // Last stage: sets trigger 18, drops the images, boxes and texts, clears
                        // step slot 20 in the controller, sets flag 21 to 1 and flag 20 to 0, then
                        // advances the controller and rebuilds its steps.
                        StageController.setTrigger(this.manager, 18);
                        this.x.setState(30);
                        this.zone = null;
                        this.lanternImage = null;
                        this.lanterns = null;
                        this.lanternLit = null;
                        this.lanternSlots = null;
                        this.doorImage = null;
                        this.dialogues = null;
                        StageController.getSteps(this.manager)[20] = null;
                        StageController.getFlags(this.manager)[21] = 1;
                        StageController.getFlags(this.manager)[20] = 0;
                        StageController.nextStage(this.manager);
                        this.manager.initSteps();
                        return;
                }
                break;
            case 7:
                if (this.searching) {
                    for (int index = 0; index < this.lanterns.length; ++index) {
                        // A lantern only reacts while the player's move direction is 0 and its box
                        // is on the current map id; negating turns -1 into 1 and back, so a second
                        // toggle unlights it.
                        if (this.x.getPlayer().getMoveDirection() == 0 && this.lanterns[index] != null && this.lanterns[index].containsOnLayer(this.x.getMap().getMapId(), this.x.getPlayer().getX(), this.x.getPlayer().getY())) {
                            this.lanternLit[index] = (short) (-this.lanternLit[index]);
                            // Solved once every lantern is lit
                            boolean allLit = true;

                            for (int slot = 0; slot < this.lanternLit.length; ++slot) {
                                if (this.lanternLit[slot] == -1) {
                                    allLit = false;
                                    break;
                                }
                            }

                            // On success dialogues[0] is shown, the held task is abandoned, and
                            // lanterns reset so the final check starts with none lit.
                            if (allLit) {
                                this.x.getHudPanel().showMessages(this.dialogues[0]);
                                this.x.getNpcManager().abandonTask();
                                this.clearSlots(-1);
                                this.searching = false;
                            }
                        }
                    }
                }

                if (this.finalCheck) {
                    for (int index = 0; index < this.lanterns.length; ++index) {
                        if (this.x.getPlayer().getMoveDirection() == 0 && this.lanterns[index] != null && this.lanterns[index].containsOnLayer(this.x.getMap().getMapId(), this.x.getPlayer().getX(), this.x.getPlayer().getY())) {
                            this.lanternLit[index] = (short) (-this.lanternLit[index]);
                            // Only lanterns 1, 2 and 3, at tile columns 5, 9 and 15, must be lit;
                            // the other three may be in either state.
                            if (this.lanternLit[1] == 1 && this.lanternLit[2] == 1 && this.lanternLit[3] == 1) {
                                this.x.openDialog(1018, -1);
                                this.clearSlots(-1);
                                this.finalCheck = false;
                            }
                        }
                    }
                }
        }

    }

    public final void update() {
        // zone is tested against the current map id, so both checks only fire on map 17.
        if (this.triggerPending && this.zone != null && this.zone.containsOnLayer(this.x.getMap().getMapId(), this.x.getPlayer().getX(), this.x.getPlayer().getY())) {
            this.x.openDialog(1016, 65);
            this.triggerPending = false;
        }

        // Needs the kill count at 10 or more; clearing counterReady makes this fire once and also
        // hides the tally.
        if (this.counterReady && this.manager.triggers[0] >= 10 && this.zone != null && this.zone.containsOnLayer(this.x.getMap().getMapId(), this.x.getPlayer().getX(), this.x.getPlayer().getY())) {
            this.x.openDialog(1017, 65);
            this.counterReady = false;
        }

    }

    public final void paint(Graphics graphics) {
        if (this.doorImage != null && this.x.getMap().getMapId() == 17) {
            // The door sits at world x 176, y 0, shifted by the tile map's scroll.
            graphics.drawImage(this.doorImage, 176 - this.x.getMap().getTileMap().x, -this.x.getMap().getTileMap().y, 0);

            for (int index = 0; index < this.lanterns.length; ++index) {
                if (this.lanternLit[index] == 1) {
                    // slot << 4 gives the same pixel x as the lantern's box, e.g. slot 9 draws at
                    // 144, and y 16 matches the box top at row 1.
                    graphics.drawImage(this.lanternImage, (this.lanternSlots[index] << 4) - this.x.getMap().getTileMap().x, 16 - this.x.getMap().getTileMap().y, 0);
                }
            }
        }

        if (this.counterReady && this.manager.triggers[0] != -1) {
            graphics.setColor(255, 0, 0);
            graphics.setFont(Font.getFont(64, 0, 8));
            graphics.drawString((new StringBuffer()).append("\u6536\u5996\u6570\u91cf10/").append(this.manager.triggers[0]).toString(), 0, 0, 0);
        }

        if (this.manager.kind != 4 && this.x.getNpcManager().getNpc(65) != null && this.x.getNpcManager().getMap().getMapId() == 17) {
            // Centres the mark over NPC 65: sprite x plus half its frame width, minus 4, and 20
            // pixels above its y.
            this.x.getNpcManager().drawQuestMark(graphics, this.x.getNpcManager().getNpc(65).getX() - this.x.getMap().getTileMap().x + this.x.getNpcManager().getNpc(65).getSprite().getFrameWidth() / 2 - 4, this.x.getNpcManager().getNpc(65).getY() - 20 - this.x.getMap().getTileMap().y, this.manager.kind);
        }

    }
}
