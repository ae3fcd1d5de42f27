/*
 * Gathers the drawable resource ids the games show, plus two plain constants: the value the menu
 * saves when no game is open, and the start time a timer gets back when it is unpaused. The
 * private constructor keeps the class a holder of constants, never instantiated, so every game
 * reads the same ids through these names.
 */
package app.solitaire.ui;

import app.smartwatchstudios.solitaire.R;

/** The games' art, each a plain placeholder image in res/drawable. */
public final class Drawables {
    private Drawables() {
    }

    /** No game: the menu's saved current game when none is open. */
    public static final int NO_GAME = -1;

    public static final int CARD_BACK = R.drawable.card_back;
    public static final int CARD_BACK_ALT = R.drawable.card_back_alt;
    public static final int cellSolitaireImage = R.drawable.cell_solitaire_image;
    public static final int cellSolitaireAltImage = R.drawable.cell_solitaire_alt_image;
    public static final int TIMED_ICON = R.drawable.timed_icon;
    public static final int TIMED_ICON_SMALL = R.drawable.timed_icon_small;
    public static final int spiderCardImage = R.drawable.spider_card_image;
    public static final int spiderCardAltImage = R.drawable.spider_card_alt_image;
    public static final int pairSumImage = R.drawable.pair_sum_image;
    public static final int pairSumIcon = R.drawable.pair_sum_icon;
    public static final int alternatingStackImage = R.drawable.alternating_stack_image;
    public static final int alternatingStackIcon = R.drawable.alternating_stack_icon;

    /** Start time an unpaused timer gets back. */
    public static final long DEFAULT_START_TIME = 0L;
}
