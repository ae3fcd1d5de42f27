/*
 * Routes every card move through one path: the many alias methods lead into moveCards or
 * recordedMove, and these take each card off its pile with shift and put it on the target. A
 * recorded move first lets History note the sources, then moves the cards, closes the record with
 * endRecord and adds the game's score for the move. An unrecorded move only shifts. All state is
 * static and shared, so rules, allCards and piles must be set for the running game before any
 * move, because settleFace and scoreMove are called on rules.
 */
package app.solitaire.core;

import java.util.ArrayList;
import java.util.List;

import app.solitaire.SolitaireGame;
import app.solitaire.model.Card;
import app.solitaire.model.Pile;

/**
 * The static hub: all state of the running game, its helper objects, and the moves every game
 * makes. A move with mode 2 is not recorded; mode 3 records the whole call as one undo step and
 * scores it; the two-argument forms record one player step and leave the card face up.
 */
public class Game {
    /** Intent extra that carries the game id to the play screen. */
    public static final String GAME = "game";

    /** The running game's piles, index = pile id. */
    public static Pile[] piles = new Pile[0];
    /** Every card of the running game, deck by deck, suit 0-3, rank 1-13. */
    public static Card[] allCards = new Card[0];
    /** The running game's deck pile (see SolitaireGame.getStock). */
    public static Pile stock;
    /** The running game itself, for its rule options and helpers. */
    public static SolitaireGame rules;
    public static boolean isPractice = false;

    public static final History history = new History();
    public static final Score score = new Score();
    /**
     * scorer and scoring are the same object as score, so points added through any of these names
     * show in all of them.
     */
    public static final Score scorer = score;
    public static final Score scoring = score;
    public static final Settings settings = new Settings();
    public static final Settings options = settings;
    public static final Settings variant = settings;
    public static final Stats stats = new Stats();
    public static final Deck deck = new Deck();
    /** One game clock under three names. */
    public static final Clock timer = new Clock();
    public static final Clock clock = timer;
    public static final Clock session = timer;
    /** One busy flag under three names: true while a move is animated or dragged. */
    public static final Busy input = new Busy();
    public static final Busy animator = input;
    public static final Busy autoMover = input;
    public static final Display display = new Display();
    public static final GameList gameList = new GameList();
    /** The menu's stored settings and the games' previews; ActivitySetup binds them to the app. */
    public static Prefs prefs;
    public static Previews previews;

    // ---- moves of one card

    public static void moveCard(Card card, Pile to, int mode) {
        // Wraps the card in a one-item list, so a null card reaches moveCards and is skipped
        // there.
        moveCards(list(card), to, mode);
    }

    public static void move(Card card, Pile to, int mode) {
        moveCard(card, to, mode);
    }

    public static void dealCards(Card card, Pile to, int mode) {
        moveCard(card, to, mode);
    }

    public static void place(Card card, Pile to, int mode) {
        moveCard(card, to, mode);
    }

    public static void placeCard(Card card, Pile to, int mode) {
        moveCard(card, to, mode);
    }

    public static void moveCards(Card card, Pile to, int mode) {
        moveCard(card, to, mode);
    }

    public static void dealCard(Card card, Pile to, int mode) {
        moveCard(card, to, mode);
    }

    /** Deals the top card of a pile; nothing happens when the pile is empty. */
    public static void dealCard(Pile from, Pile to, int mode) {
        moveCard(from.getTopCard(), to, mode);
    }

    /** One player step: recorded, scored, and the card ends face up. */
    public static void moveCard(Card card, Pile to) {
        // The one destination suits the single card, because recordedMove pairs cards and piles by
        // position.
        ArrayList<Pile> dest = new ArrayList<Pile>();
        dest.add(to);
        recordedMove(list(card), dest, true);
    }

    public static void placeCard(Card card, Pile to) {
        moveCard(card, to);
    }

    public static void move(Card card, Pile to) {
        moveCard(card, to);
    }

    public static void drawCard(Card card, Pile to) {
        moveCard(card, to);
    }

    // ---- moves of many cards, in list order, each landing on top of its pile

    public static void moveCards(ArrayList<Card> cards, Pile to, int mode) {
        ArrayList<Pile> dest = new ArrayList<Pile>();
        // Repeats the target once per card so the two lists stay parallel; for three cards dest is
        // [to, to, to].
        for (int i = 0; i < cards.size(); i++)
            dest.add(to);
        moveCards(cards, dest, mode);
    }

    public static void moveToPile(ArrayList<Card> cards, Pile to, int mode) {
        moveCards(cards, to, mode);
    }

    public static void moveStack(ArrayList<Card> cards, Pile to, int mode) {
        moveCards(cards, to, mode);
    }

    public static void moveCardsTo(ArrayList<Card> cards, Pile to, int mode) {
        moveCards(cards, to, mode);
    }

    public static void deal(ArrayList<Card> cards, ArrayList<Pile> to, int mode) {
        moveCards(cards, to, mode);
    }

    /**
     * Moves cards[i] onto to[i] for every i. Each card then shows as its new pile's role says
     * (SolitaireGame.settleFace).
     */
    public static void moveCards(ArrayList<Card> cards, ArrayList<Pile> to, int mode) {
        // Mode 3 records and scores; any other mode, 2 included, moves the cards with no undo step
        // and no points.
        if (mode == 3)
            recordedMove(cards, to, false);
        else
            for (int i = 0; i < cards.size(); i++)
                shift(cards.get(i), to.get(i));
        // Faces are settled after all cards have moved, whichever branch ran; with turnUp false,
        // recordedMove leaves the faces for settleFace to decide.
        for (Card card : cards)
            if (card != null)
                rules.settleFace(card);
    }

    /** The engine's own step for a player or automatic move: recorded, scored, faces kept. */
    public static void step(ArrayList<Card> cards, Pile to) {
        // Unlike moveCards, nothing calls settleFace here, so each card keeps the face it had.
        ArrayList<Pile> dest = new ArrayList<Pile>();
        for (int i = 0; i < cards.size(); i++)
            dest.add(to);
        recordedMove(cards, dest, false);
    }

    // ---- small numeric helpers

    public static int capacity(int a, int b) {
        // These helpers only pick the smaller of two values, or the larger for startIndex:
        // capacity(3, 5) gives 3, startIndex(3, 5) gives 5.
        return Math.min(a, b);
    }

    public static int countMovable(int a, int b) {
        return capacity(a, b);
    }

    public static int maxMovable(int a, int b) {
        return capacity(a, b);
    }

    public static int computeGap(int a, int b) {
        return capacity(a, b);
    }

    public static int startIndex(int a, int b) {
        return Math.max(a, b);
    }

    // ---- the engine's own move primitives

    /** Takes the card off its pile, wherever it lies, and puts it on top of the other. */
    static void shift(Card card, Pile to) {
        if (card == null)
            return;
        // noteMove runs before the card leaves its pile, so History sees the card's face as it was
        // before this move.
        history.noteMove(card);
        // A card that lies on no pile is only put on the target.
        if (card.getPile() != null)
            card.getPile().take(card);
        to.put(card);
    }

    /**
     * Moves cards[i] onto to[i] as one undo step, then adds the running game's score for the
     * move. A missing card (an empty source) is left out.
     */
    static void recordedMove(List<Card> cards, List<Pile> to, boolean turnUp) {
        ArrayList<Card> moved = new ArrayList<Card>();
        ArrayList<Pile> dest = new ArrayList<Pile>();
        // Drops null cards together with their piles, keeping the pairs aligned: cards [a, null,
        // b] sent to [P, Q, R] give moved [a, b] and dest [P, R].
        for (int i = 0; i < cards.size(); i++)
            if (cards.get(i) != null) {
                moved.add(cards.get(i));
                dest.add(to.get(i));
            }
        // With nothing to move, no step is pushed and no score is added.
        if (moved.isEmpty())
            return;
        // Sources are recorded before any card moves, because History reads each card's current
        // pile and position.
        history.recordSources(moved);
        int[] from = new int[moved.size()];
        int[] toIndex = new int[moved.size()];
        for (int i = 0; i < moved.size(); i++) {
            // Pile indices are read before the shift; after it, the card's pile index would
            // already be the destination's.
            from[i] = moved.get(i).getPileIndex();
            toIndex[i] = dest.get(i).getIndex();
            shift(moved.get(i), dest.get(i));
            if (turnUp)
                moved.get(i).flip();
        }
        // endRecord advances the epoch, so the next record treats these cards as not yet moved.
        history.endRecord();
        // scoreMove gets the cards with their old and new pile indices and undo set to false; its
        // result is added to the shared score.
        score.add(rules.scoreMove(moved, from, toIndex, false));
    }

    private static ArrayList<Card> list(Card card) {
        ArrayList<Card> cards = new ArrayList<Card>();
        cards.add(card);
        return cards;
    }
}
