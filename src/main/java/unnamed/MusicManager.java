/*
 * A scene that owns a MusicPlayer: onEnter creates a new player, reset just repeats onEnter, and
 * onExit drops it. The update, render and key methods are empty, and both key handlers return
 * false so no key is ever consumed here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MusicManager extends Scene {
    public boolean musicOn = false;
    public MusicPlayer musicPlayer = null;

    public MusicManager(PanelManagerScreen panelManager) {
        super(panelManager);
        onEnter();
        System.out.println("音乐管理器");
    }

    public final void setPlaying(boolean playing) {
        // Dereferences musicPlayer, so onEnter must have run since the last onExit.
        this.musicPlayer.setEnabled(false);
    }

    public final void update() {
    }

    public final void render(Graphics graphics) {
    }

    public final boolean handleKeyPress(int keyCode) {
        return false;
    }

    public final boolean handleKeyRelease(int keyCode) {
        return false;
    }

    public final void onEnter() {
        this.musicPlayer = new MusicPlayer();
        // A track is started only when music is on, and musicOn is never set here.
        if (musicOn) {
            musicPlayer.playTrack(1);
        }
    }

    public final void onExit() {
        this.musicPlayer = null;
    }

    public final void reset() {
        onEnter();
    }
}
