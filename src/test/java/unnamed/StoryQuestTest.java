package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import GardaVex.Emulator;

/** Story steps 2 to 4 and 7: each step reports its quest done, drops it and hands out the next one. */
public class StoryQuestTest {

    @Test
    public void mengPoAndTheKingOfHellEachReplaceTheHeldQuestWithTheNext() throws Exception {
        final PanelManagerScreen game = StoryTest.game = Emulator.start();
        Emulator.enterField(2, 1, 5, 15);
        game.getTaskPanel().acceptTask(new Quest(1), -1);     // as the stone table (step 1) gives it
        // 孟婆's area (map 1, cols 19-21): talks 10002 and 20000, then the messages.
        Emulator.walkUntil(-4, StoryTest.OFF_FIELD);
        StoryTest.confirmUntil("step 3", StoryTest.atStage(3));
        assertEquals(new Quest(2).getTitle(), game.getTaskPanel().getTask().getTitle());
        assertEquals(2, game.getTaskPanel().getTask().getState());
        assertEquals(1, BattleMapScreen.mapStates[4]);      // the way to 阎罗殿 is open
        // 阎王 (map 4): a finished quest in hand starts talk 20002, then 30000 gives quest 23.
        Emulator.teleport(4, 12, 7);
        Emulator.walkUntil(-1, StoryTest.OFF_FIELD);
        assertEquals(20002, game.getDialogPanel().getCurrentTalk().getId());
        StoryTest.confirmUntil("step 4", StoryTest.atStage(4));
        assertEquals(new Quest(23).getTitle(), game.getTaskPanel().getTask().getTitle());
        assertEquals(1, game.getTaskPanel().getTask().getState());
    }

    /** Step 4: 孟婆 briefs the catch (1044); a 黄泉夜叉 caught in battle ends quest 23; back at 孟婆, 1045 gives quest 3. */
    @Test
    public void aYakshaCaughtAfterMengPosBriefingEndsQuest23AndMengPoHandsOverToStepFive() throws Exception {
        // final, because the Condition below reads it.
        final PanelManagerScreen game = StoryTest.game = Emulator.start();
        Emulator.enterField(4, 1, 5, 15);
        game.getTaskPanel().acceptTask(new Quest(23), -1);    // as 阎王 (step 3) gives it
        PlayerCharacter hero = StoryTest.strengthen(40);       // so the battles are won
        Emulator.walkUntil(-4, StoryTest.OFF_FIELD);
        assertEquals(1044, game.getDialogPanel().getCurrentTalk().getId());
        // Only the close of talk 1044 is awaited here; the stage is checked after 1045.
        StoryTest.confirmUntil("1044 closed", new Emulator.Condition() {
            public boolean holds() {
                return game.getState() == 30;
            }
        });
        // 黄泉路口 (map 2): the 黄泉夜叉 is fought until one is caught (at the drops' chance).
        for (int i = 0; i < 40 && !game.getTaskPanel().getTask().isDone(); ++i) {
            // Refilled each round, so every battle can be won.
            hero.getHealthBar().setValue(hero.getHealthBar().getMax());
            // Each round starts from the same spot, so the same walk reaches the 黄泉夜叉 again.
            Emulator.teleport(2, 5, 9);
            Emulator.waitForState(30);
            game.getNpcManager().getNpc(2).setActive(true);    // as its rest timer would
            Emulator.walkUntil(-4, StoryTest.OFF_FIELD);
            Emulator.waitForState(60);
            // Every round must be won (10); a lost battle fails the test rather than being
            // retried.
            assertEquals(10, Emulator.fight());
            Emulator.press(-5);
            Emulator.waitForState(30);
        }
        assertTrue("quest 23 done", game.getTaskPanel().getTask().isDone());
        // The catch lands in pet slot 0.
        assertEquals(2, game.getPetScreen().pets[0].getKind());
        // Back to map 1 at the spot the test began on, from which the same walk reaches 孟婆.
        Emulator.teleport(1, 5, 15);
        Emulator.walkUntil(-4, StoryTest.OFF_FIELD);
        assertEquals(1045, game.getDialogPanel().getCurrentTalk().getId());
        StoryTest.confirmUntil("step 5", StoryTest.atStage(5));
        assertEquals(new Quest(3).getTitle(), game.getTaskPanel().getTask().getTitle());
    }

    /** Step 7 (阎王 on map 4): talks 30002 and 40000 give quest 4, open map 5 and leave step 7 cleared behind stage 8. */
    @Test
    public void theKingOfHellSendsTheHeroToTheFerryAndStepSevenStaysCleared() throws Exception {
        final PanelManagerScreen game = StoryTest.game = Emulator.start();
        Emulator.enterField(7, 4, 12, 7);
        game.getTaskPanel().acceptTask(new Quest(3), -1);     // as step 4 gives it
        Emulator.walkUntil(-1, StoryTest.OFF_FIELD);
        assertEquals(30002, game.getDialogPanel().getCurrentTalk().getId());
        StoryTest.confirmUntil("step 8", StoryTest.atStage(8));
        assertEquals(new Quest(4).getTitle(), game.getTaskPanel().getTask().getTitle());
        assertEquals(1, BattleMapScreen.mapStates[5]);
        // Step 7 is cleared: its slot is null and its flag is still 0.
        assertNull(StageController.getSteps(game.getStageController())[7]);
        assertEquals(0, StageController.getFlags(game.getStageController())[7]);
    }
}
