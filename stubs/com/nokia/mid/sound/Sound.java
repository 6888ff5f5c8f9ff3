package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound API, which no package registry serves. This machine has no speaker:
 * a sound makes no noise, but after play it counts as playing for a time that grows with its data
 * (20 ms a byte, times the loops) or until stop, so getState tells playing from stopped as on the
 * phone.
 */
public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private final byte[] data;
	private long playingUntil;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public int getState() {
		return System.currentTimeMillis() < playingUntil ? SOUND_PLAYING : SOUND_STOPPED;
	}

	public void play(int loop) {
		playingUntil = System.currentTimeMillis() + 20L * data.length * Math.max(loop, 1);
	}

	public void stop() {
		playingUntil = 0;
	}
}
