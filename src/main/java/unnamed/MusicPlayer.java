package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays one of three looping MIDI resources, keeping a single Player at a time.
 */
public final class MusicPlayer {
	private static final String[] tracks = {"/Media/0.mid", "/Media/1.mid", "/Media/2.mid"};

	private Player player = null;

	/**
	 * Plays the track corresponding to the specified index.
	 * @param index The index of the track to play.
	 */
	public final void playTrack(int index) {
		// Indexes out of range are ignored and leave the current track playing.
		if (index >= 0 && index < tracks.length) {
			try {
				System.out.println("切换音乐"+index);
				/// 停止当前播放
				if (player != null) {
					player.stop();
					player.close();
				}

				// If createPlayer fails it returns null, and the game goes on without music.
				player = createPlayer(index);
				if (player != null) {
					player.realize(); /// 预分配
					player.setLoopCount(-1); /// 无限循环
					player.start();
				}
			} catch (MediaException error) {
				error.printStackTrace(); /// 输出堆栈信息
			}
		}
	}

	/**
	 * Creates a player for the specified track.
	 * @param index The index of the track for which to create a player.
	 * @return A new player for the specified track.
	 */
	private Player createPlayer(int index) {
		try {
			// Resource paths are relative to the jar root; a missing file gives a null stream.
			return Manager.createPlayer(this.getClass().getResourceAsStream(tracks[index]), "audio/midi");
		} catch (IOException error) {
			error.printStackTrace(); /// 输出堆栈信息
		} catch (MediaException error) {
			error.printStackTrace(); /// 输出堆栈信息
		}

		return null;
	}

	/**
	 * Starts or stops playback.
	 * @param isOn Set true to start playback, false to stop.
	 */
	public final void setEnabled(boolean isOn) {
		// Does nothing until playTrack has created a player.
		if (player != null) {
			try {
				if (isOn) {
					player.start();
					System.out.println("开启音乐");
				}
				else {
					player.stop();
					System.out.println("关闭音乐");
				}
			} catch (MediaException error) {
				error.printStackTrace(); /// 输出堆栈信息
			}
		}
	}
}
