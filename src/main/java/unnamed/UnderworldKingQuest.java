/*
 * Two-part quest step tied to NPC 47. update opens dialog 20002 when the player is inside the
 * trigger area and the task panel reports a completed task; finishing that dialog marks the visit
 * done. The first event 3 opens dialog 30000, whose end accepts quest 23; the second retires this
 * step and advances the StageController. owner.kind, drawn over the NPC on map 4, goes from 2 to 0
 * to 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnderworldKingQuest extends StoryStep {
    private StageController owner;
    /**
     * Counts event 3 calls: 0 opens the follow-up dialog and 1 finishes the step; later values
     * match no case.
     */
    private int stage;
    private HitBox triggerArea;
    private String[][] dialogLines;

    UnderworldKingQuest(StageController questState, PanelManagerScreen context) {
        super(context);
        this.owner = questState;
        this.triggerArea = new HitBox(4, 6, 0, 14, 2, 16);
        this.stage = 0;
        dialogLines = new String[][]{
            {"完成任务 拜访阎王"},
            {"得到任务 小妖快跑", "先去黄泉茶棚找孟婆"}
        };
        x.getHudPanel().movingBoard.setOpening(true);
        // Mark kind 2 is shown until dialog 20002 ends.
        questState.kind = 2;
    }

    public final void handleEvent(int actionType) {
        switch (actionType) {
            case 0:
                switch (x.getDialogPanel().getCurrentTalk().getId()) {
                    case 20002:
                        x.getNpcManager().abandonTask();
                        x.getDialogPanel().setActive(false);
                        x.getHudPanel().showMessages(this.dialogLines[0]);
                        // Switches the NPC's mark from 2 to 0 once the visit is reported.
                        owner.kind= 0;
                        break;
                    case 30000:
                        x.getTaskPanel().acceptTask(new Quest(23), -1);
                        x.getDialogPanel().setActive(false);
                        x.getHudPanel().showMessages(this.dialogLines[1]);
                        owner.kind = 1;
                        break;
                }
                break;
            case 3:
                switch (stage) {
                    case 0:
                        x.openDialog(30000, 47);
                        ++stage;
                        break;
                    case 1:
                        x.setState(30);
                        triggerArea = null;
                        dialogLines = null;
                        // Drops slot 3 of the controller's steps, sets flag 4 and clears flag 3
                        // before nextStage and initSteps rebuild the steps.
                        StageController.getSteps(owner)[3] = null;
                        StageController.getFlags(owner)[4] = 1;
                        StageController.getFlags(owner)[3] = 0;
                        StageController.nextStage(owner);
                        owner.initSteps();
                        break;
                }
                break;
        }
    }

    public final void update() {
        if (triggerArea != null) {
            if (triggerArea.containsOnLayer(
                x.getMap().getMapId(),
                x.getPlayer().getY(),
                x.getPlayer().getX())) {
                // Both conditions are checked on every update; triggerArea becomes null only on
                // the second event 3.
                if (x.getTaskPanel().getCompletedTask() != null) {
                    x.openDialog(20002, 47);
                }
            }
        }
    }

    public final void paint(Graphics g) {
        Monster monster3;
        if ((monster3 = x.getNpcManager().getNpc(47)) != null
            && x.getNpcManager().getMap().getMapId() == 4) {
            // The mark sits at the sprite's horizontal centre less 4 pixels and 20 pixels above
            // it, in screen coordinates after the tile map scroll is subtracted.
            x.getNpcManager().drawQuestMark(g, monster3.getPixelX() - x.getMap().getTileMap().x + monster3.getSprite().getWidth() / 2 - 4,
                (monster3.getPixelY() - 20) - x.getMap().getTileMap().y , owner.kind);
        }
    }
}
