/*
 * Harness shared by the engine tests. It builds a Robolectric activity and a laid-out table, opens
 * a game by id, and offers helpers that set up positions and read them back as text. Every helper
 * works on the static engine state in Game, so piles, cards, score and history are reached without
 * going through the game object. A test calls open first, then arrange to replace the dealt
 * position.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Pile;

/** Runs games as the play screen joins them: built by id, laid out on a 1080x1920 table, dealt. */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
    protected Activity activity;
    protected RelativeLayout table;
    protected SolitaireGame game;

    @Before
    public void createTable() {
        // Robolectric runs the activity lifecycle on the JVM, which gives the game a real Context
        // and views without a device.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        table = new RelativeLayout(activity);
        // The table is laid out to a fixed size before open, so layout can place piles at stable
        // coordinates that tests compare.
        table.layout(0, 0, 1080, 1920);
    }

    protected SolitaireGame open(int id) {
        game = Game.gameList.create(id);
        game.start(activity);
        // The engine is prepared in the same order the play screen uses: start, layout, then
        // newGame to deal.
        game.layout(table, false, activity);
        game.newGame();
        return game;
    }

    protected static Pile pile(int id) {
        return Game.piles[id];
    }

    /** The first card of that name, "AS" to "KH", "T" for ten. */
    protected static Card card(String name) {
        // In two-deck games each name matches two cards, and this always returns the first one in
        // Game.allCards.
        for (Card card : Game.allCards)
            if (card.toString().equals(name))
                return card;
        throw new IllegalArgumentException(name);
    }

    /**
     * Puts every card face down on the deck pile, then lays out each "pile:cards" spec bottom to
     * top, "+" face up and "-" face down, and starts with no history and no score.
     */
    protected static void arrange(String... specs) {
        for (Card card : Game.allCards) {
            // Every card is gathered onto the stock face down first, so cards not named in any
            // spec stay in the stock.
            Game.moveCard(card, Game.stock, 2);
            card.setFace(false);
        }
        for (String spec : specs) {
            String[] parts = spec.split(":");
            for (String name : parts[1].trim().split(" ")) {
                // substring(0, 2) removes the trailing + or - so the name can be looked up. A spec
                // is therefore read bottom to top, and a later spec that names the same pile keeps
                // adding to it.
                Card card = card(name.substring(0, 2));
                Game.moveCard(card, pile(Integer.parseInt(parts[0])), 2);
                card.setFace(name.endsWith("+"));
            }
        }
        // Clearing history and score after the moves keeps arrange's own moves from being undone
        // or scored.
        Game.history.clear();
        Game.score.reset();
    }

    /** Face-up cards of one suit from one rank to another, as arrange reads them. */
    protected static String up(char suit, int from, int to) {
        StringBuilder s = new StringBuilder();
        // The step runs toward to in either direction. For example, up('S', 13, 11) yields "KS+
        // QS+ JS+", and from == to yields a single card.
        for (int r = from; ; r += from < to ? 1 : -1) {
            // Rank r maps to the character at r - 1, so 1 is A, 10 is T and 13 is K.
            s.append(s.length() == 0 ? "" : " ").append("A23456789TJQK".charAt(r - 1)).append(suit)
                    .append('+');
            if (r == to)
                return s.toString();
        }
    }

    /** The pile bottom to top, as arrange writes it. */
    protected static String show(int id) {
        StringBuilder s = new StringBuilder();
        for (Card card : pile(id).cards)
            s.append(s.length() == 0 ? "" : " ").append(card).append(card.isFaceUp() ? "+" : "-");
        return s.toString();
    }

    protected static void assertSizes(int from, int... sizes) {
        for (int i = 0; i < sizes.length; i++)
            assertEquals("size of pile " + (from + i), sizes[i], pile(from + i).size());
    }

    /** Only the top card of each pile in the range is face up. */
    protected static void assertTopsOnlyUp(int from, int to) {
        // For each card, isFaceUp must equal isTopCard, which means buried cards must be face
        // down. An empty pile passes.
        for (int i = from; i <= to; i++)
            for (Card card : pile(i).cards)
                assertEquals(card + " on " + i, card.isTopCard(), card.isFaceUp());
    }
}
