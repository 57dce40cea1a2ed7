package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import GardaVex.Emulator;

/** Story steps 2 and 3: each step reports its quest done, drops it and hands out the next one. */
public class StoryQuestTest {

    @Test
    public void mengPoAndTheKingOfHellEachReplaceTheHeldQuestWithTheNext() throws Exception {
        final PanelManagerScreen game = StoryTest.game = Emulator.start();
        Emulator.enterField(2, 1, 5, 15);
        game.getMenuPanel().acceptTask(new Quest(1), -1);     // as the stone table (step 1) gives it
        // 孟婆's area (map 1, cols 19-21): talks 10002 and 20000, then the messages.
        Emulator.walkUntil(-4, new Emulator.Condition() {
            public boolean holds() {
                return game.getState() != 30;
            }
        });
        StoryTest.confirmUntil("step 3", new Emulator.Condition() {
            public boolean holds() {
                return game.getNpcPanel().getStage() == 3 && game.getState() == 30;
            }
        });
        assertEquals(new Quest(2).getTitle(), game.getMenuPanel().getTask().getTitle());
        assertEquals(2, game.getMenuPanel().getTask().getState());
        assertEquals(1, BattleMapScreen.tileStates[4]);      // the way to 阎罗殿 is open
        // 阎王 (map 4): a finished quest in hand starts talk 20002, then 30000 gives quest 23.
        Emulator.teleport(4, 12, 7);
        Emulator.walkUntil(-1, new Emulator.Condition() {
            public boolean holds() {
                return game.getState() != 30;
            }
        });
        assertEquals(20002, game.getDialogPanel().getCurrentEvent().getId());
        StoryTest.confirmUntil("step 4", new Emulator.Condition() {
            public boolean holds() {
                return game.getNpcPanel().getStage() == 4 && game.getState() == 30;
            }
        });
        assertEquals(new Quest(23).getTitle(), game.getMenuPanel().getTask().getTitle());
        assertEquals(1, game.getMenuPanel().getTask().getState());
    }
}
