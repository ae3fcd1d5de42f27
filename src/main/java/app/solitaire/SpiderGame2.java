/*
 * Sets up a two-suit Spider-style game on 17 piles: tableau columns 0–7, foundations 8–15 and the
 * stock at 16. Every method reaches piles through the shared static Game.piles array by these
 * fixed indices, so the constructor's index assignments and the loops below must stay in step.
 * Tableau runs must alternate color and descend, while foundations start from an ace and build up
 * within one family. Move search, hints and drop-target choice all check foundations for completed
 * runs and tableau columns for ordinary moves.
 */
package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;

import java.util.ArrayList;

public class SpiderGame2 extends SolitaireGame {

    public SpiderGame2() {
        setSuitCount(2);
        setPileCount(17);
        setTableauIndices(0, 1, 2, 3, 4, 5, 6, 7);
        setFoundationIndices(8, 9, 10, 11, 12, 13, 14, 15);
        setStockIndex(16);
        setColorRule(ColorRule.ALTERNATING_COLOR);
    }

    @Override
    public void layoutCards(RelativeLayout mainLayout, boolean landscape, Context context) {
        applyMargins(mainLayout, landscape, 10.0, 12);
        int spacing = computeSpacing(mainLayout, 9, 10);

        int verticalOffset = (landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2) + 1;
        // Centers nine slots, the eight foundations plus the stock, with eight gaps: 4.5 card
        // widths and 4 spacings left of the midpoint. For example, width 1000, card 100 and
        // spacing 10 give 500 - 450 - 40 = 10.
        int startX = (int) ((mainLayout.getWidth() / 2) - (Card.CARD_WIDTH * 4.5) - (spacing * 4));

        for (int i = 0; i < 8; ++i) {
            Game.piles[i + 8].setX(startX + (spacing + Card.CARD_WIDTH) * i);
            Game.piles[i + 8].view.setY((landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2) + 1);
            Game.piles[i + 8].setKind(Pile.FOUNDATION);
        }

        for (int i = 0; i < 8; ++i) {
            Game.piles[i].setX(startX + (spacing + Card.CARD_WIDTH) * i);
            // Tableau columns sit one card height plus the same offset below the foundation row,
            // aligned under it.
            Game.piles[i].setY(Game.piles[8].getY() + Card.CARD_HEIGHT + verticalOffset);
        }

        // The stock takes the ninth slot, one step right of the last foundation.
        Game.piles[16].setX(Game.piles[15].getX() + spacing + Card.CARD_WIDTH);
        Game.piles[16].setY(Game.piles[15].getY());

    }

    @Override
    public Move findMove(ArrayList<Card> excluded) {
        for (int index = 0; index < 8; ++index) {
            Pile pile = Game.piles[index];
            if (pile.isEmpty()) {
                continue;
            }
            // Starting at the first face-up card means every candidate is the head of a possible
            // run down to the pile's top.
            for (int j = pile.getFirstFaceUp(); j < pile.size(); ++j) {
                Card currentCard = pile.getCard(j);
                // Cards in excluded, the ones already hinted, are skipped so repeated hints move
                // on to other moves.
                if (excluded.contains(currentCard) || !isRunFrom(pile, j, ColorRule.ALTERNATING_COLOR)) {
                    continue;
                }
                // Aces are never offered to another column. Empty columns are skipped here, so
                // this search only suggests joining an existing stack.
                if (currentCard.getRank() != 1) {
                    for (int dest = 0; dest < 8; ++dest) {
                        Pile candidate = Game.piles[dest];
                        if (index == dest || candidate.isEmpty() || !currentCard.canMoveTo(candidate)
                                || matchesTop(currentCard, candidate, CompareMode.SAME_VALUE_AND_COLOR)) {
                            continue;
                        }
                        return new Move(currentCard, candidate);
                    }
                }
                // A card heading a completed run is also tried against each foundation in turn.
                if (currentCard.isRunComplete()) {
                    for (int dest = 0; dest < 8; ++dest) {
                        Pile candidate = Game.piles[dest + 8];
                        if (!currentCard.canMoveTo(candidate)) {
                            continue;
                        }
                        return new Move(currentCard, candidate);
                    }
                }
            }
        }
        // Reached only when no column yields a move.
        return findFallbackMove(ColorRule.ALTERNATING_COLOR);
    }

    @Override
    public boolean isWon() {
        // Won only when each of the eight foundations holds 13 cards.
        for (int index = 0; index < 8; ++index) {
            if (Game.piles[index + 8].size() != 13) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isMovable(Card card) {
        return isRunFrom(card.getPile(), card.getIndex(), ColorRule.ALTERNATING_COLOR);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean isUndo) {
        int srcPile = from[0];
        int dstPile = to[0];
        // Rules are checked in order: same pile scores 50, tableau to foundation scores 75,
        // foundation back to tableau scores -100, and anything else scores 0.
        if (srcPile == dstPile) {
            return 50;
        }
        if (srcPile < 8 && dstPile >= 8) {
            return 75;
        }
        // The upper bound is the stock's index, so moves out of the stock fall through to 0.
        if (srcPile >= 8 && srcPile < getStock().getIndex() && to[0] < 8) {
            return -100;
        }
        return 0;
    }

    @Override
    public int dealRow() {
        // Returns 0 when nothing can be dealt, otherwise 1 after one row.
        if (getStock().isEmpty()) {
            return 0;
        }

        ArrayList<Card> movedCards = new ArrayList<>();
        ArrayList<Pile> destinations = new ArrayList<>();

        // Takes the top eight stock cards by offset, turning each face up before Game.deal places
        // one on each column in order.
        for (int i = 0; i < 8; ++i) {
            movedCards.add(getStock().getCardFromTop(i));
            getStock().getCardFromTop(i).turnFaceUp();
            destinations.add(Game.piles[i]);
        }
        Game.deal(movedCards, destinations, 3);
        return 1;
    }

    @Override
    public Move findHint() {
        // Only each column's top card is tried, and through canDropOn. This yields null whenever
        // Game.rules disables foundations.
        for (int i = 0; i < 8; ++i) {
            if (Game.piles[i].isEmpty()) {
                continue;
            }
            Card card = Game.piles[i].getTopCard();
            for (int j = 0; j < 8; ++j) {
                if (!canDropOn(Game.piles[j + 8], card)) {
                    continue;
                }
                return new Move(card, Game.piles[j + 8]);
            }
        }
        return null;
    }

    @Override
    public boolean canAutoFinish() {
        // Needs an empty stock and every column forming one run from its bottom card, with color
        // ignored.
        if (!getStock().isEmpty()) {
            return false;
        }
        for (int i = 0; i < 8; ++i) {
            if (!isRunFrom(Game.piles[i], 0, ColorRule.DOESNT_MATTER)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canDropOn(Pile pile, Card card) {
        // Indices below 8 are tableau columns.
        if (pile.getIndex() < 8) {
            return canStackOn(pile, card, ColorRule.ALTERNATING_COLOR, SortOrder.DESCENDING);
        }
        // Foundations accept cards only while the rules enable it, and the stock (index 16) never
        // does.
        if (pile.getIndex() < 16 && Game.rules.isEnabled()) {
            if (pile.isEmpty()) {
                return card.getRank() == 1;
            }
            return canStackOn(pile, card, ColorRule.SAME_FAMILY, SortOrder.ASCENDING);
        }
        return false;
    }

    @Override
    public void fillColumns() {
        // Deals three cards to each of the eight columns, 24 in total, taken one at a time from
        // the stock's top.
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 3; ++j) {
                Game.placeCard(getStock().getTopCard(), Game.piles[i], 2);
                // The first card of each column stays face down. Index j matches the card just
                // placed only when the column started empty.
                if (j > 0) {
                    Game.piles[i].getCard(j).turnFaceUp();
                }
            }
        }
    }

    @Override
    public Pile findDestination(Card card) {
        // Preference order: a completed run goes to the first foundation that accepts it.
        if (card.isRunComplete()) {
            for (int i = 0; i < 8; ++i) {
                if (!card.canMoveTo(Game.piles[i + 8])) {
                    continue;
                }
                return Game.piles[i + 8];
            }
        }
        // Next comes the first non-empty column that accepts the card, skipping tops that match it
        // by value and color.
        for (int i = 0; i < 8; ++i) {
            if (!card.canMoveTo(Game.piles[i]) || matchesTop(card, Game.piles[i], CompareMode.SAME_VALUE_AND_COLOR)
                    || Game.piles[i].isEmpty()) {
                continue;
            }
            return Game.piles[i];
        }
        // Last comes the first empty column that accepts the card. The method returns null when
        // none does.
        for (int i = 0; i < 8; ++i) {
            if (!Game.piles[i].isEmpty() || !card.canMoveTo(Game.piles[i])) {
                continue;
            }
            return Game.piles[i];
        }
        return null;
    }

}
