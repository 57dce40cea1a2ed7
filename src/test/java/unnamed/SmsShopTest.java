package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import GardaVex.Emulator;

/** The SMS shop: opened with the right soft key on the map, bought through the billing stand-in. */
public class SmsShopTest {

    /**
     * current() is read on every poll, because the displayed screen changes between the billing
     * dialog and the game canvas.
     */
    private static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Buys the row under the cursor and answers the purchase screen with its OK command. */
    private static void buyAndConfirm(PanelManagerScreen g) throws InterruptedException {
        Emulator.press(-5);
        Emulator.waitFor("the purchase screen", new Emulator.Condition() {
            public boolean holds() {
                return current() instanceof Dialog;
            }
        });
        Dialog dialog = (Dialog) current();
        // Only the command's type decides whether the answer pays, so a new OK command stands for
        // the dialog's own 确定.
        dialog.commandAction(new Command("确定", Command.OK, 1), dialog);
        Emulator.waitFor("the game canvas again", new Emulator.Condition() {
            public boolean holds() {
                return current() == Emulator.canvas;
            }
        });
        // ShopListener clears busy after every answer, paid or not.
        assertFalse(g.getSmsShopScreen().isBusy());
    }

    @Test
    public void buyingAnswersUnpaidWithNothingGrantedUnlessTheTestPays() throws Exception {
        Emulator.start();
        Emulator.enterField(2, 1, 10, 3);
        PanelManagerScreen g = Emulator.game;
        Emulator.press(-7);
        Emulator.waitForState(121);

        // Tabs and rows move: the second tab, then back to the first tab's first row.
        Emulator.press(-4);
        Emulator.press(-2);
        Emulator.press(-3);

        // Counted before any purchase, so the unpaid answer can be shown to change nothing.
        int revives = g.getInventory().countConsumable(77, 1);
        buyAndConfirm(g);
        assertEquals("unpaid: no goods", revives, g.getInventory().countConsumable(77, 1));

        // testPaid is cleared by the answer it pays for, so only this second purchase pays.
        Dialog.testPaid = true;
        buyAndConfirm(g);
        assertEquals("paid: row 0 gives 10 还魂丹", revives + 10, g.getInventory().countConsumable(77, 1));

        // The right soft key again leaves the shop, and state 30 is the field.
        Emulator.press(-7);
        Emulator.waitForState(30);
    }
}
