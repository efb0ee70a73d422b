package com.brivofen;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player. It plays only when sound was chosen at the splash (soundState 1) and volume is
 * not 0; without a sound device the game goes on silent.
 */
final class MenuState {
    /** 0 (off) or 4 */
    static int volume = 4;
    static int track = 0;
    static int soundState = 0;
    static int soundLevel = 60;
    static final byte RESUME = 1;

    private javax.microedition.media.Player player = null;
    private boolean suspended = false;

    static MenuState create() {
        return new MenuState();
    }

    /** Prepares the player for the current track. */
    void init() {
        // Closes any open player first, so only one is held at a time.
        dispose();
        if (soundState != 1) {
            return;
        }
        try {
            InputStream is = getClass().getResourceAsStream("/com/res/sound/" + track + ".mid");
            player = Manager.createPlayer(is, "audio/midi");
            player.realize();
            player.prefetch();
            // -1 loops the track forever.
            player.setLoopCount(-1);
        } catch (Throwable e) {
            player = null;
        }
    }

    void play(int n) {
        // A new player is built only when the track changes or none is open.
        if (player == null || n != track) {
            track = n;
            init();
        }
        applyVolume();
    }

    /** Sets the level and starts or stops the music to match the volume. */
    void applyVolume() {
        if (soundState != 1) {
            return;
        }
        // Volume 0 does not build a player; a player stopped for volume 0 is kept.
        if (player == null && volume != 0) {
            init();
        }
        if (player == null) {
            return;
        }
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(soundLevel);
            }
            if (volume == 0) {
                player.stop();
            } else if (!suspended) {
                player.start();
            }
        } catch (Throwable e) {
        }
    }

    /** RESUME: stop now, resume later. */
    void enterState(byte state) {
        if (state == RESUME) {
            suspended = true;
            if (player != null) {
                try {
                    player.stop();
                } catch (Throwable e) {
                }
            }
        }
    }

    void resume() {
        suspended = false;
        applyVolume();
    }

    void dispose() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
