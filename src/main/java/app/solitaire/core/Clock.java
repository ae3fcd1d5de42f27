/*
 * Times a session from a start mark: start backdates the mark by the preset elapsed time, and
 * setElapsed moves the mark while the clock runs.
 */
package app.solitaire.core;

/** The game clock: wall-clock milliseconds, and the session it times. */
public class Clock {
    private boolean running;
    private long start;
    private long elapsed;

    public long now() {
        return System.currentTimeMillis();
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts the session, counting the preset elapsed time as already played. */
    public void start() {
        // With elapsed 5000 the start lies five seconds back, so the session goes on from 5 s.
        start = now() - elapsed;
        running = true;
    }

    public void reset() {
        // Stops the clock and zeroes elapsed, but leaves start as it was.
        running = false;
        elapsed = 0;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
        if (running)
            start = now() - elapsed;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
