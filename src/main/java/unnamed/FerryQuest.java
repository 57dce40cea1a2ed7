/*
 * Runs one story step around NPC 4: walking into a map area either opens talk 40002 or, once event
 * 2 for monster type 4 has set readyToFinish, starts the battle against type 4 directly. Dialog
 * ends (event 0), battle results (events 1 and 2) and step ticks (event 3) all arrive through
 * handleEvent. State shared with the game lives in the StageController passed in: the step writes
 * its kind, sets triggers, clears its own slot and flags, and then moves the controller to the
 * next stage. The armed flag lets each entry into the area fire only once until event 2 re-arms
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class FerryQuest extends StoryStep {

    /**
     * Area tested every update against the current map id and the player's position; set to null
     * when the step finishes, which stops update from firing again.
     */
    private HitBox trigger;
    /**
     * Cleared after each firing so standing inside the area does not repeat the action every
     * frame.
     */
    private boolean armed;
    /**
     * Picks the branch taken on the next trigger hit: false opens talk 40002, true goes straight
     * to the battle with no dialogue.
     */
    private boolean readyToFinish;
    /**
     * Counts event 3 calls: 0 opens talk 50000, 1 finishes the step, and any later value does
     * nothing.
     */
    private int step;
    /**
     * Row 0 is shown when talk 40002 ends and row 1 when talk 50002 ends.
     */
    private String[][] dialogLines;
    private StageController scene;

    FerryQuest(StageController sc, PanelManagerScreen panel) {
        super(panel);
        this.scene = sc;
        this.trigger = new HitBox(5, 2, 4, 5, 3, 16);
        this.armed = true;
        this.readyToFinish = false;
        this.step = 0;
        this.dialogLines = new String[][]{
                {"完成任务 三途船夫", "接受任务 三途之战"},
                {"完成任务 三途之战", "获得新技能-（灵赎）"}};
        GameContext.getHudPanel().movingBoard.setOpening(true);
        // Kind 2 is passed on to drawQuestMark in paint.
        sc.kind = 2;
    }

    @Override
    public final void handleEvent(int eventId) {
        // Event 0 is dispatched on the current talk id, events 1 and 2 on the target monster type,
        // and event 3 on the step counter.
        switch (eventId) {
            case 0:
                switch (GameContext.getDialogPanel().getCurrentTalk().getId()) {
                    case 40002:
                        // Ending talk 40002 abandons the current task, closes the dialog, shows
                        // row 0 and accepts Quest 5 with -1 as the second argument.
                        GameContext.getNpcManager().abandonTask();
                        GameContext.getDialogPanel().setActive(false);
                        GameContext.getHudPanel().showMessages(this.dialogLines[0]);
                        GameContext.getTaskPanel().acceptTask(new Quest(5), -1);
                        break;
                    case 50000:
                        GameContext.getDialogPanel().setActive(false);
                        // State 60 and target monster 4 are set before startBattle, the same
                        // sequence update uses, so both paths start the fight identically.
                        GameContext.setState(60);
                        GameContext.getNpcManager().setTargetMonster(4);
                        GameContext.startBattle(GameContext.enemyGroup(4, -1, -1, 1));
                        break;
                    case 50002:
                        GameContext.getNpcManager().abandonTask();
                        GameContext.getDialogPanel().setActive(false);
                        GameContext.getHudPanel().showMessages(this.dialogLines[1]);
                        break;
                }
                break;
            case 1:
                switch (GameContext.getNpcManager().getTargetMonsterType()) {
                    case 4:
                        // For target type 4 this opens talk 50002 and marks the target monster
                        // finished.
                        GameContext.openDialog(50002, 4);
                        GameContext.getNpcManager().getTargetMonster().setFinished(true);
                        break;
                }
                break;
            case 2:
                switch (GameContext.getNpcManager().getTargetMonsterType()) {
                    case 4:
                        // Re-arms the trigger and switches it to the battle branch, so the next
                        // entry into the area restarts the fight without dialogue.
                        this.armed = true;
                        this.readyToFinish = true;
                        break;
                }
                break;
            case 3:
                switch (this.step) {
                    case 0:
                        GameContext.openDialog(50000, 4);
                        ++this.step;
                        break;
                    case 1:
                        // Closes the step: queues a player action, sets trigger 6, places the NPC
                        // manager on the current map, sets trigger 40 and returns to state 30. It
                        // then drops its own fields, clears slot 8 of the steps, sets flag 9 and
                        // clears flag 8. Only after that does it advance the stage and rebuild the
                        // steps.
                        GameContext.getPlayer().enqueueAction(70, (byte)0, (byte)1);
                        StageController.setTrigger(this.scene, 6);
                        GameContext.getNpcManager().enterMapAt(GameContext.getMap(), 0, 6, 11, 7);
                        StageController.setTrigger(this.scene, 40);
                        GameContext.setState(30);
                        this.trigger = null;
                        this.dialogLines = null;
                        StageController.getSteps(this.scene)[8] = null;
                        StageController.getFlags(this.scene)[9] = 1;
                        StageController.getFlags(this.scene)[8] = 0;
                        StageController.nextStage(this.scene);
                        this.scene.initSteps();
                        break;
                }
                break;
        }
    }

    public final void update() {
        // The armed test comes first so a fired trigger skips the hit test; the null test covers a
        // finished step.
        if (this.armed && this.trigger != null && this.trigger.containsOnLayer(GameContext.getMap().getMapId(), GameContext.getPlayer().getX(), GameContext.getPlayer().getY())) {
            if (this.readyToFinish) {
                GameContext.setState(60);
                GameContext.getNpcManager().setTargetMonster(4);
                GameContext.startBattle(GameContext.enemyGroup(4, -1, -1, 1));
            } else {
                GameContext.openDialog(40002, 4);
            }
            // Disarmed whichever branch ran; only event 2 arms it again.
            this.armed = false;
        }
    }

    public final void paint(Graphics graphics) {
        // The mark is drawn only while NPC 4 exists on map 5. x is centred on the sprite, shifted
        // 4 left and scrolled by the tile map; y is 20 above the NPC. For example, an NPC at x 100
        // with width 24 and scroll 40 gives 100-40+12-4 = 68.
        if (GameContext.getNpcManager().getNpc(4) != null && GameContext.getNpcManager().getMap().getMapId() == 5) {
            GameContext.getNpcManager().drawQuestMark(graphics, GameContext.getNpcManager().getNpc(4).getX() - GameContext.getMap().getTileMap().x + GameContext.getNpcManager().getNpc(4).getSprite().getWidth() / 2 - 4, GameContext.getNpcManager().getNpc(4).getY() - 20 - GameContext.getMap().getTileMap().y, this.scene.kind);
        }
    }
}
