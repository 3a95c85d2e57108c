/*
 * Wraps one MMAPI Player for a MIDI resource under /music/: the constructor realizes and
 * prefetches it with a loop count, start plays only while the static enabled flag is set, rewind
 * returns to the beginning, and close releases it.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {
	/** 音乐播放是否开启 */
	public static boolean enabled = false;
	/** 播放器 */
	public Player player;

	/**
	 * 构造函数
	 * @param fileName 音乐文件名
	 * @param loopCount 循环次数
	 */
	public MusicPlayer(String fileName, int loopCount) {
		String name = "/music/" + fileName;
		try {
			// Any failure is swallowed here, which leaves player null.
			player = Manager.createPlayer("0".getClass().getResourceAsStream(
					name), "audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
			player.prefetch();
		} catch (Exception exp) {
		}
	}

	/** 开始播放 */
	public void start() {
		try {
			if (enabled) {
				player.start();
			}
		} catch (Exception exp) {
		}
	}

	/** 停止播放 并将播放位置设为0 */
	public void rewind() {
		try {
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
			player.setMediaTime(0);
		} catch (Exception e) {

		}
	}

	/** 关闭播放资源 */
	public void close() {
		try {
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
			player.deallocate();
			player.close();
			player = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
