package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Adds words to the picked list on its own thread until stop() is called.
 */
public final class WordPicker implements Runnable {
	// chance in percent, per level, of picking the next word in order
	public static final int[] THRESHOLDS = {60, 75, 90};
	private String[] words;
	private int threshold;
	private Random random;
	private Vector picked;
	private volatile boolean stopped;
	private Thread worker;
	private int cooldown;
	private volatile boolean paused;

	public WordPicker(String[] words, int level) {
		this.words = words;
		this.threshold = THRESHOLDS[level];
		this.random = new Random();
		this.picked = new Vector();
		this.stopped = false;
		this.paused = false;
	}

	public final void setCooldown(int s) {
		this.cooldown = s;
	}

	public final void stop() {
		this.stopped = true;
	}

	/**
	 * After a 4 s start delay, each 2 s tick either spends a cooldown step or, half the time,
	 * picks a word while any is left. Nothing happens while paused.
	 */
	public final void run() {
		worker = Thread.currentThread();
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
		}
		while (!stopped) {
			if (!paused) {
				// A cooldown of 2 skips three ticks (2, 1, 0) before picking resumes.
				if (cooldown >= 0) {
					cooldown--;
				} else if (this.picked.size() < this.words.length && this.randomIndex(100) < 50) {
					// With threshold percent chance the next word in list order is taken;
					// otherwise a random word not yet picked.
					if (this.randomIndex(100) < this.threshold && !this.picked.contains(this.words[this.picked.size()])) {
						this.picked.addElement(this.words[this.picked.size()]);
					} else {
						int index;
						do {
							index = this.randomIndex(this.words.length);
						} while (this.picked.contains(this.words[index]));
						this.picked.addElement(this.words[index]);
					}
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		}
	}

	public final Vector getPicked() {
		return picked;
	}

	/**
	 * nextInt() can be negative, so negative remainders are drawn again; the result is in
	 * 0..length-1.
	 */
	private int randomIndex(int length) {
		int index = -1;
		while (index < 0) {
			index = this.random.nextInt() % length;
		}
		return index;
	}

	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}
}
