/*
 * Keeps one running point total as a long; the int adders widen their points into add, and reset
 * sets the total back to zero.
 */
package app.solitaire.core;

/** The running game's score. */
public class Score {
    private long total;

    /** Adds points, which may be negative. */
    public void add(long points) {
        total += points;
    }

    public void addScore(int points) {
        add(points);
    }

    public void addPoints(int points) {
        add(points);
    }

    public long value() {
        return total;
    }

    public void reset() {
        total = 0;
    }
}
