/*
 * Sets up and runs a solitaire layout with eight tableau columns (piles 0 to 7), twelve reserve
 * piles (8 to 19) arranged in a ring, and a pile at index 20 placed in the middle of the ring.
 * dealCards puts one fixed card on each reserve pile and then five stock cards on each column.
 * canStackOn is the single placement rule: columns build down in rank of any colour, and reserve
 * piles build up in the same family when the variant allows it. findHint, findAutoMove,
 * findDropTarget and isMovable all go through it. getMaxMoveSize caps how many cards can move
 * together as a run.
 */
package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;

import java.util.ArrayList;

import static app.solitaire.core.Game.allCards;
import static app.solitaire.core.Game.dealCard;
import static app.solitaire.core.Game.piles;
import static app.solitaire.core.Game.startIndex;
import static app.solitaire.model.Card.CARD_HEIGHT;
import static app.solitaire.model.Card.CARD_WIDTH;

public class ReserveSolitaire extends SolitaireGame {

    /**
     * The i-th entries of the two arrays form one rank and suit pair. Pair i is the fixed starting
     * card of reserve pile i + 8, giving twelve pairs for twelve reserve piles.
     */
    int[] rankOrder = { 7, 8, 9, 10, 11, 6, 12, 5, 4, 3, 2, 13 };
    int[] suitOrder = { 2, 3, 0, 1, 2, 1, 3, 0, 3, 2, 1, 0 };

    /**
     * One deck over 21 piles. Colour never matters when building on the columns.
     */
    public ReserveSolitaire() {
        setDeckCount(1);
        setPileCount(21);
        setTableauIndices(0, 1, 2, 3, 4, 5, 6, 7);
        setReserveIndices(8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19);
        setFoundationIndex(20);
        setColorRule(ColorRule.DOESNT_MATTER);
    }

    /**
     * Passes an empty first array and the eight tableau indices to computeMaxMove. The flag says
     * whether the target column is empty, since the allowed run size can differ for an empty
     * target.
     */
    private int getMaxMoveSize(boolean empty) {
        return computeMaxMove(new int[]{}, new int[]{ 0, 1, 2, 3, 4, 5, 6, 7 }, empty);
    }

    /**
     * Landscape layout. Reserve piles 8 to 12 form an upper arc: 8 and 12 sit six rows down, 9 and
     * 11 three rows down, and 10 at the top. Piles 13 and 14 sit below the arc ends, half a card
     * further out. Piles 15 to 19 mirror the arc underneath, and pile 20 sits in the centre.
     */
    private void layoutLargeGrid(RelativeLayout layout) {
        setSpacingOffsets(4, 4, 4, 4, -1, -1, -1, -1);
        layoutGrid(layout, 12, 6);

        int spacingX = measureSpacing(layout, 11, 12);
        int spacingY = measureRowHeight(layout, 5, 7);

        // Centres the ring horizontally. With a width of 1600, CARD_WIDTH 100 and spacingX 10, the
        // result is (1600 - 1000 - 90) / 2 + 50 = 305.
        int xOrigin = (layout.getWidth() - CARD_WIDTH * 10
                - spacingX * 9) / 2 + CARD_WIDTH / 2;
        int yOrigin = (layout.getHeight() / 2) - (CARD_HEIGHT / 2)
              - spacingY * 7 - CARD_HEIGHT;

        piles[8].setX(xOrigin);
        piles[8].setY(yOrigin + spacingY * 6);

        piles[9].setX(xOrigin + CARD_WIDTH + spacingX);
        piles[9].setY(yOrigin + spacingY * 3);

        piles[10].setX(xOrigin + CARD_WIDTH * 2 + spacingX * 2);
        piles[10].setY(yOrigin);

        piles[11].setX(xOrigin + CARD_WIDTH * 3 + spacingX * 3);
        piles[11].setY(yOrigin + spacingY * 3);

        piles[12].setX(xOrigin + CARD_WIDTH * 4 + spacingX * 4);
        piles[12].setY(yOrigin + spacingY * 6);

        piles[13].setX(piles[8].getX() - CARD_WIDTH / 2);
        piles[13].setY(piles[8].getY() + CARD_HEIGHT + spacingY);

        piles[14].setX(piles[12].getX() + CARD_WIDTH / 2);
        piles[14].setY(piles[12].getY() + CARD_HEIGHT + spacingY);

        // The lower arc starts one card and one spacing below pile 13. Pile 17 goes lowest, at six
        // rows down, so the lower arc curves the opposite way to the upper one.
        int lowerYOrigin = (int)(piles[13].getY() + CARD_HEIGHT + spacingY);

        piles[15].setX(piles[8].getX());
        piles[15].setY(lowerYOrigin);

        piles[16].setX(piles[9].getX());
        piles[16].setY(lowerYOrigin + spacingY * 3);

        piles[17].setX(piles[10].getX());
        piles[17].setY(lowerYOrigin + spacingY * 6);

        piles[18].setX(piles[11].getX());
        piles[18].setY(lowerYOrigin + spacingY * 3);

        piles[19].setX(piles[12].getX());
        piles[19].setY(lowerYOrigin);

        piles[20].setX(piles[10].getX());
        piles[20].setY(piles[13].getY());

        // Tableau columns sit to the right of the reserve circle
        int xOriginRight = (int)(piles[14].getX() + CARD_WIDTH + spacingX * 2);

        for(int i = 0; i < 4; i++) {
            piles[i].setX(xOriginRight + CARD_WIDTH * i + spacingX * i);
            piles[i].setY(CARD_HEIGHT / 2);
        }

        // The second row of four columns starts at the vertical middle of the layout. The first
        // row starts half a card from the top.
        for(int i = 0; i < 4; i++) {
            piles[i + 4].setX(xOriginRight + CARD_WIDTH * i + spacingX * i);
            piles[i + 4].setY((layout.getHeight() - CARD_HEIGHT) / 2
                    + CARD_HEIGHT / 2);
        }
    }

    /**
     * Portrait layout. The ring uses the same shape as the landscape layout but is centred across
     * the width, and all eight columns go in one row below it.
     */
    private void layoutSmallGrid(RelativeLayout layout) {
        setSpacingOffsets(-1, -1, -1, -1, -1, -1, -1, -1);
        layoutGrid(layout, 9, 10);

        int spacingX = measureSpacing(layout, 8, 9);
        int spacingY = measureRowHeight(layout, 9, 10);

        // Centres the five arc columns. With a width of 1000, CARD_WIDTH 100 and spacingX 10,
        // xOrigin is 500 - 250 - 20 = 230, so the fifth column ends at 770 and leaves a 230 margin
        // on each side.
        int xOrigin = (int)(layout.getWidth() / 2 - CARD_WIDTH * 2.5 - spacingX * 2);
        int yOrigin = CARD_WIDTH / 2;

        piles[8].setX(xOrigin);
        piles[8].setY(yOrigin + spacingY * 6);

        piles[9].setX(xOrigin + CARD_WIDTH + spacingX);
        piles[9].setY(yOrigin + spacingY * 3);

        piles[10].setX(xOrigin + CARD_WIDTH * 2 + spacingX * 2);
        piles[10].setY(yOrigin);

        piles[11].setX(xOrigin + CARD_WIDTH * 3 + spacingX * 3);
        piles[11].setY(yOrigin + spacingY * 3);

        piles[12].setX(xOrigin + CARD_WIDTH * 4 + spacingX * 4);
        piles[12].setY(yOrigin + spacingY * 6);

        piles[13].setX(piles[8].getX() - CARD_WIDTH / 2);
        piles[13].setY(piles[8].getY() + CARD_HEIGHT + spacingY);

        piles[14].setX(piles[12].getX() + CARD_WIDTH / 2);
        piles[14].setY(piles[12].getY() + CARD_HEIGHT + spacingY);

        int lowerYOrigin = (int)(piles[13].getY() + CARD_HEIGHT + spacingY);

        piles[15].setX(piles[8].getX());
        piles[15].setY(lowerYOrigin);

        piles[16].setX(piles[9].getX());
        piles[16].setY(lowerYOrigin + spacingY * 3);

        piles[17].setX(piles[10].getX());
        piles[17].setY(lowerYOrigin + spacingY * 6);

        piles[18].setX(piles[11].getX());
        piles[18].setY(lowerYOrigin + spacingY * 3);

        piles[19].setX(piles[12].getX());
        piles[19].setY(lowerYOrigin);

        piles[20].setX(piles[10].getX());
        piles[20].setY(piles[13].getY());

        // Centres eight columns. Using the same numbers as above, 500 - 5 - 400 - 30 = 65, and the
        // row spans 870 pixels. The row starts one and a half cards below pile 17, the lowest pile
        // of the ring.
        xOrigin = layout.getWidth() / 2 - spacingX / 2 - CARD_WIDTH * 4 - spacingX * 3;
        yOrigin = (int)piles[17].getY() + CARD_HEIGHT + CARD_HEIGHT / 2;

        for(int i = 0; i < 8; i++) {
            piles[i].setX(xOrigin + CARD_WIDTH * i + spacingX * i);
            piles[i].setY(yOrigin);
        }
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {
        // Landscape screens put the tableau in two rows of four beside the reserve ring. Other
        // screens put it in one row of eight below the ring.
        if (landscape) layoutLargeGrid(layout);
        else layoutSmallGrid(layout);

        // Spreads are assigned after either layout, so each reserve pile and pile 20 gets its own
        // spread constant in both orientations.
        piles[18].setSpread(Pile.SPREAD_18);
        piles[17].setSpread(Pile.SPREAD_17);
        piles[16].setSpread(Pile.SPREAD_16);
        piles[15].setSpread(Pile.SPREAD_15);
        piles[13].setSpread(Pile.SPREAD_13);

        piles[8].setSpread(Pile.SPREAD_8);
        piles[9].setSpread(Pile.SPREAD_9);
        piles[10].setSpread(Pile.SPREAD_10);
        piles[11].setSpread(Pile.SPREAD_11);
        piles[12].setSpread(Pile.SPREAD_12);
        piles[14].setSpread(Pile.SPREAD_14);

        piles[19].setSpread(Pile.SPREAD_19);
        piles[20].setSpread(Pile.SPREAD_20);
    }

    @Override
    public Move findHint(ArrayList<Card> usedCards) {
        for(int i = 0; i < 8; i++) {
            if(piles[i].isEmpty()) continue;
            // Starts the scan at the position startIndex derives from the pile size minus the
            // largest movable run. Cards below that position cannot start a legal group move.
            int startPos = startIndex(piles[i].size() - getMaxMoveSize(false), 0);

            for(int j = startPos; j < piles[i].size(); j++) {
            Card card = piles[i].cardAt(j);
            if (usedCards.contains(card)) continue;
            if ( !canMoveFrom(piles[i], j, ColorRule.DOESNT_MATTER)) continue;
            if (card.isTopCard()) {
                // Reserve piles are tried before other columns, and only for top cards.
                for (int k = 0; k < 12; k++) {
                    if (card.canPlaceOn(piles[k + 8]))
                        return new Move(card, piles[k + 8]);
                }
            }

                for (int k = 0; k < 8; k++) {
                    if (i == k) continue;
                    if (piles[k].isEmpty()) continue;
                    if (card.canPlaceOn(piles[k]) && !matchesValue(card, piles[k], CompareMode.SAME_VALUE))
                        return new Move(card, piles[k]);
                }
        }
        }

        // Reached only when no column card has a reserve or column target.
        return findAnyMove(ColorRule.DOESNT_MATTER);
    }

    @Override
    public Move findFallbackMove() {
        return null;
    }

    @Override
    public int playWasteCard() {
        return 0;
    }

    @Override
    public Move findAutoMove() {
        for(int i = 0; i < 8; i++) {
            if(piles[i].isEmpty()) continue;
            Card top = piles[i].topCard();
            for(int j = 0; j < 12; j++) {
                if(canStackOn(piles[j + 8], top))
                    return new Move(top, piles[j + 8]);
            }
        }
        return null;
    }

    @Override
    public boolean canAutoFinish() {
        for(int i = 0; i < 8; i++) {
            if( !canMoveFrom(piles[i], 0, ColorRule.DOESNT_MATTER) ) return false;
        }
        return true;
    }

    @Override
    public boolean isWon() {
        for(int i = 0; i < 8; i++)
            if( !piles[i].isEmpty() ) return false;
        return true;
    }

    @Override
    public boolean isMovable(Card card) {
        Pile pile = card.getPile();
        // startPos is derived from the run limit and the card's own index. A card lying below
        // startPos is too deep to move. Otherwise the run is checked from startPos rather than
        // from the card.
        int startPos = startIndex(pile.size() - getMaxMoveSize(false), pile.indexOf(card));

        if(pile.indexOf(card) < startPos) return false;

        return canMoveFrom(pile, startPos,
                ColorRule.DOESNT_MATTER);
    }

    @Override
    public boolean canStackOn(Pile pile, Card card) {
        // Cards that are not on a column can never be moved again.
        if(card.getPileIndex() > getLastTableauIndex()) return false;
        if ( pile.getIndex() == getStock().getIndex()) return false;

        if ( pile.getIndex() <= getLastTableauIndex()) {

            // Counts the card and everything above it. For example, the card at index 3 in a pile
            // of 6 moves 3 cards, and that count must not exceed the limit for this target.
            int cardsOnMove = card.getPile().size() - card.getIndexInPile();
            int maxMove = getMaxMoveSize(pile.isEmpty());

            if(cardsOnMove > maxMove) return false;
            if (canStack(pile, card, ColorRule.DOESNT_MATTER, SortOrder.DESCENDING)) return true;
        } else {
            // Non-column targets accept a card only when the variant allows family moves and the
            // card continues an ascending same-family sequence there.
            if (Game.variant.allowsFamilyMove() && canStackAcross(pile, card,
                    ColorRule.SAME_FAMILY, SortOrder.ASCENDING, true))
                return true;
        }

        return false;
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] source, int[] dest, boolean undo) {
        if(dest[0] >= 8 && dest[0] < 19) return 50;
        return 0;
    }

    @Override
    public void dealCards() {
        // Piles are cleared first because the reserve cards are picked from the deck by fixed
        // position, not taken from the stock top. For example, the first pair gives allCards[2 *
        // 13 + 7 - 1], which is allCards[32].
        prepareDeal();
        // One fixed starting card per reserve pile, 13 cards per suit in the deck
        for(int i = 0; i < rankOrder.length; i++) {
            // For example, suit 0 and rank 1 give allCards[0], and suit 3 and rank 13 give
            // allCards[51].
            dealCard( allCards[suitOrder[i] * 13 + rankOrder[i] - 1], piles[i + 8], 2);
        }

        // The remaining forty cards are dealt from the stock top, five to each column.
        for(int i = 0; i < 8; i++) {
            for(int j = 0; j < 5; j++) {
                dealCard( getStock().topCard(), piles[i], 2);
            }
        }
    }

    @Override
    public Pile findDropTarget(Card card) {
        if( card.isTopCard() ) {
            for (int i = 0; i < 12; i++) {
                if (canStackOn(piles[i + 8], card)) {
                    return piles[i + 8];
                }
            }
        }

        for(int i = 0; i < 8; i++) {
            if(canStackOn(piles[i], card) && !piles[i].isEmpty() && !(card.getPileIndex() <= getLastTableauIndex()
                    && matchesValue(card, piles[i], CompareMode.SAME_VALUE)))
                return piles[i];
        }

        for(int i = 0; i < 8; i++) {
            if(piles[i].isEmpty() && canStackOn(piles[i], card))
                return piles[i];
        }
        return null;
    }
}
