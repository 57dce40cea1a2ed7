/*
 * A story step tied to NPC 64 on map 11. Entering the trigger zone opens dialog 90000 once. When
 * that talk raises event 0, the step drops the NPC's task, closes the dialog, accepts quest 9 and
 * shows the messages. It then sets the shared kind to 1 and sets triggers 12 to 14. Event 3 closes
 * the step: it sets state 30, clears its references and its slot 14 in the stage's step array, and
 * sets flag 15 to 1 and flag 14 to 0. Only after that does it call nextStage and initSteps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ForestQuestOne extends StoryStep {
    private HitBox triggerZone;
    private boolean active;
    private String[] messages;
    private StageController stage;

    ForestQuestOne(StageController stageController, PanelManagerScreen taskScene) {
        super(taskScene);
        stage = stageController;
        triggerZone = new HitBox(11, 14, 4, 3, 1 << 0, 16);
        active = true;
        messages = new String[]{"完成任务 拜访森妖", "得到任务 解救森妖", " 穿越树林到达迷雾之源，", " 森林的小路上布满了陷阱，", "掉下去会被传送到地图入口"};
        stageController.kind = 0;
        Game.getHudPanel().movingBoard.setOpening(true);
    }

    public final void handleEvent(int event) {
        switch (event) {
            case 0:
                int targetId;
                targetId = Game.getDialogPanel().getCurrentTalk().getId();
                // Only talk 90000 is handled; any other talk id leaves the step unchanged.
                switch (targetId) {
                    case 90000:
                        Game.getNpcManager().abandonTask();
                        Game.getDialogPanel().setActive(false);
                        TaskPanel taskPanel;
                        Quest quest;
                        taskPanel = Game.getTaskPanel();
                        quest = new Quest(9);
                        taskPanel.acceptTask(quest, -1);
                        Game.getHudPanel().showMessages(messages);
                        // Kind 1 changes the quest mark that paint draws over NPC 64 after the
                        // quest is accepted.
                        stage.kind = 1;
                        StageController.setTrigger(stage, 12);
                        StageController.setTrigger(stage, 13);
                        StageController.setTrigger(stage, 14);
                        break;
                }
                break;
            case 3:
                Game.setState(30);
                triggerZone = null;
                messages = null;
                // The step's own slot is emptied, and the flag moves from 14 to 15, before the
                // stage advances and rebuilds its steps.
                StageController.getSteps(stage)[14] = null;
                StageController.getFlags(stage)[15] = 1;
                StageController.getFlags(stage)[14] = 0;
                StageController.nextStage(stage);
                stage.initSteps();
                break;
        }
    }

    public final void update() {
        if (active && triggerZone != null && triggerZone.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
            Game.openDialog(90000, 64);
            // A single trigger: active stays false afterwards, so standing in the zone does not
            // reopen the dialog.
            active = false;
        }
    }

    public final void paint(Graphics gfx) {
        // The mark is skipped when kind is 4, when NPC 64 is absent, or when the NPC manager's map
        // is not 11.
        if (stage.kind != 4 && Game.getNpcManager().getNpc(64) != null && Game.getNpcManager().getMap().getMapId() == 11) {
            // Centres the label on sprite 64's frame in screen space; getX gives
            // the map x.
            int screenX = ((Game.getNpcManager().getNpc(64).getX() - Game.getMap().getTileMap().x) + Game.getNpcManager().getNpc(64).getSprite().getFrameWidth() / 2) - 5;
            // The mark is placed 20 pixels above the NPC's map y, converted to screen space with
            // the tile map's scroll y.
            int screenY = (Game.getNpcManager().getNpc(64).getY() - 20) - Game.getMap().getTileMap().y;
            Game.getNpcManager().drawQuestMark(gfx, screenX, screenY, stage.kind);
        }
    }
}
