/*
 * Holds a game's statistics in two places. The longest run and the current run live in a private
 * SharedPreferences file named "stats", under keys prefixed by the bound game, so they last across
 * sessions. The timer fields and the saved time are plain fields that are lost with the object.
 * bind must be called before any record getter or setter, since records stays null until then.
 * resetStats and clearTimer each clear their own share of the plain fields.
 */
package app.solitaire.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The running game's statistics and timer state. Its records (the longest run and the run carried
 * to the next session) are kept per game in SharedPreferences, so they survive a restart.
 */
public class Stats {
    private static final int BONUS = 10;

    private SharedPreferences records;
    /** The running game's key prefix. */
    private String game = "";

    private int savedTime;
    private boolean timerActive;
    private boolean paused;
    private long startTime;
    private long elapsed;
    private long stored;
    private final String variant = "";

    /** Reads and writes the records of the given game from now on. */
    public void bind(Context context, String game) {
        // The application context is used so no activity is held. Every game shares the one file
        // and differs only by key prefix.
        records = context.getApplicationContext().getSharedPreferences("stats",
                Context.MODE_PRIVATE);
        // The trailing dot separates prefix from key: binding game "g" makes the records
        // "g.longestRun" and "g.run".
        this.game = game + ".";
    }

    public int getLongestRun() {
        // Defaults to 0 for a game that has no record yet.
        return records.getInt(game + "longestRun", 0);
    }

    public void setLongestRun(int run) {
        // apply writes to disk in the background, and a read right after sees the new value from
        // memory.
        records.edit().putInt(game + "longestRun", run).apply();
    }

    /** The current run, carried across sessions. */
    public int getScore() {
        return records.getInt(game + "run", 0);
    }

    public void saveScore(int run) {
        records.edit().putInt(game + "run", run).apply();
    }

    /**
     * The streak and the current run are one record under the key "run".
     */
    public int getStreak() {
        return getScore();
    }

    public void saveStreak(int streak) {
        saveScore(streak);
    }

    /** King and ace connect on the run games' foundation. */
    public boolean allowsWrap() {
        return true;
    }

    /** Build variant of the family game; it matches no alternating-colour token. */
    public String getVariant() {
        return variant;
    }

    /** Reloads the variant before a deal; it stays at its default. */
    public void resetDeal() {
    }

    public int getSavedTime() {
        return savedTime;
    }

    /** Points per foundation move in the timed game. */
    public int getBonusValue() {
        return BONUS;
    }

    public boolean isTimerActive() {
        return timerActive;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    /** Clock reading an active timer waits for before it starts: its stored start time. */
    public long getLimit() {
        return startTime;
    }

    public void setStored(long stored) {
        this.stored = stored;
    }

    public long getSeconds() {
        return stored;
    }

    /**
     * Clears only the saved time and the stored seconds; the timer fields are left to clearTimer.
     */
    public void resetStats() {
        savedTime = 0;
        stored = 0;
    }

    public void clearTimer() {
        timerActive = false;
        paused = false;
        startTime = 0;
        elapsed = 0;
    }
}
