/*
 * A story step with three map triggers: A opens talk 1000 once; B slows and locks the player and
 * arms C; C restores speed and control and shows a message pair. C can therefore fire only after
 * B. Event 0 handles the ends of talks 1000 and 1001. Successive event 3 calls lock the player,
 * then open talk 1001, then clear this step's slot and flags in the shared StageController and
 * advance its stage. Kind 4, set in the constructor, hides the NPC 42 quest mark until step 1 sets
 * kind 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SandQuest extends StoryStep {

    /**
     * Opens talk 1000 on first entry.
     */
    private HitBox triggerA;
    /**
     * Slows and locks the player and arms triggerC.
     */
    private HitBox triggerB;
    /**
     * Undoes triggerB's speed change and lock.
     */
    private HitBox triggerC;
    private boolean armedA;
    private boolean armedB;
    /**
     * Starts false; only a triggerB hit sets it, which enforces the B-then-C order.
     */
    private boolean armedC;
    /**
     * Counts event 3 calls; values past 2 do nothing.
     */
    private int step;
    /**
     * Row 0 is shown when talk 1000 ends, row 1 at triggerC, and row 2 when talk 1001 ends along
     * with the quest.
     */
    private String[][] dialogLines;
    private StageController scene;

    SandQuest(StageController sc, PanelManagerScreen panel) {
        super(panel);
        this.scene = sc;
        this.triggerA = new HitBox(6, 8, 5, 4, 2, 16);
        this.triggerB = new HitBox(6, 3, 6, 4, 1, 16);
        this.triggerC = new HitBox(6, 11, 6, 2, 1, 16);
        this.armedA = true;
        this.armedB = true;
        this.armedC = false;
        this.step = 0;
        this.dialogLines = new String[][]{
                {"沙华说着转身向传送门走去"},
                {"沙华被强大的力量顶了回来", "沙华弄得灰头土脸！"},
                {"需要找齐5颗灵珠", "才可以到达天界之门", "岩石王国可以获得金灵珠！", " 接受任务 探索岩石王国"}};
        sc.kind = 4;
        GameContext.getHudPanel().movingBoard.setOpening(true);
    }

    @Override
    public final void handleEvent(int eventId) {
        switch (eventId) {
            case 0:
                switch (GameContext.getDialogPanel().getCurrentTalk().getId()) {
                    case 1000:
                        GameContext.getDialogPanel().setActive(false);
                        GameContext.getHudPanel().showMessages(this.dialogLines[0]);
                        break;
                    case 1001:
                        GameContext.getDialogPanel().setActive(false);
                        GameContext.getHudPanel().showMessages(this.dialogLines[2]);
                        // Accepts Quest 22 with 2 as the second argument.
                        GameContext.getTaskPanel().acceptTask(new Quest(22), 2);
                        break;
                }
                break;
            case 3:
                switch (this.step) {
                    case 0:
                        // Step 0 sets state 70 and locks control; step 1 opens talk 1001 and sets
                        // kind 0, which lets paint start drawing the mark.
                        GameContext.setState(70);
                        GameContext.getPlayer().lockControl();
                        ++this.step;
                        break;
                    case 1:
                        GameContext.openDialog(1001, 42);
                        this.scene.kind = 0;
                        ++this.step;
                        break;
                    case 2:
                        // The last step clears slot 9 of the steps, sets flag 10 and clears flag 9
                        // before advancing the stage and rebuilding the steps.
                        StageController.setTrigger(this.scene, 7);
                        GameContext.setState(30);
                        this.triggerA = null;
                        this.triggerB = null;
                        this.triggerC = null;
                        this.dialogLines = null;
                        StageController.getSteps(this.scene)[9] = null;
                        StageController.getFlags(this.scene)[10] = 1;
                        StageController.getFlags(this.scene)[9] = 0;
                        StageController.nextStage(this.scene);
                        this.scene.initSteps();
                        break;
                }
                break;
        }
    }

    public final void update() {
        if (this.armedA && this.triggerA != null && this.triggerA.containsOnLayer(GameContext.getMap().getMapId(), GameContext.getPlayer().getX(), GameContext.getPlayer().getY())) {
            GameContext.openDialog(1000, 42);
            this.armedA = false;
        }
        if (this.armedB && this.triggerB != null && this.triggerB.containsOnLayer(GameContext.getMap().getMapId(), GameContext.getPlayer().getX(), GameContext.getPlayer().getY())) {
            // -5 here and +5 at triggerC cancel out. Because C is tested after B in the same call,
            // a player inside both boxes in one frame gets both effects immediately.
            GameContext.getPlayer().setSpeed(-5);
            GameContext.getPlayer().lockControl();
            this.armedB = false;
            this.armedC = true;
        }
        if (this.armedC && this.triggerC != null && this.triggerC.containsOnLayer(GameContext.getMap().getMapId(), GameContext.getPlayer().getX(), GameContext.getPlayer().getY())) {
            GameContext.getPlayer().setSpeed(5);
            GameContext.getPlayer().unlockControl();
            GameContext.getHudPanel().showMessages(this.dialogLines[1]);
            this.armedC = false;
        }
    }

    public final void paint(Graphics graphics) {
        // Drawn only once kind is no longer 4, NPC 42 exists and the map id is 6. It is centred on
        // the sprite and shifted 1 left, 20 above the NPC, and scrolled by the tile map.
        if (this.scene.kind != 4 && GameContext.getNpcManager().getNpc(42) != null && GameContext.getNpcManager().getMap().getMapId() == 6) {
            GameContext.getNpcManager().drawQuestMark(graphics, GameContext.getNpcManager().getNpc(42).getX() - GameContext.getMap().getTileMap().x + GameContext.getNpcManager().getNpc(42).getSprite().getWidth() / 2 - 1, GameContext.getNpcManager().getNpc(42).getY() - 20 - GameContext.getMap().getTileMap().y, this.scene.kind);
        }
    }
}
