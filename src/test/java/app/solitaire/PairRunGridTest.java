/*
 * Checks game ids 14 to 18 through the shared engine harness. Each test opens a game, places
 * chosen cards with arrange, then drives tap, drop, tapStock, hint and undo, and checks pile text
 * and the static score. In the pile text a card code followed by + is face up and one followed by
 * - is face down, the same codes arrange takes. Score and stats live on Game, so each assertion
 * reads the state left by every call before it in the same test.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.util.StringTable;
import settings.SettingsMenu;

/** Games 14-18: PairSumRules, LongestRunGame, RunStreakSolitaire, GridSolitaire, AlternatingStackRules. */
public class PairRunGridTest extends EngineTestBase {

    /**
     * Scans the table's children in order and returns the text of the first TextView, or null when
     * there is none; the alternating game shows the rank it needs next there.
     */
    private String label() {
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i) instanceof TextView)
                return ((TextView) table.getChildAt(i)).getText().toString();
        return null;
    }

    // ---- PairSumRules (14)

    @Test public void pyramidDeal() {
        open(14);
        // The count starts with piles 28, 29 and 31 and the loop adds piles 0 to 27, so reaching
        // 52 requires every card to sit in one of those piles.
        int cards = pile(28).size() + pile(29).size() + pile(31).size();
        for (int i = 0; i < 28; i++) {
            // For piles 0 to 20 the expected size is 1; for the bottom row 21 to 27 the expected
            // value is the pile's own size, so only the check below (at most one card) constrains
            // them.
            assertEquals(i < 21 ? 1 : pile(i).size(), pile(i).size());   // only open kings leave
            assertTrue(pile(i).size() <= 1);
            cards += pile(i).size();
        }
        assertEquals(52, cards);
        for (Card king : pile(28).cards)
            assertEquals(13, king.getRank());
        assertEquals(0, pile(31).getFaceDownCount());      // dealt open
    }

    @Test public void pairLeavesAndComesBackAsOneStep() {
        open(14);
        // Only the bottom row is open: 9S and 4H sum to 13 and pair, KD can leave alone, and QC
        // lies on the waste, pile 29.
        arrange("21:9S+", "22:4H+", "23:KD+", "29:QC+");
        assertEquals(card("9S"), game.hint().card);
        assertFalse(game.drop(card("9S"), pile(29)));      // 9 + Q is no pair
        // The tap finds 9S's partner 4H and moves both to pile 28 as one step worth 50, so a
        // single undo restores both piles and resets the score to 0.
        assertTrue(game.tap(card("9S")));
        assertEquals("4H+ 9S+", show(28));
        assertEquals(50, Game.score.value());
        assertTrue(game.undo());
        assertEquals("9S+", show(21));
        assertEquals("4H+", show(22));
        assertEquals(0, Game.score.value());
        assertTrue(game.tap(card("KD")));                  // a king leaves alone
        assertEquals(50, Game.score.value());
        // tapStock returns 1 when it draws, so the waste then holds QC and the drawn card.
        assertEquals(1, game.tapStock());
        assertEquals(2, pile(29).size());
    }

    // ---- LongestRunGame (15)

    @Test public void longestRunDeal() {
        open(15);
        for (int i = 0; i < 28; i++)
            assertEquals(i > 17, pile(i).getTopCard().isFaceUp());
        // Piles 28 and 29 hold 1 and 23 cards, which with the 28 dealt piles makes 52.
        assertSizes(28, 1, 23);
        assertTrue(pile(28).getTopCard().isFaceUp());
    }

    @Test public void runScoresGrowAndUndoTakesBackTheLast() {
        open(15);
        // 5H on pile 28 starts the run; 6S and 7D each continue it by one rank, 2C does not, and
        // 9C on pile 0 starts face down.
        arrange("28:5H+", "0:9C-", "20:6S+", "21:7D+", "22:2C+");
        assertFalse(game.drop(card("6S"), pile(28)));      // nothing is dragged in this game
        assertFalse(game.tap(card("2C")));
        assertTrue(game.tap(card("6S")));
        assertEquals("9C+", show(0));                      // its covering piles are empty
        assertTrue(game.tap(card("7D")));
        // The first card of a run scores 50 and the second 100, and the carry-over test below
        // gives 150 for the third, so each card is worth 50 more than the one before.
        assertEquals(50 + 100, Game.score.value());
        assertEquals(2, Game.stats.getLongestRun());
        assertTrue(game.undo());
        assertEquals(50, Game.score.value());
        assertEquals(1, game.tapStock());                  // the waste ends the run
        open(15);
        assertEquals(2, Game.stats.getLongestRun());       // the record stays
    }

    // ---- RunStreakSolitaire (16)

    @Test public void runStreakDeal() {
        open(16);
        // Piles 0 to 6 hold five cards each, pile 7 one and pile 8 sixteen, 52 in all; firstFaceUp
        // of 0 means the whole pile is open, and -1 means none of it is.
        assertSizes(0, 5, 5, 5, 5, 5, 5, 5, 1, 16);
        assertEquals(0, pile(0).firstFaceUp());
        assertEquals(-1, pile(8).firstFaceUp());
    }

    @Test public void runStreakPlaysTopCardsOnly() {
        open(16);
        // 4S lies under 2C, and 9C does not follow 5H, so of the cards placed only 6D is playable.
        arrange("7:5H+", "0:4S+ 2C+", "1:6D+", "2:9C+");
        assertFalse(game.tap(card("4S")));                 // not the top card
        assertFalse(game.tap(card("9C")));
        assertEquals(card("6D"), game.hint().card);
        assertTrue(game.tap(card("6D")));
        assertEquals(50, Game.score.value());
        assertEquals(1, game.tapStock());
        // Two undos are needed: the first reverses the draw, the second the play and its 50
        // points.
        assertTrue(game.undo());
        assertTrue(game.undo());
        assertEquals("6D+", show(1));
        assertEquals(0, Game.score.value());
    }

    @Test public void runCarriesOverToTheNextOpening() {
        open(16);
        arrange("7:5H+", "0:6D+", "1:7S+");
        assertTrue(game.tap(card("6D")));
        assertTrue(game.tap(card("7S")));
        game.saveScore();                                  // the play screen pauses
        open(16);
        arrange("7:8C+", "0:9H+");
        assertTrue(game.tap(card("9H")));
        // The run count survives saveScore and the reopening, so the first match in the new deal
        // scores as the run's third card.
        assertEquals(150, Game.score.value());             // the third card of the run
    }

    @Test public void runGamesScoreWithAnUndoLimitOfZero() {
        // An undo limit of 0 must not stop either run game from scoring; the static setting is
        // restored to 10 in the finally block, because it would otherwise carry into later tests.
        SettingsMenu.undoLimit = 0;
        try {
            open(15);
            arrange("28:5H+", "20:6S+");
            assertTrue(game.tap(card("6S")));
            assertEquals(50, Game.score.value());
            open(16);
            arrange("7:5H+", "0:6D+");
            assertTrue(game.tap(card("6D")));
            assertEquals(50, Game.score.value());
        } finally {
            SettingsMenu.undoLimit = 10;
        }
    }

    // ---- GridSolitaire (17)

    @Test public void gridDeal() {
        open(17);
        // Piles 8 and 17 start empty.
        assertSizes(8, 0);
        assertSizes(17, 0);
        int cards = 0;
        for (int i = 0; i < 54; i++) {
            cards += pile(i).size();
            assertTrue(pile(i).size() <= 1);
            // Across the 54 piles each holds at most one card and no king lies outside pile 0; 48
            // or 49 cards are dealt in all.
            assertTrue(i == 0 || pile(i).isEmpty() || pile(i).getTopCard().getRank() != 13);
        }
        assertTrue(cards == 48 || cards == 49);
    }

    @Test public void gridScoresNeighbourPairsAndCountsUndos() {
        open(17);
        arrange("1:2H+", "2:3H+", "4:5H+", "5:4H+", "7:QC+", "8:AD+");
        assertFalse(game.drop(card("5H"), pile(20)));      // no neighbour fits
        assertTrue(game.tap(card("4H")));                  // between 3H and 5H
        // The score counts every neighbouring pair on the grid, not only the pairs the moved card
        // makes.
        assertEquals(4 * 25, Game.score.value());          // 2H 3H, 3H 4H, 4H 5H, Q then any ace
        assertTrue(game.undo());
        // After the undo only the pairs 2H 3H and QC AD remain (50), less the 5 that the undo
        // costs.
        assertEquals(2 * 25 - 5, Game.score.value());      // each undo costs the penalty
        assertEquals(0, game.tapStock());
        assertNotNull(game.hint());
    }

    // ---- AlternatingStackRules (18)

    @Test public void alternatingDeal() {
        open(18);
        // Piles 0 to 8 start empty, pile 9 holds one open card and pile 10 holds the other 51.
        assertSizes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 51);
        assertTrue(pile(9).getTopCard().isFaceUp());
        assertEquals(StringTable.decode(-7881930752639920540L), label());
    }

    @Test public void alternatingPlay() {
        open(18);
        arrange("9:6C+", "0:7H+");
        assertTrue(game.tap(card("6C")));                  // pile 8 starts with a 6
        assertEquals("5", label());                        // and needs a 5 next
        // Each card placed on a pile here scores 60.
        assertEquals(60, Game.score.value());
        assertEquals(1, pile(9).size());                   // the waste refilled from the stock
        assertTrue(game.drop(card("7H"), pile(4)));        // piles 4-7 start with a 7
        assertEquals(120, Game.score.value());
        assertTrue(game.undo());
        assertEquals("7H+", show(0));
        assertFalse(game.drop(pile(9).getTopCard(), pile(0)));   // pile 0 holds one card
        assertEquals(60, Game.score.value());
        assertEquals(1, game.tapStock());
        // Draws until tapStock stops returning 1, so the loop ends only once the stock runs out
        // and the waste is turned back, which costs 200.
        while (game.tapStock() == 1)
            ;
        assertEquals(60 - 200, Game.score.value());        // the waste went back to the stock
        assertEquals(1, pile(9).size());
    }
}
