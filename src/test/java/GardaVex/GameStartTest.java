package GardaVex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MainMenu;

public class GameStartTest {

    @Test
    public void splashThenMusicPromptThenTitleMenu() throws Exception {
        Emulator.start();
        // State 0 is the splash; a key leads to state 10, where screenMode 6 is the music prompt.
        assertEquals(0, Emulator.game.getState());
        Emulator.press(-5);
        Emulator.waitForState(10);
        assertEquals(6, MainMenu.screenMode);
        Emulator.press(-7);
        assertEquals(5, MainMenu.screenMode);
    }
}
