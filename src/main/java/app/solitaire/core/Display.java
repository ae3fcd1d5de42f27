/*
 * Holds one optional callback; refresh runs it once set and does nothing before setListener is
 * called.
 */
package app.solitaire.core;

/** Lets the play screen redraw the table, the score and the labels after the engine acts. */
public class Display {
    private Runnable listener;

    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    public void refresh() {
        if (listener != null)
            listener.run();
    }
}
