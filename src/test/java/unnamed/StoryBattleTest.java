package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import GardaVex.Emulator;

/** A story battle (step 5, 黑无常 on map 3): a loss leaves the step as it was, a win gives skill 35 and hands over. */
public class StoryBattleTest {

    /**
     * StoryTest's helpers and conditions read StoryTest.game, so each test points it at the game
     * it starts.
     */
    static PanelManagerScreen game;

    @Test
    public void aLostStoryBattleKeepsTheStepAndAWonOneGivesTheSkillAndHandsOver() throws Exception {
        game = StoryTest.game = Emulator.start();
        Emulator.enterField(5, 3, 9, 1);
        PlayerCharacter hero = game.getPlayer();
        for (int i = 1; i < 5; ++i)
            hero.advanceAge();
        int skills = hero.skills.size();
        // Health at 1, so the first story battle is lost.
        hero.getHealthBar().setValue(1);
        Emulator.walkUntil(-2, StoryTest.OFF_FIELD);
        assertEquals(30004, game.getDialogPanel().getCurrentTalk().getId());
        Emulator.press(-5);
        assertEquals("lost", 11, StoryTest.storyBattle());
        Emulator.waitForState(30);
        // Gives the game a moment after the field returns, before the stage and skills are read.
        Thread.sleep(300);
        assertEquals(5, game.getStageController().getStage());
        assertEquals(skills, hero.skills.size());
        // Out of the area and back in: the talk comes again, and this time the hero wins.
        hero.setAttribute(0, 400);
        hero.recalculateStats();
        hero.getHealthBar().setValue(hero.getHealthBar().getMax());
        Emulator.walkUntil(-1, Emulator.heroAt(false, -1, 160));
        Emulator.walkUntil(-2, StoryTest.OFF_FIELD);
        assertEquals(30004, game.getDialogPanel().getCurrentTalk().getId());
        Emulator.press(-5);
        assertEquals("won", 10, StoryTest.storyBattle());
        StoryTest.confirmUntil("step 6", StoryTest.atStage(6));
        assertEquals(skills + 1, hero.skills.size());
        assertTrue(StageController.getSteps(game.getStageController())[6] instanceof RewardPanel);
    }

    /** Step 28 (map 27): the escort's battle lost is fought again at once, and its win plays talk 1023, which ends the escort. */
    @Test
    public void anEscortBattleLostIsFoughtAgainAndItsWinEndsTheEscort() throws Exception {
        game = StoryTest.game = Emulator.start();
        Emulator.enterField(28, 27, 6, 7);
        // Health at 1, so the escort battle is lost first.
        game.getPlayer().getHealthBar().setValue(1);
        Emulator.walkUntil(-1, StoryTest.OFF_FIELD);
        assertEquals(1022, game.getDialogPanel().getCurrentTalk().getId());
        assertEquals("lost", 11, StoryTest.storyBattle());
        Emulator.waitForState(60);                          // still in the area: the battle again, with no talk
        game.getPlayer().setAttribute(2, 3000);             // quick enough to act before the two generals
        StoryTest.strengthen(900);
        // The rematch is already up with no talk before it, so it is fought at once and its result
        // confirmed as storyBattle does.
        assertEquals("won", 10, Emulator.fight());
        Emulator.press(-5);
        StoryTest.confirmUntil("talk 1023 and the escort's end", new Emulator.Condition() {
            public boolean holds() {
                // Step 28's slot is emptied and the hero is back on the field.
                return StageController.getSteps(game.getStageController())[28] == null && game.getState() == 30;
            }
        });
        assertEquals(1, StageController.getFlags(game.getStageController())[29]);
    }
}
