package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import GardaVex.Emulator;

/**
 * Step 12 (白虎之灵 on map 10): the boss stands drawn with its marker, its battle won ends quest 8 and
 * gives skill 139 and quest 18. Step 30 (青牛 on map 28): its battle won opens the way up to map 29.
 */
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

    @Test
    public void theBlueOxBattleWonOnMap28OpensTheWayUpToMap29() throws Exception {
        final PanelManagerScreen game = StoryTest.game = Emulator.start();
        BattleMapScreen.tileStates[28] = 1;
        Emulator.enterField(30, 28, 22, 12);
        game.getMenuPanel().acceptTask(new Quest(17), -1);    // as step 27 gives it
        PlayerCharacter hero = game.getPlayer();
        hero.setAttribute(0, 900);
        hero.setAttribute(3, 900);
        hero.setAttribute(2, 3000);                           // quick enough to act against 青牛's raised speed
        hero.recalculateStats();
        hero.getHp().setValue(hero.getHp().getMax());
        Emulator.walkUntil(-1, new Emulator.Condition() {
            public boolean holds() {
                return game.getState() != 30;
            }
        });
        assertEquals(1026, game.getDialogPanel().getCurrentEvent().getId());
        StoryTest.confirmUntil("the battle", new Emulator.Condition() {
            public boolean holds() {
                return game.getState() == 60;
            }
        });
        assertEquals("won", 10, Emulator.fight());
        Emulator.press(-5);
        StoryTest.confirmUntil("step 31", new Emulator.Condition() {
            public boolean holds() {
                return game.getNpcPanel().getStage() == 31 && game.getState() == 30;
            }
        });
        Emulator.walkUntil(-1, new Emulator.Condition() {
            public boolean holds() {
                return game.getMap().getMapId() == 29;
            }
        });
        assertEquals(29, game.getMap().getMapId());
    }
}
