package GardaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MainMenu;
import unnamed.PanelManagerScreen;
import unnamed.PlayerCharacter;
import unnamed.Quest;

/** The menus opened with the left soft key in the field: status, quest log, system menu; and level-up. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    private static PanelManagerScreen game;

    /**
     * Starts the emulator and a new game only on first use. Later calls just check that the
     * previous test left the game in the field state (30).
     */
    private static void inField() throws Exception {
        if (game == null) {
            Emulator.start();
            Emulator.newGameInField();
            game = Emulator.game;
        }
        assertEquals(30, game.getState());
    }

    @Test
    public void a_aStatPointRaisesTheChosenAttributeAndIsSpent() throws Exception {
        inField();
        PlayerCharacter hero = game.getPlayer();
        Emulator.press(-6);
        assertEquals(50, game.getState());
        assertTrue(game.getLoadingScene().isActive());
        Emulator.press(-5); // into the rows
        Emulator.press(-2); // row 1: 元气 (energy)
        int energyMax = hero.getEnergyBar().getMax();
        Emulator.press(-5);
        // One point on 元气 adds 10 to the energy bar's maximum. The new game's four points leave
        // three after this one.
        assertEquals(10, hero.baseStats[1]);
        assertEquals(3, hero.getStatPoints());
        assertEquals(energyMax + 10, hero.getEnergyBar().getMax());
        Emulator.press(-1); // back to row 0
        for (int i = 0; i < 4; ++i)
            Emulator.press(-5);
        // Three points were left: the fourth press spends nothing.
        assertEquals(8 + 3, hero.baseStats[0]);
        assertEquals(0, hero.getStatPoints());
        Emulator.press(-7);
        Emulator.press(-7);
        assertEquals(30, game.getState());
    }

    @Test
    public void b_theQuestLogShowsTheQuestHeld() throws Exception {
        inField();
        // acceptTask returns true only when the quest is taken.
        assertTrue(game.getTaskPanel().acceptTask(new Quest(1), -1));
        // A second quest is not taken while one is held.
        assertFalse(game.getTaskPanel().acceptTask(new Quest(2), -1));
        Emulator.press(-6);
        Emulator.press(-3); // left from status wraps to the system menu
        Emulator.press(-3);
        assertTrue(game.getTaskPanel().isActive());
        assertFalse(game.getMainMenuScreen().isActive());
        assertEquals("孟婆解梦", game.getTaskPanel().getTask().getTitle());
        assertEquals(1, game.getTaskPanel().getTask().getState());
        Emulator.press(-7);
        assertEquals(30, game.getState());
    }

    @Test
    public void c_theSystemMenuGoesBackToTheGameAndTurnsTheMusicOnAndOff() throws Exception {
        inField();
        Emulator.press(-6);
        Emulator.press(-3); // the system menu
        assertTrue(game.getMainMenuScreen().isActive());
        Emulator.press(-5); // the list, on 返回游戏
        Emulator.press(-5);
        assertEquals(30, game.getState());
        assertFalse(game.getMainMenuScreen().isActive());

        Emulator.press(-6);
        Emulator.press(-3);
        Emulator.press(-5);
        Emulator.press(-2); // 音乐
        Emulator.press(-5);
        Emulator.press(-5); // 开
        // The flag may turn on after the key press has returned, so it is waited for rather than
        // asserted at once.
        Emulator.waitFor("the music on", new Emulator.Condition() {
            public boolean holds() {
                return game.getSound().musicOn;
            }
        });
        // Checks the MIDI player itself, not only the flag.
        assertEquals(javax.microedition.media.Player.STARTED, TitleTest.musicState(game));
        Emulator.press(-5);
        Emulator.press(-4); // 关
        Emulator.press(-5);
        assertFalse(game.getSound().musicOn);
        assertTrue(TitleTest.musicState(game) != javax.microedition.media.Player.STARTED);
        Emulator.press(-7);
        Emulator.press(-7);
        assertEquals(30, game.getState());
    }

    @Test
    public void d_experienceRaisesTheLevelAndGivesStatPoints() throws Exception {
        inField();
        PlayerCharacter hero = game.getPlayer();
        int level = hero.getLevel();
        int points = hero.getStatPoints();
        int strength = hero.baseStats[0];
        // Worked example: with a maximum of 100 and 30 exp, needed is 69. The first grant of 68
        // leaves exp at 98, two short of the level. The grant of 6 then reaches 104.
        int needed = hero.getExp().getMax() - 1 - hero.getExp().getValue();
        game.getNpcManager().attack(hero, needed - 1);
        assertEquals(level, hero.getLevel());
        int max = hero.getExp().getMax();
        game.getNpcManager().attack(hero, 6);
        assertEquals(level + 1, hero.getLevel());
        // Each level gives four stat points and one strength.
        assertEquals(points + 4, hero.getStatPoints());
        assertEquals(strength + 1, hero.baseStats[0]);
        // What goes past the threshold is kept for the next level.
        assertEquals(max - 2 + 6 - max, hero.getExp().getValue());
        // The next threshold is L*20 + L*L*15 for the new level L. Reaching level 2 needs 2*20 +
        // 4*15 = 100.
        assertEquals((level + 1) * 20 + (level + 1) * (level + 1) * 15, hero.getExp().getMax());
    }

    /**
     * Named to sort last: it leaves the game at a new game's start, not in the field state the
     * other tests expect.
     */
    @Test
    public void e_theSystemMenuReturnsToTheTitle() throws Exception {
        inField();
        Emulator.press(-6);
        Emulator.press(-3);
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-2); // 返回主菜单
        Emulator.press(-5);
        Emulator.press(-4); // 否 keeps the game
        Emulator.press(-5);
        assertEquals(50, game.getState());
        Emulator.press(-5);
        Emulator.press(-5); // 是
        Emulator.waitForState(10);
        // State 10 with screen mode 5 is the title menu.
        assertEquals(5, MainMenu.screenMode);
        // Returning to the title releases panel slot 2.
        assertEquals(null, game.getPanels()[2]);
        // A new game starts from the title again.
        Emulator.press(-5);
        Emulator.waitForState(70);
        assertEquals(0, game.getStageController().getStage());
    }
}
