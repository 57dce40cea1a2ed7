package unnamed;

/**
 * STAND-IN for the SMS billing SDK's purchase-result callback (this machine has no SMS service).
 * Dialog hands it the answer; it brings the SMS shop (panel 15) back to its list and grants the
 * selected goods only when the answer is "paid", which only a test can cause (Dialog.testPaid).
 */
public class ShopListener {

    /** The game screen the billing SDK reports back to; SmsShopScreen implements it. */
    public interface Shop {
        void resetState(int code);

        void setBusy(boolean value);

        boolean isBusy();

        void runAction();
    }

    public void onResult(PanelManagerScreen screen, boolean paid) {
        Shop shop = screen.getSmsShopScreen();
        // Goods only for a purchase still in progress, so a second answer grants nothing.
        if (paid && shop.isBusy()) {
            shop.runAction();
        }
        shop.resetState(paid ? 0 : 1);
        shop.setBusy(false);
    }
}
