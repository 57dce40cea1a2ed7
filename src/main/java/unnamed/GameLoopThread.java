package unnamed;

/**
 * Background loader: marks the host running, initialises it, loads the save slot and applies it,
 * all in that order.
 */
final class GameLoopThread extends Thread {

    private SaveSlotPanel owner;

    GameLoopThread(SaveSlotPanel owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.host.restoring = true;
        owner.host.initPanels();
        owner.loadSlot();
        owner.applyLoadedState();
        // Incrementing progress signals the main menu that loading has finished.
        owner.host.mainMenu.progress++;
    }
}
