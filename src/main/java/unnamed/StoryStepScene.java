package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Step 1: after the dream the player wakes at 忘川河 (map 0). Walking up to the stone table opens
 * talk 10000, which gives quest 1 (孟婆解梦); event 3 opens the way to map 1 and hands over to the
 * step at 孟婆.
 */
final class StoryStepScene extends StoryStep {
    private HitBox table;
    private boolean pending;
    private String[] messages;
    private StageController owner;

    StoryStepScene(StageController owner, PanelManagerScreen screen) {
        super(screen);
        this.owner = owner;
        // The tiles around the stone table on map 0, a few steps from where the player wakes.
        this.table = new HitBox(0, 7, 9, 3, 2, 16);
        // Set until the player first stands inside the table box, pixels 144 to 192 across and 112
        // to 144 down on map 0.
        this.pending = true;
        this.messages = new String[]{"得到任务 孟婆解梦", "从忘川河右下方的出口出去", "孟婆在黄泉茶棚右上角的茶棚"};
        // No marker until the quest is given.
        owner.kind = 4;
    }

    public final void handleEvent(int event) {
        switch (event) {
            case 0:
                // Event 0 is checked against the current talk; only talk 10000 gives the quest,
                // and any other talk changes nothing here.
                switch (this.x.getDialogPanel().getCurrentTalk().getId()) {
                    case 10000:
                        this.x.getDialogPanel().setActive(false);
                        this.x.getHudPanel().showMessages(this.messages);
                        this.x.getTaskPanel().acceptTask(new Quest(1), -1);
                        // Kind 2 marks 孟婆 as the one to see about the quest.
                        this.owner.kind = 2;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Trigger 1 opens the exits into map 1, where 孟婆 waits.
                StageController.setTrigger(this.owner, 1);
                this.x.setState(30);
                // With table null, update can never reopen talk 10000, whatever pending holds.
                this.table = null;
                this.messages = null;
                // Slot 1 is this step; the flag then moves from stage 1 to stage 2 before
                // nextStage.
                StageController.getSteps(this.owner)[1] = null;
                StageController.getFlags(this.owner)[2] = 1;
                StageController.getFlags(this.owner)[1] = 0;
                StageController.nextStage(this.owner);
                // Runs after nextStage so the steps built are those of the new stage.
                this.owner.initSteps();
                break;
            default:
                break;
        }
    }

    public final void update() {
        if (this.pending && this.table != null && this.table.containsOnLayer(this.x.getMap().getMapId(), this.x.getPlayer().getX(), this.x.getPlayer().getY())) {
            this.x.openDialog(10000, -1);
            // The table is read only once.
            this.pending = false;
        }
    }

    public final void paint(Graphics g) {
        // Kind 4 draws no marker. NPC 43 is only marked while map 1 is loaded.
        if (this.owner.kind != 4 && this.x.getNpcManager().getNpc(43) != null && this.x.getNpcManager().getMap().getMapId() == 1) {
            // Centred over 孟婆's sprite and 20 px above it, in screen coordinates.
            this.x.getNpcManager().drawQuestMark(g, this.x.getNpcManager().getNpc(43).getX() - this.x.getMap().getTileMap().x + this.x.getNpcManager().getNpc(43).getSprite().getFrameWidth() / 2 - 4, this.x.getNpcManager().getNpc(43).getY() - 20 - this.x.getMap().getTileMap().y, this.owner.kind);
        }
    }
}
