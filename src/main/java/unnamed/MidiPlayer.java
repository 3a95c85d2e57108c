/*
 * Plays one MIDI file from the /music/ resources in an endless loop. The constructor builds,
 * realizes and prefetches the player. play starts it only while the shared musicOn flag is set.
 * rewind stops it and seeks to the start, and release frees it. Media errors are caught, and most
 * are ignored without any output.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI 音频播放器，循环播放。
 */
public final class MidiPlayer {
    /**
     * Shared by every instance; when it is false, play does nothing.
     */
    public static boolean musicOn = false;

    private Player player;

    /**
     * @param filename  MIDI 文件名（相对于 /music/ 路径）
     * @param loop      未使用
     */
    public MidiPlayer(String filename, int loop) {
        String path = "/music/" + filename;
        try {
            // Any class object works for reaching the resource, since the path starts with a
            // slash.
            InputStream is = "0".getClass().getResourceAsStream(path);
            this.player = Manager.createPlayer(is, "audio/midi");
            this.player.realize();
            // A loop count of -1 makes playback repeat without end.
            this.player.setLoopCount(-1);
            this.player.prefetch();
        } catch (Exception ex) {
        }
    }

    /** 开始播放 */
    public final void play() {
        try {
            if (MidiPlayer.musicOn) {
                this.player.start();
            }
        } catch (Exception ex) {
        }
    }

    /** 停止并回到开头 */
    public final void rewind() {
        try {
            // 400 即 Player.STARTED
            if (this.player.getState() == 400) {
                this.player.stop();
            }
            // Seeking to 0 makes the next play start from the beginning.
            this.player.setMediaTime(0L);
        } catch (Exception ex) {
        }
    }

    /** 释放资源 */
    public final void release() {
        try {
            if (this.player.getState() == 400) {
                this.player.stop();
            }
            // deallocate and close free the device resources, and the field is then set to null.
            this.player.deallocate();
            this.player.close();
            this.player = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
