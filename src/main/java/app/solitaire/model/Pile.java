/*
 * Holds an ordered list of cards, together with the view, style code, fan flag and empty-pile
 * image the play screen needs to draw them. put and take keep each card's back link in step with
 * the list, and the query methods read the list from the bottom (index 0) or from the top. cardY
 * and contains turn the style and fan flag into screen positions, using the static card size from
 * Card. Many methods are aliases, and several constant names share one value, so callers using any
 * of those names act on the same state.
 */
package app.solitaire.model;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;

/**
 * A pile of cards, index 0 at the bottom. Its view is the pile's place on the screen: the games
 * position it, and the play screen draws the pile and its cards there.
 */
public class Pile {
    /** Background codes; the games pass them to setBackground and setStyle. */
    public static final int FOUNDATION_STYLE = 1, WASTE_STYLE = 2, STOCK_STYLE = 3;
    /**
     * These take the same numbers as the style codes above, so a pile given FOUNDATION_BG and one
     * given FOUNDATION_STYLE look alike.
     */
    public static final int FOUNDATION_BG = FOUNDATION_STYLE, CELL_BG = WASTE_STYLE,
            WASTE_BG = STOCK_STYLE;
    /** Kind and layout codes: a foundation, and piles that stack or fan their cards. */
    public static final int FOUNDATION = 4, LAYOUT_STACKED = 5, LAYOUT_FANNED = 6;
    /** Piles placed overlapping sideways, or side by side; their cards stack either way. */
    public static final int STYLE_FAN = 7, STYLE_STACK = 8;
    /** Piles of one card: the pyramid's and the run game's tableau. */
    public static final int STYLE_SINGLE = 9, TABLEAU_STYLE = STYLE_SINGLE;
    /** The alternating game's foundations, its centre pile and its stock. */
    public static final int STYLE_FOUNDATION = FOUNDATION_STYLE, STYLE_CENTER = 10,
            STYLE_STOCK = STOCK_STYLE;
    /** The ring piles of the reserve game, one code each. */
    public static final int SPREAD_8 = 108, SPREAD_9 = 109, SPREAD_10 = 110, SPREAD_11 = 111,
            SPREAD_12 = 112, SPREAD_13 = 113, SPREAD_14 = 114, SPREAD_15 = 115, SPREAD_16 = 116,
            SPREAD_17 = 117, SPREAD_18 = 118, SPREAD_19 = 119, SPREAD_20 = 120;

    /** Marker images for the foundations and empty piles, loaded by the play screen. */
    public static Bitmap rank2Image, rank3Image, rank4Image, rank5Image, rank6Image, rank7Image,
            rank8Image, rank9Image, rank10Image, rank11Image, rank12Image, rank13Image;
    public static Bitmap emptyImage, emptyReserveImage, emptyStockImage;
    public static Bitmap markerOne, markerTwo, markerThree, markerFour;

    public final ArrayList<Card> cards = new ArrayList<Card>();
    /** The same list under the name SpiderLayout uses. */
    public final ArrayList<Card> base = cards;
    /**
     * Only the view's position is read and written here, through getX, getY, setX and setY.
     */
    public final View view;
    private final int index;
    /**
     * Every setter below (background, style, kind, spread, stack style, layout) writes this one
     * field, so the last call wins. Setting a background after setLayout(LAYOUT_FANNED) drops the
     * waste spread, while the fan flag stays on.
     */
    private int style;
    private boolean fanned;
    private Bitmap image;

    public Pile(int index, View view) {
        this.index = index;
        this.view = view;
    }

    /** The pile's id, its index in Game.piles. */
    public int getIndex() {
        return index;
    }

    public int index() {
        return getIndex();
    }

    public int getId() {
        return getIndex();
    }

    public int size() {
        return cards.size();
    }

    public int getSize() {
        return size();
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }

    /** The top card, or null when the pile is empty. */
    public Card getTopCard() {
        return cards.isEmpty() ? null : cards.get(cards.size() - 1);
    }

    public Card top() {
        return getTopCard();
    }

    public Card peek() {
        return getTopCard();
    }

    public Card topCard() {
        return getTopCard();
    }

    public Card getTop() {
        return getTopCard();
    }

    /** The card at index i, 0 being the bottom card. */
    public Card getCard(int i) {
        return cards.get(i);
    }

    public Card get(int i) {
        return getCard(i);
    }

    public Card cardAt(int i) {
        return getCard(i);
    }

    /** The card k places below the top, 0 being the top card. */
    public Card getCardFromTop(int k) {
        // Example: with 4 cards, k = 1 reads index 2. A k at or beyond the size is out of range
        // for the list.
        return cards.get(cards.size() - 1 - k);
    }

    public Card cardFromTop(int k) {
        return getCardFromTop(k);
    }

    public Card fromTop(int k) {
        return getCardFromTop(k);
    }

    /** Index of the first face-up card, or -1 when none is face up. */
    public int firstFaceUp() {
        // Scans from the bottom, so for face-down cards under a face-up run it finds the run's
        // lowest card.
        for (int i = 0; i < cards.size(); i++)
            if (cards.get(i).isFaceUp())
                return i;
        return -1;
    }

    public int getFirstFaceUp() {
        return firstFaceUp();
    }

    /** The deepest movable card: the first face-up card, else the top card. */
    public Card movableCard() {
        int i = firstFaceUp();
        // A pile with every card face down gives its top card, and an empty pile gives null.
        return i < 0 ? getTopCard() : cards.get(i);
    }

    public Card bottom() {
        return movableCard();
    }

    public int getFaceDownCount() {
        int count = 0;
        for (Card card : cards)
            if (!card.isFaceUp())
                count++;
        return count;
    }

    public int indexOf(Card card) {
        return cards.indexOf(card);
    }

    /** Turns the top card face up, if there is one. */
    public void flipTop() {
        if (!cards.isEmpty())
            getTopCard().flip();
    }

    public void drawNext() {
        flipTop();
    }

    public void flip() {
        flipTop();
    }

    /** Puts the card on top of this pile; the engine takes it off its old pile first. */
    public void put(Card card) {
        // Does not remove the card from its old pile; a card put without that step would sit in
        // two lists.
        cards.add(card);
        card.pile = this;
    }

    /** Takes the card out of this pile, wherever it lies. */
    public void take(Card card) {
        // remove drops the identical card. When the card is not here, the list is unchanged but
        // the card still loses its pile link.
        cards.remove(card);
        card.pile = null;
    }

    public float getX() {
        return view.getX();
    }

    public float getY() {
        return view.getY();
    }

    public void setX(float x) {
        view.setX(x);
    }

    public void setY(float y) {
        view.setY(y);
    }

    /**
     * Screen position of the card at index i: fanned piles spread their cards downwards. A pile
     * laid out LAYOUT_FANNED, a waste, spreads only its top three cards, a tenth of a card width
     * apart, so that it stays clear of the pile below it.
     */
    public float cardY(int i) {
        float y = getY();
        if (style == LAYOUT_FANNED)
            return y + Math.max(0, i - Math.max(0, cards.size() - 3)) * Card.width / 10f;
        // Otherwise each card below index i pushes it down: a quarter height if that card is face
        // up, an eighth if face down. With height 100 and two face-down cards below, index 2 sits
        // at y + 25. An unfanned pile puts every card at y.
        for (int j = 0; fanned && j < i && j < cards.size(); j++)
            y += cards.get(j).isFaceUp() ? Card.height / 4f : Card.height / 8f;
        return y;
    }

    /** The point lies on the pile or on one of its cards. */
    public boolean contains(float x, float y) {
        // For an empty pile cardY(-1) is just y, so the hit area is one card's size at the pile's
        // place.
        return x >= getX() && x < getX() + Card.width
                && y >= getY() && y < cardY(cards.size() - 1) + Card.height;
    }

    public void setBackground(int code) {
        style = code;
    }

    public void setStyle(int code) {
        setBackground(code);
    }

    public void setKind(int code) {
        setBackground(code);
    }

    public void setSpread(int code) {
        setBackground(code);
    }

    /** Single-card styles stack the pile's cards. */
    public void setStackStyle(int code) {
        fanned = false;
        setBackground(code);
    }

    /** LAYOUT_FANNED spreads the cards, LAYOUT_STACKED stacks them. */
    public void setLayout(int code) {
        // Any code other than LAYOUT_FANNED turns fanning off.
        fanned = code == LAYOUT_FANNED;
        setBackground(code);
    }

    public int getStyle() {
        return style;
    }

    public void setFanned(boolean fanned) {
        this.fanned = fanned;
    }

    /** The image shown where the pile is empty. */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setMarker(Bitmap marker) {
        setImage(marker);
    }

    public Bitmap getImage() {
        return image;
    }
}
