/*
 * Builds a two-deck, ten-column solitaire variant on top of SolitaireGame. The constructor fixes
 * pile roles: 0-9 tableau, 10-17 foundations and 18-22 reserve. layoutCards places those piles,
 * dealInitialCards fills them, and the remaining overrides supply move rules, hints, scoring and
 * end checks. All of them index the shared static Game.piles array directly. dealRow moves ten
 * reserve cards at a time onto the columns. moveCompletedRun sends each finished king-to-ace
 * same-family run to the next empty foundation.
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

public class TenColumnLayout extends SolitaireGame {
    public TenColumnLayout() {
        setDecks(2);
        
        // 23 piles: ten tableau columns, eight foundations (one per suit per deck) and five
        // reserve piles of ten cards.
        setPileCount(23);
        
        setTableau(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        setFoundations(10, 11, 12, 13, 14, 15, 16, 17);
        setReserve(18, 19, 20, 21, 22);

        setColorRule(ColorRule.SAME_FAMILY);
    }

    private void applyDealMode() {
        // Picks deal counts from the stored ten-column deal mode by comparing it with three table
        // strings; an unmatched mode leaves the counts unchanged.
        String mode = Game.settings.getDealModeTen();
        if (mode.equals(StringTable.decode(-7881930769819789724L))) {
            setDealCounts(3, 3, 3, 3);
        } else if (mode.equals(StringTable.decode(-7881930761229855132L))) {
            setDealCounts(2, 3, 2, 3);
        } else if (mode.equals(StringTable.decode(-7881930855719135644L))) {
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
        applyLayout(layout, landscape, 11.0, 12);

        int offset = computeSpacing(layout, 10, 11);
        // Reserve piles 18-22 are fanned half a card apart, ending one card width from the right
        // edge. With cardWidth 100, reserveX is width-350 and the last pile sits at width-150.
        int reserveX = layout.getWidth() - Card.cardWidth - Card.cardWidth * 5 / 2;

        for (int i = 0; i < 5; i++) {
            Game.piles[i + 18].setX(reserveX + Card.cardWidth * i / 2);
            Game.piles[i + 18].view.setY((landscape ? Card.cardWidth / 4 : Card.cardWidth / 2) + 1);
            Game.piles[i + 18].setStyle(Pile.STYLE_FAN);
        }

        // The eight foundations are also fanned half a card apart, starting half a card from the
        // left edge.
        for (int i = 0; i < 8; i++) {
            Game.piles[i + 10].setX(Card.cardWidth / 2 + Card.cardWidth * i / 2);
            Game.piles[i + 10].view.setY((landscape ? Card.cardWidth / 4 : Card.cardWidth / 2) + 1);
            Game.piles[i + 10].setStyle(Pile.STYLE_FAN);
        }

        // Centres ten columns: half their total width is 5 cards plus 4.5 gaps, with offset/2
        // rounded down by integer division.
        int x = (layout.getWidth() / 2) - Card.cardWidth * 5 - offset * 4 - (offset / 2);
        
        for (int i = 0; i < 10; i++) {
            Game.piles[i].setX(x + offset * i + Card.cardWidth * i);
            // Column Y depends on pile 18's Y, so the reserve row must be placed first.
            Game.piles[i].setY(Game.piles[18].getY() + Card.cardHeight + (landscape ? Card.cardWidth / 4 : Card.cardWidth / 2) + 1.0F);
        }

        applyDealMode();
    }

    @Override
    public void moveCompletedRun() {
        for (int i = 0; i < 10; i++) {
            // Only columns topped by an ace are scanned for a king that starts a same-family run.
            if (!Game.piles[i].isEmpty() && Game.piles[i].top().getRank() == 1) {    // Top card is an ace
                // firstFaceUp returning -1 (no face-up card) makes the j != -1 test end the loop
                // at once.
                for (int j = Game.piles[i].firstFaceUp(); j < Game.piles[i].size() && j != -1; j++) {
                    if (Game.piles[i].get(j).getRank() == 13 && isRun(Game.piles[i], j, ColorRule.SAME_FAMILY)) {
                        // Find first empty foundation pile
                        Pile foundation = Game.piles[10];
                        while (!foundation.isEmpty()) {
                            foundation = Game.piles[foundation.getIndex() + 1];
                        }

                        ArrayList<Card> run = new ArrayList<>();
                        ArrayList<Pile> old = new ArrayList<>();

                        // Gathers the king and every card above it, pairing each with its source
                        // column for the undo record.
                        while (j < Game.piles[i].size()) {
                            run.add(Game.piles[i].get(j));
                            old.add(Game.piles[i]);
                            j++;
                        }

                        Game.history.recordMove(run, old);
                        Game.moveCardsTo(run, foundation, 2);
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
        // Same search as the seven-column game over ten columns: the first excluded-free run with
        // an acceptable target is returned at once.
        for (int i = 0; i < 10; i++) {
            if (Game.piles[i].isEmpty()) continue;

            for (int j = Game.piles[i].firstFaceUp(); j < Game.piles[i].size(); j++) {
                Card first = Game.piles[i].get(j);

                if (exclude.contains(first)) continue;
                if (!isRun(Game.piles[i], j, ColorRule.SAME_FAMILY)) {
                    continue;
                }

                Pile pile = null;
                for (int k = 0; k < 10; k++) {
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

        return findAnyMove(ColorRule.SAME_FAMILY);
    }

    @Override
    public boolean isFoundationComplete() {
        for (int i = 0; i < 8; i++) {
            // Eight foundations of 13 cards each account for all 104 cards of the two decks.
            if (Game.piles[i + 10].size() != 13) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canMoveCard(Card aCard) {
        // Dragging is limited to tableau cards that begin a same-family run.
        return aCard.getColumn() < 10 && Game.rules.isRun(aCard.getPile(), aCard.getIndex(), ColorRule.SAME_FAMILY);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] oldPiles, int[] newPiles, boolean isUndo) {
        int score = 0;
        boolean bonusAdded = false;
        // 25 points per card that stays on its original pile index, plus one 200 bonus for the
        // first card landing on an index from 10 to 17.
        for (int i = 0; i < oldPiles.length; i++) {
            int old = oldPiles[i];
            int newPile = newPiles[i];

            if (old == newPile) {
                score += 25;
            }

            if (!bonusAdded && newPile >= 10 && newPile < 18) {
                score += 200;
                bonusAdded = true;
            }
        }
        return score;
    }

    @Override
    public Move findSimpleHint() {
        // Looks only at the card at index 0 of each column and returns the first column whose top
        // shares its suit and accepts it, or null.
        for (int i = 0; i < 10; i++) {
            if (Game.piles[i].isEmpty()) continue;

            Card first = Game.piles[i].get(0);

            for (int j = 0; j < 10; j++) {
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
        // Uses the highest-numbered non-empty reserve pile from 22 down to 18, dealing one card
        // from it onto each of the ten columns.
        int last = 22;
        while (last > 17 && Game.piles[last].isEmpty()) {
            last--;
        }
        if (last >= 18) {
            ArrayList<Card> cards = new ArrayList<>();
            ArrayList<Pile> piles = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                cards.add(Game.piles[last].getCardFromTop(j));
                Game.piles[last].getCardFromTop(j).setFaceUp();
                piles.add(Game.piles[j]);
            }
            // Reports 1 after dealing a row, 0 when every reserve pile is empty.
            Game.moveCards(cards, piles, 3);
            Game.stock.flip();
            return 1;
        }
        return 0;
    }

    @Override
    public boolean canAutoFinish() {
        // Checks reserve piles 18-21 for emptiness before checking the columns.
        for (int i = 0; i < 4; i++) {
            if (!Game.piles[i + 18].isEmpty()) {
                return false;
            }
        }

        for (int i = 0; i < 10; i++) {
            // Every non-empty column must be fully face up and form a single run
            if (Game.piles[i].size() > 0 && (Game.piles[i].firstFaceUp() != 0 || !isRun(Game.piles[i], 0, ColorRule.SAME_FAMILY))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean canDropOn(Pile pile, Card card) {
        // Only tableau columns accept drops, in descending order with colour ignored.
        return pile.getIndex() < 10
            && Game.rules.canStack(pile, card, ColorRule.DOESNT_MATTER, SortOrder.DESCENDING);
    }

    @Override
    public void dealInitialCards() {
        Game.settings.resetDeck();
        applyDealMode();

        // Columns 0-3 get six cards and 4-9 get five, 54 in all, each with its top card turned up.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 5; j++) {
                Game.dealCard(getGame().getStock(), Game.piles[i], 2);
            }
            if (i < 4) {
                Game.dealCard(getGame().getStock(), Game.piles[i], 2);
            }

            Game.piles[i].flipTop();
        }

        // The 50 remaining cards go ten to each reserve pile, 18 through 22, using up both decks
        // (54 + 50 = 104).
        for (int i = 0; i <  5; i++) {
            for (int j = 0; j < 10; j++) {
                Game.dealCard(getGame().getStock(), Game.piles[i + 18], 2);
            }
        }

        // Reveals the ten cards of each reserve pile; the size check keeps a short pile from being
        // indexed past its end.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 10; j++) {
                if (Game.piles[i + 18].size() > j) {
                    Game.piles[i + 18].get(j).reveal();
                }
            }
        }
    }

    @Override
    public Pile findDropTarget(Card card) {
        Pile dropPoint = null;
        Card preCard = null;

        // preCard is the card under the dragged one, used to avoid splitting a run it already
        // belongs to.
        if (card.getIndex() > 0) {
            preCard = card.getPile().get(card.getIndex() - 1);
        }

        for (int i = 0; i < 10; i++) {
            if (card.getColumn() == i) continue;
            if (Game.piles[i].isEmpty()) continue;
            
            // A card resting on a face-up card one rank higher only moves onto a column with a top
            // card of its own suit.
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

        // Falls back to the first empty column that accepts the card; null means no tableau target
        // exists.
        for (int i = 0; i < 10; i++) {
            // Always put down on the first open table pile
            if (Game.piles[i].isEmpty() && card.fitsOn(Game.piles[i])) {
                return Game.piles[i];
            }
        }

        return null;
    }
}
