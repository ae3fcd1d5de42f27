/*
 * Scores moves in a timed cell game with a bonus value taken from the stored stats. Moves into
 * piles 7 to 10 earn the bonus, moves from them back to piles below 7 cost twice that, and moves
 * from piles 11 to 13 into 7 to 10 also earn it. savedTime and bonusValue are read in the
 * constructor and read again in deal after the stats are reset. updateTimerState and deal keep the
 * start time, the elapsed time and the clock in step through Game.stats and Game.session.
 */
package app.solitaire;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.ui.Drawables;

import java.util.ArrayList;

/**
 * Timed variant that scores moves into piles 7 to 10 with a bonus value
 * and charges twice that bonus for moves from them back to the first piles.
 */
public class TimedBonusGame extends CellSolitaire {

    /**
     * Both are refreshed by loadGameState; bonusValue sets the size of each scored move.
     */
    private int savedTime, bonusValue;

    public TimedBonusGame() {
        setupCells();
        setupPiles();
        loadGameState();
        selectedIndex = 2;
        setIcons(Drawables.TIMED_ICON, Drawables.TIMED_ICON_SMALL);
    }

    private void loadGameState() {
        savedTime = Game.stats.getSavedTime();
        bonusValue = Game.stats.getBonusValue();
        setCurrentTime(bonusValue);
        setDisplay(bonusValue);
    }

    @Override
    public int computeScore(ArrayList<Card> moved, int[] fromIndex, int[] toIndex, boolean undo) {
        int from = fromIndex[0];
        int to = toIndex[0];

        // Any pair from piles 11 to 13 into 7 to 10 returns the bonus at once, before the
        // first-pair checks below.
        for (int i=0;i<fromIndex.length;i++) {
            int f = fromIndex[i];
            if (f < 11 || f > 13) continue;
            int t = toIndex[i];
            if (t < 7 || t > 10) continue;
            return bonusValue;
        }

        // Example: with bonusValue 10, a move from pile 2 to pile 8 scores 10, and a move from
        // pile 8 back to pile 2 scores -20; undo is not consulted.
        if (from < 7 && to >= 7 && to <= 10) return bonusValue;
        else if (from >= 7 && from <= 10 && to < 7) return -2 * bonusValue;

        return 0;
    }

    @Override
    public void updateTimerState() {
        boolean timerActive = Game.stats.isTimerActive();
        boolean paused = Game.stats.isPaused();
        // An active timer takes the clock's current time as its start and the session start as its
        // elapsed value.
        if (timerActive) {
            Game.stats.setStartTime(Game.clock.now());
            Game.stats.setElapsed(Game.session.getStart());
        }
        // The timer starts once the clock passes the limit when the timer is active, or passes 0
        // when it is not.
        if (!Game.timer.isRunning() && Game.clock.now() > (timerActive ? Game.stats.getLimit() : 0L))
            Game.timer.start();
        // A pause resets start and elapsed and clears its own flag, so the reset happens on a
        // single call.
        if (paused) {
            Game.stats.setStartTime(Drawables.DEFAULT_START_TIME);
            Game.stats.setElapsed(0L);
            Game.stats.setPaused(false);
        }
    }

    @Override
    public boolean canContinue(long seconds) {
        // seconds is not used. Play continues when the timer is inactive or paused.
        return !Game.stats.isTimerActive() || Game.stats.isPaused();
    }

    @Override
    public boolean isTimerPaused() {
        return Game.stats.isPaused();
    }

    @Override
    public void deal() {
        super.deal();
        // Stats are reset before loadGameState, so the fields are read again from the cleared
        // stats.
        Game.stats.resetStats();
        Game.stats.clearTimer();

        loadGameState();

        long startTime = 0;
        if (Game.stats.isTimerActive()) {
            startTime = Game.stats.getStartTime();
            Game.stats.setStored(startTime);
            // Backdates the session start by the stored seconds so that elapsed time includes
            // them.
            Game.session.setStart(System.currentTimeMillis() - Game.stats.getSeconds() * 1000L);
        }

        // startTime stays 0 when the timer is inactive, which makes the clock's elapsed value
        // -savedTime; practice games leave the clock untouched.
        if (!Game.isPractice)
            Game.clock.setElapsed(startTime - savedTime);
    }
}
