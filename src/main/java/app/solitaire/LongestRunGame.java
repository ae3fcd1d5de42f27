/*
 * Runs a game where uncovered tableau cards are played one at a time onto a single foundation,
 * each play one rank above or below the current top, with king and ace wrapping. deal fills 28
 * piles in four overlapping rows and starts the foundation with one card; autoMoveToFoundation
 * then turns up face-down tops as the piles covering them empty. The shared run counter grows with
 * each tableau-to-foundation play in computeScore and is cleared by onTapStock and resetGame. It
 * feeds both the recorded longest run and the saved score. isWon reports a win once every pile up
 * to getLastIndex() is empty.
 */
package app.solitaire;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.smartwatchstudios.solitaire.R;
import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import app.solitaire.util.StringTable;
import settings.SettingsMenu;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Game with 28 tableau piles in overlapping rows, a foundation and a waste pile.
 * Uncovered cards are played onto the foundation one rank above or below its top card,
 * and the longest run of such plays is recorded.
 */
public class LongestRunGame extends SolitaireGame {

    // For each of the first 18 piles, the first of the two piles that cover it
    int[] coveringPiles = {3, 5, 7, 9, 10, 12, 13, 15, 16, 18, 19, 20, 21, 22, 23, 24, 25, 26};

    /**
     * Length of the current streak of tableau-to-foundation plays; loadSettings restores it from
     * the stored score.
     */
    int run = 0;
    /**
     * Points granted for each streak play, newest last, so an undo can take back the amount that
     * play added; capped at historyLimit entries.
     */
    ArrayList<Integer> scoreHistory = new ArrayList<>();
    /**
     * Undo depth copied from the settings in loadSettings; static, so it is shared by all
     * instances.
     */
    static int historyLimit;

    /**
     * Pile i (0 to 17) is uncovered once both coveringPiles[i] and the pile after it are empty, so
     * pile 2 waits on piles 7 and 8. Piles 18 to 27 form the bottom row and count as always
     * uncovered.
     */
    private boolean isUncovered(Pile p) {
        if (p.getIndex() > 17)
            return true;  // piles past 17 have no covering piles
        // The two covering piles sit side by side, so the second is the next index; for pile 17
        // these are piles 26 and 27.
        Pile pile1 = Game.piles[coveringPiles[p.getIndex()]];
        Pile pile2 = Game.piles[coveringPiles[p.getIndex()] + 1];
        return pile1.isEmpty() && pile2.isEmpty();
    }

    /**
     * Raises the stored longest run only when s beats it; an equal or smaller value leaves it
     * unchanged.
     */
    private void updateLongestRun(int s) {
        if (s > Game.stats.getLongestRun())
            Game.stats.setLongestRun(s);
    }

    public LongestRunGame() {

        setDeckCount(1);
        setPileCount(30);  // 28 tableau piles, foundation and waste

        // game-specific
        setTableauIndices(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27);
        // Pile 28 is the single foundation and 29 the waste; because the waste index is above 28,
        // computeScore's fromIndex < 28 check never counts waste plays as streak plays.
        setFoundationIndex(28);
        setWasteIndex(29);
        // One zero score per pile, 30 in all.
        setScores(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        initialize();
    }

    @Override
    public void layoutPiles(RelativeLayout relativeLayout, boolean landscape, Context context) {
        // The board uses an 11 by 6 card grid, and spacing is derived from it before any pile is
        // placed.
        this.layoutGrid(relativeLayout, 11, 6);
        final int spacing = this.computeSpacing(relativeLayout, 10, 11);
        // Row one (piles 0 to 2) starts 3.5 card widths left of centre; each later row starts half
        // a card and half a spacing further left and 0.75 card height lower, so the rows overlap
        // like a pyramid.
        int x = (int)(relativeLayout.getWidth() / 2 - Card.CARD_WIDTH * 3.5 - spacing * 3);
        int y = (int)((relativeLayout.getHeight() - Card.CARD_HEIGHT * 4.25 - (landscape ? Card.CARD_HEIGHT / 4 : Card.CARD_HEIGHT / 2)) / 2.0);
        for (int i = 0; i < 28; ++i) {
            if (i == 3) {
                x = (int)(relativeLayout.getWidth() / 2 - Card.CARD_WIDTH * 4 - spacing * 3.5);
                y = (int)((relativeLayout.getHeight() - Card.CARD_HEIGHT * 4.25 - (landscape ? Card.CARD_HEIGHT / 4 : Card.CARD_HEIGHT / 2)) / 2.0 + Card.CARD_HEIGHT * 0.75);
            }
            else if (i == 9) {
                x = (int)(relativeLayout.getWidth() / 2 - Card.CARD_WIDTH * 4.5 - spacing * 4);
                y = (int)((relativeLayout.getHeight() - Card.CARD_HEIGHT * 4.25 - (landscape ? Card.CARD_HEIGHT / 4 : Card.CARD_HEIGHT / 2)) / 2.0 + Card.CARD_HEIGHT * 1.5);
            }
            else if (i == 18) {
                x = (int)(relativeLayout.getWidth() / 2 - Card.CARD_WIDTH * 5 - spacing * 4.5);
                y = (int)((relativeLayout.getHeight() - Card.CARD_HEIGHT * 4.25 - (landscape ? Card.CARD_HEIGHT / 4 : Card.CARD_HEIGHT / 2)) / 2.0 + Card.CARD_HEIGHT * 2.25);
            }
            // In row two (piles 3 to 8), piles 5 and 7 get an extra card-width shift, splitting
            // the row into the pairs 3-4, 5-6 and 7-8.
            if (i > 3 && i < 9) {
                if ((i - 1) % 2 == 0) {
                    x += Card.CARD_WIDTH + spacing;
                }
            }
            Game.piles[i].setX(x);
            Game.piles[i].setY(y);
            Game.piles[i].setStyle(Pile.TABLEAU_STYLE);
            // Row one piles are three card widths plus three spacings apart; the other rows place
            // piles side by side.
            x += ((i < 3) ? (Card.CARD_WIDTH * 3 + spacing * 3) : (Card.CARD_WIDTH + spacing));
        }
        // The foundation sits just left of centre below the bottom row, and the waste one card
        // width plus two spacings to its right.
        Game.piles[28].setX(relativeLayout.getWidth() / 2 - Card.CARD_WIDTH - spacing);
        Game.piles[28].setY(Game.piles[18].getY() + Card.CARD_HEIGHT + (landscape ? Card.CARD_HEIGHT / 4 : Card.CARD_HEIGHT / 2));
        Game.piles[29].setX(Game.piles[28].getX() + spacing * 2 + Card.CARD_WIDTH);
        Game.piles[29].setY(Game.piles[28].getY());
    }

    /**
     * Only piles 0 to 17 are checked, since the bottom row is already face up from deal.
     */
    @Override
    public void autoMoveToFoundation() {
        // A face-down top card whose two covering piles are both empty is turned face up.
        for (int i = 0; i < 18; i++)
            if (!Game.piles[i].isEmpty() && !Game.piles[i].getTop().isFaceUp())
                if (isUncovered(Game.piles[i]))
                    Game.piles[i].getTop().reveal();
    }

    /**
     * Scans piles in index order and suggests the first face-up top card not in unselectableCards
     * that fits on the foundation, so lower-indexed piles win; returns null when none fits.
     */
    @Override
    public Move findHint(ArrayList<Card> unselectableCards) {
        for (int i=0;i<28;i++) { // for each tableau pile
            if (Game.piles[i].isEmpty() || !Game.piles[i].getTop().isFaceUp()) // only faceup cards
                continue;
            if (!unselectableCards.contains(Game.piles[i].getTop()))
                if (Game.piles[i].getTop().canPlaceOn(getFoundation()))
                    return new Move(Game.piles[i].getTop(), getFoundation());
        }
        return null;
    }

    @Override
    public boolean isWon() {
        // win if tableau is empty
        for (int i=0;i<=getLastIndex();i++)
            if (!Game.piles[i].isEmpty())
                return false;
        return true;
    }

    @Override
    public void loadSettings() {
        // The undo limit bounds scoreHistory, and run resumes from the stored score.
        historyLimit = SettingsMenu.undoLimit;
        run = Game.stats.getScore();
    }

    @Override
    public boolean canPickUp(Card card) {
        // Any card not already on the foundation may be picked up.
        return card.getPileIndex() != getFoundation().getIndex();
    }

    @Override
    public int computeScore(ArrayList<Card> moved, int[] fromIndex, int[] toIndex, boolean undo) {
        int s = 0;

        // Each pair whose source and target pile match adds 25.
        for (int i=0;i<fromIndex.length;i++)
            if (fromIndex[i] == toIndex[i])
                s += 25;

        // Only the first moved card's pair decides a streak play, and it must come from a tableau
        // pile.
        if (fromIndex[0] < 28 && toIndex[0] == 28) {
            if (!undo) {
                // Example: with run at 2, a play makes run 3, records 150 and adds 150 to s.
                updateLongestRun(++run);
                scoreHistory.add(50 * run);
                // Drops the oldest entry, so the history never holds more than historyLimit
                // amounts.
                if (scoreHistory.size() > historyLimit)
                    scoreHistory.remove(0);
                s += 50 * run;
            } else
                if (scoreHistory.size() > 0) {
                    // An undone play adds its recorded amount to s and drops it; with an empty
                    // history, such as after trimming, nothing is added and run is left as it is.
                    s += scoreHistory.get(scoreHistory.size() - 1);
                    scoreHistory.remove(scoreHistory.size() - 1);
                    // Keeps run from falling below zero.
                    if (run > 0) run--;
                }
        }

        return s;
    }

    @Override
    protected boolean canSelectCard(Card card) {
        // Returns false for every card, whatever its pile or state.
        return false;
    }

    @Override
    public int onTapStock() {
        // Tapping the stock sends the waste top onto the foundation, which ends the streak;
        // returns 1 in that case and 0 when the waste is empty.
        if (getWaste().getSize() > 0) {
            Game.moveCard(getWaste().getTop(), getFoundation());
            run = 0;
            return 1;
        }
        return 0;
    }

    @Override
    public void resetGame() {
        super.resetGame();
        run = 0;
    }

    @Override
    public void saveScore() {
        // The saved score is the current streak length, not the point total.
        Game.stats.saveScore(run);
    }

    @Override
    public boolean canStack(Pile pile, Card card) {
        // Only the foundation accepts cards, and its top card is read below, so it must not be
        // empty; deal starts it with one card.
        if (pile != getFoundation())
            return false;

        // ranks wrap around between king and ace
        if (card.getRank() == 13 && pile.getTop().getRank() == 1)
            return true;
        if (card.getRank() == 1 && pile.getTop().getRank() == 13)
            return true;

        // Example: a foundation 7 accepts a 6 or an 8; an ace accepts a 2 or, by the wrap above, a
        // king.
        return card.getRank() == pile.getTop().getRank() + 1 || card.getRank() == pile.getTop().getRank() - 1;
    }

    @Override
    public void deal() {
        // Each of the 28 piles takes the stock's top card; only the bottom row, piles 18 to 27, is
        // turned face up now.
        for (int i = 0; i <= 27; i++) {
            Game.dealCards(getStock().getTop(), Game.piles[i], 2);
            if (i > 17)
                Game.piles[i].getTop().reveal();
        }
        // The foundation's first card sets the starting rank for the run.
        Game.dealCards(getStock().getTop(), getFoundation(), 2);
    }

    @Override
    public boolean updateInfoViews(Resources resources, TextView titleInfo, TextView counterInfo) {
        titleInfo.setText(resources.getString(R.string.game_longest_run));
        // The counter shows the recorded longest run through a format string taken from
        // StringTable.
        counterInfo.setText(String.format(Locale.getDefault(), StringTable.decode(-7881930821359397276L), Game.stats.getLongestRun()));
        return true;
    }

    @Override
    public void resetRunRecord() {
        Game.stats.setLongestRun(0);
    }

    @Override
    public Pile findTargetPile(Card card) {
        // Cards only ever go to the foundation, so the target is that pile or null.
        return card.canPlaceOn(getFoundation()) ? getFoundation() : null;
    }
}
