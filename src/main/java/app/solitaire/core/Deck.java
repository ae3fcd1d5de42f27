/*
 * Gives the cell games one fixed deck: build returns the same object, getName returns one name
 * whatever the index, and isBusy reports the busy flag that Game shares.
 */
package app.solitaire.core;

import app.solitaire.model.Card;
import app.solitaire.util.StringTable;

/** The deck: the dealt order of the last shuffle and the deck variant of the cell games. */
public class Deck {
    /** The shuffled order of the current deal, kept by the games that store it. */
    public Card[] cards = new Card[0];

    /** Three-card draw for the cell games. */
    private final String name = StringTable.decode(-7881930950208416156L);

    public Deck build() {
        return this;
    }

    public String getName(int index) {
        return name;
    }

    /** Reloads the selected deck before a deal; it stays at its default. */
    public void select(int index) {
    }

    public boolean isBusy() {
        return Game.input.isBusy();
    }
}
