/*
 * Runs one story step. Entering a trigger area opens a dialog, and that dialog starts a battle
 * against monster group 9. Event 1 for target type 9 opens a follow-up dialog that hands out quest
 * 18, and event 3 clears the step and advances the stage. The shared StageController's kind field
 * records progress: 2 on construction and 4 after event 1. paint stops drawing the NPC marker once
 * kind is 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TaskScreen extends StoryStep {
    private HitBox triggerArea;
    private boolean active;
    private String[] messages;
    private StageController game;

    /**
     * Arms the trigger area and sets kind to 2, so paint shows the marker above NPC 9.
     */
    TaskScreen(StageController stageController, PanelManagerScreen panelManager) {
        super(panelManager);

        this.game = stageController;
        this.triggerArea = new HitBox(10, 6, 6, 3, 1, 16);
        this.active = true;
        this.messages = new String[]{"完成任务 出发，踢场！", "获得新技能-（偷天换日）",
                "接受任务 老者的指引", "去轮回司老者那里", "寻问其它灵珠的下落！"};
        stageController.kind = 2;
        Game.getHudPanel().movingBoard.setOpening(true);
    }

    @Override
    public final void handleEvent(int event) {
        // Each nested switch acts only on dialog ids 80003 and 80002 or target monster type 9, and
        // ignores any other value.
        switch (event) {
            case 3: {
                // Releases the trigger and messages, clears step slot 12, and sets flag 13 to 1
                // and flag 12 to 0; nextStage runs before initSteps.
                Game.getPlayer().enqueueAction(139, (byte) 0, (byte) 1);

                this.triggerArea = null;
                this.messages = null;
                StageController.getSteps(this.game)[12] = null;
                StageController.getFlags(this.game)[13] = 1;
                StageController.getFlags(this.game)[12] = 0;
                StageController.nextStage(this.game);
                this.game.initSteps();
                Game.setState(30);
                break;
            }
            case 0: {
                switch (Game.getDialogPanel().getCurrentTalk().getId()) {
                    // Dialog 80003, opened by update, closes into a battle and marks monster 9 as
                    // the target that events 1 and 2 check.
                    case 80003:
                        Game.getDialogPanel().setActive(false);
                        Game.setState(60);
                        Game.getNpcManager().setTargetMonster(9);
                        Game.startBattle(Game.enemyGroup(9, -1, -1, 1));
                        break;
                    // Dialog 80002, opened by event 1, shows the messages on the HUD and accepts
                    // quest 18.
                    case 80002:
                        Game.getDialogPanel().setActive(false);
                        Game.getHudPanel().showMessages(messages);
                        Quest quest = new Quest(18);
                        Game.getTaskPanel().acceptTask(quest, 2);
                        break;
                }
                break;
            }
            case 1: {
                switch (Game.getNpcManager().getTargetMonsterType()) {
                    // Sets the task state to 2, abandons it, opens dialog 80002, and sets kind to
                    // 4, which hides the marker.
                    case 9:
                        Game.getTaskPanel().getTask().setState(2);
                        Game.getNpcManager().abandonTask();
                        Game.openDialog(80002, -1);
                        game.kind = 4;
                        break;
                }
                break;
            }
            case 2: {
                switch (Game.getNpcManager().getTargetMonsterType()) {
                    // Reactivates NPC 9 and re-arms the trigger, so walking into the area again
                    // reopens dialog 80003.
                    case 9:
                        Game.getNpcManager().getNpc(9).setActive(true);
                        this.active = true;
                        break;
                }
                break;
            }
        }
    }

    /**
     * Fires once per arming: a player inside triggerArea on the current map opens dialog 80003 for
     * NPC 9, and the trigger is then disarmed.
     */
    public final void update() {
        if (this.active) {
            if (triggerArea != null && this.triggerArea.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
                Game.openDialog(80003, 9);
                this.active = false;
            }
        }
    }

    /**
     * Draws the marker only on map 10 and only before kind reaches 4. Its x is NPC 9's screen x
     * plus half the sprite width minus 3, and its y is 60 pixels above the NPC's screen y.
     */
    public final void paint(Graphics g) {
        if (this.game.kind != 4) {
            if (Game.getPlayer().isActive()) {
                if (Game.getNpcManager().getNpc(9) != null && Game.getNpcManager().getMap().getMapId() == 10) {
                    Game.getNpcManager().drawQuestMark(g, Game.getNpcManager().getNpc(9).getX() - Game.getMap().getTileMap().x + Game.getNpcManager().getNpc(9).getSprite().getWidth() / 2 - 3, Game.getNpcManager().getNpc(9).getY() - 60 - Game.getMap().getTileMap().y, game.kind);
                }
            }
        }
    }

}
