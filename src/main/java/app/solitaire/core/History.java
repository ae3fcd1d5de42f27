package app.solitaire.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.solitaire.model.Card;
import app.solitaire.model.Pile;

/**
 * The undo history. A step is a list of cards with the pile each goes back to; undo walks it in
 * list order, putting each card back on top of its source pile, face up or down as it was when
 * the player's action began. No record method scores; undo takes the step's score back.
 */
public class History {
    private static final class Step {
        final ArrayList<Card> cards = new ArrayList<Card>();
        /** Where each card goes back to; null for a card that was only turned face up. */
        final ArrayList<Pile> sources = new ArrayList<Pile>();
        final ArrayList<Boolean> faces = new ArrayList<Boolean>();
    }

    private final ArrayList<Step> steps = new ArrayList<Step>();
    /** The next record joins the last step instead of starting one. */
    private boolean joinNext;
    /** Face of every card when the current action began, by card id. */
    private boolean[] faces = new boolean[0];

    /** Notes every card's face at the start of a player action. */
    public void mark() {
        faces = new boolean[Game.allCards.length];
        for (Card card : Game.allCards)
            faces[card.id] = card.isFaceUp();
    }

    public void clear() {
        steps.clear();
        joinNext = false;
        faces = new boolean[0];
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

    /** Adds a card the engine turned face up to the last step, so undo turns it down again. */
    public void addFlip(Card card) {
        if (steps.isEmpty())
            return;
        Step step = steps.get(steps.size() - 1);
        step.cards.add(0, card);
        step.sources.add(0, null);
        step.faces.add(0, face(card));
    }

    /**
     * Records cards about to move, each from the pile it lies on, lowest position first, so that
     * undo rebuilds every source pile in its order.
     */
    void recordSources(List<Card> cards) {
        ArrayList<Card> sorted = new ArrayList<Card>(cards);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
        ArrayList<Pile> sources = new ArrayList<Pile>();
        for (Card card : sorted)
            sources.add(card.getPile());
        push(sorted, sources);
    }

    /** Undoes the last step and takes its score back; false when there is none. */
    public boolean undo() {
        if (steps.isEmpty())
            return false;
        Step step = steps.remove(steps.size() - 1);
        ArrayList<Card> moved = new ArrayList<Card>();
        ArrayList<Integer> from = new ArrayList<Integer>();
        for (int i = 0; i < step.cards.size(); i++)
            if (step.sources.get(i) != null) {
                moved.add(step.cards.get(i));
                from.add(step.sources.get(i).getIndex());
            }
        if (!moved.isEmpty()) {
            int[] fromIndex = new int[moved.size()];
            int[] toIndex = new int[moved.size()];
            for (int i = 0; i < moved.size(); i++) {
                fromIndex[i] = from.get(i);
                toIndex[i] = moved.get(i).getPileIndex();
            }
            Game.score.add(-Game.rules.scoreMove(moved, fromIndex, toIndex, true));
        }
        for (int i = 0; i < step.cards.size(); i++) {
            Card card = step.cards.get(i);
            if (step.sources.get(i) != null)
                Game.shift(card, step.sources.get(i));
            card.setFace(step.faces.get(i));
        }
        return true;
    }

    private void push(List<Card> cards, List<Pile> sources) {
        boolean join = joinNext && !steps.isEmpty();
        joinNext = false;
        Step step = join ? steps.get(steps.size() - 1) : new Step();
        for (int i = 0; i < cards.size(); i++) {
            step.cards.add(i, cards.get(i));
            step.sources.add(i, sources.get(i));
            step.faces.add(i, face(cards.get(i)));
        }
        if (!join)
            steps.add(step);
    }

    private boolean face(Card card) {
        return card.id < faces.length ? faces[card.id] : card.isFaceUp();
    }
}
