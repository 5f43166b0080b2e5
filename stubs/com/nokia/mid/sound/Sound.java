/*
 * Stand-in for the Nokia UI API's Sound (com.nokia.mid.sound), which only the
 * phone itself provides: plays WAV data through javax.sound.sampled where the
 * machine has an audio line.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Sound {

    public static final int FORMAT_WAV = 5;

    private byte[] data;
    private Clip clip;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    /** Plays the sound; a failure of the machine's audio is thrown on. */
    public void play(int loop) {
        try {
            clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
            clip.loop(loop - 1);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void stop() {
        if (clip != null) {
            clip.close();
            clip = null;
        }
    }
}
