/*
 * Runs the fire-jewel quest chain as a story step. Event type 3 advances a stage counter that
 * opens the quest dialogs in order. Dialog endings (event 0) accept or close tasks, event 1 counts
 * kills toward ten, and update() watches for the player entering one map trigger. Progress lives
 * partly here (stage, finished, npcTalked) and partly on the shared StageController. There,
 * triggers[0] holds the kill count, with -1 switching counting and its display off, and kind picks
 * the marker drawn over NPC 24. When stage 3 runs, the step tears itself down and moves the
 * controller on to its next stage.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 火灵珠任务剧情
 */
final class FireJewelQuest extends StoryStep {

    /**
     * Area checked each update against the map id and the player position. It is both the
     * first-entry spot and the hand-in spot, and it becomes null on teardown, which stops both
     * checks.
     */
    private HitBox trigger;

    /**
     * True until the player first enters the trigger, after which the first check in update never
     * fires again.
     */
    private boolean active;

    /**
     * Set when the kill target is reached or on first entry into the trigger. It shows the kill
     * counter and arms the hand-in check, and the hand-in check clears it, so the check fires once
     * per arming.
     */
    private boolean finished;

    /**
     * Set by event 2 for monster 24, so the next hand-in at the trigger restarts that battle
     * instead of opening dialog 120002.
     */
    private boolean npcTalked;

    /**
     * Position in the sequence run by event 3: steps 0 and 2 open dialogs, steps 1 and 3 change
     * the context state, and step 3 also ends this step.
     */
    private int stage;

    /**
     * HUD message groups, indexed by the dialog cases in handleEvent; nulled on teardown.
     */
    private String[][] dialogues;
    private StageController game;

    FireJewelQuest(StageController game, PanelManagerScreen context) {
        super(context);

        this.game = game;
        this.trigger = new HitBox(22, 8, 5, 4, 2, 16);
        this.active = true;
        this.finished = false;
        this.npcTalked = false;
        this.stage = 0;

        this.dialogues = new String[][]{
                {"完成任务 火灵珠的下落！"},
                {"接到任务 证明实力", "火山中很危险"},
                {"完成任务 证明实力"},
                {"得到火灵珠", "接受任务 老者的指引", " 继续去轮回司老者那里问问。"}
        };

        // kind is passed to drawQuestMark in paint. Value 4 hides the marker entirely.
        game.kind = 2;
        this.context.getHudPanel().movingBoard.setOpening(true);

        // Resuming with task 13 already held skips the opening dialog: stage jumps to 2, the entry
        // trigger is disarmed, the hand-in is armed and the marker switches to kind 1.
        if (this.context.getTaskPanel().getTask() != null && this.context.getTaskPanel().getTaskState() == 13) {
            this.stage = 2;
            game.kind = 1;
            this.active = false;
            this.finished = true;
        }
    }

    /**
     * type selects the event: 0 when a dialog ends, keyed by its talk id; 1 and 2 for outcomes
     * involving the current target monster type; 3 to advance the scripted stage.
     */
    public final void handleEvent(int type) {
        switch (type) {
            case 0:
                int triggerId = context.getDialogPanel().getCurrentTalk().getId();
                switch (triggerId) {
                    case 120000:
                        context.getDialogPanel().setActive(false);
                        TaskPanel taskPanel = context.getTaskPanel();
                        Quest task = new Quest(13);
                        taskPanel.acceptTask(task, -1);
                        context.getHudPanel().showMessages(this.dialogues[1]);
                        // Starts the kill counter at 0. At -1, case 1 would ignore kills and paint
                        // would hide the counter.
                        this.game.triggers[0] = 0;
                        game.kind = 1;
                        break;
                    case 120003:
                        context.getDialogPanel().setActive(false);
                        context.setState(60);
                        context.getNpcManager().setTargetMonster(24);
                        // The target is set before the battle starts so the case 1 and case 2
                        // handlers see type 24 when the battle reports back.
                        context.startBattle(context.enemyGroup(24, -1, -1, 1));
                        break;
                    case 120002:
                        context.getDialogPanel().setActive(false);
                        context.getNpcManager().abandonTask();
                        context.getHudPanel().showMessages(this.dialogues[2]);
                        // Kind 4 also stops paint from drawing the marker at all.
                        game.kind = 4;
                        break;
                    case 120004:
                        // -1 ends counting and hides the counter from here on.
                        game.triggers[0] = -1;
                        context.getDialogPanel().setActive(false);
                        context.getHudPanel().showMessages(this.dialogues[3]);
                        context.getTaskPanel().acceptTask(new Quest(18), 2);
                        break;
                    case 110002:
                        context.getDialogPanel().setActive(false);
                        context.getNpcManager().abandonTask();
                        context.getHudPanel().showMessages(this.dialogues[0]);
                        game.kind = 0;
                        break;
                }
                break;
            case 1:
                // Outcomes are ignored once the counter is -1, and that includes the type 24
                // branch.
                if (this.game.triggers[0] != -1) {
                    switch (context.getNpcManager().getTargetMonsterType()) {
                        case 21:
                        case 22:
                            // Monsters 21 and 22 each add one, capped at 10. For example, from 9
                            // one more kill gives 10, sets the task state to 2, arms the hand-in
                            // and shows marker kind 2; later kills change nothing.
                            if (this.game.triggers[0] < 10) {
                                this.game.triggers[0]++;
                                if (this.game.triggers[0] == 10) {
                                    context.getTaskPanel().getTask().setState(2);
                                    this.finished = true;
                                    game.kind = 2;
                                }
                            }
                            break;
                        case 24:
                            context.openDialog(120004, -1);
                            break;
                    }
                }
                break;
            case 2:
                // Only monster 24 matters here: the counter is forced to 10 and the hand-in is
                // rearmed, so re-entering the trigger restarts that battle through npcTalked.
                switch (context.getNpcManager().getTargetMonsterType()) {
                    case 24:
                        this.npcTalked = true;
                        this.finished = true;
                        this.game.triggers[0] = 10;
                        game.kind = 2;
                        break;
                }
                break;
            case 3:
                switch (this.stage) {
                    case 0:
                        context.openDialog(120000, -1);
                        this.stage++;
                        break;
                    case 1:
                        context.setState(30);
                        this.stage++;
                        break;
                    case 2:
                        context.openDialog(120003, 24);
                        this.stage++;
                        break;
                    case 3:
                        context.setState(30);
                        {
                            this.trigger = null;
                            this.dialogues = null;
                            StageController.getSteps(this.game)[24] = null;
                            StageController.getFlags(this.game)[25] = 1;
                            StageController.getFlags(this.game)[24] = 0;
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
            // First entry into the trigger opens dialog 110002 and arms the hand-in check below.
            if (this.trigger != null && this.trigger.containsOnLayer(context.getMap().getMapId(), context.getPlayer().getX(), context.getPlayer().getY())) {
                context.openDialog(110002, -1);
                this.active = false;
                this.finished = true;
            }
        }
        // Hand-in needs the counter at 10 or more. Clearing finished afterwards makes it run once
        // until case 1 or case 2 arms it again, and it also hides the counter.
        if ((this.finished) && (this.game.triggers[0] >= 10)) {
            if ((this.trigger != null) && (this.trigger.containsOnLayer(context.getMap().getMapId(), context.getPlayer().getX(), context.getPlayer().getY()))) {
                if ((this.npcTalked)) {
                    context.setState(60);
                    context.getNpcManager().setTargetMonster(24);
                    context.startBattle(context.enemyGroup(24, -1, -1, 1));
                } else {
                    context.openDialog(120002, -1);
                }
                this.finished = false;
            }
        }
    }

    public final void paint(Graphics g) {
        // The counter is drawn at the top-left in MIDP's small plain proportional font (face 64,
        // style 0, size 8), only while finished is set and counting is on.
        if (this.finished && this.game.triggers[0] != -1) {
            g.setColor(255, 0, 0);
            g.setFont(Font.getFont(64, 0, 8));
            g.drawString("杀怪数量10 /" + this.game.triggers[0], 0, 0, 0);
        }
        if (game.kind != 4) {
            if (context.getPlayer().isActive()) {
                if (context.getNpcManager().getNpc(24) != null) {
                    if (context.getNpcManager().getMap().getMapId() == 22) {
                        // The marker shows only on map 22 while NPC 24 exists. x is the NPC's x
                        // plus half its sprite width less 4, and y is 68 pixels above the NPC;
                        // both are shifted by the tile map's scroll offset.
                        context.getNpcManager().drawQuestMark(g, context.getNpcManager().getNpc(24).getX() - context.getMap().getTileMap().x + context.getNpcManager().getNpc(24).getSprite().getWidth() / 2 - 4, context.getNpcManager().getNpc(24).getY() - 68 - context.getMap().getTileMap().y, game.kind);
                    }
                }
            }
        }
    }
}
