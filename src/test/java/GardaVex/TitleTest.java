package GardaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.MainMenu;
import unnamed.MusicPlayer;
import unnamed.PanelManagerScreen;

/** The title's music prompt and its help and about pages. */
public class TitleTest {

    /** The state of the MIDI player the music manager holds, or 0 when it holds none. */
    static int musicState(PanelManagerScreen game) throws Exception {
        // The field is private in MusicPlayer and read by reflection. Renaming it breaks this test
        // and MenuTest, which calls this method.
        Field field = MusicPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        Player player = (Player) field.get(game.getSound().musicPlayer);
        return player == null ? 0 : player.getState();
    }

    @Test
    public void musicOnAtThePromptThenHelpAndAboutPages() throws Exception {
        Emulator.start();
        Emulator.press(-5);
        Emulator.waitForState(10);
        // Screen mode 6 is the music prompt shown before the title menu.
        assertEquals(6, MainMenu.screenMode);
        Emulator.press(-6); // 开启
        // The title menu follows the prompt's answer, not the key press itself, so it is waited
        // for.
        Emulator.waitFor("the title menu", new Emulator.Condition() {
            public boolean holds() {
                return MainMenu.screenMode == 5;
            }
        });
        assertTrue(Emulator.game.getSound().musicOn);
        assertEquals(Player.STARTED, musicState(Emulator.game));

        Emulator.press(-4);
        Emulator.press(-4); // 帮助
        Emulator.press(-5);
        assertEquals(2, MainMenu.screenMode);
        Emulator.press(-7);
        assertEquals(5, MainMenu.screenMode);
        Emulator.press(-4); // 关于
        Emulator.press(-5);
        assertEquals(3, MainMenu.screenMode);
        Emulator.press(-7);
        assertEquals(5, MainMenu.screenMode);
        // Help and about are screen modes of the title, and the game state stays 10 throughout.
        assertEquals(10, Emulator.game.getState());
    }
}
