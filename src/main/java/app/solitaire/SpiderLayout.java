/*
 * Runs a two-deck game with eight tableau piles (ids 0-7), eight foundations (8-15), a stock (16)
 * and a waste (17), all held in the shared Game.piles array. The loops below hard-code these ids,
 * so they must match the constructor. canStack is the central rule check. findHint, findAnyMove
 * and findTargetPile call it, and maxMovable caps how long a run may be moved. onTapStock and
 * autoPlay move cards from stock to waste, and onTapStock also recycles the waste back into the
 * stock.
 */
package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import app.solitaire.ui.Drawables;

/**
 * Two decks, eight tableau piles, eight foundations, a stock and a waste.
 * Runs are built in the same suit.
 */
public class SpiderLayout extends SolitaireGame {

    /**
     * Sets up a new layout
     */
    public SpiderLayout() {
        super();
        setDecks(2);
        setPileCount(18);

        setTableauPiles( 0, 1, 2, 3, 4, 5, 6, 7 );
        setFoundationPiles( 8, 9, 10, 11, 12, 13, 14, 15 );
        setStockPile( 16 );
        setWastePile( 17 );

        setColorRule(ColorRule.SAME_FAMILY);
        setCardImages(Drawables.spiderCardImage, Drawables.spiderCardAltImage);
        setValueRule(Game.options.getValueRule());

        // One value per pile, in pile-id order: eight for the tableau, eight for the foundations,
        // then the stock and the waste.
        setDealPattern( 1, 1, 1, 1, 1, 1, 1, 1,
                        0, 0, 0, 0, 0, 0, 0, 0,
                        3,
                        0 );
    }

    // how many cards may be moved at once; there are no free cells, only the tableau piles 0-7
    private int maxMovable(boolean toEmptyPile) {
        return computeMaxMovable(new int[0], new int[]{0, 1, 2, 3, 4, 5, 6, 7}, toEmptyPile);
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {
        layoutPiles(layout, landscape, 9.0, 12 );
        int n = computeGap( layout, 8, 9);
        // Left edge of the first column: centre minus four card widths minus 3.5 gaps, so eight
        // columns and seven gaps sit centred. With width 800, card 80 and gap 10 this gives
        // 400-320-35=45, and the eighth column ends at 45+7*90+80=755, leaving 45 on the right.
        int x = (int) ( ( layout.getWidth() / 2 - Card.CARD_WIDTH * 4 ) - n * 3.5 );

        // The same arithmetic as the eighth column's left edge (400+240+35=675 in the example), so
        // the waste sits above the last column.
        Game.piles[17].view.setX( (int) ( ( layout.getWidth() / 2 + Card.CARD_WIDTH * 3 ) + n * 3.5 ) );
        Game.piles[17].view.setY( landscape ? Card.CARD_WIDTH / 4 + 1 : Card.CARD_WIDTH / 2 + 1 );
        Game.piles[17].setLayout(Pile.LAYOUT_FANNED);

        // The stock goes one column to the left of the waste, so the waste's position must already
        // be set.
        Game.piles[16].setX( Game.piles[17].getX() - n - Card.CARD_WIDTH );
        Game.piles[16].setY( Game.piles[17].getY() );

        for(int i = 0; i < 8; i++) {
            Game.piles[8 + i].setX(x + (Card.CARD_WIDTH + n) * (i));
            Game.piles[8 + i].setY(0
                    + Game.piles[17].getY() + Card.CARD_HEIGHT
                    + ( landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2 )
            );
            Game.piles[8 + i].setLayout(Pile.LAYOUT_STACKED);
        }

        // Uses pile 8's y, so the foundation row above must be placed first.
        for(int i = 0; i < 8; i++) {
            Game.piles[i].setX(x + (Card.CARD_WIDTH + n) * i);
            Game.piles[i].setY(0
                    + Game.piles[8].getY() + Card.CARD_HEIGHT
                    + ( landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2 )
            );
        }
    }

    @Override
    public void autoPlay() {
        if (waste().isEmpty() && !stock().isEmpty()) {
            // Records the card and its source pile in Game.history before the move.
            Game.history.add(stock().peek(), stock());
            Game.moveCards(stock().peek(), waste(), 2);
        }
    }

    @Override
    public Move findHint(final ArrayList<Card> failCards) {
        for (int i = 0; i < 8; i++) {
            final Pile src = Game.piles[i];
            if (!src.isEmpty()) {
                // The first index comes from Game.startIndex with size minus maxMovable(false), so
                // only runs short enough to move are tried.
                for (int j = Game.startIndex(src.size() - maxMovable(false), 0); j < src.size(); j++) {
                    final Card currentCard = src.getCard(j);
                    // Cards already rejected by earlier hint requests are skipped, so asking again
                    // yields a different hint.
                    if (failCards.contains(currentCard)) continue;
                    if (isValidRun(src, j, ColorRule.SAME_FAMILY) ) {
                        if (currentCard.isTopRank()) {
                            // try moving to foundations
                            for(int k = 8; k < 16 ; k++) {
                                if( currentCard.canMoveTo(Game.piles[k]) ) {
                                    return new Move(currentCard, Game.piles[k]);
                                }
                            }
                        }
                        // skip a king already at the base of its pile
                        if (currentCard.getRank() == 13 && currentCard.isAtBase()) {
                            // Moving a king that already sits at the base of its pile would gain
                            // nothing.
                            continue;
                        }

                        // try moving to tableau
                        for(int k = 0; k < 8; k++) {
                            Pile dest = Game.piles[k];
                            if (i == k) continue;
                            if (!dest.isEmpty() && currentCard.canMoveTo( dest )) {
                                // Skips a destination that isSameCard matches under
                                // SAME_VALUE_AND_FAMILY.
                                if ( isSameCard(currentCard, dest, CompareMode.SAME_VALUE_AND_FAMILY)) continue;
                                return new Move(currentCard, dest);
                            }
                        }
                    }
                }
            }
        }

        // try playing the top card of the waste pile
        if(!waste().isEmpty() && !failCards.contains(waste().peek()) ) {
            // The waste is tried only after no tableau hint was found, and it uses canStack rather
            // than canMoveTo.
            Card currentCard = waste().peek();
            for (int k = 0; k < 8; k++) {
                // move the waste card if possible and not an ace
                if ( !Game.piles[k].isEmpty() && canStack( Game.piles[k] , currentCard )) {
                    // An ace is not suggested onto the tableau. It falls through to the foundation
                    // loop below.
                    if( currentCard.getRank() != 1 ) {
                        return new Move(currentCard, Game.piles[k]);
                    }
                }
                // move a king onto an empty pile
                if( Game.piles[k].isEmpty() && currentCard.getRank() == 13) {
                    // An empty pile is suggested only for a king, without consulting canStack.
                    return new Move(currentCard, Game.piles[k]);
                }
            }

            for(int k = 0; k < 8; k++) {
                if ( canStack( Game.piles[8 + k], currentCard )) {
                    return new Move(currentCard, Game.piles[8 + k]);
                }
            }
        }
        // Falls back to findOtherMove when neither the tableau nor the waste gives a move.
        return findOtherMove(ColorRule.SAME_FAMILY);
    }

    @Override
    public boolean hasWon() {
        // Each of the eight foundations must hold 13 cards, so all 104 cards of both decks are
        // placed.
        for(int i = 0; i < 8; i++) if (Game.piles[8 + i].size() != 13) return false;
        return true;
    }

    @Override
    public boolean canMove(Card card) {
        Pile pile = card.getPile();
        int index = Game.startIndex( pile.size() - maxMovable(false), card.getPile().indexOf(card));
        return ( card.getPile().indexOf(card) >= index ) && isValidRun( pile, index, ColorRule.SAME_FAMILY );
    }

    @Override
    public int scoreMove( ArrayList<Card> cards, int source[], int[] destination, boolean isUndo ) {
        // reward building foundations
        if(destination[0] >= 8 && destination[0] < 16 ) {
            if (source[0] < 8 || source[0] >= 16) {
                return 45;
            }
        }

        // punish foundation to tableau
        if( source[0] >= 8 && source[0] < 16 && destination[0] < 8) {
            return -60;
        }

        // waste to tableau
        if( source[0] == waste().getId() && destination[0] < 8  ) {
            return 60;
        }

        // don't move from waste to stock
        if( source[0] == waste().getId() && destination[0] == stock().getId()) {
            return -200;
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * Deals one card from the stock to the waste, or turns the waste back into the stock with a penalty
     */
    @Override
    public int onTapStock() {
        // Return codes: 1 when a card was dealt, 2 when the waste was recycled, 0 when both piles
        // are empty.
        if( !stock().isEmpty() ) {
            Game.moveCard( stock().peek(), waste() );
            return 1;
        }
        if( waste().size() != 0) {
            Game.history.begin(waste().base);
            // Moves the top card each time, so the order is reversed: the last card dealt to the
            // waste ends at the bottom of the stock.
            while(waste().size() > 0) {
                Game.moveCards( waste().peek(), stock(), 2 );
            }
            // The same -200 that scoreMove gives a waste-to-stock move.
            Game.scorer.addScore(-200);
            return 2;
        }
        return 0;
    }

    @Override
    public Move findAnyMove() {
        // Only the top card of each tableau pile is tried, and only against the foundations.
        for(int i = 0; i < 8; i++) {
            Pile pile = Game.piles[i];
            if( !pile.isEmpty() ) {
                final Card last = pile.peek();
                for (int j = 0; j < 8; j++) {
                    Pile target = Game.piles[8 + j]; // foundations only
                    if (canStack(target, last)) {
                        return new Move(last, Game.piles[8 + j]);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean canAutoFinish() {
        for(int i= 0; i < 8; i++){
            Pile pile = Game.piles[i];
            // A face-down bottom card blocks auto-finish. DOESNT_MATTER checks the run without
            // regard to colour.
            if( !pile.isEmpty() && !pile.getCard(0).isFaceUp()) return false;
            if( !isValidRun( pile, 0, ColorRule.DOESNT_MATTER) ) return false;
        }
        // Even when every tableau pile passes, the auto-finish starts only once the stock and
        // waste are both empty.
        return stock().isEmpty() && waste().isEmpty();
    }

    @Override
    public boolean canStack(final Pile destination, final Card currentCard) {
        // tableau piles: the run must fit and descend in the same suit
        if(destination.getId() < 8) {
            // Run length is size minus index. A card at index 3 of a 7-card pile carries 4 cards,
            // which must not exceed maxMovable for this destination.
            if((currentCard.getPile().size() - currentCard.getIndex()) > maxMovable(destination.isEmpty())) return false;
            return isSequence(destination, currentCard, ColorRule.SAME_FAMILY, SortOrder.DESCENDING);
        }
        // Foundations accept cards only when the relaxed setting is on. The stock and waste (ids
        // 16 and 17) always return false.
        if(destination.getId() < 16  && Game.settings.isRelaxed() ) {
            if(destination.isEmpty()) return currentCard.getRank() == 1;
            return isSequence(destination, currentCard, ColorRule.SAME_FAMILY, SortOrder.ASCENDING);
        }
        return false;
    }

    /**
     * Deals one card to the waste and four cards to each tableau pile, flipping each one
     */
    @Override
    public void dealCards() {
        // One card goes to the waste first, then 8 × 4 = 32 cards to the tableau.
        Game.moveCards( dealPile().peek(), waste(), 2 );      // auto-deal waste
        for(int i = 0; i < 8; i++) {
            for (int j = 0; j < 4; j++) {
                Game.moveCards(dealPile().peek(), Game.piles[i], 2);
                // getCard(j) is the card just dealt only while each pile starts the deal empty.
                Game.piles[i].getCard(j).flip();
            }
        }
    }

    @Override
    public Pile findTargetPile(final Card currentCard) {
        // try sending the card to the foundations
        if(currentCard.isTopRank()) {
            for(int k = 8; k < 16 ; k++) {
                if( canStack(Game.piles[k], currentCard)) {
                    return Game.piles[k];
                }
            }
        }

        // try sending the card to a player pile
        for (int k = 0; k < 8; k++) {
            if (canStack( Game.piles[k], currentCard) && !Game.piles[k].isEmpty()) {
                // Accepted when the run is longer than the count of empty piles, or when
                // isSameCard finds no match.
                if (currentCard.getRun() > emptyPiles()
                        || !isSameCard(currentCard, Game.piles[k], CompareMode.SAME_VALUE_AND_FAMILY)) {
                    return Game.piles[k];
                }
            }
        }

        // Empty tableau piles are offered last, after every non-empty one failed.
        for (int k = 0; k < 8; k++) {
            if (Game.piles[k].isEmpty() && canStack( Game.piles[k], currentCard)) {
                return Game.piles[k];
            }
        }
        return null;
    }
}
