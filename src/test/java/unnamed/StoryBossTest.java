package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import GardaVex.Emulator;

/** Step 12 (白虎之灵 on map 10): the boss stands drawn with its marker, its battle won ends quest 8 and gives skill 139 and quest 18. */
public class StoryBossTest {

    @Test
    public void theWhiteTigerBattleWonFinishesTheQuestAndGivesTheSkill() throws Exception {
        final PanelManagerScreen game = StoryTest.game = Emulator.start();
        Emulator.enterField(12, 10, 9, 7);
        game.getMenuPanel().acceptTask(new Quest(8), -1);     // as step 11 gives it
        PlayerCharacter hero = game.getPlayer();
        hero.setAttribute(0, 900);
        hero.setAttribute(3, 900);
        hero.recalculateStats();
        hero.getHp().setValue(hero.getHp().getMax());
        int skills = hero.skills.getLimit();
        Thread.sleep(300);                                   // a few frames with the marker painted over the boss
        Emulator.walkUntil(-1, new Emulator.Condition() {
            public boolean holds() {
                return game.getState() != 30;
            }
        });
        assertEquals(80003, game.getDialogPanel().getCurrentEvent().getId());
        StoryTest.confirmUntil("the battle", new Emulator.Condition() {
            public boolean holds() {
                return game.getState() == 60;
            }
        });
        assertEquals("won", 10, Emulator.fight());
        Emulator.press(-5);
        StoryTest.confirmUntil("step 13", new Emulator.Condition() {
            public boolean holds() {
                return game.getNpcPanel().getStage() == 13 && game.getState() == 30;
            }
        });
        assertEquals(skills + 1, hero.skills.getLimit());
        assertEquals(new Quest(18).getTitle(), game.getMenuPanel().getTask().getTitle());
        assertEquals(2, game.getMenuPanel().getTask().getState());
    }
}
