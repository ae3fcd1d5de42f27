/*
 * Models one card with a fixed id, suit and rank, a face-up flag and a back link to the Pile that
 * holds it. Pile.put and Pile.take keep that link in step with the pile's list. Position queries
 * go through the pile, and the drop test goes to Game.rules, so a card answers them only while it
 * lies on a pile. The many one-line methods are aliases, so games written against different names
 * share the same state. setSize sets all the static size fields together.
 */
package app.solitaire.model;

import java.util.Collections;

import app.solitaire.core.Game;

/**
 * A playing card: suit 0-3 (clubs, diamonds, hearts, spades), rank 1 (ace) to 13 (king). Cards
 * compare by identity, so two decks hold equal-valued cards that stay apart.
 */
public class Card {
    /** Card width in pixels, set by the layout; the games name it four ways. */
    public static int width, WIDTH, CARD_WIDTH, cardWidth;
    /** Card height in pixels, set by the layout; the games name it four ways. */
    public static int height, HEIGHT, CARD_HEIGHT, cardHeight;

    /** Position in Game.allCards. */
    public final int id;
    private final int suit;
    private final int rank;
    private boolean faceUp;
    /**
     * Set by Pile.put and cleared by Pile.take; null while the card lies on no pile.
     */
    Pile pile;

    public Card(int id, int suit, int rank) {
        this.id = id;
        this.suit = suit;
        this.rank = rank;
    }

    /** Sets the card size every game reads, under each of its names. */
    public static void setSize(int w, int h) {
        // The chained assignment gives all four width names, and all four height names, one value,
        // so code reading any of them agrees.
        width = WIDTH = CARD_WIDTH = cardWidth = w;
        height = HEIGHT = CARD_HEIGHT = cardHeight = h;
    }

    /** Rebuilds the running game's deck: every card back on the deck pile, shuffled. */
    public static void initDeck() {
        // Cards already on the stock are skipped, and then the whole stock, those included, is
        // shuffled.
        for (Card card : Game.allCards)
            if (card.pile != Game.stock)
                Game.moveCard(card, Game.stock, 2);
        // Shuffling reorders the list in place. Each card's pile link already points at the stock,
        // so the links stay right.
        Collections.shuffle(Game.stock.cards);
    }

    /** Takes the card off its pile and out of play, as GridSolitaire does with its kings. */
    public void moveToEnd() {
        // A card on no pile is left alone.
        if (pile != null)
            pile.take(this);
    }

    /** Turns the card face down, as it lies in a fresh deck. */
    public void reset() {
        faceUp = false;
    }

    public int getRank() {
        return rank;
    }

    public int rank() {
        return getRank();
    }

    public int getSuit() {
        return suit;
    }

    public int suit() {
        return getSuit();
    }

    /** Diamonds and hearts. */
    public boolean isRed() {
        return suit == 1 || suit == 2;
    }

    public Pile getPile() {
        return pile;
    }

    /** The id of the pile that holds this card, or -1. */
    public int getPileIndex() {
        return pile == null ? -1 : pile.getIndex();
    }

    public int location() {
        return getPileIndex();
    }

    public int getColumn() {
        return getPileIndex();
    }

    /** Position in its pile, 0 being the bottom card. */
    public int getIndex() {
        // indexOf compares by identity, since Card does not override equals, so of two
        // equal-valued cards the right one is found.
        return pile == null ? -1 : pile.indexOf(this);
    }

    /** Cards from this one to the top of its pile. */
    public int getRun() {
        // Example: on a pile of 5 with this card at index 2, cards 2, 3 and 4 make a run of 3.
        return pile.size() - getIndex();
    }

    public int getIndexInPile() {
        return getIndex();
    }

    public boolean isFaceUp() {
        return faceUp;
    }

    /** Turns the card face up (or down, for the engine's deal and undo). */
    public void setFace(boolean up) {
        faceUp = up;
    }

    /** Turns the card face up; a face-up card stays so. */
    public void flip() {
        faceUp = true;
    }

    public void reveal() {
        flip();
    }

    public void turnUp() {
        flip();
    }

    public void faceUp() {
        flip();
    }

    public void flipUp() {
        flip();
    }

    public void turnFaceUp() {
        flip();
    }

    public void setFaceUp() {
        flip();
    }

    /** The card lies at the bottom of its pile. */
    public boolean isAtBase() {
        // A card on no pile has index -1 and so does not count as at the base.
        return getIndex() == 0;
    }

    public boolean isLastOfRun() {
        return isAtBase();
    }

    public boolean isLocked() {
        return isAtBase();
    }

    public boolean isBottomCard() {
        return isAtBase();
    }

    /** The card lies on top of its pile. */
    public boolean isTopCard() {
        return pile != null && pile.getTopCard() == this;
    }

    public boolean canGoToFoundation() {
        return isTopCard();
    }

    public boolean isFoundationReady() {
        return isTopCard();
    }

    public boolean isTopRank() {
        return isTopCard();
    }

    public boolean isRunComplete() {
        return isTopCard();
    }

    /** The running game's drop rule accepts this card on the pile. */
    public boolean canPlaceOn(Pile target) {
        return Game.rules.canAccept(target, this);
    }

    public boolean fitsOn(Pile target) {
        return canPlaceOn(target);
    }

    public boolean canStackOn(Pile target) {
        return canPlaceOn(target);
    }

    public boolean canMoveTo(Pile target) {
        return canPlaceOn(target);
    }

    @Override
    public String toString() {
        // Rank 10 is written T so that every card takes two characters: rank 12 of suit 2 gives
        // "QH".
        return "A23456789TJQK".charAt(rank - 1) + "" + "CDHS".charAt(suit);
    }
}
