/*
 * Drives the gold-dust quest as a story step. Event 3 runs two phases: the opening dialog 80000,
 * then teardown. Dialog endings accept task 8 or close it, and each defeat of monster type 5 adds
 * one to the shared counter triggers[0], up to 20. Once the counter reaches 20, update() opens the
 * hand-in dialog 70002 the first time the player stands in the trigger area. paint draws a door
 * over map 7, the counter while it is not negative, and a marker above NPC 63 styled by the
 * controller's kind.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 金刚粉任务剧情
 */
final class GoldDustQuest extends StoryStep {

    private HitBox trigger;

    /**
     * Cleared once the hand-in dialog opens, so it cannot open again.
     */
    private boolean active;

    /**
     * Loaded once in the constructor; any load error is ignored.
     */
    private Image doorImage;

    /**
     * Step in the event 3 sequence: 0 opens the quest dialog, 1 ends this step.
     */
    private int phase;

    private String[][] dialogues;
    private StageController game;

    GoldDustQuest(StageController game, PanelManagerScreen context) {
        super(context);

        this.game = game;
        this.trigger = new HitBox(7, 12, 5, 3, 2, 16);
        this.active = true;
        this.doorImage = null;
        this.phase = 0;

        this.dialogues = new String[][]{
                {"完成任务 收集金刚粉", "金灵珠在岩石王国内部！"},
                {"得到任务 出发，踢场！", "岩石王国内部充满了危险！", "小心地面上的地刺！", "踩上的话会有生命危险！"}
        };

        // Marker kind is 1 until the target is met (2) or the quest is handed in (0).
        this.game.kind = 1;
        this.context.getHudPanel().movingBoard.setOpening(true);

        try {
            doorImage = Image.createImage("/ResCadorning/door1.png");
        } catch (Exception e) {
        }
    }

    public final void handleEvent(int type) {
        switch (type) {
            case 0:
                int triggerId = context.getDialogPanel().getCurrentTalk().getId();
                switch (triggerId) {
                    case 80000:
                        TaskPanel taskPanel = context.getTaskPanel();
                        Quest task = new Quest(8);
                        taskPanel.acceptTask(task, -1);
                        context.getDialogPanel().setActive(false);
                        context.getHudPanel().showMessages(this.dialogues[1]);
                        break;
                    case 70002:
                        context.getNpcManager().abandonTask();
                        context.getDialogPanel().setActive(false);
                        context.getHudPanel().showMessages(this.dialogues[0]);
                        this.game.kind = 0;
                        // -1 hides the counter in paint and keeps the hand-in check from passing,
                        // since update needs 20 or more.
                        this.game.triggers[0] = -1;
                        break;
                }
                break;
            case 1:
                switch (context.getNpcManager().getTargetMonsterType()) {
                    case 5:
                        // Type 5 kills count up to 20. For example, from 19 one kill gives 20 and
                        // sets task state 2 and marker kind 2; later kills are ignored.
                        if (this.game.triggers[0] < 20) {
                            this.game.triggers[0]++;
                            if (this.game.triggers[0] == 20) {
                                context.getTaskPanel().getTask().setState(2);
                                this.game.kind = 2;
                            }
                        }
                        break;
                }
                break;
            case 3:
                switch (this.phase) {
                    case 0:
                        context.openDialog(80000, 63);
                        this.phase++;
                        break;
                    case 1:
                        // Before leaving, sets controller triggers 8, 9 and 10 and changes state.
                        // Teardown then clears step slot 11, sets flag 12, clears flag 11,
                        // advances the stage and rebuilds the steps.
                        StageController.setTrigger(game, 8);
                        StageController.setTrigger(game, 9);
                        StageController.setTrigger(game, 10);
                        context.setState(30);
                        {
                            this.game.triggers[0] = -1;
                            this.trigger = null;
                            this.dialogues = null;
                            this.doorImage = null;
                            StageController.getSteps(this.game)[11] = null;
                            StageController.getFlags(this.game)[12] = 1;
                            StageController.getFlags(this.game)[11] = 0;
                            StageController.nextStage(this.game);
                            this.game.initSteps();
                        }
                        break;
                }
                break;
        }
    }

    public final void update() {
        if (this.active) {
            if ((this.game.triggers[0] >= 20) && (this.trigger != null) && (this.trigger.containsOnLayer(context.getMap().getMapId(), context.getPlayer().getX(), context.getPlayer().getY()))) {
                context.openDialog(70002, 63);
                this.active = false;
            }
        }
    }

    public final void paint(Graphics g) {
        if (context.getMap().getMapId() == 7) {
            // The door sits at world x 80, y 0, shifted by the tile map scroll.
            g.drawImage(this.doorImage, 80 - context.getMap().getTileMap().x, -context.getMap().getTileMap().y, 0);
        }
        if (this.game.triggers[0] >= 0) {
            g.setColor(255, 0, 0);
            g.setFont(Font.getFont(64, 0, 8));
            g.drawString("金刚粉数量 20 / " + this.game.triggers[0], 0, 0, 0);
        }

        if (context.getNpcManager().getNpc(63) != null) {
            if (context.getNpcManager().getMap().getMapId() == 7) {
                // The marker is drawn 44 pixels above NPC 63, at its sprite centre less 18, and
                // only on map 7.
                context.getNpcManager().drawQuestMark(g, context.getNpcManager().getNpc(63).getX() - context.getMap().getTileMap().x + context.getNpcManager().getNpc(63).getSprite().getWidth() / 2 - 18, context.getNpcManager().getNpc(63).getY() - 44 - context.getMap().getTileMap().y, game.kind);
            }
        }
    }
}
