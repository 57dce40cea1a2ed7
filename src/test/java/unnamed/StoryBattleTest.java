package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import GardaVex.Emulator;

/** A story battle (step 5, 黑无常 on map 3): a loss leaves the step as it was, a win gives skill 35 and hands over. */
public class StoryBattleTest {

    static PanelManagerScreen game;

    private static final Emulator.Condition TALKING = new Emulator.Condition() {
        public boolean holds() {
            return game.getState() != 30;
        }
    };

    /** Attack on every own turn until the battle is decided, then confirm its result. */
    private static int fight() throws Exception {
        Emulator.waitForState(60);
        int mode = Emulator.fight();
        Emulator.press(-5);
        return mode;
    }

    @Test
    public void aLostStoryBattleKeepsTheStepAndAWonOneGivesTheSkillAndHandsOver() throws Exception {
        game = StoryTest.game = Emulator.start();
        Emulator.enterField(5, 3, 9, 1);
        PlayerCharacter hero = game.getPlayer();
        for (int i = 1; i < 5; ++i)
            hero.levelUp();
        int skills = hero.skills.getLimit();
        hero.getHp().setValue(1);
        Emulator.walkUntil(-2, TALKING);
        assertEquals(30004, game.getDialogPanel().getCurrentEvent().getId());
        Emulator.press(-5);
        assertEquals("lost", 11, fight());
        Emulator.waitForState(30);
        Thread.sleep(300);
        assertEquals(5, game.getNpcPanel().getStage());
        assertEquals(skills, hero.skills.getLimit());
        // Out of the area and back in: the talk comes again, and this time the hero wins.
        hero.setAttribute(0, 400);
        hero.recalculateStats();
        hero.getHp().setValue(hero.getHp().getMax());
        Emulator.walkUntil(-1, Emulator.heroAt(false, -1, 160));
        Emulator.walkUntil(-2, TALKING);
        assertEquals(30004, game.getDialogPanel().getCurrentEvent().getId());
        Emulator.press(-5);
        assertEquals("won", 10, fight());
        StoryTest.confirmUntil("step 6", new Emulator.Condition() {
            public boolean holds() {
                return game.getNpcPanel().getStage() == 6 && game.getState() == 30;
            }
        });
        assertEquals(skills + 1, hero.skills.getLimit());
        assertTrue(StageController.getSteps(game.getNpcPanel())[6] instanceof RewardPanel);
    }
}
