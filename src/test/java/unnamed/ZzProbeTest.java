package unnamed;

import org.junit.Test;
import GardaVex.Emulator;

public class ZzProbeTest {
    @Test
    public void probe() throws Exception {
        final PanelManagerScreen game = StoryTest.game = Emulator.start();
        Emulator.newGame();
        Thread.sleep(300);
        Emulator.press(-5);
        long end = System.currentTimeMillis() + 40000;
        int n = 0;
        while (System.currentTimeMillis() < end && !(game.getState() == 30 && game.getNpcPanel().getStage() == 1)) {
            int s = game.getState();
            PlayerCharacter p = game.getPlayer();
            if (n++ % 3 == 0)
                System.out.println("PROBE st=" + s + " px=" + p.getPixelX() + " py=" + p.getPixelY() + " tx=" + p.getTargetY() + " gy=" + p.getGridX() + " act=" + p.isActive() + " scroll=" + game.getPlayerSprite().getTileMap().x + "," + game.getPlayerSprite().getTileMap().y + " map=" + game.getMap().getMapId());
            if (s == 40 || s == 100) {
                try { System.out.println("PROBE talk " + game.getDialogPanel().getCurrentEvent().getId()); } catch (RuntimeException e) {}
                Emulator.press(-5);
            }
            Thread.sleep(100);
        }
        System.out.println("PROBE end st=" + game.getState() + " stage=" + game.getNpcPanel().getStage());
    }
}
