/*
 * Checks the engine's undo across games 14, 15 and 0. It restores card faces as well as positions,
 * returns only the points the undone step earned, keeps a bounded history, and reverses the
 * stock's turn-back in two steps.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.solitaire.core.Game;

/** The engine's undo: faces, score and the history's limit. */
public class UndoTest extends EngineTestBase {

    @Test public void undoTurnsDownWhatTheGameTurnedUp() {
        open(15);
        arrange("28:5C+", "18:6D+", "19:7D+", "9:5H-");
        assertTrue(game.tap(card("6D")));
        assertTrue(game.tap(card("7D")));
        // Moving 7D off pile 19 leaves nothing covering pile 9, so 5H turns face up; the undo must
        // turn it face down again.
        assertEquals("5H+", show(9));
        assertTrue(game.undo());
        assertEquals("7D+", show(19));
        assertEquals("5H-", show(9));
    }

    @Test public void undoTakesBackOnlyThePointsTheStepGave() {
        open(14);
        arrange("1:KC+", "4:5C+", "29:8D+");
        assertTrue(game.tap(card("5C")));
        assertEquals(50, Game.score.value());
        assertEquals(1, game.tapStock());
        // KC reaches pile 28 without being tapped, and this adds no points.
        assertEquals(28, card("KC").getPileIndex());
        assertEquals(50, Game.score.value());
        long[] after = new long[3];
        for (int i = 0; i < 3; i++) {
            assertTrue(game.undo());
            after[i] = Game.score.value();
        }
        // Only the third undo takes back the pair's 50, because the two later steps added nothing.
        assertEquals("[50, 50, 0]", java.util.Arrays.toString(after));
    }

    @Test public void klondikeKeepsItsLastFifteenSteps() {
        open(0);
        arrange("0:KS+", "1:QH+", "2:5C+");
        for (int i = 0; i < 16; i++)
            assertEquals(1, game.tapStock());
        for (int i = 0; i < 15; i++)
            assertTrue(game.undo());
        assertFalse(game.undo());
    }

    @Test public void undoAfterTheTurnBackLeavesTheStockFaceDown() {
        open(0);
        arrange("0:KS+", "1:QH+", "2:5C+");
        while (!pile(14).isEmpty())
            game.tapStock();
        String before = show(11) + "|" + show(12) + "|" + show(13) + "|" + show(14);
        game.tapStock();
        assertTrue(game.undo());
        // The single tapStock after the stock runs out takes two undos to reverse. After the
        // first, piles 11 to 13 are empty and no stock card is face up; the second restores all
        // four piles exactly.
        assertEquals("", show(11) + show(12) + show(13));
        assertFalse(show(14).contains("+"));
        assertTrue(game.undo());
        assertEquals(before, show(11) + "|" + show(12) + "|" + show(13) + "|" + show(14));
    }
}
