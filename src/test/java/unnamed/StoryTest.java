package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import GardaVex.Emulator;

/** A new game played as a player does: the prologue, the stone table (step 1), the hand-over to step 2 and the way to map 1. */
public class StoryTest {

    /**
     * Shared by all the story tests; every helper and condition here reads it, so a test must set
     * it before using them.
     */
    static PanelManagerScreen game;

    /**
     * Only for the timeout message: a missing talk, or any other RuntimeException, gives -1, so
     * building the message cannot fail in turn.
     */
    private static int talkId() {
        try {
            return game.getDialogPanel().getCurrentTalk().getId();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The hero has left the field: a talk, messages or a battle began. */
    static final Emulator.Condition OFF_FIELD = new Emulator.Condition() {
        public boolean holds() {
            return game.getState() != 30;
        }
    };

    /** The story stands at the stage, with the hero back on the field. */
    static Emulator.Condition atStage(final int stage) {
        // stage is final because the anonymous Condition reads it.
        return new Emulator.Condition() {
            public boolean holds() {
                return game.getStageController().getStage() == stage && game.getState() == 30;
            }
        };
    }

    /** Strength and vitality raised as stat points would, and the health refilled. */
    static PlayerCharacter strengthen(int points) {
        PlayerCharacter hero = game.getPlayer();
        hero.setAttribute(0, points);
        hero.setAttribute(3, points);
        // Recalculated before the refill, so the health is set to the maximum the new points give.
        hero.recalculateStats();
        hero.getHealthBar().setValue(hero.getHealthBar().getMax());
        return hero;
    }

    /** Confirms the talks up to the story's battle, fights it by attacks, confirms its result and returns its mode. */
    static int storyBattle() throws Exception {
        confirmUntil("the battle", new Emulator.Condition() {
            public boolean holds() {
                return game.getState() == 60;
            }
        });
        int mode = Emulator.fight();
        // Confirms the result screen once; callers wait for the field themselves.
        Emulator.press(-5);
        return mode;
    }

    /** Confirms talks and message pages until the condition holds. */
    static void confirmUntil(String what, Emulator.Condition done) throws Exception {
        // Each call has 45 seconds; the error names the state, stage and talk at which it stuck.
        long end = System.currentTimeMillis() + 45000L;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + " (state " + game.getState() + ", stage " + game.getStageController().getStage() + ", talk " + talkId() + ")");
            int state = game.getState();
            // Only states 40 and 100 are confirmed; on the field (30) or in a battle (60) the loop
            // just waits.
            if (state == 40 || state == 100)
                Emulator.press(-5);
            Thread.sleep(100);
        }
    }

    @Test
    public void newGamePlaysThePrologueThenTheStoneTableOpensTheWayToMapOne() throws Exception {
        game = Emulator.start();
        Emulator.newGame();
        assertEquals(0, game.getStageController().getStage());
        Thread.sleep(300);
        Emulator.press(-5);   // the title card opens the board, which starts talk 1002
        confirmUntil("the end of the prologue", atStage(1));
        // The hero wakes on map 0 (DreamStoryScene event 5), where step 1's stone table stands.
        assertEquals(0, game.getMap().getMapId());
        // Positions are in pixels, 16 to a tile: 6 << 4 = 96 is column 6, and 4 << 4 = 64 is row
        // 4.
        assertEquals(6 << 4, game.getPlayer().getX());
        assertEquals(4 << 4, game.getPlayer().getY());
        assertNull(StageController.getSteps(game.getStageController())[0]);
        // Below the table, then up to it: the table blocks the way and the hero stops at its side.
        Emulator.walkUntil(-2, Emulator.heroAt(false, 1, 168));
        Emulator.walkUntil(-4, Emulator.heroAt(true, 1, 164));
        // Talk 10000 begins in state 40, which ends the walk.
        Emulator.walkUntil(-1, new Emulator.Condition() {
            public boolean holds() {
                return game.getState() == 40;
            }
        });
        assertEquals(10000, game.getDialogPanel().getCurrentTalk().getId());
        confirmUntil("step 2", atStage(2));
        assertEquals(new Quest(1).getTitle(), game.getTaskPanel().getTask().getTitle());
        byte[] flags = StageController.getFlags(game.getStageController());
        // Once step 1 is done its flag stays 0 and its slot is null, while slot 2 holds the next
        // step.
        assertEquals(0, flags[1]);
        assertNull(StageController.getSteps(game.getStageController())[1]);
        assertTrue(StageController.getSteps(game.getStageController())[2] instanceof QuestScene);
        // The way to map 1 is open: its exit in the bottom right corner of map 0.
        Emulator.walkUntil(-2, Emulator.heroAt(false, 1, 19 << 4));
        Emulator.walkUntil(-4, new Emulator.Condition() {
            public boolean holds() {
                return game.getMap().getMapId() == 1;
            }
        });
        Emulator.waitForState(30);
        assertEquals(1, game.getMap().getMapId());
    }
}
