/*
 * Quest step tied to NPC 42. update polls a trigger area and opens dialog 10012 once. When that
 * dialog ends, handleEvent 0 closes the current task, shows the lines and accepts quest 21. Event
 * 3 retires this step and advances the shared StageController. paint marks the NPC while map 6 is
 * loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ForestSpiritQuest extends StoryStep {

    private String[] dialogLines;
    private HitBox triggerArea;
    /**
     * Cleared after the first hit, so the dialog opens only once even while the player stays
     * inside the area.
     */
    private boolean triggerPending;
    private StageController owner;

    ForestSpiritQuest(StageController questState, PanelManagerScreen context) {
        super(context);
        this.owner = questState;
        // The HitBox arguments are used as they stand; containsOnLayer() compares them with the player's
        // sprite X, grid X and target Y.
        this.triggerArea = new HitBox(6, 8, 5, 3, 2, 16);
        this.triggerPending = true;
        this.dialogLines = new String[]{
            "完成任务 老者的指引",
            "接受任务 拜访森妖",
            "去探索迷幻森林，",
            "迷幻森林可以获得木灵珠"
        };
        // kind selects which quest mark paint draws; this step sets it to 0 and leaves it there.
        questState.kind = 0;
        x.getHudPanel().movingBoard.setOpening(true);
    }

    public final void handleEvent(int actionType) {
        switch (actionType) {
            case 0:
                switch (x.getDialogPanel().getCurrentTalk().getId()) {
                    case 10012:
                        x.getNpcManager().abandonTask();
                        x.getDialogPanel().setActive(false);
                        x.getHudPanel().showMessages(this.dialogLines);
                        x.getTaskPanel().acceptTask(new Quest(21), 2);
                        break;
                }
                break;
            case 3:
                // Retiring the step records trigger 11, drops this step's data and its slot 13 in
                // the steps array, sets flag 14 and clears flag 13. nextStage and initSteps then
                // rebuild the steps.
                StageController.setTrigger(owner, 11);
                x.setState(30);
                triggerArea = null;
                dialogLines = null;
                StageController.getSteps(owner)[13] = null;

                StageController.getFlags(owner)[14] = 1;
                StageController.getFlags(owner)[13] = 0;

                StageController.nextStage(owner);
                owner.initSteps();
                break;
        }
    }

    public final void update() {
        if (triggerPending && triggerArea != null) {
            if (triggerArea.containsOnLayer(
                x.getMap().getMapId(),
                x.getPlayer().getY(),
                x.getPlayer().getX())) {
                x.openDialog(10012, 42);
                triggerPending = false;
            }
        }
    }

    public final void paint(Graphics g) {
        Monster monster3;
        if ((monster3 = x.getNpcManager().getNpc(42)) != null
            && x.getNpcManager().getMap().getMapId() == 6) {
            // The screen position is the NPC's pixel position minus the tile map's scroll, moved
            // to the sprite's horizontal centre less 1 and raised 20 pixels.
            x.getNpcManager().drawQuestMark(g, monster3.getPixelX() - x.getMap().getTileMap().x + monster3.getSprite().getWidth() / 2 - 1,
                monster3.getPixelY() - 20 - x.getMap().getTileMap().y , owner.kind);
        }
    }
}
