/*
 * Each setter writes and flushes at once, while the revive count and the ad return type live only
 * in memory. The level table is parsed once, on first use. Flag wraps one boolean key, and every
 * Flag reaches the store through the shared instance.
 */
package com.solmevia.knifeim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Arrays;

/**
 * The player's progress, kept in libGDX Preferences, and the level table (data/levels.txt).
 * Levels past the table's last row start over at its first row.
 */
public class Data {
	public static final Data instance = new Data();

	public static class Flag {
		/**
		 * Flags built with the same key read and write the same stored value.
		 */
		private final String key;

		Flag(String key) {
			this.key = key;
		}

		public boolean is() {
			return instance.prefs().getBoolean(key, false);
		}

		public void set(boolean value) {
			// Flushes on every set, so each call writes to storage.
			instance.prefs().putBoolean(key, value);
			instance.prefs().flush();
		}
	}

	/** Set before an ad popup opens: 1 resumes play after a revive, 3 gives the video's 50 coins. */
	public int adBackType;
	/** Whether each stage has been played once: firstIn[level - 1]. */
	public final Flag[] firstIn = new Flag[999];
	/** The boss knives knifes[32..35], unlocked past stages 6, 12, 18 and 24. */
	public final Flag[] boss_knifes_unlock = new Flag[4];
	/**
	 * Its key is "isRate", and boss_knifes_unlock uses bossKnife0 to bossKnife3.
	 */
	public final Flag isRate = new Flag("isRate");

	/**
	 * Not saved, so it starts again at 0 with each new process.
	 */
	private int reviveTimes;
	/**
	 * Filled on the first level() call. Each row holds a table line's cells after its first.
	 */
	private int[][] levels;

	private Data() {
		for (int i = 0; i < firstIn.length; i++) {
			firstIn[i] = new Flag("firstIn" + i);
		}
		for (int i = 0; i < boss_knifes_unlock.length; i++) {
			boss_knifes_unlock[i] = new Flag("bossKnife" + i);
		}
	}

	private Preferences prefs() {
		return Gdx.app.getPreferences("knifeim");
	}

	private void putInt(String key, int value) {
		prefs().putInteger(key, value);
		prefs().flush();
	}

	/** The level's row: knives, block odds (3), coin odds (3), boss odds, speed, shift time, shift speed. */
	private int[] level(int level) {
		if (levels == null) {
			// The first line is a header and is skipped, as is the first cell of each row. A line
			// "1,5,60,30,10,..." gives the row {5,60,30,10,...}, and trim() on each line and cell
			// drops stray spaces and a trailing \r.
			String[] lines = Gdx.files.internal("data/levels.txt").readString().trim().split("\n");
			levels = new int[lines.length - 1][];
			for (int i = 1; i < lines.length; i++) {
				String[] cells = lines[i].trim().split(",");
				levels[i - 1] = new int[cells.length - 1];
				for (int j = 1; j < cells.length; j++) {
					levels[i - 1][j - 1] = Integer.parseInt(cells[j].trim());
				}
			}
		}
		// Example with 50 rows: level 1 reads row 0, level 50 reads row 49 and level 51 reads row
		// 0 again. Level 0 or below gives a negative index and throws.
		return levels[(level - 1) % levels.length];
	}

	public int getKnifeNum(int level) {
		return level(level)[0];
	}

	/** Percent odds of 0, 1 and 2 blocks; the rest is the odds of 3. */
	public int[] getBlockProp(int level) {
		// Columns 1 to 3. copyOfRange returns a new array, so callers cannot change the table.
		return Arrays.copyOfRange(level(level), 1, 4);
	}

	public int[] getCoinProp(int level) {
		// Columns 4 to 6, copied the same way.
		return Arrays.copyOfRange(level(level), 4, 7);
	}

	public int getBossPro(int level) {
		// Column 7.
		return level(level)[7];
	}

	/** The target's turning speed, in tenths. */
	public float getSpeed(int level) {
		// Column 8. Example: a cell of 25 gives 2.5.
		return level(level)[8] / 10f;
	}

	/** Milliseconds of one speed swing; 0 keeps the speed constant. */
	public int getShiftTime(int level) {
		// Column 9.
		return level(level)[9];
	}

	/** The speed the swing reaches, in tenths. */
	public float getShiftSpeed(int level) {
		// Column 10. Example: a cell of 40 gives 4.0.
		return level(level)[10] / 10f;
	}

	public int getCoinNum() {
		return prefs().getInteger("coins", 0);
	}

	public void addCoinNum(int coins) {
		// Reads the stored total, adds to it, then writes and flushes the new total.
		putInt("coins", getCoinNum() + coins);
	}

	public boolean spendCoin(int coins) {
		// Refuses when the balance would drop below 0 and leaves it unchanged. Spending exactly
		// the balance is allowed and leaves 0.
		if (getCoinNum() < coins) {
			return false;
		}
		putInt("coins", getCoinNum() - coins);
		return true;
	}

	/** The revives used in this run of stages; a restart at stage 1 clears them. */
	public int getReviveTimes() {
		return reviveTimes;
	}

	public void addReviveTimes() {
		reviveTimes++;
	}

	public void resetReviveTimes() {
		reviveTimes = 0;
	}

	public int getCurKnife() {
		// Defaults to knife 1.
		return prefs().getInteger("curKnife", 1);
	}

	public void setCurKnife(int knife) {
		putInt("curKnife", knife);
	}

	public int getHighScore() {
		return prefs().getInteger("highScore", 0);
	}

	public void setHighScore(int score) {
		// Overwrites without comparing, so the caller decides whether the score is higher.
		putInt("highScore", score);
	}

	public int getHighStage() {
		return prefs().getInteger("highStage", 0);
	}

	public void setHighStage(int stage) {
		putInt("highStage", stage);
	}

	/** Game overs since the rate prompt was offered. */
	public int getInterrupt() {
		return prefs().getInteger("interrupt", 0);
	}

	public void addInterrupt() {
		putInt("interrupt", getInterrupt() + 1);
	}
}
