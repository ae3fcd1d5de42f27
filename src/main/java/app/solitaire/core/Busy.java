/*
 * One flag, read by isBusy and isRunning alike and written by set; Game shares one instance under
 * three names.
 */
package app.solitaire.core;

/** True while the play screen animates or drags a move; automatic play waits meanwhile. */
public class Busy {
    private boolean busy;

    public boolean isBusy() {
        return busy;
    }

    public boolean isRunning() {
        return isBusy();
    }

    public void set(boolean busy) {
        this.busy = busy;
    }
}
