package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import app.solitaire.util.StringTable;

import java.util.ArrayList;

/**
 * Klondike-style game with seven tableau piles and four foundations.
 * <p>
 * Tableau piles build down either by alternating color or by family, depending on
 * the variant setting; when allowed, foundations build up by family from the ace.
 */
@SuppressWarnings("SpellCheckingInspection")
public class KlondikeGame2 extends SolitaireGame {

    /**
     * Sets up the pile count and the tableau and foundation indices.
     */
    public KlondikeGame2() {
        setDeckCount(1);
        setPileCount(11); // 7 tableau and 4 foundation piles
        setTableauIndices(0, 1, 2, 3, 4, 5, 6);
        setFoundationIndices(7, 8, 9, 10); // allows for 4 suits
        setStartIndex(0);
    }

    /**
     * Arranges the tableau and foundation piles in screen positions.
     * <p>The tableau piles and the first foundation form one row; the other foundations are stacked below the first.</p>
     */
    @Override
    public void layoutPiles(RelativeLayout layout, boolean landscape, Context context) {

        final int gridWide = 9;
        final int gridHigh = 5;

        layoutGrid(layout, gridWide, gridHigh);
        final int xGap = computeSpacing(layout, gridWide - 1, gridWide);
        final int yGap = Game.computeGap((layout.getHeight() - Card.CARD_HEIGHT * (gridHigh - 1)) / gridHigh, Card.CARD_WIDTH / 4); // fit to spacing

        // Centers a row of eight cards with seven gaps: half the width, less four cards and three
        // and a half gaps.
        int x = (int) (layout.getWidth() / 2 - Card.CARD_WIDTH * 4 - xGap * 3.5);

        // Pile 7, the first foundation, continues the tableau row. Piles 8 to 10 sit beneath it,
        // one card height plus yGap apart.
        for (int i = 0; i <= 7; i++) {
            Game.piles[i].setX(x + xGap * i + Card.CARD_WIDTH * i); // inclusive
            Game.piles[i].setY(yGap);
        }

        for (int i = 8; i <= 10; i++) {
            Game.piles[i].setX(Game.piles[7].getX());
            Game.piles[i].setY(Game.piles[i - 1].getY() + Card.CARD_HEIGHT + yGap);
        }

        for (int i = 7; i <= 10; i++)
            Game.piles[i].setStyle(Pile.FOUNDATION_STYLE);
    }

    /**
     * Finds a move to suggest as a hint.
     */
    @Override
    public Move findHint(ArrayList<Card> unselectableCards) {
        // Scans every card of each tableau pile, from the bottom up, against all eleven piles. The
        // first move that passes all the filters is returned.
        for (int i = 0; i < 7; ++i) {
            Pile fromPile = Game.piles[i];
            for (int fromIndex = 0; fromIndex < fromPile.getSize(); ++fromIndex) {
                Card fromCard = fromPile.getCard(fromIndex);
                for (int j = 0; j < 11; ++j) {
                    Pile toPile = Game.piles[j];

                    if (fromPile.isEmpty() || i == j) continue;

                    // only foundation-ready cards may go to a foundation
                    if (j >= 7 && !fromCard.isFoundationReady()) continue;

                    // rule: cards must be face up before they can be placed on each other
                    if (!fromCard.isFaceUp()) continue;

                    // conflict
                    if (unselectableCards.contains(fromCard)) continue;

                    // placeability check
                    if (!fromCard.canPlaceOn(toPile)) continue;

                    // aces only go to a foundation
                    if (fromCard.getRank() == 1 && j < 7) continue;

                    if (fromCard.getRank() == 13 && fromCard.isLastOfRun() && Game.piles[j].isEmpty()) continue;

                    // skip moves that conflict by same value and color
                    if (conflictsWith(fromCard, toPile, CompareMode.SAME_VALUE_AND_COLOR))
                        continue;

                    // success, return result
                    return new Move(fromCard, toPile);
                }
            }
        }
        // no moves available
        return null;
    }

    @Override
    public boolean isWon() {
        // won when every foundation holds 13 cards
        for (int i = 7; i < 11; ++i)
            if (Game.piles[i].getSize() == 13)
                continue;
            else
                return false;
        return true;
    }

    /**
     * Checks the placement rule for a given card and target pile.
     *
     * @param p Target pile
     * @param c Card being placed
     * @return True if placement is valid under current variant rules
     */
    boolean isValidMoveRule(Pile p, Card c) {
        boolean r;
        // One variant name selects alternating colors, and any other value builds by family. Both
        // build downward.
        if (Game.stats.getVariant().equals(StringTable.decode(-7881930842834233756L)))
            r = matchesRule(p, c, ColorRule.ALTERNATING_COLOR, Direction.DESCENDING);
        else
            r = matchesRule(p, c, ColorRule.SAME_FAMILY, Direction.DESCENDING);
        return r;
    }

    /**
     * Calculates points gained or lost based on a move.
     *
     * @param moved     List of cards moved
     * @param fromIndex Source pile indices
     * @param toIndex   Target pile indices
     * @param undoMove  True if undoing
     * @return Score delta
     */
    @Override
    public int computeScore(ArrayList<Card> moved, int[] fromIndex, int[] toIndex, boolean undoMove) {
        // The checks run in order and the first match wins: tableau to foundation gives +60,
        // foundation to tableau -75, and the same pile +25. A king that is not last of its run,
        // moved to the tableau from a pile of more than one card, gives +20. Everything else
        // scores 0.
        if (fromIndex[0] < 7 && toIndex[0] >= 7) return 60;
        else if (toIndex[0] < 7 && fromIndex[0] >= 7) return -75;
        else if (fromIndex[0] == toIndex[0]) return 25;
        else if (!moved.get(0).isLastOfRun() && moved.get(0).getRank() == 13) {
            if (toIndex[0] < 7 && Game.piles[fromIndex[0]].getSize() != 1) {
                return 20;
            }
        }
        return 0;
    }

    @Override
    public Move findFoundationMove() {
        // Returns the first tableau top card that fits any foundation, scanning piles 0 to 6
        // against foundations 7 to 10 in order.
        for (int i = 0; i < 7; ++i) {
            Pile pile = Game.piles[i];
            if (!pile.isEmpty()) {
                for (int j = 7; j < 11; ++j) {
                    Pile foundation = Game.piles[j];
                    if (pile.getTop().canPlaceOn(foundation))
                        return new Move(pile.getTop(), foundation);
                }
            }
        }
        return null;
    }

    /**
     * Checks whether every tableau pile is stacked along from its first card, in any color.
     *
     * @return True if all tableau piles pass the check
     */
    @Override
    public boolean canAutoFinish() {
        for (int i = 0; i < 7; ++i)
            if (!isStackedAlong(Game.piles[i], 0, ColorRule.DOESNT_MATTER))
                return false;
        return true;
    }

    /**
     * Determines whether a card can be stacked onto a pile.
     *
     * @param target The pile to check
     * @param card   The card being considered
     * @return true if the card can be stacked onto the pile
     */

    @Override
    public boolean canStack(Pile target, Card card) {
        // An empty tableau pile takes only a king; otherwise a tableau pile takes a card one rank
        // lower that passes the variant rule. Foundations accept nothing unless the option allows
        // it. When allowed, an ace starts a foundation and cards follow upward by family.
        if (target.getIndex() < 7) {
            if (target.isEmpty()) return card.getRank() == 13;
            else
                return isValidMoveRule(target, card) && target.getTop().getRank() == card.getRank() + 1;
        }
        else {
            if (Game.options.isAllowed()) {
                if (target.isEmpty()) return card.getRank() == 1;
                else return matchesRule(target, card, ColorRule.SAME_FAMILY, Direction.ASCENDING);
            }
            else return false;
        }
    }

    /**
     * Deals the initial layout of the game.
     */
    @Override
    public void deal() {
        // Pile 0 is left empty because the loop starts at 1, so pile 6 gets 11 cards: 6 face down
        // and 5 face up.
        Game.stats.resetDeal();
        // pile i gets i + 5 cards; those after the first i are turned face up
        for (int i = 1; i <= 6; i++)
            for (int j = 0; j < i + 5; j++) {
                Game.dealCards(getStock().getTop(), Game.piles[i], 2);
                if (j >= i)
                    Game.piles[i].getTop().reveal();
            }
        getStock().drawNext();
    }

    @Override
    public Pile findTargetPile(Card selected) {
        // check foundation
        if (selected.isFoundationReady())
            for (int j = 7; j <= 10; j++)
                if (selected.getPileIndex() != j)
                    if (selected.canPlaceOn(Game.piles[j]))
                        return Game.piles[j];

        // non-empty tableau piles first
        int from = selected.getPileIndex();
        // Non-empty tableau piles are tried before empty ones, skipping those that conflict by
        // same value and color.
        for (int i = 0; i < 7; i++)
            if (!Game.piles[i].isEmpty() && from != i)
                if (selected.canPlaceOn(Game.piles[i])) {
                    if (!conflictsWith(selected, Game.piles[i], CompareMode.SAME_VALUE_AND_COLOR))
                        return Game.piles[i];
                }

        for (int i = 0; i < 7; i++) {
            // A king that is last of its run is never offered an empty tableau pile.
            if ((selected.getRank() == 13 && selected.isLastOfRun() && Game.piles[i].isEmpty()))
                continue;
            else if (Game.piles[i].isEmpty() && selected.canPlaceOn(Game.piles[i])) {
                return Game.piles[i];
            }
        }
        return null;
    }

    /**
     * Determines if a card is selectable for drag-drop based on game rules.
     *
     * @param selected The selected card
     * @return true if it can be grabbed
     */
    @Override
    protected boolean canSelectCard(Card selected) {
        ColorRule colorRule;
        if (Game.stats.getVariant().equals(StringTable.decode(-7881932320302983580L)))
            colorRule = ColorRule.ALTERNATING_COLOR;
        else
            colorRule = ColorRule.SAME_FAMILY;
        // The color rule is set from the variant before every check, so the base class always
        // applies the current variant.
        setColorRule(colorRule);
        return super.canSelectCard(selected);
    }

    @Override
    public boolean canPickUp(Card card) {
        return true;
    }

    @Override
    public int onTapStock() {
        return 0;
    }
}
