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
        game.getTaskPanel().acceptTask(new Quest(8), -1);     // as step 11 gives it
        // 900 strength and vitality, so the boss battle is won.
        PlayerCharacter hero = StoryTest.strengthen(900);
        int skills = hero.skills.size();
        Thread.sleep(300);                                   // a few frames with the marker painted over the boss
        Emulator.walkUntil(-1, StoryTest.OFF_FIELD);
        assertEquals(80003, game.getDialogPanel().getCurrentTalk().getId());
        assertEquals("won", 10, StoryTest.storyBattle());
        StoryTest.confirmUntil("step 13", StoryTest.atStage(13));
        assertEquals(skills + 1, hero.skills.size());
        // Compared by title, because a new Quest(18) is a different object from the one held.
        assertEquals(new Quest(18).getTitle(), game.getTaskPanel().getTask().getTitle());
        assertEquals(2, game.getTaskPanel().getTask().getState());
    }

    @Test
    public void theBlueOxBattleWonOnMap28OpensTheWayUpToMap29() throws Exception {
        // final, because the Condition below reads it, and anonymous classes before Java 8 can
        // only read final locals.
        final PanelManagerScreen game = StoryTest.game = Emulator.start();
        // Marks map 28 open (1, as mapStates reads elsewhere) before entering it.
        BattleMapScreen.mapStates[28] = 1;
        Emulator.enterField(30, 28, 22, 12);
        game.getNpcManager().resetMonsterFlags();                  // the wild monsters rest, so no battle gets in the way
        game.getTaskPanel().acceptTask(new Quest(17), -1);    // as step 27 gives it
        game.getPlayer().setAttribute(2, 3000);               // quick enough to act against 青牛's raised speed
        StoryTest.strengthen(900);
        Emulator.walkUntil(-1, StoryTest.OFF_FIELD);
        assertEquals(1026, game.getDialogPanel().getCurrentTalk().getId());
        assertEquals("won", 10, StoryTest.storyBattle());
        StoryTest.confirmUntil("step 31", StoryTest.atStage(31));
        // Keeps walking until the map changes, which happens only once the way up is open.
        Emulator.walkUntil(-1, new Emulator.Condition() {
            public boolean holds() {
                return game.getMap().getMapId() == 29;
            }
        });
        assertEquals(29, game.getMap().getMapId());
    }
}
