package app.solitaire;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;

public class FreeCellGame extends SolitaireGame {

    /**
     * Six piles: 0–3 receive dealt cards, 4 is the discard pile, and 5 is the stock. Only piles
     * 0–3 fan.
     */
    public FreeCellGame() {
        setDeckCount(1);
        setPileCount(6);
        setTableauPiles(0,1,2,3);
        setFoundationPiles(4);
        setStockPile(5);
        setReservePiles(null);
        setPileFanning(1,1,1,1,0,0);
    }


    @Override public void setupLayout(RelativeLayout root, boolean landscape, Context context) {
        computeCardSize(root, landscape, 8, 9);
        int margin = computeSpacing(root, 7, 8);

        // Worked example: width 1000, card width 100, margin 10 gives 500 − 350 − 25 = 125. Piles
        // 0–3 then land at 285, 395, 505 and 615, and the stock lands at 775.
        int start = (int) (root.getWidth() / 2 - Card.width * 3.5
                - margin * 2.5);
        Game.piles[4].setX(start);
        // Half a card height down in portrait and a quarter in landscape, plus one pixel. Every
        // other pile copies this y.
        int y = (Card.height / 2) + 1;
        if (landscape) {
            y = (Card.height / 4) + 1;
        }

        Game.piles[4].view.setY(y);

        for (int i = 0; i < 4; i++) {
            // Piles 0–3 start after pile 4 with a gap of one margin plus one and a half card
            // widths.
            Game.piles[i].setX((Game.piles[4].getX() + margin) + Card.width * 3 / 2 + (Card.width + margin) * i);
            Game.piles[i].setY(Game.piles[4].getY());
        }

        Game.piles[5].setX((Game.piles[3].getX() + Card.width) + Card.width / 2 + margin);
        Game.piles[5].setY(Game.piles[4].getY());
    }

    @Override public int scoreMove(ArrayList<Card> cards, int[] from, int[] to, boolean isUndo) {
        int score = 0;
        // Only a move onto the discard pile scores, and it scores 50. Every other move scores 0.
        if (to[0] == 4) {
            score += 50;
        }
        return score;
    }

    /**
     * Scans piles 0–3 left to right. An ace goes to another empty pile. Any other card goes to the
     * discard pile when the canPlace condition holds. A pile holding a lone ace is already in its
     * winning state, so it is skipped.
     */
    @Override public Move findHint(ArrayList<Card> excluded) {
        for (int i = 0; i < 4; i++) {
            if (!Game.piles[i].isEmpty()
                    && !excluded.contains(Game.piles[i].getTopCard())) {
                if (Game.piles[i].getSize() == 1 && Game.piles[i].getTopCard().getRank() == 1) {
                    //skip piles that hold only an ace
                } else {
                    Card card = Game.piles[i].getTopCard();
                    //if ace, try finding an empty pile
                    if (card.getRank() == 1) {
                        for (int j = 0; j < 4; j++) {
                            if (j != i && Game.piles[j].isEmpty()) {
                                return new Move(card, Game.piles[j]);
                            }
                        }
                    } else {
                        boolean canDiscard = false;
                        for (int k = 0; k < 4; k++) {
                            if (!Game.piles[k].isEmpty() && k != i) {
                                //pile is not empty and is not the pile this card is from
                                Card topCard = Game.piles[k].getTopCard();
                                // Must match the discard test in canPlace and findDestination.
                                if (topCard.getSuit() == card.getSuit()
                                        && (topCard.getRank() > card.getRank() || topCard.getRank() == 1)) {
                                    //a higher card or an ace of the same suit is showing,
                                    //so this card can be discarded
                                    canDiscard = true;
                                    break;
                                }
                            }
                        }
                        if (canDiscard) {
                            return new Move(card, Game.piles[4]);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override public boolean isWon() {
        //won when the stock is empty and each of the first four piles holds only an ace
        if (!getStock().isEmpty()) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (Game.piles[i].getSize() != 1 || Game.piles[i].getTopCard().getRank() != 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canPlace(Pile pile, Card card) {
        //an empty pile among the first four takes any card; the discard pile takes a card
        //when another pile shows a higher card or an ace of the same suit
        if (pile.getIndex() < 4 && pile.isEmpty()) {
            return true;
        } else if (pile.getIndex() == getStock().getIndex() || card.getRank() == 1 || pile.getIndex() != 4) {
            return false;
        } else {
            for (int k = 0; k < 4; k++) {
                if (!Game.piles[k].isEmpty()
                        && k != card.getPile().getIndex()) {
                    //pile is not empty and is not the pile this card is from
                    Card topCard = Game.piles[k].getTopCard();
                    if ((topCard.getRank() > card.getRank() || topCard.getRank() == 1)
                            && topCard.getSuit() == card.getSuit()) {
                        //same suit and either a higher rank than this card or an ace
                        return true;
                    }
                }
            }
            return false;
        }
    }


    /**
     * Deals one card from the top of the stock to each of piles 0–3, face up.
     */
    @Override public void dealCards() {
        for (int i = 0; i < 4; i++) {
            Game.place(getStock().getTopCard(),
                    Game.piles[i], 2);
            Game.piles[i].getCard(0).flipUp();
        }
    }

    @Override
    public boolean isMovable(Card card) {
        // Only the top card of a pile can move, and never out of the discard pile.
        return card.isTopCard() && card.getPile() != Game.piles[4];
    }

    /**
     * The discard pile is tried first. Otherwise the card goes to an empty pile 0–3 other than its
     * own, but only if it is not the bottom card: moving a lone card to an empty pile would just
     * leave another pile empty.
     */
    @Override public Pile findDestination(Card card) {
        if (card.getRank() != 1) {
            boolean canDiscard = false;
            for (int k = 0; k < 4; k++) {
                if (!Game.piles[k].isEmpty()
                        && k != card.getPile().getIndex()) {
                    //pile is not empty and is not the pile this card is from
                    Card topCard = Game.piles[k].getTopCard();
                    if (topCard.getSuit() == card.getSuit()
                            && (topCard.getRank() > card.getRank() || topCard.getRank() == 1)) {
                        //a higher card or an ace of the same suit is showing,
                        //so this card can be discarded
                        canDiscard = true;
                        break;
                    }
                }
            }
            if (canDiscard) {
                return Game.piles[4];
            }
        }
        if (!card.isBottomCard()) {
            for (int i = 0; i < 4; i++) {
                if (i != card.getPileIndex() && Game.piles[i].isEmpty()) {
                    return Game.piles[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns 1 after a deal and 0 when the stock is empty. It takes four cards whenever the stock
     * is not empty, so the stock is expected to hold a multiple of four.
     */
    @Override public int dealFromStock() {
        if (getStock().isEmpty()) {
            //stock is empty
            return 0;
        }
        ArrayList<Card> cards = new ArrayList<>();
        ArrayList<Pile> destinations = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // All four cards are collected before moveCards changes the stock, so offsets 0–3
            // still refer to the original top four.
            getStock().getCardFromTop(i).flipUp();
            cards.add(getStock().getCardFromTop(i));
            destinations.add(Game.piles[i]);
        }
        Game.moveCards(cards, destinations, 3);
        return 1;
    }
}
