/*
 * Routes sound effects and the background music through one shared instance.
 */
package com.solmevia.knifeim;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/** Plays the game's sounds, and one looping music at a time. */
public class AudioManager {
	public static final AudioManager instance = new AudioManager();
	private Music music;

	public void play(Music next) {
		// Passing the current track again skips stop(), so it is not cut off.
		if (music != null && music != next) {
			music.stop();
		}
		music = next;
		music.setLooping(true);
		music.play();
	}

	public void play(Sound sound) {
		sound.play();
	}
}
