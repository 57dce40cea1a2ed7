package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import GardaVex.Emulator;

/** The last choice (step 32, 不喝): talk 1032, the lost battle with 天帝, the bad ending (state 90), and back to the title. */
public class EndingTest {

    /**
     * getDeclaredField finds only fields declared in the object's own class, not in its
     * superclasses.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int field(Object o, String name) throws Exception {
        return ((Integer) get(o, name)).intValue();
    }

    @Test
    public void refusingTheWineLosesToTheJadeEmperorAndTheEndingReturnsToTheTitle() throws Exception {
        // Sets StoryTest.game so StoryTest's helpers act on this game.
        final PanelManagerScreen game = StoryTest.game = Emulator.start();
        Emulator.enterField(32, 29, 12, 7);
        game.setState(70);                                   // as IntroScene2 sets it when built
        game.getPlayer().getHealthBar().setValue(1);
        Emulator.press(-4);                                  // 不喝
        Emulator.press(-5);
        // One stage is pending after the choice.
        assertEquals(1, StageController.getPending(game.getStageController()));
        assertEquals(1032, game.getDialogPanel().getCurrentTalk().getId());
        assertEquals("天帝 cannot be beaten", 11, StoryTest.storyBattle());
        StoryTest.confirmUntil("the ending", new Emulator.Condition() {
            public boolean holds() {
                return game.getState() == 90;
            }
        });
        assertEquals(33, game.getStageController().getStage());
        Thread.sleep(300);
        Emulator.press(-5);                                  // ignored while the story scrolls
        assertEquals(90, game.getState());
        // The story scrolls one step every fourth frame, about a minute: once the scene has set its
        // text, the scroller's own steps are run here up to a few short of the end, and the scene's
        // paint finishes it.
        final EndingScene ending = (EndingScene) StageController.getSteps(game.getStageController())[33];
        Emulator.waitFor("the ending's text", new Emulator.Condition() {
            public boolean holds() {
                try {
                    return !((Boolean) get(ending, "textPending")).booleanValue();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        final TextScroller text = (TextScroller) get(ending, "textBox");
        HitBox viewport = (HitBox) get(text, "viewport");
        // The scroll position at which the text has passed the top and the pause has run. With
        // offsetY - top 100, textHeight 500 and pause 40, end is 640.
        int end = field(text, "offsetY") - viewport.top + field(text, "textHeight") + field(text, "pauseLength");
        // Stops 8 short of the end, leaving the last steps to the scene's paint. The iteration
        // bound ends the loop even if scrollPos stops moving.
        for (int i = 0; i < end && field(text, "scrollPos") < end - 8; i++)
            text.update(1, 0L);
        Emulator.waitFor("the end of the story", new Emulator.Condition() {
            public boolean holds() {
                return text.isFinished();
            }
        });
        Thread.sleep(300);
        Emulator.press(-5);
        Emulator.waitForState(10);
        assertEquals(6, MainMenu.screenMode);
        // Unwrapped, the text starts below the box, so even a text that fits it scrolls up.
        text.setText("一年之后");
        // This text fits the box, so any scrolling below comes from its start below the box.
        assertTrue(field(text, "textHeight") <= viewport.height + field(text, "padding"));
        for (int i = 0; i < 3; i++)
            text.update(1, 0L);
        assertTrue("a short text scrolls", field(text, "scrollPos") > 0);
    }
}
