/*
 * Builds a one-deck, seven-column solitaire variant on top of SolitaireGame. The constructor
 * assigns roles to fixed pile indices: 0-6 tableau, 7-10 foundations and 11-14 reserve.
 * layoutCards places those piles, dealInitialCards fills them, and the other overrides supply move
 * rules, hints, scoring and end-of-game checks. Every method reaches into the shared static
 * Game.piles array by index, so those ranges must stay in step with the constructor. dealRow feeds
 * reserve cards onto the tableau one row at a time. moveCompletedRun lifts any finished
 * king-to-ace same-family run into the next empty foundation.
 */
package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import app.solitaire.util.StringTable;

public class SevenColumnLayout extends SolitaireGame {
    public SevenColumnLayout() {
        setDecks(1);
        
        // 15 piles: seven tableau columns, four foundations and four reserve piles; the index
        // ranges below are hard-coded throughout the class.
        setPileCount(15);
        
        setTableau(0, 1, 2, 3, 4, 5, 6);
        setFoundations(7, 8, 9 , 10);
        setReserve(11, 12, 13, 14);

        setColorRule(ColorRule.SAME_FAMILY);
    }

    private void applyDealMode() {
        // Compares the stored seven-column deal mode with three table strings and applies the
        // matching deal counts; if none matches, the counts already set stay as they are.
        String mode = Game.settings.getDealModeSeven();
        if (mode.equals(StringTable.decode(-7881930847129201052L))) {
            setDealCounts(3, 3, 3, 3);
        } else if (mode.equals(StringTable.decode(-7881930872899004828L))) {
            setDealCounts(2, 3, 2, 3);
        } else if (mode.equals(StringTable.decode(-7881930864309070236L))) {
            setDealCounts(1, 2, 3, 4);
        }

        // Reset cards
        for (Card card: Game.allCards) {
            card.reset();
        }
        Card.initDeck();
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {
        applyLayout(layout, landscape, 8.0, 10);

        // offset is the horizontal gap between tableau columns, sized for 7 cards.
        int offset = computeSpacing(layout, 7, 8);
        // Reserve piles are fanned near the right edge: with cardWidth 120, reserveX is width-360
        // and piles 11-14 sit at width-270, -230, -190, -150 (a third of a card apart).
        int reserveX = layout.getWidth() - Card.cardWidth * 3;

        for (int i = 0; i < 4; i++) {
            Game.piles[i + 11].setX(reserveX + Card.cardWidth / 4 * 3 + Card.cardWidth * i / 3);
            Game.piles[i + 11].view.setY((landscape ? Card.cardWidth / 4 : Card.cardWidth / 2) + 2);
            Game.piles[i + 11].setStyle(Pile.STYLE_FAN);
        }

        // Foundations 7-10 start at the left margin and are spaced one card width plus offset
        // apart.
        for (int i = 0; i < 4; i++) {
            Game.piles[i + 7].setX(offset + (Card.cardWidth + offset) * i);
            Game.piles[i + 7].view.setY((landscape ? Card.cardWidth / 4 : Card.cardWidth / 2) + 2);
            Game.piles[i + 7].setStyle(Pile.STYLE_STACK);
        }

        // Centres the seven columns: column 3 lands at width/2 - cardWidth/2, with three cards and
        // three gaps on each side.
        int x = (layout.getWidth() / 2) - (Card.cardWidth / 2) - Card.cardWidth * 3 - offset * 3;

        for (int i = 0; i < 7; i++) {
            Game.piles[i].setX(x + offset * i + Card.cardWidth * i);
            // Column Y is read back from pile 11, so the reserve row must be positioned before
            // this loop runs.
            Game.piles[i].setY(Game.piles[11].getY() + Card.cardHeight + (landscape ? Card.cardWidth / 4 : Card.cardWidth / 2) + 1.0F);
        }

        // Reapplies the deal mode and resets every card, as described at applyDealMode.
        applyDealMode();
    }

    @Override
    public void moveCompletedRun() {
        for (int i = 0; i < 7; i++) {
            // Only a column whose top card is an ace can hold a finished run, so other columns are
            // skipped without scanning.
            if (!Game.piles[i].isEmpty() && Game.piles[i].top().getRank() == 1) {    // Top card is an ace
                // The j != -1 test stops the scan when firstFaceUp reports -1, i.e. the column has
                // no face-up card.
                for (int j = Game.piles[i].firstFaceUp(); j < Game.piles[i].size() && j != -1; j++) {
                    if (Game.piles[i].get(j).getRank() == 13 && isRun(Game.piles[i], j, ColorRule.SAME_FAMILY)) {
                        // Find first empty foundation pile
                        Pile foundation = Game.piles[7];
                        while (!foundation.isEmpty()) {
                            foundation = Game.piles[foundation.getIndex() + 1];
                        }

                        ArrayList<Card> run = new ArrayList<>();
                        ArrayList<Pile> old = new ArrayList<>();

                        // Collects every card from the king at j to the top of the column, with
                        // the source column recorded once per card so history can undo the move.
                        while (j < Game.piles[i].size()) {
                            run.add(Game.piles[i].get(j));
                            old.add(Game.piles[i]);
                            j++;
                        }

                        Game.history.recordMove(run, old);
                        Game.moveCardsTo(run, foundation, 2);
                        // Turns up the card exposed by removing the run so the column keeps a
                        // face-up top.
                        if (!Game.piles[i].isEmpty() && !Game.piles[i].top().isFaceUp()) {
                            Game.piles[i].top().flip();
                        }

                        Game.scoring.addPoints(200);

                        break;    // At most one run per column
                    }
                }
            }
        }
    }

    @Override
    public Move findHint(ArrayList<Card> exclude) {
        // Scans tableau columns in order and returns the first movable same-family run that has an
        // acceptable target; later columns are only tried if earlier ones yield nothing.
        for (int i = 0; i < 7; i++) {
            if (Game.piles[i].isEmpty()) continue;

            for (int j = Game.piles[i].firstFaceUp(); j < Game.piles[i].size(); j++) {
                Card first = Game.piles[i].get(j);

                if (exclude.contains(first)) continue;
                if (!isRun(Game.piles[i], j, ColorRule.SAME_FAMILY)) {
                    continue;
                }

                Pile pile = null;
                for (int k = 0; k < 7; k++) {
                    if (i == k || Game.piles[k].isEmpty() || !first.fitsOn(Game.piles[k])) continue;
                    if (j > 0 && Game.piles[i].get(j-1).isFaceUp() && Game.piles[i].get(j-1).getRank() == first.getRank() + 1 && Game.piles[k].top().getSuit() != first.getSuit()) continue;  // Don't break apart runs unless the suits match
                    if (matchesOn(first, Game.piles[k], CompareMode.SAME_VALUE_AND_FAMILY)) continue;  // Don't make pointless moves
                    if (j == 0 && Game.piles[k].top().getRank() == first.getRank() + 1 && Game.piles[k].top().getSuit() != first.getSuit()) continue; // Don't unnecessarily break up a run

                    // Priority: Try to match the top suit, then to move onto the same suit
                    if (pile == null || ((Game.piles[k].top().getSuit() != pile.top().getSuit()) && Game.piles[k].top().getSuit() == first.getSuit())) {
                        pile = Game.piles[k];
                    }
                }
                if (pile != null) {
                    return new Move(first, pile);
                }
            }
        }

        // With no tableau-to-tableau hint, falls back to the base class search using the
        // same-family rule.
        return findAnyMove(ColorRule.SAME_FAMILY);
    }

    @Override
    public boolean isFoundationComplete() {
        for (int i = 0; i < 4; i++) {
            // Complete means every foundation holds 13 cards, i.e. all 52 cards of the single
            // deck.
            if (Game.piles[i + 7].size() != 13) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canMoveCard(Card aCard) {
        // Only tableau cards can be dragged, and only when they start a same-family run up to the
        // column top.
        return aCard.getColumn() < 7 && Game.rules.isRun(aCard.getPile(), aCard.getIndex(), ColorRule.SAME_FAMILY);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] oldPiles, int[] newPiles, boolean isUndo) {
        int score = 0;
        boolean bonusAdded = false;
        // Each card whose old and new pile index match earns 25. The first card whose new index
        // falls in 7-14 adds a single 200, however many cards move there.
        for (int i = 0; i < oldPiles.length; i++) {
            int old = oldPiles[i];
            int newPile = newPiles[i];

            if (old == newPile) {
                score += 25;
            }

            if (!bonusAdded && newPile >= 7 && newPile < 15) {
                score += 200;
                bonusAdded = true;
            }
        }
        return score;
    }

    @Override
    public Move findSimpleHint() {
        for (int i = 0; i < 7; i++) {
            if (Game.piles[i].isEmpty()) continue;

            Card first = Game.piles[i].get(0);

            for (int j = 0; j < 7; j++) {
                if (i == j || Game.piles[j].isEmpty()) continue;

                if (Game.piles[j].top().getSuit() == first.getSuit() && first.fitsOn(Game.piles[j])) {
                    return new Move(first, Game.piles[j]);
                }
            }
        }

        return null;
    }

    @Override
    public int dealRow() {
        // Finds the highest-numbered non-empty reserve pile, searching from 14 down to 11.
        // Example: with 14 empty and 13 holding cards, last is 13.
        int last = 14;
        while (last > 10 && Game.piles[last].isEmpty()) {
            last--;
        }
        if (last >= 11) {
            ArrayList<Card> cards = new ArrayList<>();
            ArrayList<Pile> piles = new ArrayList<>();
            // Pile 11 holds only three cards after the initial deal, so it deals onto columns 0-2;
            // the other reserve piles deal seven cards, one per column.
            if (last == 11) {
                for (int j = 0; j < 3; j++) {
                    cards.add(Game.piles[last].getCardFromTop(j));
                    Game.piles[last].getCardFromTop(j).setFaceUp();
                    piles.add(Game.piles[j]);
                }
            } else {
                for (int j = 0; j < 7; j++) {
                    cards.add(Game.piles[last].getCardFromTop(j));
                    Game.piles[last].getCardFromTop(j).setFaceUp();
                    piles.add(Game.piles[j]);
                }
            }
            // Returns 1 when a row was dealt and 0 when all reserve piles are empty.
            Game.moveCards(cards, piles, 3);
            Game.stock.flip();
            return 1;
        }
        return 0;
    }

    @Override
    public boolean canAutoFinish() {
        // Auto-finish is allowed only once every reserve pile is empty.
        for (int i = 0; i < 4; i++) {
            if (!Game.piles[i + 11].isEmpty()) {
                return false;
            }
        }

        for (int i = 0; i < 7; i++) {
            // Every non-empty column must be fully face up and form a single run
            if (Game.piles[i].size() > 0 && (Game.piles[i].firstFaceUp() != 0 || !isRun(Game.piles[i], 0, ColorRule.SAME_FAMILY))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean canDropOn(Pile pile, Card card) {
        // Drops are accepted only on tableau columns, stacking in descending order with colour
        // ignored.
        return pile.getIndex() < 7
            && Game.rules.canStack(pile, card, ColorRule.DOESNT_MATTER, SortOrder.DESCENDING);
    }

    @Override
    public void dealInitialCards() {
        Game.settings.resetDeckSeven();
        applyDealMode();

        // Column i receives i+1 cards (1 to 7, 28 in all), and the last card dealt, at index i, is
        // turned face up.
        for (int i = 0; i <= 6; i++) {
            for (int j = 0; j < i+1; j++) {
                Game.dealCard(getGame().getStock(), Game.piles[i], 2);
            }

            Game.piles[i].get(i).setFaceUp();
        }

        // Reserve piles 14 down to 11 receive seven cards each, so 11 gets the three left over.
        for (int i = 0; i <  4; i++) {
            for (int j = 0; j < 7; j++) {
                Game.dealCard(getGame().getStock(), Game.piles[14 - i], 2);
            }
        }

        // Reveals up to seven cards per reserve pile; the size check keeps pile 11, which holds
        // three, from being indexed past its end.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 7; j++) {
                if (Game.piles[i + 11].size() > j) {
                    Game.piles[i + 11].get(j).reveal();
                }
            }
        }
    }

    @Override
    public Pile findDropTarget(Card card) {
        Pile dropPoint = null;
        Card preCard = null;

        // preCard is the card directly beneath the dragged card in its own pile, or null when the
        // dragged card is at index 0.
        if (card.getIndex() > 0) {
            preCard = card.getPile().get(card.getIndex() - 1);
        }

        for (int i = 0; i < 7; i++) {
            if (card.getColumn() == i) continue;
            if (Game.piles[i].isEmpty()) continue;
            
            // If the dragged card already sits on a face-up card one rank higher, it is only moved
            // onto a column whose top shares its suit, so an existing run is not broken for
            // nothing.
            if (preCard != null && preCard.isFaceUp() && preCard.getRank() == card.getRank()+1 && Game.piles[i].top().getSuit() != card.getSuit()) continue;
            if (!card.fitsOn(Game.piles[i])) continue;
            if (matchesOn(card, Game.piles[i], CompareMode.SAME_VALUE_AND_FAMILY)) continue;

            // Priority: Try to match the top suit, then to move onto the same suit
            if (dropPoint == null || ((Game.piles[i].top().getSuit() != dropPoint.top().getSuit()) && Game.piles[i].top().getSuit() == card.getSuit())) {
                dropPoint = Game.piles[i];
            }
        }

        if (dropPoint != null) {
            return dropPoint;
        }

        // Only when no occupied column fits does an empty column get tried; null means the card
        // has no legal tableau target.
        for (int i = 0; i < 7; i++) {
            // Always put down on the first open table pile
            if (Game.piles[i].isEmpty() && card.fitsOn(Game.piles[i])) {
                return Game.piles[i];
            }
        }

        return null;
    }
}
