/*
 * Calls initPanels on the stored menu's game from a separate thread.
 */
package unnamed;

final class LoaderThread extends Thread {

    private MainMenu loader;

    LoaderThread(MainMenu loader) {
        this.loader = loader;
    }

    public final void run() {
        MainMenu.getGame(this.loader).initPanels();
    }
}
