package app.solitaire.core;

/** The running game's statistics and timer state. */
public class Stats {
    private static final int BONUS = 10;

    private int savedTime;
    private boolean timerActive;
    private boolean paused;
    private long startTime;
    private long elapsed;
    private long stored;
    private final String variant = "";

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
