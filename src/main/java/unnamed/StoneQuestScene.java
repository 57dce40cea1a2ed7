/*
 * Runs a multi-phase story step around NPC 29 on maps 24 and 26, driven by numbered events and a
 * per-frame update. First visits to map 24 and map 26 each open a dialog; reaching zone afterwards
 * starts a timed sequence in state 70 that animates a sprite until timer expires. Event 3 moves
 * stage through five steps, event 0 reacts to the id of the dialog that closed, event 1 tallies
 * three monster types into manager.triggers[0..2] up to 5 each, and event 2 arms a final battle.
 * manager.kind picks the quest mark over NPC 29.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class StoneQuestScene extends StoryStep {

    private StageController manager;
    /**
     * Built with 3000 and started when dialog 140002 closes; its expiry ends the sequence in
     * update.
     */
    private CountdownTimer timer;
    private HitBox zone;
    private boolean triggerPending;
    private boolean completePending;
    /**
     * firstEntry and secondEntry make the map 24 and map 26 dialogs open once each; both are
     * cleared when resuming with task state 15.
     */
    private boolean firstEntry;
    private boolean secondEntry;
    /**
     * 0 to 4, advanced by event 3; resuming starts it at 3.
     */
    private int stage;
    /**
     * While true, event 1 counts kills.
     */
    private boolean active;
    private String[][] dialogues;
    private AnimatedSprite npc;
    /**
     * True from dialog 1021 until timer expires; while set, update animates npc and paint draws it
     * on map 26.
     */
    private boolean escorting;
    /**
     * Set by event 2 for monster 29, so the next completion in zone starts the battle instead of
     * showing dialogues[3].
     */
    private boolean finishRequested;

    StoneQuestScene(StageController questState, PanelManagerScreen context) {
        super(context);
        this.zone = null;
        this.triggerPending = false;
        this.completePending = false;
        this.firstEntry = true;
        this.secondEntry = true;
        this.stage = 0;
        this.active = false;
        this.npc = null;
        this.escorting = false;
        this.finishRequested = false;
        this.timer = null;
        this.manager = questState;
        // Layer 26 at row 7, column 4, seven tiles wide and one high: pixels 64 to 176 across and
        // 112 to 128 down.
        this.zone = new HitBox(26, 7, 4, 7, 1, 16);
        this.triggerPending = false;
        this.completePending = false;
        this.stage = 0;
        this.firstEntry = true;
        this.secondEntry = true;
        this.active = false;
        this.dialogues = new String[][]{
            {"\u5b8c\u6210\u4efb\u52a1 \u571f\u7075\u73e0\u7684\u4e0b\u843d"},
            {" \u8bf4\u8bdd\u95f4\uff0c\u77f3\u5934\u677e\u52a8!", "\u5973\u5a32\u8eab\u4e0a\u7684\u77f3\u5934\u5168\u90e8\u8131\u843d\u4e86", "\u5979\u4ece\u91cc\u8fb9\u8d70\u4e86\u51fa\u6765\uff01"}, 
            {"\u63a5\u53d7\u4efb\u52a1 \u5f00\u5c01", "\u795e\u6bbf\u4e8c\u5c42\u6709\u6240\u6709\u6750\u6599\u3002"}, 
            {"\u5b8c\u6210\u4efb\u52a1 \u5f00\u5c01"},
            {"5\u9897\u7075\u73e0\u6536\u9f50!", "\u56de\u5230\u8f6e\u56de\u53f8\u51c6\u5907\u8fdb\u5165\u5929\u754c", "\u63a5\u53d7\u4efb\u52a1 \u5411\u8001\u8005\u62a5\u5230!"}
        };
        this.manager.kind = 4;
        this.x.getHudPanel().movingBoard.setOpening(true);
        this.npc = null;
        this.escorting = false;
        this.finishRequested = false;
        this.timer = null;
        try {
            this.npc = new AnimatedSprite(Image.createImage("/ResNpc/29.png"), 2, 1, 0);
        } catch (IOException e) {
        }
        this.timer = new CountdownTimer(3000L);
        // Resuming with task state 15 skips the entry dialogs and continues at stage 3, with kind
        // 2 and completion pending if the task is done, else kind 1.
        if (this.x.getTaskPanel().getTask() != null && this.x.getTaskPanel().getTaskState() == 15) {
            this.stage = 3;
            this.firstEntry = false;
            this.secondEntry = false;
            if (this.x.getTaskPanel().getTask().isDone()) {
                this.completePending = true;
                questState.kind = 2;
            } else {
                this.completePending = false;
                questState.kind = 1;
            }

            this.active = true;
            this.escorting = false;
            this.x.getNpcManager().setMonsterEnabled(29, true);
        }

    }

    public final void handleEvent(int event) {
        switch (event) {
            case 0:
                // Acts on the closed dialog by its id; unknown ids fall through to the outer
                // default and do nothing.
                switch (this.x.getDialogPanel().getCurrentTalk().getId()) {
                    case 140002:
                        this.x.getDialogPanel().setActive(false);
                        // Enters state 70 with the sprite on frame 0 and starts timer, which
                        // update watches.
                        this.x.setState(70);
                        this.npc.setFrameIndex(0);
                        this.timer.start(true);
                        return;
                    case 150000:
                        this.x.getDialogPanel().setActive(false);
                        this.x.getHudPanel().showMessages(this.dialogues[2]);
                        this.x.getTaskPanel().acceptTask(new Quest(15), -1);
                        this.manager.kind = 1;
                        // Starts the first tally at 0, which also makes paint show all three
                        // counts.
                        this.manager.triggers[0] = 0;
                        this.active = true;
                        return;
                    case 150002:
                        this.x.getDialogPanel().setActive(false);
                        this.x.setState(60);
                        // Marks monster 29 as the target before the battle starts, so event 2 can
                        // recognise its result.
                        this.x.getNpcManager().setTargetMonster(29);
                        this.x.startBattle(this.x.enemyGroup(29, -1, -1, 1));
                        return;
                    case 150004:
                        this.x.getDialogPanel().setActive(false);
                        this.x.getTaskPanel().acceptTask(new Quest(16), -1);
                        this.x.getHudPanel().showMessages(this.dialogues[4]);
                        this.manager.kind = 0;
                        return;
                    case 1020:
                        this.x.getDialogPanel().setActive(false);
                        this.x.setState(30);
                        return;
                    case 1021:
                        this.x.getDialogPanel().setActive(false);
                        this.x.getHudPanel().showMessages(this.dialogues[0]);
                        this.triggerPending = true;
                        this.escorting = true;
                        this.manager.kind = 2;
                        return;
                    default:
                }
            default:
                break;
            case 3:
                // Each call runs the current stage and advances it; stages 0 and 2 only set state
                // 30, and stage 4 tears the step down.
                switch (this.stage) {
                    case 0:
                        this.x.setState(30);
                        ++this.stage;
                        return;
                    case 1:
                        this.x.getNpcManager().abandonTask();
                        this.x.openDialog(150000, 29);
                        ++this.stage;
                        return;
                    case 2:
                        this.x.setState(30);
                        ++this.stage;
                        return;
                    case 3:
                        this.x.getNpcManager().abandonTask();
                        // -1 hides the tally in paint before the dialog that leads to the battle.
                        this.manager.triggers[0] = -1;
                        this.x.openDialog(150002, 29);
                        this.manager.kind = 0;
                        ++this.stage;
                        return;
                    case 4:
                        this.x.setState(30);
                        // Drops the zone, sprite, timer and texts, clears step slot 26, sets flag
                        // 27 to 1 and flag 26 to 0, then advances the controller and rebuilds its
                        // steps.
                        this.zone = null;
                        this.npc = null;
                        this.timer = null;
                        this.dialogues = null;
                        StageController.getSteps(this.manager)[26] = null;
                        StageController.getFlags(this.manager)[27] = 1;
                        StageController.getFlags(this.manager)[26] = 0;
                        StageController.nextStage(this.manager);
                        this.manager.initSteps();
                        return;
                    default:
                        return;
                }
            case 1:
                if (this.active) {
                    // Each type has its own counter capped at 5: 25 in slot 0, 26 in slot 1, 28 in
                    // slot 2; a kill of 29 re-enables it, opens dialog 150004 and ends counting,
                    // and other types only reach the completion test.
                    switch (this.x.getNpcManager().getTargetMonsterType()) {
                        case 25:
                            if (this.manager.triggers[0] < 5) {
                                ++this.manager.triggers[0];
                            }
                            break;
                        case 26:
                            if (this.manager.triggers[1] < 5) {
                                ++this.manager.triggers[1];
                            }
                            break;
                        case 28:
                            if (this.manager.triggers[2] < 5) {
                                ++this.manager.triggers[2];
                            }
                            break;
                        case 29:
                            this.x.getNpcManager().setMonsterEnabled(29, true);
                            this.x.openDialog(150004, 29);
                            this.active = false;
                    }

                    // Checked after every counted kill, so the task moves to state 2 and kind 2 on
                    // the kill that fills the last counter, and again on later kills while active.
                    if (this.manager.triggers[0] == 5 && this.manager.triggers[1] == 5 && this.manager.triggers[2] == 5) {
                        this.x.getTaskPanel().getTask().setState(2);
                        this.completePending = true;
                        this.manager.kind = 2;
                        return;
                    }
                }
                break;
            case 2:
                // Only a result for monster 29 matters: it sets kind 3 and arms completePending
                // with the battle flag.
                switch (this.x.getNpcManager().getTargetMonsterType()) {
                    case 29:
                        this.finishRequested = true;
                        this.completePending = true;
                        this.manager.kind = 3;
                        return;
                    default:
                        return;
                }
        }

    }

    public final void update() {
        // Both zone checks test the current map id, so they only fire on map 26.
        if (this.triggerPending && this.zone != null && this.zone.containsOnLayer(this.x.getMap().getMapId(), this.x.getPlayer().getX(), this.x.getPlayer().getY())) {
            this.x.openDialog(140002, 29);
            this.triggerPending = false;
        }

        // Each entry dialog opens once, after getHudPanel().isReady() holds on the matching map.
        if (this.firstEntry && this.x.getHudPanel().isReady() && this.x.getMap().getMapId() == 24) {
            this.x.openDialog(1020, -1);
            this.firstEntry = false;
        }

        if (this.secondEntry && this.x.getHudPanel().isReady() && this.x.getMap().getMapId() == 26) {
            // Monster 29 stays disabled until the timed sequence ends or a resume re-enables it.
            this.x.getNpcManager().setMonsterEnabled(29, false);
            this.x.openDialog(1021, -1);
            this.secondEntry = false;
        }

        if (this.escorting && this.x.getState() == 70) {
            if (this.timer.isExpired()) {
                this.x.getHudPanel().showMessages(this.dialogues[1]);
                this.escorting = false;
                this.x.getNpcManager().setMonsterEnabled(29, true);
            }

            // Advances the sprite animation every 8th frame of the global frame counter.
            if (this.x.frameCounter % 8L == 0L) {
                this.npc.advanceFrame();
            }
        }

        if (this.completePending && this.zone != null && this.zone.containsOnLayer(this.x.getMap().getMapId(), this.x.getPlayer().getX(), this.x.getPlayer().getY())) {
            // finishRequested makes reaching zone start the battle with monster 29; otherwise
            // dialogues[3] is shown. Either way completePending clears, so this fires once per
            // arming.
            if (this.finishRequested) {
                this.x.setState(60);
                this.x.getNpcManager().setTargetMonster(29);
                this.x.startBattle(this.x.enemyGroup(29, -1, -1, 1));
            } else {
                this.x.getHudPanel().showMessages(this.dialogues[3]);
            }

            this.completePending = false;
        }

    }

    public final void paint(Graphics graphics) {
        if (this.escorting && this.x.getMap().getMapId() == 26) {
            // Drawn at world point 105, 45 shifted by the camera.
            this.npc.drawFrame(graphics, 105 - this.x.getCamera().x, 45 - this.x.getCamera().y);
        }

        if (this.manager.triggers[0] != -1) {
            graphics.setColor(255, 0, 0);
            graphics.setFont(Font.getFont(64, 0, 8));
            // Three tallies stacked 13 pixels apart, all shown whenever triggers[0] is not -1.
            graphics.drawString((new StringBuffer()).append("\u8150\u8680\u8681\u6570\u91cf5/").append(this.manager.triggers[0]).toString(), 0, 0, 0);
            graphics.drawString((new StringBuffer()).append("\u8150\u8680\u6811\u6570\u91cf5/").append(this.manager.triggers[1]).toString(), 0, 13, 0);
            graphics.drawString((new StringBuffer()).append("\u86c7\u80c6\u6570\u91cf5/").append(this.manager.triggers[2]).toString(), 0, 26, 0);
        }

        if (this.manager.kind != 4 && this.x.getPlayer().isActive() && this.x.getNpcManager().getNpc(29) != null && this.x.getNpcManager().getMap().getMapId() == 26) {
            // The mark sits over NPC 29's horizontal centre and 55 pixels above its y, only while
            // the player is active on map 26.
            this.x.getNpcManager().drawQuestMark(graphics, this.x.getNpcManager().getNpc(29).getX() - this.x.getMap().getTileMap().x + this.x.getNpcManager().getNpc(29).getSprite().getFrameWidth() / 2, this.x.getNpcManager().getNpc(29).getY() - 55 - this.x.getMap().getTileMap().y, this.manager.kind);
        }

    }
}
