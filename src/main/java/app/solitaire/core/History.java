/*
 * Keeps the stack of undo steps that Game's recorded moves and the games' own record calls push,
 * and that undo pops. Game.shift calls noteMove before every card move, so a card recorded after
 * it has already moved still gets its earlier face back. An epoch counter, advanced by mark, push
 * and endRecord, decides which move is that card's first. mark must come before an action's first
 * record for the step to start from the action's faces and score, and beginGroup merges the next
 * record into the last step.
 */
package app.solitaire.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.solitaire.model.Card;
import app.solitaire.model.Pile;

/**
 * The undo history. A step is a list of cards with the pile each goes back to; undo walks it in
 * list order, putting each card back on top of its source pile. A step also keeps every card's
 * face and the score from when it began, so undo turns back what the game turned without
 * recording it, and takes back only the points given since. No record method scores.
 */
public class History {
    /**
     * One undo step: cards, sources and faces are parallel lists, and allFaces is indexed by card
     * id.
     */
    private static final class Step {
        final ArrayList<Card> cards = new ArrayList<Card>();
        final ArrayList<Pile> sources = new ArrayList<Pile>();
        final ArrayList<Boolean> faces = new ArrayList<Boolean>();
        /** Every card's face, by card id, and the score when the step began. */
        boolean[] allFaces;
        long score;
    }

    private final ArrayList<Step> steps = new ArrayList<Step>();
    /** The next record joins the last step instead of starting one. */
    private boolean joinNext;
    /** Face of every card when the current action began, by card id. */
    private boolean[] faces = new boolean[0];
    /** Face of every card before its first move since the last record, by card id. */
    private boolean[] movedFaces = new boolean[0];
    /**
     * For each card id, the epoch in which its face was last noted; a value equal to epoch means
     * the card has already moved since the last record.
     */
    private int[] movedAt = new int[0];
    /** Counts records, their ends and marks, so a card's first move after one of them is noted. */
    private int epoch = 1;
    /** Score when the current action began; the action's first step begins there. */
    private long markScore;
    /**
     * True between mark and the next new step, which then takes the marked faces and score instead
     * of a fresh snapshot.
     */
    private boolean marked;
    /** Steps kept; 0 keeps the whole history. */
    private int limit;

    /** Notes every card's face and the score at the start of a player action. */
    public void mark() {
        faces = snapshot();
        markScore = Game.score.value();
        marked = true;
        // A new epoch makes each card's next move note its face afresh.
        epoch++;
    }

    public void clear() {
        steps.clear();
        joinNext = false;
        marked = false;
        faces = new boolean[0];
    }

    /** Notes the face of a card about to move. */
    void noteMove(Card card) {
        // The arrays follow the card count, so a game with another number of cards gets new
        // arrays; epoch starts at 1 and only grows, so their zeros never match.
        if (movedFaces.length != Game.allCards.length) {
            movedFaces = new boolean[Game.allCards.length];
            movedAt = new int[Game.allCards.length];
        }
        // Only the first move of a card in an epoch is noted, so a card moved twice keeps the face
        // it had before both moves.
        if (movedAt[card.id] != epoch) {
            movedAt[card.id] = epoch;
            movedFaces[card.id] = card.isFaceUp();
        }
    }

    /** Ends a record whose moves were made after it: the next record sees the faces after them. */
    void endRecord() {
        epoch++;
    }

    /** Keeps only the last steps; 0 keeps all. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isEmpty() {
        return steps.isEmpty();
    }

    // ---- one card, one step

    public void record(Card card, Pile from) {
        ArrayList<Card> cards = new ArrayList<Card>();
        ArrayList<Pile> sources = new ArrayList<Pile>();
        cards.add(card);
        sources.add(from);
        push(cards, sources);
    }

    public void pushCard(Card card, Pile from) {
        record(card, from);
    }

    public void addMove(Card card, Pile from) {
        record(card, from);
    }

    public void add(Card card, Pile from) {
        record(card, from);
    }

    public void recordMove(Card card, Pile from) {
        record(card, from);
    }

    // ---- many cards, one step, undone in list order

    public void pushMoves(ArrayList<Card> cards, ArrayList<Pile> sources) {
        push(cards, sources);
    }

    public void pushMovesReversed(ArrayList<Card> cards, ArrayList<Pile> sources) {
        pushMoves(cards, sources);
    }

    public void recordMove(ArrayList<Card> cards, ArrayList<Pile> sources) {
        pushMoves(cards, sources);
    }

    public void recordMoves(ArrayList<Card> cards, ArrayList<Pile> sources) {
        pushMoves(cards, sources);
    }

    public void addMoves(ArrayList<Card> cards, ArrayList<Pile> sources) {
        pushMoves(cards, sources);
    }

    public void recordAutoMoves(ArrayList<Card> cards, ArrayList<Pile> sources) {
        pushMoves(cards, sources);
    }

    /**
     * Makes the next record part of the last step, undone before it, so the player's move and
     * what it set off are taken back together.
     */
    public void beginGroup() {
        joinNext = true;
    }

    public void recordRecycle(List<Card> cards) {
        begin(cards);
    }

    /** Records the cards about to go back to the stock, bottom to top, each from its pile. */
    public void begin(List<Card> cards) {
        ArrayList<Pile> sources = new ArrayList<Pile>();
        for (Card card : cards)
            sources.add(card.getPile());
        push(cards, sources);
    }

    /** Notes a card the engine turned face up in the last step, so undo turns it down again. */
    public void addFlip(Card card) {
        // Changes only the last step's saved faces, so that undo sets this card face down; with no
        // steps it does nothing.
        if (!steps.isEmpty())
            steps.get(steps.size() - 1).allFaces[card.id] = false;
    }

    /**
     * Records cards about to move, each from the pile it lies on, lowest position first, so that
     * undo rebuilds every source pile in its order.
     */
    void recordSources(List<Card> cards) {
        ArrayList<Card> sorted = new ArrayList<Card>(cards);
        // Sorts by position within the pile: cards at positions 5 and 4 become [4, 5], so undo
        // puts 4 back first and then 5 on top of it.
        Collections.sort(sorted, (a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
        ArrayList<Pile> sources = new ArrayList<Pile>();
        for (Card card : sorted)
            sources.add(card.getPile());
        push(sorted, sources);
    }

    /** Undoes the last step and its score; false when there is none. */
    public boolean undo() {
        if (steps.isEmpty())
            return false;
        Step step = steps.remove(steps.size() - 1);
        int[] fromIndex = new int[step.cards.size()];
        int[] toIndex = new int[step.cards.size()];
        for (int i = 0; i < step.cards.size(); i++) {
            // fromIndex and toIndex describe the original move, source then current pile, and are
            // read before anything is moved back.
            fromIndex[i] = step.sources.get(i).getIndex();
            toIndex[i] = step.cards.get(i).getPileIndex();
        }
        // The game sees the undo (some count it); the score goes back to the step's start.
        if (!step.cards.isEmpty())
            Game.rules.scoreMove(step.cards, fromIndex, toIndex, true);
        // Adds the difference rather than setting the value: a step begun at 120 and undone at 135
        // adds -15.
        Game.score.add(step.score - Game.score.value());
        // All faces are restored before the moves, so the per-card faces set below win for the
        // moved cards.
        for (Card card : Game.allCards)
            card.setFace(step.allFaces[card.id]);
        // Cards go back in list order, each on top of its source, through Game.shift, which also
        // notes their faces.
        for (int i = 0; i < step.cards.size(); i++) {
            Game.shift(step.cards.get(i), step.sources.get(i));
            step.cards.get(i).setFace(step.faces.get(i));
        }
        return true;
    }

    private void push(List<Card> cards, List<Pile> sources) {
        // A join needs a step to join; with an empty history the record starts a new step, and the
        // flag is cleared either way.
        boolean join = joinNext && !steps.isEmpty();
        joinNext = false;
        Step step = join ? steps.get(steps.size() - 1) : new Step();
        if (!join) {
            // A new step takes the marked faces and score only once; later steps of the same
            // action snapshot the state as it is then.
            step.allFaces = marked ? faces : snapshot();
            step.score = marked ? markScore : Game.score.value();
            marked = false;
        }
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            // Inserting at i puts this record's cards ahead of any already in a joined step: [A]
            // joined by [B, C] becomes [B, C, A], so B and C are undone first.
            step.cards.add(i, card);
            step.sources.add(i, sources.get(i));
            // A card recorded after it moved goes back with the face it had before it moved.
            step.faces.add(i, card.id < movedAt.length && movedAt[card.id] == epoch
                    && card.getPile() != sources.get(i) ? movedFaces[card.id]
                    : step.allFaces[card.id]);
        }
        // Each record opens a new epoch, so moves made after it are noted anew.
        epoch++;
        if (!join) {
            steps.add(step);
            // With a limit of 30, the 31st step drops the oldest one, which can then no longer be
            // undone.
            if (limit > 0 && steps.size() > limit)
                steps.remove(0);
        }
    }

    private static boolean[] snapshot() {
        boolean[] now = new boolean[Game.allCards.length];
        for (Card card : Game.allCards)
            now[card.id] = card.isFaceUp();
        return now;
    }
}
