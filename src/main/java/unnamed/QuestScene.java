/*
 * A story step that waits for the player to enter a trigger area while holding a task, then runs a
 * two-dialog exchange with the NPC with id 43 and hands over Quest(2). update opens the first
 * dialog once, handleEvent(0) chains the dialogs by talk id, and paint draws a mark over that NPC
 * until controller.kind reaches 4. handleEvent(3) then hands control to the controller's next
 * stage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class QuestScene extends StoryStep
{
    private HitBox triggerArea;
    private boolean pending;
    private int stage;
    private String[] messages;
    private StageController controller;

    QuestScene(StageController controller, PanelManagerScreen panels2)
    {
        super(panels2);
        this.controller = controller;
        this.triggerArea = new HitBox(1, 4, 19, 3, 4, 16);
        // Cleared by update right after it opens dialog 10002, so walking into the area opens that
        // dialog at most once.
        this.pending = true;
        this.stage = 0;
        this.messages = new String[]
            { "完成任务 孟婆解梦", "得到任务 拜访阎王",
              "阎王在地府的深处。", "可以从地图左下的小路过去" };
        controller.kind = 2;
        Game.getHudPanel().movingBoard.setOpening(true);
    }

    public final void handleEvent(int event)
    {
        switch (event)
        {
            // Event 3 ends this step: it drops its own area and messages, empties slot 2 of the
            // controller's steps and swaps flags 2 and 3, all before nextStage and initSteps run.
            case 3:
                StageController.setTrigger(controller, 2);
                StageController.setTrigger(controller, 3);
                StageController.setTrigger(controller, 4);
                Game.setState(30);
                this.triggerArea = null;
                this.messages = null;
                StageController.getSteps(controller)[2] = null;
                StageController.getFlags(controller)[3] = 1;
                StageController.getFlags(controller)[2] = 0;
                StageController.nextStage(controller);
                controller.initSteps();
                break;

            // Event 0 reacts to the dialog just shown, by its id: 10002, opened in update, chains
            // to 20000, and closing 20000 gives Quest(2) and sets kind to 4.
            case 0:
                switch (Game.getDialogPanel().getCurrentTalk().getId())
                {
                    case 10002:
                        Game.openDialog(20000, 43);
                        break;

                    case 20000:
                        Game.getNpcManager().abandonTask();
                        Game.getDialogPanel().setActive(false);
                        Game.getHudPanel().showMessages(this.messages);
                        Game.getTaskPanel().acceptTask(new Quest(2), 2);
                        controller.kind = 4;
                        break;

                }
                break;
        }
    }

    public final void update()
    {
        if (this.pending)
        {
            if ((this.triggerArea != null)
                && (this.triggerArea.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(),
                                                     Game.getPlayer().getY())))
            {
                // Without a current task the player can stand in the area with no effect; pending
                // stays true and the test repeats on every update.
                if (Game.getTaskPanel().getTask() != null)
                {
                    Game.openDialog(10002, 43);
                    this.pending = false;
                }
            }
        }
    }

    public final void paint(Graphics g)
    {
        if ((this.controller.kind != 4) && (Game.getNpcManager().getNpc(43) != null)
            && (Game.getNpcManager().getMap().getMapId() == 1))
        {
            // Centres the mark on the NPC: npc x 100, scroll 40 and sprite width 24 give 100 - 40
            // + 12 - 4 = 68; y sits 20 px above the NPC, less the vertical scroll.
            Game.getNpcManager()
                .drawQuestMark(g,
                   Game.getNpcManager().getNpc(43).getX() - Game.getMap().getTileMap().x
                       + Game.getNpcManager().getNpc(43).getSprite().getWidth() / 2 - 4,
                   Game.getNpcManager().getNpc(43).getY() - 20 - Game.getMap().getTileMap().y, this.controller.kind);
        }
    }
}
