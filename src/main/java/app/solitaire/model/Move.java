/*
 * Pairs a card with the pile it should go to; both fields are fixed once the move is built.
 */
package app.solitaire.model;

/** A suggested or automatic move: the card goes onto the pile. */
public class Move {
    public final Card card;
    public final Pile pile;

    public Move(Card card, Pile destination) {
        this.card = card;
        this.pile = destination;
    }
}
