package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;

/**
 * FreeCell: eight tableau piles, four free cells and four foundations
 */
public class FreeCellLayout extends SolitaireGame {

    /**
     * Layout for Free Cell game type
     */
    public FreeCellLayout() {
        super();
        setDecks(1);
        // Ids: 0-7 tableau, 8-11 free cells, 12-15 foundations.
        setPileCount(16);

        // The free cells 8-11 are registered as tableau piles along with 0-7.
        setTableauPiles( 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 );
        setFoundationPiles( 12, 13, 14, 15 );

        setDealFrom( 0 );
        setColorRule( ColorRule.ALTERNATING_COLOR );

        // Twelve entries, one for each pile id 0-11.
        setDealPattern( 1, 1, 1, 1, 1, 1, 1, 1,
                0, 0, 0, 0 );
    }

    // how many cards may be moved at once, given the free cells 8-11 and the tableau piles 0-7
    private int maxMovable(boolean toEmptyPile) {
        return computeMaxMovable(new int[]{8, 9, 10, 11}, new int[]{0, 1, 2, 3, 4, 5, 6, 7}, toEmptyPile);
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {
        layoutPiles(layout, landscape, 9.0, 10 );
        int n = computeGap( layout, 8, 9);
        // n * 3 + n / 2 is 3.5 gaps in integer math; with n = 10 that is 35, and with an odd n it
        // rounds down.
        int x0 = (layout.getWidth() / 2 - Card.CARD_WIDTH * 4) - n * 3 - n / 2;

        for(int i = 0; i < 8; i++) {
            // One row holds the free cells 8-11 and then the foundations 12-15.
            Game.piles[8 + i].setX(x0 + n * i + Card.CARD_WIDTH * i);
            Game.piles[8 + i].view.setY( landscape ? Card.CARD_WIDTH / 4 + 1 : Card.CARD_WIDTH / 2 + 1 );
        }

        for(int i = 0; i < 8; i++) {
            Game.piles[i].setX(x0 + n * i + Card.CARD_WIDTH * i);
            // Uses pile 8's y, so the top row must be placed first.
            Game.piles[i].setY( Game.piles[8].getY() + Card.CARD_HEIGHT
                    + ( landscape ? Card.CARD_WIDTH / 4 : Card.CARD_WIDTH / 2 ) );
        }

        for(int i = 12; i < 12 + 4; i++) {
            Game.piles[i].setLayout(Pile.LAYOUT_STACKED);
        }
    }

    @Override
    public Move findHint(ArrayList<Card> failCards) {
        // Covers the tableau piles and the free cells, ids 0-11.
        for( int i = 0; i < 3*4; i++) {

            Pile src = Game.piles[i];
            if( src.isEmpty() ) continue;

            for (int j = Game.startIndex(src.size() - maxMovable(false), 0); j < src.size(); j++) {
                final Card currentCard = src.getCard(j);
                if (failCards.contains(currentCard)) continue;
                if (isValidRun(src, j, ColorRule.ALTERNATING_COLOR)) {
                    // send an ace to the foundations
                    if ( currentCard.getRank() == 1 && currentCard.isTopRank() ) {
                        // 16 - 4 = 12, the first foundation id.
                        for ( int k = 16 - 4; k < 16; k++ ) {
                            if( currentCard.canMoveTo( Game.piles[ k ] ) ) {
                                return new Move( currentCard, Game.piles[ k ] );
                            }
                        }
                    }
                    // skip a king already at the base of its pile
                    if (currentCard.getRank() == 13 && currentCard.isAtBase() ) {
                        continue;
                    }

                    // try moving to tableau
                    for( int k = 0; k < 8; k++ ) {
                        Pile dest = Game.piles[ k ];
                        // The same-pile check only matters for tableau sources; free cells 8-11
                        // never match k.
                        if ( i == k ) continue;
                        if( !dest.isEmpty() && currentCard.canMoveTo( dest ) ) {
                            if ( isSameCard( currentCard, dest, CompareMode.SAME_VALUE_AND_COLOR ) ) continue;
                            return new Move( currentCard, dest );
                        }
                    }
                }
            }
        }
        // no move found
        return null;
    }

    @Override
    public boolean hasWon() {
        // Four foundations of 13 cards make the full 52-card deck.
        for(int i = 12; i <= 12 + 3; i++) if (Game.piles[i].size() != 13) return false;
        return true;
    }

    @Override
    public boolean canMove(Card card) {
        Pile pile = card.getPile();
        int index = Game.startIndex( pile.size() - maxMovable(false), card.getPile().indexOf(card));
        return ( card.getPile().indexOf(card) >= index )
                && isValidRun( pile, index, ColorRule.ALTERNATING_COLOR);
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int source[], int[] destination, boolean isUndo ) {
        // reward moves to the foundations
        if(source[0] < 12 && destination[0] >= 12) {
            return 60;
        }
        // punish moves out of the foundations
        if(destination[0] < 12 && source[0] >= 12) {
            return -75;
        }
        // reward moving a king that is not at the bottom of its pile
        if(cards.get(0).getRank() == 13 && destination[0] < 12 && cards.get(0).getIndex() != 0) {
            return 20;
        }
        return 0;
    }

    @Override
    public Move findAnyMove() {
        // Top cards of the tableau piles and free cells, tried only against the foundations.
        for( int i = 0; i < 3*4; i++) {
            Pile src = Game.piles[i];
            if( src.isEmpty() ) continue;
            for( int j = 12; j < 16; j++ ) {// foundations only
                Pile dest = Game.piles[j];
                if(src.peek().canMoveTo(dest)) {
                    return new Move(src.peek(), dest);
                }
            }
        }
        return null;
    }

    @Override
    public boolean canAutoFinish() {
        for(int i= 0; i < 8; i++){
            if( !isValidRun( Game.piles[i], 0, ColorRule.DOESNT_MATTER) ) return false;
        }
        return true;
    }

    @Override
    public boolean canStack(final Pile destination, final Card currentCard) {
        // tableau piles: the run must fit and alternate in colour
        if(destination.getId() < 8) {
            if((currentCard.getPile().size() - currentCard.getIndex()) > maxMovable(destination.isEmpty())) return false;
            return isSequence(destination, currentCard, ColorRule.ALTERNATING_COLOR, SortOrder.DESCENDING);
        }
        // free cells: only when the setting allows it and the cell is empty
        if(destination.getId() < 12  ) {
            // A free cell takes a card only when the relaxed setting is on and the cell is empty.
            return Game.settings.isRelaxed() && destination.isEmpty();
        }
        // foundations: an ace first, then ascending in the same suit
        if (Game.settings.isRelaxed() && destination.getId() < 16) {
            if(destination.isEmpty()) return currentCard.getRank() == 1;
            return isSequence(destination, currentCard, ColorRule.SAME_FAMILY, SortOrder.ASCENDING );
        }
        return false;
    }

    // null operation
    @Override
    public int onTapStock() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * Applies bonus points if King on Index 0
     */
    @Override
    public void dealCards() {
        prepareDeal();
        // Pile 0 is skipped; this loop deals 3 × 7 + 4 × 6 = 45 cards to piles 1-7.
        for(int i = 1; i < 8; i++) {
            for (int j = 0; j < 7; j++) {
                if( i >= 4 && j == 6) continue;                                         // piles 4-7 get one card less
                Game.moveCards( dealPile().peek(), Game.piles[i], 2 );
            }
        }
        for(int i = 0; i < 8; i++) {
            // getCard(0) needs every pile 0-7 to hold at least one card once the deal ends.
            if( Game.piles[i].getCard(0).getRank() == 13) Game.scorer.addScore( 20);
        }
    }

    @Override
    public Pile findTargetPile(final Card currentCard) {

        if ( currentCard.isTopRank() ) {
            // try sending the card to the foundations
            for ( int k= 16 - 4; k < 16; k++ ) {
                if( currentCard.canMoveTo( Game.piles[k] ) ) {
                    return Game.piles[k];
                }
            }
        }

        // try sending the card to a player pile that is not empty
        for( int k = 0; k < 8; k++ ) {
            if( currentCard.canMoveTo( Game.piles[k] )
                    && !Game.piles[k].isEmpty() ) {
                if ( isSameCard( currentCard, Game.piles[k], CompareMode.SAME_VALUE_AND_COLOR ) ) continue;
                return Game.piles[k];
            }
        }

        // try sending the card to an empty player pile
        for( int k = 0; k < 8; k++ ) {
            // Empty tableau piles are tried only after every non-empty one.
            if( currentCard.canMoveTo( Game.piles[k] ) && Game.piles[k].isEmpty() ) {
                if ( isSameCard( currentCard, Game.piles[k], CompareMode.SAME_VALUE_AND_COLOR) ) continue;
                return Game.piles[k];
            }
        }

        // try sending the card to an empty free cell
        if ( currentCard.isTopRank() ) {
            for( int k = 8; k < 12; k++ ) {
                if( currentCard.canMoveTo( Game.piles[k] ) && Game.piles[k].isEmpty() ) {
                    if ( isSameCard( currentCard, Game.piles[k], CompareMode.SAME_VALUE_AND_COLOR) ) continue;
                    return Game.piles[k];
                }
            }
        }
        return null;
    }

}
