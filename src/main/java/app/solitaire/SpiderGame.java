/*
 * Solitaire variant on ten piles, all reached through the shared Game.piles array: four tableau
 * piles (0–3), four foundations (4–7), a waste pile (8) and a stock (9). dealCards seeds each
 * foundation with one card of rank 1 to 4 and turns one stock card onto the waste. After that,
 * foundation i+4 builds upward in steps of i+1, wrapping past the king, and the tableau piles only
 * take the waste card. onMoveDone refills an emptied waste from the stock, and updateLabels runs
 * after moves, undo and restore to show the next rank each foundation needs.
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

public class SpiderGame extends SolitaireGame {

    public SpiderGame() {
        setDeckCount(1);
        setPileCount(10);
        setTableauPiles(0,1,2,3);
        setFoundationPiles(4,5,6,7);
        setWastePile(8);
        setStockPile(9);
        setReservePiles(null);
        Game.settings.refresh();
    }


    @Override public void setupLayout(RelativeLayout root, boolean landscape, Context context) {
        computeCardSize(root, landscape, 8, 9);
        int margin = computeSpacing(root, 7, 8);

        // Centres a row of four columns, a half-card gap, the waste and the stock; that row spans
        // 6.5 card widths plus four margins.
        int start = (int) (root.getWidth() - Card.width * 6.5
                - margin * 4) / 2;
        int y = Card.height / 2;
        if (landscape) {
            y = Card.height / 4;
        }
        for (int i = 0; i < 4; i++) {
            Game.piles[i + 4].setX(start + (Card.width + margin) * i);
            Game.piles[i + 4].setY(y);
        }
        for (int i = 0; i < 4; i++) {
            Game.piles[i].setX(start + (Card.width + margin) * i);
            // The tableau row sits one card height plus a gap below the foundations; the gap is an
            // eighth of a card high in landscape and a quarter otherwise.
            Game.piles[i].setY(y + Card.height + 1 + (landscape ? Card.height / 8 : Card.height / 4));
        }
        // The waste goes half a card width right of the fourth column and the stock one card width
        // plus a margin further right, both level with the foundations.
        Game.piles[8].setX((Game.piles[3].getX() + Card.width) + Card.width / 2);
        Game.piles[8].setY(Game.piles[4].getY());
        Game.piles[9].setX(Game.piles[8].getX() + Card.width + margin);
        Game.piles[9].setY(Game.piles[4].getY());
        Game.piles[4].setMarker(Pile.markerOne);
        Game.piles[5].setMarker(Pile.markerTwo);
        Game.piles[6].setMarker(Pile.markerThree);
        Game.piles[7].setMarker(Pile.markerFour);
        // Each of the four labels is attached to its own foundation, so updateLabels can write
        // that foundation's next rank there.
        createLabels(4, Card.width, root, context);
        for (int i = 0; i < 4; i++) {
            attachLabel(i, Game.piles[i + 4]);
        }
    }

    private void updateLabels() {
        for (int i = 0; i < 4; i++) {
            // Labels of empty foundations are left unchanged.
            if (!Game.piles[i + 4].isEmpty()) {
                int rank = Game.piles[i + 4].getTopCard().getRank();
                // rank+i+1 is the next rank foundation i+4 needs, taken mod 13: for foundation 5
                // (step 2) with a 12 on top, (12+2)%13=1, and a result of 0 stands for 13. A king
                // on top gets -1, since canPlace accepts nothing on it.
                if (rank == 13) {
                    rank = -1;
                } else {
                    rank = (rank + i + 1) % 13;
                }
                String s = "";
                switch (rank) {
                    case -1:
                        s = StringTable.decode(-7881930937323514268L);
                        break;
                    case 0:
                        s = StringTable.decode(-7881930945913448860L);
                        break;
                    case 1:
                        s = StringTable.decode(-7881930559366392220L);
                        break;
                    case 11:
                        s = StringTable.decode(-7881930928733579676L);
                        break;
                    case 12:
                        s = StringTable.decode(-7881930920143645084L);
                        break;
                    default:
                        s = Integer.toString(rank);
                }
                setLabelText(i, s);
            }
        }
    }

    @Override public void onUndo() {
        updateLabels();
    }


    @Override public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean isUndo) {
        int score = 0;
        // Only a move onto a foundation (4–7) scores, and it scores 50.
        if (to[0] >= 4 && to[0] < 8) {
            //the pile index lies among the foundations
            score += 50;
        }
        return score;
    }


    /**
     * Checks the top cards of the four tableau piles, then the waste's top card, and hints the
     * first one that some foundation accepts, skipping cards in excluded; returns null when
     * nothing fits.
     */
    @Override public Move findHint(ArrayList<Card> excluded) {
        for (int i = 0; i < 4; i++) {
            if (!Game.piles[i].isEmpty()
                    && !excluded.contains(Game.piles[i].getTopCard())) {
                Card card = Game.piles[i].getTopCard();
                for (int j = 0; j < 4; j++) {
                    if (canPlace(Game.piles[j + 4], card)) {
                        return new Move(card, Game.piles[j + 4]);
                    }
                }
            }
        }
        if (!getWaste().isEmpty()
                && !excluded.contains(getWaste().getTopCard())) {
            Card card = getWaste().getTopCard();
            for (int j = 0; j < 4; j++) {
                if (canPlace(Game.piles[j + 4], card)) {
                    return new Move(card, Game.piles[j + 4]);
                }
            }
        }
        return null;
    }

    @Override public void onMoveDone() {
        //refill the empty waste pile from the stock
        if (getWaste().isEmpty() && !getStock().isEmpty()) {
            // The stock card and its source pile are recorded in history before the card is placed
            // on the waste.
            Game.history.record(getStock().getTopCard(), getStock());
            Game.place(getStock().getTopCard(), Game.piles[8], 2);
        }
        updateLabels();
    }

    @Override public void onRestore() {
        updateLabels();
    }

    /**
     * Won when every foundation holds 13 cards.
     */
    @Override public boolean isWon() {
        for (int i = 0; i < 4; i++) {
            if (Game.piles[i + 4].cards.size() != 13) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canPlace(Pile pile, Card card) {
        //the first four piles take only the waste card; a foundation takes the card whose
        //rank is its top rank plus the foundation's step (1 to 4), wrapping past the king
        if (pile.getIndex() >= 4) {
            if (pile.getIndex() < 8 && pile.getTopCard().getRank() != 13) {
                // diff is the foundation's step, from 1 for pile 4 up to 4 for pile 7. Lower ranks
                // are lifted by 13 to wrap: on pile 6 (step 3) with a 12 on top, a 2 becomes 15,
                // and 15−12=3, so it fits.
                int diff = pile.getIndex() - 3;
                int topRank = pile.getTopCard().getRank();
                int thisRank = card.getRank();
                if (thisRank < topRank) {
                    thisRank += 13;
                }
                return (thisRank - topRank) == diff;
            } else {
                // Foundations topped by a king, and the waste and stock piles, accept nothing.
                return false;
            }
        } else {
            return card.getPile() == getWaste();
        }
    }

    @Override public void dealCards() {
        Game.settings.refresh();

        Game.timer.reset();
        //start each foundation with the first card of rank 1 to 4 found in the stock
        for (int i = 0; i < 4; i++) {
            // Searches the whole stock for the first card of rank i+1 rather than taking the top
            // card, so each foundation starts on the rank equal to its own step.
            for (Card c : getStock().cards) {
                if (c.getRank() == i + 1) {
                    Game.place(c,
                            Game.piles[i + 4], 2);

                    Game.piles[i + 4].getCard(0).flipUp();
                    break;
                }
            }

        }
        // The current stock top then goes face up onto the waste so play can begin.
        Game.place(getStock().getTopCard(), Game.piles[8], 2);
        Game.piles[8].getCard(0).flipUp();
    }

    @Override
    public boolean isMovable(Card card) {
        // && binds tighter than ||, so a tableau card must be on top of its pile, while any waste
        // card counts as movable.
        return card.getPileIndex() < 4 && card.isTopCard() || card.getPile() == getWaste();
    }

    @Override public Pile findDestination(Card card) {
        // Tries foundations 4 to 7 in order first.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (canPlace(Game.piles[j + 4], card)) {
                    return Game.piles[j + 4];
                }
            }
        }

        if (card.getPile() == getWaste()) {
            // Otherwise a waste card goes to the shortest tableau pile, with ties going to the
            // lowest index: sizes 3, 1, 1, 2 pick pile 1.
            int min = 0;
            for (int i = 1; i < 4; i++) {
                if (Game.piles[i].getSize() < Game.piles[min].getSize()) {
                    min = i;
                }
            }

            return Game.piles[min];
        }

        return null;
    }

    @Override public int dealFromStock() {
        // With the setting enabled, the stock's top card is simply turned face up onto the waste;
        // returns 1 when a card moved and 0 when the stock is empty.
        if (Game.settings.isEnabled()) {
            if (!getStock().isEmpty()) {
                Game.move(getStock().getTopCard(), getWaste());
                getWaste().getTopCard().flipUp();
                return 1;
            } else {
                return 0;
            }

        }
        // Otherwise both stock and waste must be non-empty: the waste card is pushed onto the
        // shortest tableau pile, and the next stock card replaces it on the waste.
        if (getStock().getSize() == 0 || getWaste().getSize() == 0) {
            return 0;
        }
        int min = 0;
        for (int i = 1; i < 4; i++) {
            if (Game.piles[i].getSize() < Game.piles[min].getSize()) {
                min = i;
            }
        }
        Game.move(getWaste().getTopCard(), Game.piles[min]);
        Game.history.record(getStock().getTopCard(), getStock());

        Game.place(getStock().getTopCard(), Game.piles[8], 2);

        return 1;
    }

}
