/*
 * Drives the story through 34 numbered steps. flags marks which slots should hold a step,
 * initSteps builds a new StoryStep for every flagged slot, and update, render and dispatchEvent
 * forward only to the step at the current stage index. Steps move the story on from inside through
 * the static helpers: they edit flags and the steps table, call nextStage and then initSteps. Key
 * releases become event 7 in some stages and a two-option highlight in stage 32, which steps read
 * back through getDirection. While the screen is restoring, the constructor builds no steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StageController extends Scene {
    /**
     * One slot per stage index; null slots are skipped by update, render and dispatchEvent.
     */
    private StoryStep[] steps = null;
    private int stage = 0;
    /**
     * Parallel to steps: a value of 1 tells initSteps to build that slot.
     */
    private byte[] flags = new byte[34];
    /**
     * Stays -1 until a left or right key is released in stage 32, then holds 0 or 1.
     */
    private byte highlightedOption = -1;
    /**
     * Only read and written through getPending and setPending.
     */
    private byte choice = -1;
    public byte[] triggers = new byte[]{-1, 0, 0};
    /**
     * Used as the quest mark style, for example set to 0 by GuideQuestStep; it starts at 4.
     */
    public int kind;

    public StageController(PanelManagerScreen manager) {
        super(manager);
        this.kind = 4;
        this.steps = new StoryStep[34];
        if(!screen.restoring) {
            this.flags[this.stage] = 1;
            this.initSteps();
        }
    }

    public final void initSteps() {
        // The current stage is flagged first, so its step exists after this call. Every flagged
        // slot gets a new instance, replacing any existing one and running its constructor again.
        // A finished step must therefore clear its flag before calling this, as GuideQuestStep
        // does for slot 25.
        this.flags[this.stage] = 1;
        if(this.flags[0] == 1) {
            this.steps[0] = new DreamStoryScene(this, screen);
        }

        if(this.flags[1] == 1) {
            this.steps[1] = new StoryStepScene(this, screen);
        }

        if(this.flags[2] == 1) {
            this.steps[2] = new QuestScene(this, screen);
        }

        if(this.flags[3] == 1) {
            this.steps[3] = new UnderworldKingQuest(this, screen);
        }

        if(this.flags[4] == 1) {
            this.steps[4] = new TaskGuideDialog(this, screen);
        }

        if(this.flags[5] == 1) {
            this.steps[5] = new SkillTaskDialog(this, screen);
        }

        if(this.flags[6] == 1) {
            this.steps[6] = new RewardPanel(this, screen);
        }

        if(this.flags[7] == 1) {
            this.steps[7] = new RiverGuideQuest(this, screen);
        }

        if(this.flags[8] == 1) {
            this.steps[8] = new FerryQuest(this, screen);
        }

        if(this.flags[9] == 1) {
            this.steps[9] = new SandQuest(this, screen);
        }

        if(this.flags[10] == 1) {
            this.steps[10] = new QuestDoorScreen(this, screen);
        }

        if(this.flags[11] == 1) {
            this.steps[11] = new GoldDustQuest(this, screen);
        }

        if(this.flags[12] == 1) {
            this.steps[12] = new TaskScreen(this, screen);
        }

        if(this.flags[13] == 1) {
            this.steps[13] = new ForestSpiritQuest(this, screen);
        }

        if(this.flags[14] == 1) {
            this.steps[14] = new ForestQuestOne(this, screen);
        }

        if(this.flags[15] == 1) {
            this.steps[15] = new SkillUnlockQuest(this, screen);
        }

        if(this.flags[16] == 1) {
            this.steps[16] = new RescueQuestScene(this, screen);
        }

        if(this.flags[17] == 1) {
            this.steps[17] = new QuestPanel(this, screen);
        }

        if(this.flags[18] == 1) {
            this.steps[18] = new QuestNpcScene(this, screen);
        }

        if(this.flags[19] == 1) {
            this.steps[19] = new LanternQuest(this, screen);
        }

        if(this.flags[20] == 1) {
            this.steps[20] = new LanternScene(this, screen);
        }

        if(this.flags[21] == 1) {
            this.steps[21] = new QuestTaskScene(this, screen);
        }

        if(this.flags[22] == 1) {
            this.steps[22] = new ElderQuest(this, screen);
        }

        if(this.flags[23] == 1) {
            this.steps[23] = new FireMountainScene(this, screen);
        }

        if(this.flags[24] == 1) {
            this.steps[24] = new FireJewelQuest(this, screen);
        }

        if(this.flags[25] == 1) {
            this.steps[25] = new GuideQuestStep(this, screen);
        }

        if(this.flags[26] == 1) {
            this.steps[26] = new StoneQuestScene(this, screen);
        }

        if(this.flags[27] == 1) {
            this.steps[27] = new JadeEmperorQuest(this, screen);
        }

        if(this.flags[28] == 1) {
            this.steps[28] = new EscortQuestScene(this, screen);
        }

        if(this.flags[29] == 1) {
            this.steps[29] = new QiliuDialog(this, screen);
        }

        if(this.flags[30] == 1) {
            this.steps[30] = new IntroScene(this, screen);
        }

        if(this.flags[31] == 1) {
            this.steps[31] = new WineQuest(this, screen);
        }

        if(this.flags[32] == 1) {
            this.steps[32] = new IntroScene2(this, screen);
        }

        if(this.flags[33] == 1) {
            this.steps[33] = new EndingScene(this, screen);
        }

    }

    public final void update() {
        // A stage past 33 or an empty slot makes this, render and dispatchEvent do nothing.
        if(this.stage < this.steps.length && this.steps[this.stage] != null) {
            this.steps[this.stage].update();
        }

    }

    public final void render(Graphics graphics) {
        if(this.stage < this.steps.length && this.steps[this.stage] != null) {
            this.steps[this.stage].paint(graphics);
        }

    }

    public final void dispatchEvent(int event) {
        if(this.stage < this.steps.length && this.steps[this.stage] != null) {
            this.steps[this.stage].handleEvent(event);
        }

    }

    public final int getStage() {
        return this.stage;
    }

    public final void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Never reports a press as handled.
     */
    public final boolean handleKeyPress(int keyCode) {
        return false;
    }

    public final boolean handleKeyRelease(int keyCode) {
        // Always returns false. Codes -6, -5 and 53 (Canvas.KEY_NUM5) send event 7 to the step in
        // stages 20, 32 and 33; other stages ignore them.
        switch(keyCode) {
            case -6:
            case -5:
            case 53:
                switch(this.stage) {
                    case 20:
                    case 32:
                    case 33:
                        this.dispatchEvent(7);
                        break;
                    default:
                        break;
                }
                break;
            case -4:
            // 54 is Canvas.KEY_NUM6; in stage 32 it moves the highlight to option 1 from none or
            // from option 0.
            case 54:
                switch(this.stage) {
                    case 32:
                        if(this.highlightedOption == -1 || this.highlightedOption == 0) {
                            this.highlightedOption = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -3:
            // 52 is Canvas.KEY_NUM4; in stage 32 it moves the highlight to option 0 from none or
            // from option 1.
            case 52:
                switch(this.stage) {
                    case 32:
                        if(this.highlightedOption == -1 || this.highlightedOption == 1) {
                            this.highlightedOption = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return false;
    }

    public final void onEnter() {
    }

    public final void onExit() {
    }

    /**
     * Returns the live array, so steps can clear slots directly, as GuideQuestStep does with slot
     * 25.
     */
    static StoryStep[] getSteps(StageController controller) {
        return controller.steps;
    }

    static byte[] getFlags(StageController controller) {
        return controller.flags;
    }

    /**
     * Only moves the index: the step for the new stage exists only if it was built earlier or
     * initSteps runs next.
     */
    static void nextStage(StageController controller) {
        ++controller.stage;
        System.out.println("*****************事件索引**************" + controller.stage);
    }

    /**
     * The controller argument is unused; entry index of the shared BattleMapScreen.mapStates is
     * set to 1.
     */
    static void setTrigger(StageController controller, int index) {
        BattleMapScreen.mapStates[index] = 1;
    }

    static void skipToStage(StageController controller, int stage) {
        controller.stage = 30;
    }

    static byte getPending(StageController controller) {
        return controller.choice;
    }

    static byte getDirection(StageController controller) {
        return controller.highlightedOption;
    }

    static void setPending(StageController controller, byte pending) {
        controller.choice = pending;
    }

    static void resetDirection(StageController controller, byte direction) {
        controller.highlightedOption = -1;
    }

    /**
     * Ends the escort: the npc the escort talk selected on the map is deselected again.
     */
    public final void releaseNpcs() {
        this.screen.getNpcManager().setTargetMonster(-1);
    }
}
