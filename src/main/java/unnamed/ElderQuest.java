/*
 * A story step that opens dialog 10014 with NPC 42 the first time the player walks into its
 * trigger zone. When that talk raises event 0, it closes the dialog, drops the NPC's current task,
 * shows the messages and accepts quest 12. Event 3 ends the step: it sets triggers 19 to 22 and
 * state 30, releases its own fields, and clears its slot 22 in the stage's step array. It then
 * moves the stage flag from 22 to 23 before calling nextStage and initSteps. paint keeps a quest
 * mark over NPC 42 while map 6 is loaded, using the stage's kind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ElderQuest extends StoryStep {
    private HitBox triggerZone;
    private boolean active;
    private String[] messages;
    private StageController stage;

    ElderQuest(StageController stageController, PanelManagerScreen taskScene) {
        super(taskScene);
        stage = stageController;
        triggerZone = new HitBox(6, 8, 5, 3, 1 << 1, 16);
        active = true;
        messages = new String[]{"完成任务 老者的指引", "接受任务 火灵珠的下落！", "不死火山可以获得火灵珠！"};
        // The shared kind value is what paint passes to drawQuestMark.
        stageController.kind = 0;
        Game.getHudPanel().movingBoard.setOpening(true);
    }

    public final void handleEvent(int event) {
        switch (event) {
            case 0:
                // Event 0 is acted on only when the current talk is this step's dialog, so events
                // from other talks fall through.
                if (Game.getDialogPanel().getCurrentTalk().getId() == 10014) {
                    Game.getDialogPanel().setActive(false);
                    Game.getNpcManager().abandonTask();
                    Game.getHudPanel().showMessages(messages);
                    Quest quest = new Quest(12);
                    Game.getTaskPanel().acceptTask(quest, -1);
                }
                break;
            case 3:
                StageController.setTrigger(stage, 19);
                StageController.setTrigger(stage, 20);
                StageController.setTrigger(stage, 21);
                StageController.setTrigger(stage, 22);
                Game.setState(30);
                // Drops this step's references and empties its own slot in the stage's step array.
                // Flags 23 and 22 are updated before nextStage and initSteps are called.
                triggerZone = null;
                messages = null;
                StageController.getSteps(stage)[22] = null;
                StageController.getFlags(stage)[23] = 1;
                StageController.getFlags(stage)[22] = 0;
                StageController.nextStage(stage);
                stage.initSteps();
                break;
        }
    }

    public final void update() {
        if (active && triggerZone != null && triggerZone.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
            Game.openDialog(10014, 42);
            // Clearing active makes the dialog open once, even while the player stays inside the
            // zone.
            active = false;
        }
    }

    public final void paint(Graphics gfx) {
        if (Game.getNpcManager().getNpc(42) != null && Game.getNpcManager().getMap().getMapId() == 6) {
            // Uses the NPC's map x minus the tile map's scroll x, plus half the sprite frame
            // width, shifted 1 pixel left. The mark sits 20 pixels above the NPC's y.
            int screenX = ((Game.getNpcManager().getNpc(42).getX() - Game.getMap().getTileMap().x) + Game.getNpcManager().getNpc(42).getSprite().getFrameWidth() / 2) - 1;
            int screenY = (Game.getNpcManager().getNpc(42).getY() - 20) - Game.getMap().getTileMap().y;
            Game.getNpcManager().drawQuestMark(gfx, screenX, screenY, stage.kind);
        }
    }
}
