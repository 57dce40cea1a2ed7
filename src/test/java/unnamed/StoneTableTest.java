package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import GardaVex.Emulator;

/** Story step 1 (StoryStepScene) through StageController: the stone table on map 0 gives quest 1 and hands over to step 2. */
public class StoneTableTest {

    @Test
    public void stoneTableGivesQuestOneAndHandsOverToMengPo() throws Exception {
        PanelManagerScreen game = StoryTest.game = Emulator.start();
        Emulator.enterField(1, 0, 4, 6);
        // Below the table, then up to it: the table blocks the way and the hero stops at its side.
        Emulator.walkUntil(-2, Emulator.heroAt(false, 1, 168));
        Emulator.walkUntil(-4, Emulator.heroAt(true, 1, 164));
        Emulator.walkUntil(-1, new Emulator.Condition() {
            public boolean holds() {
                return StoryTest.game.getState() == 40;
            }
        });
        assertEquals(10000, game.getDialogPanel().getCurrentTalk().getTalkId());
        StoryTest.confirmUntil("step 2", new Emulator.Condition() {
            public boolean holds() {
                return StoryTest.game.getNpcPanel().getStage() == 2;
            }
        });
        assertEquals(new Quest(1).getTitle(), game.getMenuPanel().getTask().getTitle());
        assertEquals(30, game.getState());
        assertEquals(1, BattleMapScreen.tileStates[1]);
        byte[] flags = StageController.getFlags(game.getNpcPanel());
        assertEquals(0, flags[1]);
        assertEquals(1, flags[2]);
        assertNull(StageController.getSteps(game.getNpcPanel())[1]);
        assertTrue(StageController.getSteps(game.getNpcPanel())[2] instanceof QuestScene);
    }
}
