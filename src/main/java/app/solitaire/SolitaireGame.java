/*
 * Base class that every solitaire game extends. A game's constructor calls the protected setters
 * to declare its pile groups by id. start() turns those ids into Game.piles, builds 52 cards per
 * deck and gathers them all on a chosen deck pile. newGame() resets, shuffles and runs the deal
 * chain. Taps, drops, stock taps and undo go through the final methods, which consult the
 * overridable rule chains and finish in afterMove(). Shared state lives in the static Game fields
 * (piles, cards, history, score, display), plus this object's hint-exclusion list and ended flag,
 * so start() must run before anything touches piles.
 */
package app.solitaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import app.solitaire.core.Deck;
import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import app.solitaire.util.StringTable;

/**
 * The base of every game: the pile configuration its constructor sets, the rule helpers the games
 * call, the hooks they override, and the public methods the play screen calls to run a game.
 * <p>
 * Each hook concept is a chain of names: the engine calls only the first name, each default
 * returns the next name's call, and the last one holds the real default. A game that overrides
 * any one name of a chain is reached through the names above it.
 */
public abstract class SolitaireGame {
    /** How a moving card's colour must relate to the card it lands on. */
    public enum ColorRule { ALTERNATING_COLOR, SAME_FAMILY, DOESNT_MATTER }

    /** DESCENDING: one rank below the card it lands on; ASCENDING: one rank above. */
    public enum SortOrder { ASCENDING, DESCENDING }

    /** What makes two cards equal in the pointless-move tests. */
    public enum CompareMode { SAME_VALUE_AND_COLOR, SAME_VALUE_AND_FAMILY, SAME_VALUE }

    /** The SortOrder constants under the name KlondikeGame2 uses. */
    public static final class Direction {
        public static final SortOrder ASCENDING = SortOrder.ASCENDING;
        public static final SortOrder DESCENDING = SortOrder.DESCENDING;
    }

    /** The SortOrder constants under the name AlternatingStackRules uses. */
    public static final class Order {
        public static final SortOrder ASCENDING = SortOrder.ASCENDING;
        public static final SortOrder DESCENDING = SortOrder.DESCENDING;
    }

    /** The CompareMode constant under the name CellSolitaire uses. */
    public static final class ValueRule {
        public static final CompareMode SAME_VALUE_AND_COLOR = CompareMode.SAME_VALUE_AND_COLOR;
    }

    /** Card height over card width. */
    private static final double CARD_RATIO = 1.4;

    /**
     * Decks that start() builds cards for; every extra deck repeats the same 52 suit and rank
     * pairs.
     */
    private int deckTotal = 1;
    /**
     * -1 tells start() to derive the pile count from the highest declared id instead.
     */
    private int pileTotal = -1;
    /**
     * Pile ids per role. These fields are never null because every setter stores through ids(). An
     * id outside Game.piles is skipped by pilesOf, so it has no effect.
     */
    private int[] tableauIds = {};
    private int[] foundationIds = {};
    private int[] wasteIds = {};
    private int[] stockIds = {};
    private int[] reserveIds = {};
    private int[] cellIds = {};
    /**
     * -1 means no start pile; pilesOf skips negative ids, so the value drops out of the deck pile
     * candidates and the pile count.
     */
    private int startPileId = -1;
    /**
     * Handed to Game.history.setLimit by start(), so a change after start() has no effect until
     * the next start().
     */
    private int undoLimit;
    /**
     * Fan codes indexed by pile id; start() applies them after the tableau default, so they can
     * un-fan a tableau pile.
     */
    private int[] fanPattern = {};
    /**
     * Stays null unless setDrawPile is called; only getDeckPile reads it.
     */
    private Pile drawPile;
    /** The deal turned every card face up: the game is played open. */
    private boolean openDeal;
    private ColorRule gameColorRule = ColorRule.DOESNT_MATTER;
    private int imageId;
    /**
     * Labels now in the layout; createLabels detaches them from their parent before making new
     * ones.
     */
    private final ArrayList<TextView> labels = new ArrayList<TextView>();
    /**
     * Label texts by index, kept apart from the views so that texts set before or between layouts
     * survive a relayout.
     */
    private final ArrayList<String> labelTexts = new ArrayList<String>();

    /**
     * Assigned by start() and also published as Game.stock; it may be a hidden pile that is not in
     * Game.piles.
     */
    private Pile deckPile;
    /**
     * Cards already suggested in the current hint cycle. Every move, undo and reset clears it, so
     * hints start over once the table changes.
     */
    private final ArrayList<Card> hintExcluded = new ArrayList<Card>();
    /**
     * Set only from isWon() in afterMove. While true, tap, drop and tapStock refuse to act; undo
     * clears it.
     */
    private boolean ended;

    // ------------------------------------------------------------------ configuration setters

    /** Number of 52-card decks. */
    protected void setDecks(int count) {
        deckTotal = count;
    }

    protected void setDeckCount(int count) {
        setDecks(count);
    }

    /** Two suits' worth of foundations: the two-deck game. */
    protected void setSuitCount(int count) {
        setDecks(count);
    }

    /** Number of piles; without it the highest declared pile id + 1. */
    protected void setPileCount(int count) {
        pileTotal = count;
    }

    protected void setTableauPiles(int... ids) {
        tableauIds = ids(ids);
    }

    protected void setTableau(int... ids) {
        setTableauPiles(ids);
    }

    protected void setTableauIndices(int... ids) {
        setTableauPiles(ids);
    }

    protected void setFoundationPiles(int... ids) {
        foundationIds = ids(ids);
    }

    protected void setFoundations(int... ids) {
        setFoundationPiles(ids);
    }

    protected void setFoundationIndices(int... ids) {
        setFoundationPiles(ids);
    }

    protected void setFoundationIndex(int id) {
        setFoundationPiles(id);
    }

    protected void setWastePiles(int... ids) {
        wasteIds = ids(ids);
    }

    protected void setWastePile(int id) {
        setWastePiles(id);
    }

    protected void setWasteIndex(int id) {
        setWastePiles(id);
    }

    protected void setStockPiles(int... ids) {
        stockIds = ids(ids);
    }

    protected void setStock(int id) {
        setStockPiles(id);
    }

    protected void setStockPile(int id) {
        setStockPiles(id);
    }

    protected void setStockIndex(int id) {
        setStockPiles(id);
    }

    protected void setReserves(int... ids) {
        reserveIds = ids(ids);
    }

    /** null means none. */
    protected void setReservePiles(int... ids) {
        setReserves(ids);
    }

    protected void setReserve(int... ids) {
        setReserves(ids);
    }

    protected void setReserveIndices(int... ids) {
        setReserves(ids);
    }

    protected void setCellPiles(int... ids) {
        cellIds = ids(ids);
    }

    /** The pile that holds the deck before the deal and keeps what is left of it. */
    protected void setStartIndex(int id) {
        startPileId = id;
    }

    protected void setDealFrom(int id) {
        setStartIndex(id);
    }

    protected void setEmptyStartPile(int id) {
        setStartIndex(id);
    }

    /** Cards per pile for a deal by counts; every game deals by its own deal hook instead. */
    protected void setDealCounts(int... counts) {
    }

    /** The game deals for itself, as every game's deal hook does. */
    protected void useCustomDeal() {
    }

    /** Fan spacing per column; the play screen fans every column by a quarter card. */
    protected void setSpacingOffsets(int... offsets) {
    }

    /** Per pile id: 1 fans the pile's cards, any other code stacks them; piles past the list keep their default. */
    protected void setDealPattern(int... codes) {
        // For example, codes {1, 0} fan pile 0 and stack pile 1, even when pile 1 is a tableau
        // pile.
        fanPattern = ids(codes);
    }

    protected void setPileFanning(int... codes) {
        setDealPattern(codes);
    }

    /** The game's colour rule, read by the default run check and drop rule. */
    protected void setColorRule(ColorRule rule) {
        gameColorRule = rule;
    }

    /** The game's two images; the play screen shows the first. */
    protected void setImages(int image, int altImage) {
        imageId = image;
    }

    protected void setIcons(int icon, int smallIcon) {
        setImages(icon, smallIcon);
    }

    protected void setCardBacks(int back, int altBack) {
        setImages(back, altBack);
    }

    protected void setCardImages(int image, int altImage) {
        setImages(image, altImage);
    }

    /** The value rule; the games pass theirs to the pointless-move tests themselves. */
    protected void setValueRule(CompareMode rule) {
    }

    /** The game option; the pyramid game reads its goal from the hub's settings. */
    protected void setGameOption(String option) {
    }

    /** Points per pile; the games score moves with their score hooks. */
    protected void setScores(int... points) {
    }

    /** The pile the deck pile rule gives first: the pyramid game's draw pile. */
    protected void setDrawPile(Pile pile) {
        drawPile = pile;
    }

    /** The deck variant; the games read theirs from the hub's deck. */
    protected void setDeck(Deck deck) {
    }

    /** The player variant; the games read theirs from the hub's settings. */
    protected void setVariant(String variant) {
    }

    /** Cards per stock tap; each game's stock hook draws its own count. */
    protected void setDrawCount(int count) {
    }

    /** Steps the history keeps; 0, the default, keeps the whole history of a deal. */
    protected void setUndoLimit(int limit) {
        undoLimit = limit;
    }

    /** Ranks per suit; every deck holds ranks 1-13. */
    protected void setRankCount(int count) {
    }

    /** The engine builds the piles when the game starts, so the setup is already complete. */
    protected void setupPiles() {
    }

    protected void setupCells() {
        setupPiles();
    }

    protected void initialize() {
        setupPiles();
    }

    /** The timer's value and shown value; the play screen reads the hub's clock instead. */
    protected void setCurrentTime(int value) {
    }

    protected void setDisplay(int value) {
        setCurrentTime(value);
    }

    private static int[] ids(int... ids) {
        // The varargs array is cloned, so a caller that later changes its array cannot alter the
        // configuration. A null array, as from setReservePiles(null), becomes empty, so the loops
        // never meet null.
        return ids == null ? new int[0] : ids.clone();
    }

    // ------------------------------------------------------------------ card size and spacing

    /**
     * Sizes the cards so that the given number of card widths fits across the layout and the
     * given number of card heights fits down it.
     */
    protected void layoutPiles(RelativeLayout layout, boolean landscape, double columns, int rows) {
        // The card width is the smaller of the width per column and the width whose 1.4x height
        // fits the rows. For example, a 1080x1920 layout with 7 columns and 4 rows gives
        // min(154.28, 342.85), so 154, and a height of (int) 215.6 = 215.
        int w = (int) Math.min(layout.getWidth() / columns,
                layout.getHeight() / (rows * CARD_RATIO));
        // Card.setSize is static, so the size applies to every card at once, not just to this
        // layout.
        Card.setSize(w, (int) (w * CARD_RATIO));
    }

    protected void layoutBase(RelativeLayout layout, boolean landscape, double columns, int rows) {
        layoutPiles(layout, landscape, columns, rows);
    }

    protected void applyMargins(RelativeLayout layout, boolean landscape, double columns, int rows) {
        layoutPiles(layout, landscape, columns, rows);
    }

    protected void computeCardSize(RelativeLayout layout, boolean landscape, double columns,
            int rows) {
        layoutPiles(layout, landscape, columns, rows);
    }

    protected void applyLayout(RelativeLayout layout, boolean landscape, double columns, int rows) {
        layoutPiles(layout, landscape, columns, rows);
    }

    protected void sizeCardsToFit(RelativeLayout layout, boolean landscape, double columns,
            int rows) {
        layoutPiles(layout, landscape, columns, rows);
    }

    protected void layoutRows(RelativeLayout layout, boolean landscape, double columns, int rows) {
        layoutPiles(layout, landscape, columns, rows);
    }

    /** Sizes the cards so that a grid of columns by rows card places fits the layout. */
    protected void layoutGrid(RelativeLayout layout, int columns, int rows) {
        layoutPiles(layout, false, columns, rows);
    }

    protected void layoutRows(RelativeLayout layout, int columns, int rows) {
        layoutGrid(layout, columns, rows);
    }

    protected void sizeCards(RelativeLayout layout, int columns, int rows) {
        layoutGrid(layout, columns, rows);
    }

    /** The gap that spreads the given cards over the layout's width with the given gaps. */
    protected int computeSpacing(RelativeLayout layout, int cards, int gaps) {
        // Uses integer division, so the remainder pixels are dropped. For example, 1080 wide with
        // 6 cards of 154 and 7 gaps gives (1080 - 924) / 7 = 22. The result is negative when the
        // cards alone are wider than the layout.
        return (layout.getWidth() - cards * Card.width) / gaps;
    }

    protected int computeGap(RelativeLayout layout, int cards, int gaps) {
        return computeSpacing(layout, cards, gaps);
    }

    /** A gap between piles that fits: the spread gap, at most a quarter card width. */
    protected int getHorizontalSpacing(RelativeLayout layout, int cards, int gaps) {
        return Game.computeGap(computeSpacing(layout, cards, gaps), Card.width / 4);
    }

    protected int measureSpacing(RelativeLayout layout, int cards, int gaps) {
        return computeSpacing(layout, cards, gaps);
    }

    protected int fitWidth(RelativeLayout layout, int cards, int gaps) {
        return computeSpacing(layout, cards, gaps);
    }

    /** The gap that spreads the given cards over the layout's height with the given gaps. */
    protected int measureRowHeight(RelativeLayout layout, int cards, int gaps) {
        // The same arithmetic on heights; it needs Card.height to be set first, by one of the
        // layout sizers.
        return (layout.getHeight() - cards * Card.height) / gaps;
    }

    /** A row gap that fits, as the gap between piles. */
    protected int getVerticalSpacing(RelativeLayout layout, int cards, int gaps) {
        return Game.computeGap(measureRowHeight(layout, cards, gaps), Card.width / 4);
    }

    protected int fitHeight(RelativeLayout layout, int cards, int gaps) {
        return measureRowHeight(layout, cards, gaps);
    }

    // ------------------------------------------------------------------ labels over piles

    /** Creates the given number of text labels in the layout, replacing earlier ones. */
    protected void createLabels(int count, int width, RelativeLayout layout, Context context) {
        // The old views are removed from their parent before the list is cleared, so repeated
        // layouts do not pile up duplicate labels.
        for (TextView label : labels)
            ((ViewGroup) label.getParent()).removeView(label);
        labels.clear();
        for (int i = 0; i < count; i++) {
            TextView label = new TextView(context);
            label.setWidth(width);
            label.setTextColor(Color.WHITE);
            // A text set through setLabelText before this label existed is applied here; any other
            // label starts empty.
            label.setText(i < labelTexts.size() ? labelTexts.get(i) : "");
            layout.addView(label);
            labels.add(label);
        }
    }

    /** Places the label just above the pile. */
    protected void attachLabel(int index, Pile pile) {
        labels.get(index).setX(pile.getX());
        // Lifts the label a quarter card height above the pile's top edge, so it sits over the
        // pile's cards rather than on them.
        labels.get(index).setY(pile.getY() - Card.height / 4f);
    }

    /** Sets a label's text; it is kept for labels the next layout creates. */
    protected void setLabelText(int index, String text) {
        // Pads the list with empty strings, so a high index can be set before the lower ones.
        while (labelTexts.size() <= index)
            labelTexts.add("");
        labelTexts.set(index, text);
        // Updates the live view only when one exists; otherwise the stored text waits for
        // createLabels.
        if (index < labels.size())
            labels.get(index).setText(text);
    }

    // ------------------------------------------------------------------ rule helpers

    /**
     * The card may be placed on the pile's top card under the colour rule and order: an empty
     * pile takes any card. These helpers compare ranks and colours only, never the drop hooks.
     */
    public boolean canStack(Pile pile, Card card, ColorRule rule, SortOrder order) {
        return canBuild(pile, card, rule, order, false);
    }

    public boolean matchesRule(Pile pile, Card card, ColorRule rule, SortOrder order) {
        return canStack(pile, card, rule, order);
    }

    public boolean fitsSequence(Pile pile, Card card, ColorRule rule, SortOrder order) {
        return canStack(pile, card, rule, order);
    }

    /** As canStack; with wrap a king follows an ace and an ace a king. */
    public boolean canBuild(Pile pile, Card card, ColorRule rule, SortOrder order, boolean wrap) {
        // An empty pile takes any card, whatever its rank and the order; only a non-empty pile
        // compares ranks and colours.
        return pile.isEmpty() || follows(pile.getTopCard(), card, rule, order, wrap);
    }

    private static boolean follows(Card under, Card card, ColorRule rule, SortOrder order,
            boolean wrap) {
        // The colour test. SAME_FAMILY compares suits, ALTERNATING_COLOR needs one red and one
        // non-red card, and DOESNT_MATTER always passes.
        boolean colours = rule == ColorRule.DOESNT_MATTER
                || rule == ColorRule.SAME_FAMILY && under.getSuit() == card.getSuit()
                || rule == ColorRule.ALTERNATING_COLOR && under.isRed() != card.isRed();
        // The rank step from the card underneath to the moving card. For example, a 7 on an 8
        // gives -1.
        int diff = card.getRank() - under.getRank();
        // DESCENDING needs -1. With wrap, a king (13) on an ace (1) gives 12 and also passes.
        // ASCENDING needs +1, or -12 for an ace on a king with wrap.
        return colours && (order == SortOrder.DESCENDING
                ? diff == -1 || wrap && diff == 12
                : diff == 1 || wrap && diff == -12);
    }

    /**
     * Every card from the index to the top is face up, and each lies one rank below the card
     * under it and passes the colour rule. An empty pile or an index past the top passes.
     */
    public boolean isRun(Pile pile, int index, ColorRule rule) {
        // The card at the index is only tested for being face up; each higher card is also tested
        // against the one below it. For example, from index 0 in a pile of the 8 of spades, 7 of
        // hearts and 6 of clubs, all face up, ALTERNATING_COLOR passes, while a face-down card
        // anywhere from the index up fails.
        for (int i = Math.max(index, 0); i < pile.size(); i++) {
            Card card = pile.getCard(i);
            if (!card.isFaceUp() || i > index
                    && !follows(pile.getCard(i - 1), card, rule, SortOrder.DESCENDING, false))
                return false;
        }
        return true;
    }

    public boolean isStackedAlong(Pile pile, int index, ColorRule rule) {
        return isRun(pile, index, rule);
    }

    public boolean isRunFrom(Pile pile, int index, ColorRule rule) {
        return isRun(pile, index, rule);
    }

    public boolean isValidRun(Pile pile, int index, ColorRule rule) {
        return isRun(pile, index, rule);
    }

    public boolean canStackOn(Pile pile, Card card, ColorRule rule, SortOrder order) {
        return canStack(pile, card, rule, order);
    }

    public boolean isSequence(Pile pile, Card card, ColorRule rule, SortOrder order) {
        return canStack(pile, card, rule, order);
    }

    public boolean isSequence(Pile pile, int index, ColorRule rule) {
        return isRun(pile, index, rule);
    }

    public boolean canMoveFrom(Pile pile, int index, ColorRule rule) {
        return isRun(pile, index, rule);
    }

    /** As canBuild, but an empty pile takes nothing: the card builds on a top card. */
    public boolean canStackAcross(Pile pile, Card card, ColorRule rule, SortOrder order,
            boolean wrap) {
        // Used where an empty pile must refuse a card, which canStack would always allow.
        return !pile.isEmpty() && canBuild(pile, card, rule, order, wrap);
    }

    /**
     * Moving the card onto the pile would be pointless: the card under it in its own pile equals
     * the pile's top card under the mode. False on an empty pile or for a bottom card.
     */
    public boolean matchesPile(Card card, Pile pile, CompareMode mode) {
        // The card's position in its own pile. Index 0 has nothing under it, so the move cannot
        // repeat an existing pairing.
        int i = card.getIndex();
        if (pile.isEmpty() || i <= 0)
            return false;
        Card under = card.getPile().getCard(i - 1);
        Card top = pile.getTopCard();
        // Ranks must match before the mode is consulted. For example, under SAME_VALUE_AND_COLOR,
        // moving a card off a black 6 onto another black 6 changes nothing and counts as
        // pointless.
        return under.getRank() == top.getRank()
                && (mode == CompareMode.SAME_VALUE
                || mode == CompareMode.SAME_VALUE_AND_COLOR && under.isRed() == top.isRed()
                || mode == CompareMode.SAME_VALUE_AND_FAMILY && under.getSuit() == top.getSuit());
    }

    public boolean conflictsWith(Card card, Pile pile, CompareMode mode) {
        return matchesPile(card, pile, mode);
    }

    public boolean matchesRule(Card card, Pile pile, CompareMode mode) {
        return matchesPile(card, pile, mode);
    }

    public boolean isSameCard(Card card, Pile pile, CompareMode mode) {
        return matchesPile(card, pile, mode);
    }

    public boolean matchesTop(Card card, Pile pile, CompareMode mode) {
        return matchesPile(card, pile, mode);
    }

    public boolean matchesOn(Card card, Pile pile, CompareMode mode) {
        return matchesPile(card, pile, mode);
    }

    public boolean matchesValue(Card card, Pile pile, CompareMode mode) {
        return matchesPile(card, pile, mode);
    }

    /**
     * The usual move limit: one more than the empty cells, doubled for each empty tableau pile,
     * not counting the pile the cards go to.
     */
    protected int computeMaxMovable(int[] cellPiles, int[] tableauPiles, boolean toEmptyPile) {
        int cells = 0;
        for (Pile pile : pilesOf(cellPiles))
            if (pile.isEmpty())
                cells++;
        int columns = 0;
        for (Pile pile : pilesOf(tableauPiles))
            if (pile.isEmpty())
                columns++;
        // Empty cells and columns each widen the move. For example, 2 empty cells and 1 empty
        // column give (2 + 1) << 1 = 6 cards. When the target is that empty column it no longer
        // counts, giving 3 << 0 = 3. Math.max keeps the shift at zero or more.
        return (cells + 1) << Math.max(0, columns - (toEmptyPile ? 1 : 0));
    }

    protected int computeMaxMove(int[] cellPiles, int[] tableauPiles, boolean toEmptyPile) {
        return computeMaxMovable(cellPiles, tableauPiles, toEmptyPile);
    }

    /** Empty tableau piles. */
    protected int emptyPiles() {
        int count = 0;
        for (Pile pile : pilesOf(tableauIds))
            if (pile.isEmpty())
                count++;
        return count;
    }

    /**
     * The fallback hint: a run under the colour rule, not a whole pile, that an empty tableau
     * pile takes; then the second hint chain. Cards already hinted in this cycle are passed over.
     */
    protected Move findOtherMove(ColorRule rule) {
        // Starting at index 1 means a pile's bottom card, and with it the whole pile, is never
        // suggested for an empty pile.
        for (Pile from : pilesOf(tableauIds))
            for (int i = 1; i < from.size(); i++) {
                Card card = from.getCard(i);
                if (hintExcluded.contains(card) || !isRun(from, i, rule))
                    continue;
                // Asks canAccept, the full drop chain, so a game's own limits on what an empty
                // pile takes still apply; the first empty pile that accepts wins.
                for (Pile to : pilesOf(tableauIds))
                    if (to.isEmpty() && canAccept(to, card))
                        return new Move(card, to);
            }
        // Reached only when no run fits an empty pile; defers to the second hint chain.
        return findHintMove();
    }

    protected Move findFallbackMove(ColorRule rule) {
        return findOtherMove(rule);
    }

    protected Move findAnyMove(ColorRule rule) {
        return findOtherMove(rule);
    }

    /**
     * Turns the whole deck face up on the deck pile, in its shuffled order, for an open deal: the
     * games that call it never turn a card up themselves.
     */
    protected void prepareDeal() {
        // Set before the cards move, so settleFace keeps every card face up for the rest of this
        // deal.
        openDeal = true;
        for (Card card : Game.allCards) {
            // A card already on the deck pile is not moved, which keeps the shuffled order; every
            // card is flipped either way.
            if (card.getPile() != deckPile)
                Game.moveCard(card, deckPile, 2);
            card.flip();
        }
    }

    protected void prepareDeck() {
        prepareDeal();
    }

    /** Shuffles the deck pile in place. */
    protected void reshuffle() {
        // Shuffles the pile's own card list directly, with the default random source of
        // Collections.shuffle.
        Collections.shuffle(deckPile.cards);
    }

    /** Any hint is left. */
    protected boolean hasMoves() {
        // Passes a fresh empty list, so the cards excluded in the current hint cycle cannot hide a
        // move.
        return findHint(new ArrayList<Card>()) != null;
    }

    // ------------------------------------------------------------------ piles

    /**
     * The deck pile: the first declared stock, else the start pile, else the first waste pile,
     * else a hidden pile of the engine's. The engine gathers the shuffled deck on it before the
     * deal.
     */
    public Pile getStock() {
        return deckPile;
    }

    public Pile stock() {
        return getStock();
    }

    public Pile dealPile() {
        return getStock();
    }

    /** The draw pile when the game set one, else the deck pile. */
    public Pile getDeckPile() {
        return drawPile != null ? drawPile : getStock();
    }

    /** The first declared stock pile, else the deck pile. */
    public Pile getStockPile() {
        // Only the first declared stock id counts; with none, this falls back to the deck pile.
        Pile stock = first(stockIds);
        return stock != null ? stock : getStock();
    }

    public Pile getWastePile() {
        return getWaste();
    }

    /** The first foundation pile. */
    public Pile getFoundation() {
        return first(foundationIds);
    }

    /** The id of the last pile. */
    public int lastPileIndex() {
        // Counts only Game.piles, so the hidden deck pile that start() may create, whose id equals
        // the pile count, is not included.
        return Game.piles.length - 1;
    }

    /**
     * Returns the highest tableau id, which differs from lastPileIndex whenever other piles have
     * higher ids.
     */
    public int getLastIndex() {
        return getLastTableauIndex();
    }

    /** Points a counted move costs. */
    protected int penalty() {
        return 5;
    }

    public SolitaireGame getGame() {
        return this;
    }

    /** The highest declared tableau pile id. */
    public int getLastTableauIndex() {
        // Stays -1 when no tableau piles were declared.
        int last = -1;
        for (int id : tableauIds)
            last = Math.max(last, id);
        return last;
    }

    /** The first waste pile. */
    public Pile getWaste() {
        return first(wasteIds);
    }

    public Pile waste() {
        return getWaste();
    }

    /** The first image the game set, or 0. */
    public int getImageId() {
        return imageId;
    }

    private boolean isIn(Pile pile, int[] ids) {
        for (int id : ids)
            if (id == pile.getIndex())
                return true;
        return false;
    }

    /** The first pile of the group, or null. */
    private Pile first(int[] ids) {
        // Out-of-range ids are skipped, so this returns the first id that names a real pile.
        ArrayList<Pile> piles = pilesOf(ids);
        return piles.isEmpty() ? null : piles.get(0);
    }

    private ArrayList<Pile> pilesOf(int[] ids) {
        ArrayList<Pile> list = new ArrayList<Pile>();
        // Ids that are negative or at or past the pile count are skipped silently; the order
        // follows the declared id order.
        for (int id : ids)
            if (id >= 0 && id < Game.piles.length)
                list.add(Game.piles[id]);
        return list;
    }

    // ------------------------------------------------------------------ rule options (Game.rules)

    /** Foundations accept dropped cards. */
    public boolean isEnabled() {
        return true;
    }

    /** Draw-one variant of the reserve game. */
    public String getVariantName() {
        return StringTable.decode(-7881930911553710492L);
    }

    /** Reloads the deal options before a deal; they stay at their defaults. */
    public void resetDeal() {
    }

    /** Cards dealt face down to the reserve game's refill pile. */
    public int getDealCount() {
        return 13;
    }

    // ------------------------------------------------------------------ hooks

    /** Layout chain: positions the piles once the layout has its size. */
    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {
        layoutPiles(layout, landscape, context);
    }

    public void layoutPiles(RelativeLayout layout, boolean landscape, Context context) {
        setupLayout(layout, landscape, context);
    }

    public void setupLayout(RelativeLayout layout, boolean landscape, Context context) {
        layoutTableau(layout, landscape, context);
    }

    /**
     * End of the layout chain. By default it does nothing, so without an override the piles keep
     * their existing positions.
     */
    public void layoutTableau(RelativeLayout layout, boolean landscape, Context context) {
    }

    /** Deal chain: deals the shuffled deck from the deck pile. */
    public void deal() {
        dealCards();
    }

    public void dealCards() {
        dealInitialCards();
    }

    /**
     * Despite its name this does not shuffle; newGame() has already shuffled the deck pile before
     * calling deal().
     */
    public void shuffleAndDeal() {
        fillColumns();
    }

    public void dealInitialCards() {
        shuffleAndDeal();
    }

    /**
     * End of the deal chain. Without an override, every card stays on the deck pile after the
     * deal.
     */
    public void fillColumns() {
    }

    /** Stock chain: 1 when cards were drawn, 2 when the waste went back, 0 when nothing moved. */
    public int onTapStock() {
        return dealRow();
    }

    public int dealRow() {
        return dealFromStock();
    }

    public int dealFromStock() {
        return moveFreeCards();
    }

    public int moveFreeCards() {
        return playWasteCard();
    }

    public int playWasteCard() {
        // The default 0 makes tapStock skip afterMove, so a stock tap with no override changes
        // nothing.
        return 0;
    }


    /** Autoplay chain: runs after every move. */
    public void autoPlay() {
        autoMoveWaste();
    }

    public void autoMoveWaste() {
        autoMoveToFoundation();
    }

    public void autoMoveToFoundation() {
        onMoveDone();
    }

    public void onMoveDone() {
        moveCompletedRun();
    }

    /**
     * End of the autoplay chain. afterMove and newGame both run it, so an override runs after
     * every player move, every automatic move and every deal.
     */
    public void moveCompletedRun() {
    }

    /** Hint chain: a move not among the excluded cards, or null. */
    public Move findHint(ArrayList<Card> excluded) {
        return findMove(excluded);
    }

    public Move findMove(ArrayList<Card> excluded) {
        // With no hint by default, hint() falls through to findHintMove.
        return null;
    }

    /** Second hint chain, asked when the hint chain finds nothing. */
    public Move findHintMove() {
        return findFallbackMove();
    }

    public Move findFallbackMove() {
        return null;
    }

    /** Auto-finish test: the remaining cards can be played off automatically. */
    public boolean canAutoFinish() {
        // With false by default, afterMove never enters the auto-finish loop.
        return false;
    }

    /** Auto-finish move chain: the next automatic move, or null. */
    public Move findAutoMove() {
        return findFoundationMove();
    }

    public Move findFoundationMove() {
        return findAnyMove();
    }

    public Move findAnyMove() {
        // This no-argument name continues the auto-finish chain; it is distinct from
        // findAnyMove(ColorRule), which searches runs for empty piles.
        return findHint();
    }

    public Move findHint() {
        // Distinct from findHint(ArrayList), which heads the hint chain; this one ends in
        // findSimpleHint.
        return findSimpleHint();
    }

    public Move findSimpleHint() {
        return null;
    }

    /** Win chain: by default every foundation holds 13 cards. */
    public boolean isWon() {
        return isGameWon();
    }

    public boolean isGameWon() {
        return hasWon();
    }

    public boolean hasWon() {
        return isFoundationComplete();
    }

    public boolean isFoundationComplete() {
        return isFoundationFull();
    }

    public boolean isFoundationFull() {
        ArrayList<Pile> foundations = pilesOf(foundationIds);
        for (Pile pile : foundations)
            if (pile.size() != 13)
                return false;
        // With no foundations declared, the default win test is never true, so such a game must
        // override the chain to be won.
        return !foundations.isEmpty();
    }

    /** Pick-up chain: the player may take this card. */
    public boolean canPickUp(Card card) {
        return isMovable(card);
    }

    public boolean isMovable(Card card) {
        return canMove(card);
    }

    public boolean canMove(Card card) {
        return canMoveCard(card);
    }

    public boolean canMoveCard(Card card) {
        return true;
    }

    /** Drag selection: by default the top card or the start of a face-up run. */
    protected boolean canSelectCard(Card card) {
        return movable(card);
    }

    protected boolean movable(Card card) {
        // Uses the card's own pile and position, so a card buried under a broken run cannot be
        // dragged.
        return isRun(card.getPile(), card.getIndex(), gameColorRule);
    }

    /**
     * Drop chain: the pile takes the card. By default a tableau pile builds down under the
     * game's colour rule and a foundation builds up in suit from the ace.
     */
    public boolean canDrop(Pile pile, Card card) {
        return canPlace(pile, card);
    }

    public boolean canPlace(Pile pile, Card card) {
        return canPlaceCard(pile, card);
    }

    public boolean canPlaceCard(Pile pile, Card card) {
        return canStack(pile, card);
    }

    public boolean canStack(Pile pile, Card card) {
        return canStackOn(pile, card);
    }

    public boolean canStackOn(Pile pile, Card card) {
        return canDropOn(pile, card);
    }

    public boolean canDropOn(Pile pile, Card card) {
        // Membership is by pile id; a pile in several groups is judged by the first group that
        // matches here.
        if (isIn(pile, tableauIds))
            return canStack(pile, card, gameColorRule, SortOrder.DESCENDING);
        if (isIn(pile, foundationIds))
            return pile.isEmpty() ? card.getRank() == 1
                    : canStack(pile, card, ColorRule.SAME_FAMILY, SortOrder.ASCENDING);
        // Waste, stock, cell, reserve and undeclared piles take nothing by default.
        return false;
    }

    /** Score chain: points for moving the cards from[i] to to[i]; on undo, the points to take back. */
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean isUndo) {
        return computeScore(cards, from, to, isUndo);
    }

    public int computeScore(ArrayList<Card> cards, int[] from, int[] to, boolean isUndo) {
        return countMove(cards, from, to, isUndo);
    }

    public int countMove(ArrayList<Card> cards, int[] from, int[] to, boolean isUndo) {
        // End of the score chain; the default awards nothing for any move.
        return 0;
    }

    /** Tap target chain: by default the first foundation, then tableau pile, that takes the card. */
    Pile findTargetPile(Card card) {
        return findDestination(card);
    }

    public Pile findDestination(Card card) {
        return findDropTarget(card);
    }

    public Pile findDropTarget(Card card) {
        // Foundations come before tableau piles, so a tap sends a card to a foundation whenever
        // one accepts it.
        ArrayList<Pile> targets = pilesOf(foundationIds);
        targets.addAll(pilesOf(tableauIds));
        for (Pile pile : targets)
            if (pile != card.getPile() && canAccept(pile, card))
                return pile;
        return null;
    }

    /** Runs after an undo has restored the piles and the score. */
    public void onUndo() {
    }

    /** Started chain: runs after the deal of a new game. */
    public void onGameStarted() {
        startGame();
    }

    public void startGame() {
        onRestore();
    }

    public void onRestore() {
    }

    /** Reset chain: runs before each new deal; every override calls on up the chain. */
    public void reset() {
        resetGame();
    }

    public void resetGame() {
        resetState();
    }

    public void resetState() {
        // Clears the hint cycle and the ended flag. An override anywhere on the reset chain that
        // skips calling up would leave both stale.
        hintExcluded.clear();
        ended = false;
    }

    /** Loads the game's own settings and records, before each new deal. */
    public void loadSettings() {
    }

    /** Save chain: stores the game's run records when the play screen pauses. */
    public void saveScore() {
        saveRunState();
    }

    public void saveRunState() {
    }

    /** Record chain: clears the game's longest-run record. */
    public void resetRunRecord() {
        clearLongestRun();
    }

    public void clearLongestRun() {
    }

    /** Info chain: fills the play screen's two info texts; false leaves them to the screen. */
    public boolean updateInfoViews(Resources resources, TextView title, TextView counter) {
        return updateLabels(resources, title, counter);
    }

    public boolean updateLabels(Resources resources, TextView title, TextView counter) {
        // False by default, so the play screen fills both info texts itself.
        return false;
    }

    /** A card that has left play, which touches pass over. */
    protected boolean isRemoved(Card card) {
        return false;
    }

    /** The engine may move this card by itself. */
    protected boolean canAutoMove(Card card) {
        return true;
    }

    /** Timer hooks of the timed game: on start, each tick, and when drawing the timer. */
    public void updateTimerState() {
    }

    public boolean canContinue(long seconds) {
        return true;
    }

    public boolean isTimerPaused() {
        return false;
    }

    /** A tap here that hit no card the player may take taps the stock. */
    public boolean handlesTap(float x, float y) {
        ArrayList<Pile> area = pilesOf(stockIds);
        area.addAll(pilesOf(reserveIds));
        // The hidden deck pile has id equal to the pile count, so this check adds the deck pile
        // only when it is a real pile in Game.piles.
        if (deckPile.getIndex() < Game.piles.length)
            area.add(deckPile);
        for (Pile pile : area)
            if (pile.contains(x, y))
                return true;
        return false;
    }

    // ------------------------------------------------------------------ running the game

    /**
     * A card the game's own code moved shows as its new pile's role says: face down on the deck
     * pile (unless that is a tableau pile), face up on a foundation, waste, cell or reserve pile,
     * and as it was on any other pile. In a game dealt open every card stays face up.
     */
    public final void settleFace(Card card) {
        Pile pile = card.getPile();
        // The checks run in order: an open deal wins over everything, then the deck pile, unless
        // it is a tableau pile, goes face down, then the face-up roles. A card on any other pile
        // keeps its face.
        if (openDeal)
            card.flip();
        else if (pile == deckPile && !isIn(pile, tableauIds))
            card.setFace(false);
        else if (isIn(pile, foundationIds) || isIn(pile, wasteIds) || isIn(pile, cellIds)
                || isIn(pile, reserveIds))
            card.flip();
    }

    /** The running game's drop rule, the head of the drop chain. */
    public final boolean canAccept(Pile pile, Card card) {
        return canDrop(pile, card);
    }

    /** Makes this the running game: builds its piles and cards, all on the deck pile. */
    public final void start(Context context) {
        int count = pileTotal;
        // Without setPileCount, the count is the highest declared id plus one. For example,
        // tableau 0-6, foundations 7-10 and stock 11 give 12; a start id of -1 gives 0 and changes
        // nothing.
        if (count < 0)
            for (int[] group : new int[][] {tableauIds, foundationIds, wasteIds, stockIds,
                    reserveIds, cellIds, {startPileId}})
                for (int id : group)
                    count = Math.max(count, id + 1);
        Game.piles = new Pile[count];
        // Each pile gets its own View, created with the given context.
        for (int i = 0; i < count; i++)
            Game.piles[i] = new Pile(i, new View(context));
        // Tableau piles are fanned first, then the fan pattern may override any pile it covers.
        for (Pile pile : pilesOf(tableauIds))
            pile.setFanned(true);
        for (int i = 0; i < Math.min(count, fanPattern.length); i++)
            Game.piles[i].setFanned(fanPattern[i] == 1);

        Game.allCards = new Card[52 * deckTotal];
        // Cards cycle suits every 13 ids and ranks 1 to 13. For example, id 14 is suit 1, rank 2,
        // and id 52 starts the second deck again at suit 0, rank 1.
        for (int i = 0; i < Game.allCards.length; i++)
            Game.allCards[i] = new Card(i, i / 13 % 4, i % 13 + 1);

        // Candidate order gives the deck pile's precedence: stock, then start pile, then waste.
        // The start id joins only if it is in range.
        ArrayList<Pile> candidates = pilesOf(stockIds);
        candidates.addAll(pilesOf(new int[] {startPileId}));
        candidates.addAll(pilesOf(wasteIds));
        // The hidden fallback pile gets id count, one past the last pile, so it never appears in
        // Game.piles.
        deckPile = candidates.isEmpty() ? new Pile(count, new View(context)) : candidates.get(0);
        // Every card starts on the deck pile, so a deal must take cards from it.
        for (Card card : Game.allCards)
            deckPile.put(card);
        Game.stock = deckPile;
        // Publishing this game as Game.rules makes it the running game; the statistics are keyed
        // by the subclass's simple name.
        Game.rules = this;
        Game.stats.bind(context, getClass().getSimpleName());
        Game.history.setLimit(undoLimit);
        Game.history.clear();
        Game.score.reset();
    }

    /** Lays the piles out on the table, once it has its size and whenever that changes. */
    public final void layout(RelativeLayout table, boolean landscape, Context context) {
        layoutCards(table, landscape, context);
    }

    /** Gathers and shuffles every card face down on the deck pile, then deals a new game. */
    public final void newGame() {
        // The reset chain runs before the game's settings load, so per-deal state is cleared
        // before new settings are read.
        reset();
        loadSettings();
        for (Card card : Game.allCards) {
            // Gathers every card back onto the deck pile face down, whatever pile it ended on in
            // the last game.
            Game.moveCard(card, deckPile, 2);
            card.setFace(false);
        }
        reshuffle();
        Game.score.reset();
        Game.timer.reset();
        Game.history.clear();
        // Cleared before the deal, so only a prepareDeal call during this deal can make it an open
        // game.
        openDeal = false;
        deal();
        onGameStarted();
        updateTimerState();
        autoPlay();
        // The history is cleared again after the deal and the first autoplay, so neither can be
        // undone into a half-dealt table.
        Game.history.clear();
        Game.display.refresh();
    }

    /** The topmost card under the point, or null. */
    public final Card findCardAt(float x, float y) {
        // Searches from the highest pile id and from each pile's top card down, so the first hit
        // is the card drawn on top.
        for (int p = Game.piles.length - 1; p >= 0; p--) {
            Pile pile = Game.piles[p];
            for (int i = pile.size() - 1; i >= 0; i--)
                if (x >= pile.getX() && x < pile.getX() + Card.width
                        && y >= pile.cardY(i) && y < pile.cardY(i) + Card.height)
                    return pile.getCard(i);
        }
        return null;
    }

    /** The topmost pile under the point, or null. */
    public final Pile findPileAt(float x, float y) {
        for (int p = Game.piles.length - 1; p >= 0; p--)
            if (Game.piles[p].contains(x, y))
                return Game.piles[p];
        return null;
    }

    /**
     * A tap on the table: a card the player may take moves to its target pile; a tap that hit
     * no such card taps the stock when it lies in the tap area.
     */
    public final boolean tapAt(float x, float y) {
        Card card = findCardAt(x, y);
        // A face-down, removed or untakeable card falls through to the stock tap instead of ending
        // the tap.
        if (card != null && card.isFaceUp() && !isRemoved(card) && canPickUp(card))
            return tap(card);
        // tapStock runs only when the point lies in the tap area, thanks to short-circuit
        // evaluation.
        return handlesTap(x, y) && tapStock() != 0;
    }

    /** Moves the card, with the cards above it, to its target pile. */
    public final boolean tap(Card card) {
        if (Game.input.isBusy() || ended || !card.isFaceUp() || isRemoved(card)
                || !canPickUp(card))
            return false;
        Pile target = findTargetPile(card);
        // A target equal to the card's own pile would be a no-op move, so it is refused.
        if (target == null || target == card.getPile())
            return false;
        playerMove(card, target);
        return true;
    }

    /**
     * Drops the card, with the cards above it, on the pile when the game's rules allow; a
     * foundation takes only a pile's top card.
     */
    public final boolean drop(Card card, Pile pile) {
        if (Game.input.isBusy() || ended || pile == card.getPile() || !card.isFaceUp()
                || isRemoved(card) || !canPickUp(card) || !canSelectCard(card)
                || !canAccept(pile, card) || isIn(pile, foundationIds) && !card.isTopCard())
            return false;
        playerMove(card, pile);
        return true;
    }

    /** Taps the stock: the game draws, deals a row or turns its waste back. */
    public final int tapStock() {
        if (Game.input.isBusy() || ended)
            return 0;
        // Marks the history before the game draws, so the whole stock action undoes as one step.
        Game.history.mark();
        int result = onTapStock();
        // afterMove runs only when something moved, so an empty stock tap triggers no autoplay or
        // win test.
        if (result != 0)
            afterMove();
        return result;
    }

    /** Takes the last step back, with its score. */
    public final boolean undo() {
        if (Game.input.isBusy() || !Game.history.undo())
            return false;
        // A win can be undone, so the ended flag and the hint cycle are cleared along with the
        // restored piles.
        ended = false;
        hintExcluded.clear();
        onUndo();
        Game.display.refresh();
        return true;
    }

    /**
     * The next hint; repeated requests cycle through the moves there are. A suggested card the
     * player cannot take, one lying face down, is passed over.
     */
    public final Move hint() {
        Move move = findPlayableHint();
        // An empty result with exclusions means the cycle is exhausted; clearing the list restarts
        // it from the first move.
        if (move == null && !hintExcluded.isEmpty()) {
            hintExcluded.clear();
            move = findPlayableHint();
        }
        if (move == null)
            move = findHintMove();
        // The suggested card is excluded, so the next request moves on to another move.
        if (move != null)
            hintExcluded.add(move.card);
        return move;
    }

    private Move findPlayableHint() {
        Move move = findHint(hintExcluded);
        // Each face-down suggestion is added to the exclusions and the hint chain is asked again.
        while (move != null && !move.card.isFaceUp()) {
            hintExcluded.add(move.card);
            move = findHint(hintExcluded);
        }
        return move;
    }

    /** The game is won. */
    public final boolean hasEnded() {
        return ended;
    }

    private void playerMove(Card card, Pile target) {
        Game.history.mark();
        // The source pile is captured before the step, because afterwards the card belongs to the
        // target.
        Pile from = card.getPile();
        Game.step(cardsFrom(card), target);
        revealTop(from);
        afterMove();
    }

    /** The card and the cards above it. */
    private static ArrayList<Card> cardsFrom(Card card) {
        Pile pile = card.getPile();
        // Copies the sublist into a new list, so it does not change as the pile changes during the
        // move.
        return new ArrayList<Card>(pile.cards.subList(card.getIndex(), pile.size()));
    }

    /** A tableau pile the player uncovered shows its new top card; undo turns it down again. */
    private void revealTop(Pile pile) {
        Card top = pile.getTopCard();
        if (isIn(pile, tableauIds) && top != null && !top.isFaceUp()) {
            top.flip();
            // Records the flip in the history, so undoing the move turns the card face down again.
            Game.history.addFlip(top);
        }
    }

    /**
     * After every move: autoplay, the win test, and the auto-finish when the game allows it. An
     * automatic move takes the cards above its card along from a tableau pile, and the card alone
     * from any other pile, where it may lie at any depth.
     */
    private void afterMove() {
        hintExcluded.clear();
        autoPlay();
        if (!isWon() && canAutoFinish()) {
            Move move;
            // The loop stops on a win, on no move, on a card the engine may not move, or on a move
            // to the card's own pile, which would otherwise repeat forever.
            while (!isWon() && (move = findAutoMove()) != null && canAutoMove(move.card)
                    && move.card.getPile() != move.pile) {
                // Each automatic move gets its own history mark, so undo takes the auto-finish
                // back one move at a time.
                Game.history.mark();
                Pile from = move.card.getPile();
                Game.step(isIn(from, tableauIds) ? cardsFrom(move.card)
                        : new ArrayList<Card>(Collections.singletonList(move.card)), move.pile);
                revealTop(from);
                autoPlay();
            }
        }
        // The ended flag reflects the table after autoplay and auto-finish, not after the player's
        // move alone.
        ended = isWon();
        Game.display.refresh();
    }
}
