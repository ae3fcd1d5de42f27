/*
 * Runs a solitaire in which cards leave the seven tableau columns only onto the single foundation
 * pile, and only when they are one rank above or below its top card. The deal moves one waste card
 * onto the foundation and builds five-card columns. Each tableau play lengthens the current run
 * and scores 50 times the new run length, and playing a waste card resets the run to zero. The run
 * length is saved to and reloaded from stats, and a score history bounded by the undo limit lets
 * undo hand back the points it awarded.
 */
package app.solitaire;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.smartwatchstudios.solitaire.R;

import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import settings.SettingsMenu;
import app.solitaire.util.StringTable;

import java.util.ArrayList;
import java.util.Locale;

import static app.solitaire.core.Game.dealCard;
import static app.solitaire.core.Game.moveCard;
import static app.solitaire.core.Game.piles;
import static app.solitaire.core.Game.stats;
import static app.solitaire.model.Card.CARD_HEIGHT;
import static app.solitaire.model.Card.CARD_WIDTH;

/**
 * Piles 0 to 6 are the tableau, 7 the foundation and 8 the waste. Play goes only from the tableau top
 * or the waste onto the foundation, and score grows with the current run.
 */
public class RunStreakSolitaire extends SolitaireGame {
    /**
     * Points awarded for recent tableau plays, newest last. The list holds at most undoLimit
     * entries, and the oldest entry is dropped when a new one goes past the cap.
     */
    ArrayList<Integer> scoreHistory = new ArrayList<>();
    static int undoLimit;

    /**
     * Length of the current run of consecutive tableau plays.
     */
    int streak = 0;

    public RunStreakSolitaire() {
        setDeckCount(1);
        setPileCount(9);
        setTableauIndices(0, 1, 2, 3, 4, 5, 6);
        setFoundationIndex(7); setWasteIndex(8);
        setDealCounts(1, 1, 1, 1, 1, 1, 1, 3);
        setupPiles();
    }

    /**
     * Only ever raises the stored record, never lowers it.
     */
    private void recordLongestRun(int value) {
        if( value > stats.getLongestRun()) stats.setLongestRun(value);
    }

    @Override
    public void layoutCards(RelativeLayout layout, boolean landscape, Context context) {
        layoutRows(layout, landscape, 8.0, 9);
        int spacing = measureSpacing(layout, 7, 8);
        // Centres seven columns. With a width of 1000, CARD_WIDTH 100 and spacing 10, xOrigin is
        // 500 - 30 - 350 = 120. The waste then lands at x 780 and the foundation at x 560.
        int xOrigin = ((layout.getWidth() / 2) - spacing * 3) - ((int)(CARD_WIDTH * 3.5));
        // The waste mirrors the first column's margin at the right edge, and the foundation sits
        // one card and one margin further left.
        piles[8].setX(layout.getWidth() - xOrigin - CARD_WIDTH);
        piles[8].view.setY((landscape) ? CARD_WIDTH / 4 + 1 :
               CARD_WIDTH / 2 + 1);
        piles[7].setX(layout.getWidth() - (xOrigin * 2) - (CARD_WIDTH * 2));
        piles[7].setY(piles[8].getY());

        for (int i = 0; i < 7; i++) {
            piles[i].setX(xOrigin + spacing * i + CARD_WIDTH * i);
            // Columns start one card height plus a gap below the foundation row. The gap is a
            // quarter card wide in landscape and half a card wide otherwise.
            piles[i].setY(piles[8].getY() + CARD_HEIGHT + ((landscape) ? CARD_WIDTH / 4 :
                    CARD_WIDTH / 2) + 1);
        }
    }

    @Override
    public Move findHint(ArrayList<Card> usedCards) {
        for(int i = 0; i < 7; i++) {
            if(piles[i].isEmpty()) continue;
            if(usedCards.contains(piles[i].topCard())) continue;
            if(piles[i].topCard().canPlaceOn(getFoundation()))
                return new Move(piles[i].topCard(), getFoundation());
        }
        return null;
    }

    @Override
    public boolean isWon() {
        for(int i = 0; i <= getLastTableauIndex(); i++) {
            if( !piles[i].isEmpty() ) return false;
        }
        return true;
    }

    @Override
    public void loadSettings() {
        undoLimit = SettingsMenu.undoLimit;
        // Restores the run saved by saveRunState, so a run carries over.
        streak = stats.getStreak();
    }

    @Override
    public boolean isMovable(Card card) {
        // Only the top cards of the tableau can be played. Waste cards reach the foundation only
        // through playWasteCard.
        return (card.getPileIndex() < 7) && card.isTopCard();
    }

    @Override
    public int scoreMove(ArrayList<Card> cards, int[] source, int[] dest, boolean undo) {
        int total = 0;
        // Each tableau card played to the foundation scores 50 times the current run length;
        // the awarded points are kept so an undo can take them back.
        if(dest[0] == getFoundation().getIndex() && source[0] < 7) {
            // The run is advanced before scoring. For example, a run of 2 becomes 3, which awards
            // 150 and stores 150 in the history.
            if(!undo) {
                recordLongestRun( ++streak );
                scoreHistory.add(50 * streak);
                if( scoreHistory.size() > undoLimit ) scoreHistory.remove(0);
                total += 50 * streak;
            } else {
                // An undo returns the last stored award, removes it and steps the run back by one.
                // Once the history is empty, because it was trimmed or never filled, the result is
                // 0 and the run stays as it is.
                if(scoreHistory.size() > 0) {
                    total += scoreHistory.get(scoreHistory.size()-1);
                    scoreHistory.remove(scoreHistory.size()-1);
                    if(streak > 0) streak--;
                }
            }
        }
        return total;
    }

    @Override
    public int playWasteCard() {
        // Moves the waste top card to the foundation regardless of rank and breaks the run.
        // Returns 1 if a card moved and 0 if the waste is empty.
        if (getWaste().size() > 0) {
            moveCard(getWaste().topCard(), getFoundation());
            streak = 0;
            return 1;
        }
        return 0;
    }

    @Override
    public void resetState() {
        super.resetState();
        streak = 0;
    }

    @Override
    public void saveRunState() {
        stats.saveStreak(streak);
    }

    @Override
    public boolean canStackOn(Pile pile, Card card) {
        if(pile == getFoundation()) {
            // King and ace may follow each other when wrapping is allowed
            if (stats.allowsWrap() && (card.getRank() == 13 && pile.topCard().getRank() == 1
             || card.getRank() == 1 && pile.topCard().getRank() == 13)) return true;
            // For example, with a foundation top of 5, only a 4 or a 6 is accepted. With a king on
            // top, an ace is accepted only when stats allows wrapping.
            return (card.getRank() == pile.topCard().getRank() + 1) ||
                    (card.getRank() == pile.topCard().getRank() - 1);
        }
        return false;
    }

    @Override
    public void dealCards() {
        // The first waste card starts the foundation. The columns then take five waste cards each,
        // and each one is flipped after it is placed. The card at position j is the one just dealt
        // when the column starts empty.
        dealCard(getWaste().topCard(), getFoundation(), 2);

        for(int i = 0; i < 7; i++) {
            for(int j = 0; j < 5; j++) {
                dealCard(getWaste().topCard(), piles[i], 2);
                piles[i].cardAt(j).flip();
            }
        }
    }

    @Override
    public boolean updateLabels(Resources res, TextView left, TextView right) {
        left.setText(res.getString(R.string.game_longest_run));
        right.setText(String.format(Locale.getDefault(), StringTable.decode(-7881930902963775900L),
                stats.getLongestRun()));
        return true;
    }

    @Override
    public void clearLongestRun() {
        stats.setLongestRun( 0 );
    }

    @Override
    public Pile findDropTarget(Card card) {
        return (card.canPlaceOn(getFoundation())) ? getFoundation() : null;
    }

    @Override
    protected boolean canAutoMove(Card card) {
        return false;
    }
}
