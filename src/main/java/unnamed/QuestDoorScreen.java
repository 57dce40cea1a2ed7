/*
 * Story step around a door on map 7. When the player walks into the trigger area, it opens dialog
 * 70000 once. Answering that talk hands out quest 7. Once the resulting messages finish, the step
 * tears itself down and advances the stage. paint draws the door and NPC 63's quest mark only on
 * map 7, passing owner.kind as the mark kind, which is 0 until the quest is accepted and 1 after.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class QuestDoorScreen extends StoryStep {
    private HitBox trigger;
    private boolean ready;
    private Image doorImage;
    private String[] taskTexts;
    private StageController owner;

    QuestDoorScreen(StageController owner, PanelManagerScreen screen) {
        super(screen);
        this.trigger = null;
        this.ready = false;
        this.doorImage = null;
        this.taskTexts = null;
        this.owner = owner;
        this.trigger = new HitBox(7, 14, 5, 2, 2, 16);
        // Lets update open the dialog a single time; the first hit clears it.
        this.ready = true;
        this.doorImage = null;
        this.taskTexts = new String[]{"完成任务 探索岩石王国", "得到任务 收集精钢粉", "收集20份精钢粉", "才可进入岩石王国内部！"};
        owner.kind = 0;
        this.screen.getHudPanel().movingBoard.setOpening(true);

        try {
            // A load failure is swallowed and leaves doorImage null.
            this.doorImage = Image.createImage("/ResCadorning/door1.png");
        } catch (Exception e) {
        }

    }

    public final void handleEvent(int event) {
        switch (event) {
            case 0:
                switch (this.screen.getDialogPanel().getCurrentTalk().getId()) {
                    // Only talk 70000 reacts to event 0: it drops the current task, shows the task
                    // lines, accepts quest 7 and switches the quest mark to kind 1.
                    case 70000:
                        this.screen.getNpcManager().abandonTask();
                        this.screen.getDialogPanel().setActive(false);
                        // showMessages puts the screen in state 100; when those lines are done,
                        // UiManager.paintMessages dispatches event 3 through the stage controller.
                        this.screen.getHudPanel().showMessages(this.taskTexts);
                        this.screen.getTaskPanel().acceptTask(new Quest(7), -1);
                        this.owner.triggers[0] = 0;
                        this.owner.kind = 1;
                        break;
                    default:
                        break;
                }
                return;
            // Releases this step's resources and clears its slot 10 in the owner's step table. It
            // turns flag 10 off and flag 11 on before moving to the next stage and rebuilding the
            // steps. Setting state 30 also stops paintMessages from dispatching event 3 again.
            case 3:
                this.trigger = null;
                this.taskTexts = null;
                this.doorImage = null;
                StageController.getSteps(this.owner)[10] = null;
                StageController.getFlags(this.owner)[11] = 1;
                StageController.getFlags(this.owner)[10] = 0;
                StageController.nextStage(this.owner);
                this.owner.initSteps();
                this.screen.setState(30);
                break;
            default:
                break;
        }
    }

    public final void update() {
        if (this.ready && this.trigger != null && this.trigger.containsOnLayer(this.screen.getMap().getMapId(), this.screen.getPlayer().getX(), this.screen.getPlayer().getY())) {
            this.screen.openDialog(70000, 63);
            this.ready = false;
        }

    }

    public final void paint(Graphics graphics) {
        if (this.screen.getMap().getMapId() == 7) {
            graphics.drawImage(this.doorImage, 80 - this.screen.getMap().getTileMap().x, -this.screen.getMap().getTileMap().y, 0);
        }

        if (this.screen.getNpcManager().getNpc(63) != null && this.screen.getNpcManager().getMap().getMapId() == 7) {
            // Centres the mark over the NPC sprite: x is the NPC x minus the camera x plus half
            // the frame width, less 17, and y is 44 pixels above the NPC.
            this.screen.getNpcManager().drawQuestMark(graphics, this.screen.getNpcManager().getNpc(63).getX() - this.screen.getMap().getTileMap().x + this.screen.getNpcManager().getNpc(63).getSprite().getFrameWidth() / 2 - 17, this.screen.getNpcManager().getNpc(63).getY() - 44 - this.screen.getMap().getTileMap().y, this.owner.kind);
        }

    }
}
