package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import GardaVex.Emulator;

/** The story chain played as a player does: the prologue, the stone table (step 1) and the hand-over to step 2. */
public class StoryTest {

    static PanelManagerScreen game;

    private static int talkId() {
        try {
            return game.getDialogPanel().getCurrentEvent().getId();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Confirms talks and message pages until the condition holds. */
    static void confirmUntil(String what, Emulator.Condition done) throws Exception {
        long end = System.currentTimeMillis() + 45000L;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " (state " + game.getState() + ", stage " + game.getNpcPanel().getStage() + ", talk " + talkId() + ")");
            int state = game.getState();
            if (state == 40 || state == 100)
                Emulator.press(-5);
            Thread.sleep(100);
        }
    }

    @Test
    public void newGamePlaysThePrologueAndWakesWalkingOnMapZero() throws Exception {
        game = Emulator.start();
        Emulator.newGame();
        assertEquals(0, game.getNpcPanel().getStage());
        Thread.sleep(300);
        Emulator.press(-5);   // the title card opens the board, which starts talk 1002
        confirmUntil("the end of the prologue", new Emulator.Condition() {
            public boolean holds() {
                return game.getState() == 30 && game.getNpcPanel().getStage() == 1;
            }
        });
        assertEquals(0, game.getMap().getMapId());
        assertEquals(6 << 4, game.getPlayer().getX());
        assertEquals(4 << 4, game.getPlayer().getY());
        assertTrue(StageController.getSteps(game.getNpcPanel())[1] instanceof StoryStepScene);
        assertNull(StageController.getSteps(game.getNpcPanel())[0]);
        int x = game.getPlayer().getX();
        Emulator.hold(-4, 400);
        assertTrue("the hero walks right", game.getPlayer().getX() > x);
    }
}
