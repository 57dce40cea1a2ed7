package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the SMS billing SDK's purchase screen (this machine has no SMS service, nothing is
 * sent or charged). It shows the purchase and, on 确定 or 返回, answers "unpaid" to its
 * ShopListener and gives the display back to the game canvas. Only a test may make the next
 * answer "paid", by setting testPaid before pressing 确定.
 */
public class Dialog extends Form implements CommandListener {

    /** Test hook, set only by a test: the next 确定 answers "paid". Cleared by every answer. */
    public static boolean testPaid = false;

    private final PanelManagerScreen screen;

    private final MIDlet midlet;

    private ShopListener listener;

    /**
     * gameId, channelId, actionId, phoneType and serviceForm are what the SDK would send the SMS
     * with and write its progress on; the stand-in sends nothing, so it only keeps the screen.
     */
    public Dialog(PanelManagerScreen screen, MIDlet midlet, Form serviceForm, String gameId, String channelId,
            String actionId, String phoneType, int price, String title, String description, String serviceNumber) {
        super(title);
        this.screen = screen;
        this.midlet = midlet;
        this.append(description + "\n");
        this.append("资费：" + price + "元\n");
        this.append("客服电话：" + serviceNumber + "\n");
        this.append("本机没有短信服务，无法购买。\n");
        this.addCommand(new Command("确定", Command.OK, 1));
        this.addCommand(new Command("返回", Command.BACK, 1));
        this.setCommandListener(this);
    }

    public void setListener(ShopListener listener) {
        this.listener = listener;
    }

    public void commandAction(Command command, Displayable displayable) {
        boolean paid = testPaid && command.getCommandType() == Command.OK;
        testPaid = false;
        if (this.listener != null) {
            this.listener.onResult(this.screen, paid);
        }
        Display.getDisplay(this.midlet).setCurrent(this.screen.canvas);
    }
}
