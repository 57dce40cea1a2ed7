/*
 * A story step that, when the player enters a set area, opens a talk chosen by the player's level,
 * then routes dialog and battle events back into the stage controller. update opens talk 30007 at
 * level 7 or above and 30006 below it, once per entry into the area. handleEvent reacts to event 0
 * by the current talk's id, to event 1 by the targeted monster type, and to event 3 by ending the
 * step and advancing the stage. paint draws quest marks over NPC 47 on map 4 and NPC 45 on map 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RewardPanel extends StoryStep
{
    private HitBox area;
    private boolean rewardShown;
    private String[] messages;
    private StageController owner;

    RewardPanel(final StageController stageController, final PanelManagerScreen manager)
    {
        super(manager);
        this.owner = stageController;
        this.area = new HitBox(2, 8, 2, 3, 6, 16);
        this.rewardShown = true;
        this.messages = new String[] { "获得新技能-（灵愈）" };
        this.manager.getHudPanel().movingBoard.setOpening(true);
        // kind is passed to drawQuestMark for NPC 45; update raises it from 1 to 2 at level 7.
        stageController.kind = 1;
    }

    public final void handleEvent(final int keyCode)
    {
        switch (keyCode)
        {
            case 0:
                switch (manager.getDialogPanel().getCurrentTalk().getId())
                {
                    case 30006:
                        manager.setState(30);
                        manager.getDialogPanel().setActive(false);
                        break;

                    case 30007:
                        manager.setState(60);
                        manager.getNpcManager().setTargetMonster(45);
                        // State 60 is set before startBattle so the next update runs the battle
                        // slot; the enemy group is a single enemy of type 45.
                        manager.startBattle(manager.enemyGroup(45, -1, -1, 1));
                        break;

                    case 30008:
                        manager.getHudPanel().showMessages(this.messages);
                        manager.getDialogPanel().setActive(false);
                }

                break;

            case 1:
                switch (manager.getNpcManager().getTargetMonsterType())
                {
                    case 45:
                        // Reopens with talk 30008, targets 45 and makes NPC 45 active again.
                        manager.openDialog(30008, 45);
                        manager.getNpcManager().getNpc(45).setActive(true);
                        break;
                }

                break;

            case 3:
                manager.getPlayer().enqueueAction(50, (byte)0, (byte)1);
                manager.setState(30);
                manager.getTaskPanel().getTask().setStage(2);
                // Clearing area stops update from opening the talks again. Step slot 6 is dropped
                // and flags 7 and 6 are set before nextStage and initSteps run.
                this.area = null;
                StageController.getSteps(this.owner)[6] = null;
                StageController.getFlags(this.owner)[7] = 1;
                StageController.getFlags(this.owner)[6] = 0;
                StageController.nextStage(this.owner);
                this.owner.initSteps();
                break;
        }
    }

    public final void update()
    {
        if (this.area != null && this.area.containsOnLayer(manager.getMap().getMapId(), manager.getPlayer().getX(), manager.getPlayer().getY()))
        {
            if (this.rewardShown)
            {
                if (manager.getPlayer().getLevel() >= 7)
                    manager.openDialog(30007, 45);
                else
                    manager.openDialog(30006, 45);

                // Cleared after opening so the talk fires once per entry; leaving the area sets it
                // back to true.
                this.rewardShown = false;
            }
        }
        else
            this.rewardShown = true;

        if (manager.getPlayer().getLevel() >= 7)
            this.owner.kind = 2;
    }

    public final void paint(final Graphics g)
    {
        // Marks are placed in screen coordinates by subtracting the tile-map scroll from each
        // NPC's map position.
        if (manager.getNpcManager().getNpc(47) != null && manager.getNpcManager().getMap().getMapId() == 4)
            manager.getNpcManager().drawQuestMark(g, manager.getNpcManager().getNpc(47).getX() - manager.getMap().getTileMap().x + manager.getNpcManager().getNpc(47).getSprite().getFrameWidth() / 2 - 4, manager.getNpcManager().getNpc(47).getY() - 20 - manager.getMap().getTileMap().y, 1);

        if (manager.getNpcManager().getNpc(45) != null && manager.getNpcManager().getMap().getMapId() == 2)
            manager.getNpcManager().drawQuestMark(g, manager.getNpcManager().getNpc(45).getX() - manager.getMap().getTileMap().x + 3, manager.getNpcManager().getNpc(45).getY() - 68 - manager.getMap().getTileMap().y, this.owner.kind);
    }
}
