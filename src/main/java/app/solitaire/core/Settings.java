/*
 * Answers the games' rule questions with fixed values. The boolean rules return constants, the
 * mode getters return StringTable tokens or a CompareMode, and the refresh and reset methods
 * change nothing. So every call gives the same answer for the life of the object, whatever a game
 * reloads before a deal.
 */
package app.solitaire.core;

import app.solitaire.SolitaireGame.CompareMode;
import app.solitaire.util.StringTable;

/**
 * The games' rule options. A mode the games select by comparing with a StringTable token is
 * held as that token; the defaults give each game its working mode.
 */
public class Settings {
    /** Three-card draw for the Klondike player variant. */
    private final String playerVariant = StringTable.get(-7881930984568154524L);

    public String defaultVariant() {
        return playerVariant;
    }

    /**
     * Every index gets the same token as defaultVariant; the index is not read.
     */
    public String variantOf(int index) {
        return playerVariant;
    }

    /** Reloads the player's variant before a deal; it stays at its default. */
    public void resetVariant(int index) {
    }

    /** Foundations accept dropped cards. */
    public boolean isAllowed() {
        return true;
    }

    /**
     * Supermoves, relaxed drops and family moves all follow isAllowed, so all three are on
     * whenever isAllowed is.
     */
    public boolean allowsSupermoves() {
        return isAllowed();
    }

    public boolean isRelaxed() {
        return isAllowed();
    }

    /** SpiderGame's stock tap: off, so the waste card goes to the shortest tableau pile. */
    public boolean isEnabled() {
        return false;
    }

    /** Reloads the options; they stay at their defaults. */
    public void refresh() {
    }

    /**
     * Both deck resets go through refresh and so leave every option as it was.
     */
    public void resetDeck() {
        refresh();
    }

    public void resetDeckSeven() {
        refresh();
    }

    /** Uncovered kings leave the pyramid by themselves. */
    public boolean isAutoMoveEnabled() {
        return true;
    }

    /** The pyramid game's goal: clearing the pyramid wins. */
    public String getGoalMode() {
        // Each call builds a new string equal to the token StringTable gives this id, so callers
        // must compare with equals rather than ==.
        return StringTable.decode(-7881930744049985948L);
    }

    /** The pyramid game's option: its goal. */
    public String getGameOption() {
        return getGoalMode();
    }

    /** Reserve piles build up in suit. */
    public boolean allowsFamilyMove() {
        return isAllowed();
    }

    /** Row deal mode of the seven-column game: three cards to each of four rows. */
    public String getDealModeSeven() {
        // The seven- and ten-column deal modes read different ids, so they stay distinct tokens.
        return StringTable.decode(-7881930847129201052L);
    }

    /** Row deal mode of the ten-column game: three cards to each of four rows. */
    public String getDealModeTen() {
        return StringTable.decode(-7881930769819789724L);
    }

    /** Cards that count as equal in the two-deck games' pointless-move test. */
    public CompareMode getValueRule() {
        // Always the same constant, so the two-deck games never switch to another comparison.
        return CompareMode.SAME_VALUE_AND_FAMILY;
    }
}
