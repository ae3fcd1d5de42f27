/*
 * Tests four column games, ids 10 to 13, through the shared EngineTestBase harness. Each test
 * opens a game and either checks the sizes and faces of its deal, or arranges a fixed position and
 * then drives drop, tap, tapStock and undo. Game.piles, Game.score and Game.history are static
 * engine state that every test shares, so each test begins with open, and arrange before it plays.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.solitaire.core.Game;
import app.solitaire.model.Pile;

/** Games 10-13: TenColumnLayout, SevenColumnLayout, ColumnRules, ReserveSolitaire. */
public class ColumnReserveTest extends EngineTestBase {

    /**
     * Counts cards on every pile, which checks that the deal neither lost nor duplicated a card.
     */
    private static int cardsOnPiles() {
        int n = 0;
        for (Pile pile : Game.piles)
            n += pile.size();
        return n;
    }

    // ---- TenColumnLayout (10)

    @Test public void tenColumnDeal() {
        open(10);
        // The ten columns hold 4 × 6 + 6 × 5 = 54 cards and reserves 18 to 22 hold 5 × 10 = 50.
        // Together that is all 104, so piles 10 to 17 start empty.
        assertSizes(0, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5);
        assertTopsOnlyUp(0, 9);
        assertSizes(18, 10, 10, 10, 10, 10);
        assertEquals(0, pile(18).firstFaceUp());
        assertEquals(104, cardsOnPiles());
    }

    @Test public void tenColumnPlay() {
        open(10);
        // up('C', 1, 10) puts AC at the bottom of reserve 22 and TC on top, which fixes which
        // column each card is dealt to.
        arrange("0:KS+", "1:QH+", "2:9D- 8H+", "22:" + up('C', 1, 10));
        assertNotNull(game.hint());
        assertTrue(game.drop(card("QH"), pile(0)));      // any colour builds down
        assertFalse(game.drop(card("8H"), pile(0)));
        assertEquals(1, game.tapStock());                 // a row from the last reserve
        // The row is dealt from the top of the reserve, one card per column: TC to column 0, 9C to
        // column 1 and 8C to column 2.
        assertEquals("KS+ QH+ TC+", show(0));
        assertEquals("9D- 8H+ 8C+", show(2));
        assertEquals(0, pile(22).size());
        assertTrue(game.undo());
        assertEquals(10, pile(22).size());
        assertEquals("KS+ QH+", show(0));
    }

    @Test public void completedRunLeavesForAFoundationAndComesBack() {
        open(10);
        // Column 0 holds a face-down 9C under KS down to 2S. Dropping AS completes a thirteen-card
        // run.
        arrange("0:9C- " + up('S', 13, 2), "1:AS+");
        assertTrue(game.drop(card("AS"), pile(0)));
        assertEquals(13, pile(10).size());
        assertEquals("9C+", show(0));
        // The run leaves for foundation pile 10 and scores 200, and the 9C beneath it turns face
        // up. Undo reverses all of it: 14 cards back on column 0 and the score back to 0.
        assertEquals(200, Game.score.value());
        assertTrue(game.undo());
        assertEquals(0, pile(10).size());
        assertEquals(14, pile(0).size());
        assertEquals(0, Game.score.value());
    }

    // ---- SevenColumnLayout (11)

    @Test public void sevenColumnDealsEveryCardOnceAndEveryRowFindsItsCards() {
        open(11);
        // Columns 0 to 6 hold 1 + 2 + … + 7 = 28 cards, and piles 11 to 14 hold 3 + 7 + 7 + 7 =
        // 24, for 52 in all.
        assertSizes(0, 1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 0, 3, 7, 7, 7);
        assertTopsOnlyUp(0, 6);
        assertEquals(52, cardsOnPiles());
        for (int row = 0; row < 4; row++)
            assertEquals(1, game.tapStock());
        // The four rows add 4, 4, 4, 3, 3, 3 and 3 cards to columns 0 to 6, which are the 24
        // reserve cards. A fifth tap finds nothing left and returns 0.
        assertSizes(0, 5, 6, 7, 7, 8, 9, 10, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(0, game.tapStock());
    }

    @Test public void sevenColumnPlay() {
        open(11);
        arrange("0:KH+", "1:9C- QS+", "2:5D+", "11:2C+ 3C+ 4C+");
        assertTrue(game.drop(card("QS"), pile(0)));
        assertEquals("9C+", show(1));
        assertFalse(game.drop(card("5D"), pile(0)));
        // Pile 11 is dealt top first, so 4C lands on column 0 and 2C on column 2.
        assertEquals(1, game.tapStock());                 // pile 11 deals to three columns
        assertEquals("KH+ QS+ 4C+", show(0));
        assertEquals("5D+ 2C+", show(2));
        assertTrue(game.undo());
        assertEquals("2C+ 3C+ 4C+", show(11));
        assertNotNull(game.hint());
    }

    // ---- ColumnRules (12)

    @Test public void columnGameDealsOpenly() {
        open(12);
        // 1 + 2 + … + 8 + 8 + 8 = 52, so the ten columns take the whole deck and piles 10 to 14
        // stay empty.
        assertSizes(0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8, 0, 0, 0, 0);
        for (int i = 0; i < 10; i++)
            assertEquals(0, pile(i).getFaceDownCount());
    }

    @Test public void columnGamePlaysAndFinishesBySuits() {
        open(12);
        // Three columns hold KS to 7S, KH to 7H, KD to 7D and KC to 7C. Four others hold a lower
        // run of the same suit: 6S, 6H to 2H, 6D and 6C. AH sits alone on column 8.
        arrange("0:" + up('S', 13, 7), "1:" + up('S', 6, 1),
                "2:" + up('H', 13, 7), "3:" + up('H', 6, 2),
                "4:" + up('D', 13, 7), "5:" + up('D', 6, 1),
                "6:" + up('C', 13, 7), "7:" + up('C', 6, 1), "8:AH+");
        assertFalse(game.drop(card("5S"), pile(2)));      // 5S onto 7H: no
        assertEquals(0, game.tapStock());
        assertTrue(game.drop(card("AH"), pile(3)));
        assertTrue(game.hasEnded());                      // whole columns join, runs leave
        // Completing the position ends the game with four runs scored at 200 each, 800 in total.
        assertEquals(4 * 200, Game.score.value());
    }

    // ---- ReserveSolitaire (13)

    @Test public void reserveDeal() {
        open(13);
        // Eight columns of five hold 40 cards, reserves 8 to 19 hold 12 more, and foundation 20
        // starts empty.
        assertSizes(0, 5, 5, 5, 5, 5, 5, 5, 5);
        for (int i = 8; i < 20; i++)
            assertEquals(1, pile(i).size());
        // These exact cards are expected in every deal of this game, whatever the shuffle.
        assertEquals("7H+", show(8));
        assertEquals("KC+", show(19));
        assertEquals(0, pile(20).size());
    }

    @Test public void reservePilesBuildUpInSuitWithWrap() {
        open(13);
        arrange("8:7H+", "19:KC+", "0:3S+ AC+", "1:5D+ 2C+", "2:8H+", "3:5C+ 9H+");
        assertNotNull(game.hint());
        // An empty-suit successor of K is A, so 2C is refused on KC until AC is there.
        assertFalse(game.drop(card("2C"), pile(19)));     // K takes the ace first
        assertFalse(game.drop(card("5D"), pile(20)));     // the foundation takes nothing
        assertTrue(game.drop(card("AC"), pile(19)));      // K, then A
        assertTrue(game.tap(card("2C")));
        assertEquals("KC+ AC+ 2C+", show(19));
        // before is read after the AC and 2C moves, so the next check counts only the 8H move.
        long before = Game.score.value();
        assertTrue(game.tap(card("8H")));
        // 8H builds up on 7H in reserve 8, which is worth 50.
        assertEquals(before + 50, Game.score.value());
        assertEquals(0, game.tapStock());
        assertTrue(game.undo());
        // Two undos reverse the 8H move and the 2C move, and each restores the score it changed.
        assertTrue(game.undo());
        assertEquals("5D+ 2C+", show(1));
        assertEquals(before, Game.score.value());
    }

    @Test public void reserveMoveLimitDoublesWithEachEmptyColumn() {
        open(13);
        // No column is empty, so two cards cannot move together at first.
        arrange("8:7H+", "0:9S+ 8D+", "1:TC+", "2:2H+", "3:3H+", "4:4H+", "5:5H+", "6:6H+", "7:8H+");
        assertFalse(game.drop(card("9S"), pile(1)));      // two cards, no empty column
        assertTrue(game.tap(card("8H")));                 // onto 7H: column 7 empties
        // An empty target column does not count toward the limit, so only one card may move there.
        // Elsewhere the one empty column doubles the limit to two.
        assertFalse(game.drop(card("9S"), pile(7)));      // into the empty column: one card
        assertTrue(game.drop(card("9S"), pile(1)));       // elsewhere: two
        assertEquals("TC+ 9S+ 8D+", show(1));
    }
}
