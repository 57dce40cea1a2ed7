/*
 * Runs one quest hand-off. update waits for the player to stand inside a hit box on the current
 * map, then opens talk 10015 with npc 42 once. When event 0 arrives during that talk, the dialog
 * closes, the current npc task is dropped, three messages are shown and quest 14 is accepted.
 * Event 3 sets map triggers 23 to 26, switches the screen to state 30 and hands the story over to
 * the owner's slot 26. paint marks npc 42 while map 6 is loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class GuideQuestStep extends StoryStep {
    private HitBox condition;
    private boolean active;
    private String[] messages;
    private StageController owner;

    GuideQuestStep(StageController owner, PanelManagerScreen manager) {
        super(manager);
        this.owner = owner;
        this.condition = new HitBox(6, 8, 5, 3, 2, 16);
        this.active = true;
        this.messages = new String[]{"完成任务 老者的指引", "接受任务 土灵珠的下落", "土灵珠在女娲圣庙可以获得"};
        // Mark style 0 is what paint passes to drawQuestMark.
        owner.kind = 0;
        screen.getHudPanel().movingBoard.setOpening(true);
    }

    public final void handleEvent(int event) {
        switch(event) {
            case 0:
                int targetId = screen.getDialogPanel().getCurrentTalk().getId();
                TaskPanel tasks;
                switch(targetId) {
                    case 10015:
                        screen.getDialogPanel().setActive(false);
                        screen.getNpcManager().abandonTask();
                        screen.getHudPanel().showMessages(this.messages);
                        tasks = screen.getTaskPanel();
                        tasks.acceptTask(new Quest(14), -1);
                    // Falls through into the break of case 1, so event 0 ends here for every talk
                    // id.
                    default:
                }
            case 1:
            case 2:
            default:
                break;
            case 3:
                StageController.setTrigger(this.owner, 23);
                StageController.setTrigger(this.owner, 24);
                StageController.setTrigger(this.owner, 25);
                StageController.setTrigger(this.owner, 26);
                screen.setState(30);
                // With condition null, update's check never passes again for this instance.
                this.condition = null;
                this.messages = null;
                // Slot 25 is cleared and flagged off, and slot 26 flagged on, before nextStage and
                // initSteps. This way initSteps builds the next step and does not rebuild this
                // one.
                StageController.getSteps(this.owner)[25] = null;
                StageController.getFlags(this.owner)[26] = 1;
                StageController.getFlags(this.owner)[25] = 0;
                StageController.nextStage(this.owner);
                this.owner.initSteps();
        }

    }

    public final void update() {
        if(this.active && this.condition != null && this.condition.containsOnLayer(screen.getMap().getMapId(), screen.getPlayer().getX(), screen.getPlayer().getY())) {
            screen.openDialog(10015, 42);
            // Cleared so the dialog opens only on the first update that finds the player inside
            // the box.
            this.active = false;
        }

    }

    public final void paint(Graphics graphics) {
        if(screen.getNpcManager().getNpc(42) != null && screen.getNpcManager().getMap().getMapId() == 6) {
            // The mark's x is the npc's map x minus the tile map's x, plus half the sprite width,
            // minus 1. Its y is 20 pixels above the npc, minus the tile map's y.
            screen.getNpcManager().drawQuestMark(graphics, screen.getNpcManager().getNpc(42).getX() - screen.getMap().getTileMap().x + screen.getNpcManager().getNpc(42).getSprite().getWidth() / 2 - 1, screen.getNpcManager().getNpc(42).getY() - 20 - screen.getMap().getTileMap().y, this.owner.kind);
        }

    }
}
