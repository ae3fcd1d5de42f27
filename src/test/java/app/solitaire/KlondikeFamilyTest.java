/*
 * Tests five games, ids 0 to 4: two Klondike-style games, a cell game, a timed game and a free
 * cell game with a refill pile. Each test checks a deal, or arranges a position through
 * EngineTestBase and drives it. The checks cover hints, drops and taps, stock draws and recycles,
 * automatic finishes, scores, and undo stepping back one recorded move at a time. The expected
 * scores come from the engine's shared static Game.score.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;

/** Games 0-4: KlondikeGame, KlondikeGame2, CellSolitaire, TimedBonusGame, FreeCellGame2. */
public class KlondikeFamilyTest extends EngineTestBase {

    // ---- KlondikeGame (0)

    @Test public void klondikeDeal() {
        open(0);
        // Piles 0 to 5 hold 1 to 6 cards, three waste piles hold one each, and the stock holds 28:
        // 21 + 3 + 28 = 52. Piles 6 to 10 start empty.
        assertSizes(0, 1, 2, 3, 4, 5, 6, 0, 0, 0, 0, 0, 1, 1, 1, 28);
        assertTopsOnlyUp(0, 13);
        assertEquals(-1, pile(14).firstFaceUp());
        for (int i = 11; i <= 13; i++)     // the waste piles lie between the foundations and stock
            assertTrue(pile(i).getX() > pile(10).getX() && pile(i).getX() < pile(14).getX());
    }

    @Test public void klondikePlay() {
        open(0);
        arrange("0:KS+", "1:5C- QH+", "13:AD+");
        Move hint = game.hint();
        assertSame(card("QH"), hint.card);
        assertSame(pile(0), hint.pile);
        assertFalse(game.drop(card("AD"), pile(0)));
        assertTrue(game.drop(card("QH"), pile(0)));
        assertEquals("5C+", show(1));
        assertTrue(game.tap(card("AD")));
        assertEquals("AD+", show(7));
        assertEquals(45, Game.score.value());
        // Once AD has left, all three waste piles are empty, so three cards are drawn from the 48
        // left in stock: 45.
        assertSizes(11, 1, 1, 1, 45);          // the empty waste piles draw three again
        assertTrue(game.undo());
        // The first undo takes back that automatic draw, and the next restores AD to waste pile 13
        // along with its score.
        assertSizes(11, 0, 0, 0, 48);
        assertTrue(game.undo());
        assertEquals("AD+", show(13));
        assertEquals(0, Game.score.value());
        assertTrue(game.undo());
        assertEquals("5C- QH+", show(1));
        assertEquals(1, game.tapStock());
        assertSizes(11, 2, 1, 1, 45);
        // After a fresh draw, AD lies at the bottom of waste pile 11, below the new card.
        assertEquals("AD+", show(11).substring(0, 3));
    }

    @Test public void klondikeWastePilesDrawAndRecycle() {
        open(0);
        arrange("0:KS+", "1:QH+", "2:5C+");
        int taps = 0;
        int result;
        // tapStock returns 1 for a draw and 2 for a recycle.
        while ((result = game.tapStock()) == 1)
            taps++;
        assertEquals(2, result);
        // 49 stock cards drawn three at a time take 17 taps, 16 × 3 + 1. The recycle then costs 50
        // and draws three again: 49 − 3 = 46.
        assertEquals(17, taps);
        assertEquals(-50, Game.score.value());
        assertSizes(11, 1, 1, 1, 46);
        assertEquals(-1, pile(14).firstFaceUp());
        assertTrue(game.undo());
        // Two undos reverse the new draw and the recycle, which leaves the stock empty and the
        // score at 0.
        assertTrue(game.undo());
        assertSizes(14, 0);
        assertEquals(0, Game.score.value());
    }

    @Test public void klondikeAutoFinishesOrderedGame() {
        open(0);
        arrange("7:" + up('S', 1, 12), "8:" + up('H', 1, 12), "9:" + up('D', 1, 11),
                "10:" + up('C', 1, 12), "0:KS+", "1:KH+", "2:KD+ QD+", "3:KC+");
        assertTrue(game.tap(card("QD")));
        assertTrue(game.hasEnded());
        assertSizes(7, 13, 13, 13, 13);
        // Tapping QD ends the game after five foundation moves, QD and four kings, at 60 each.
        assertEquals(60 * 5, Game.score.value());
    }

    // ---- KlondikeGame2 (1)

    @Test public void klondike2Deal() {
        open(1);
        // 1 + 6 + 7 + 8 + 9 + 10 + 11 = 52. Foundations 7 to 10 start empty.
        assertSizes(0, 1, 6, 7, 8, 9, 10, 11, 0, 0, 0, 0);
        for (int i = 1; i <= 6; i++)
            assertEquals(i, pile(i).firstFaceUp());
        assertTrue(pile(0).getCard(0).isFaceUp());
    }

    @Test public void klondike2Play() {
        open(1);
        arrange("0:KD+", "1:KS+", "2:4C- QS+ 7H+", "3:AH+");   // pile 0 keeps the deck
        assertFalse(game.drop(card("QS"), pile(1)));   // a drag needs a run
        assertFalse(game.drop(card("7H"), pile(1)));
        assertTrue(game.tap(card("QS")));              // a tap takes the cards above too
        assertEquals("KS+ QS+ 7H+", show(1));
        assertEquals("4C+", show(2));
        assertTrue(game.tap(card("AH")));
        // The AH move to a foundation scores 60 in this game.
        assertEquals(60, Game.score.value());
        assertEquals(0, game.tapStock());
        assertNotNull(game.hint());
        assertTrue(game.undo());
        assertTrue(game.undo());
        assertEquals("4C- QS+ 7H+", show(2));
        assertEquals(0, Game.score.value());
    }

    @Test public void klondike2AutoFinishesRevealedPiles() {
        open(1);
        arrange("7:" + up('S', 1, 11), "8:" + up('H', 1, 12), "9:" + up('D', 1, 12),
                "10:" + up('C', 1, 12), "0:KS+ QS+", "1:KH+", "2:KD+", "3:KC+");
        // QS is moved with moveCard instead of arrange, so it lies on pile 4 without clearing
        // history or score.
        Game.moveCard(card("QS"), pile(4), 2);
        assertTrue(game.tap(card("QS")));
        assertTrue(game.hasEnded());
        // Five foundation moves at 60 each finish the game.
        assertEquals(60 * 5, Game.score.value());
    }

    // ---- CellSolitaire (2) and TimedBonusGame (3)

    @Test public void cellDeal() {
        open(2);
        // Seven columns of 1 to 7 hold 28 cards, three cells hold 1 each, and the stock holds 21:
        // 28 + 3 + 21 = 52.
        assertSizes(0, 1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 0, 1, 1, 1, 21);
        assertTopsOnlyUp(0, 13);
    }

    @Test public void cellPlay() {
        open(2);
        arrange("0:KS+", "1:5C- QH+", "2:9S- 3D+", "12:2C+", "13:AD+");
        assertFalse(game.tap(card("2C")));               // cell 12 waits for cell 13
        assertFalse(game.drop(card("QH"), pile(3)));     // an empty column takes a king only
        assertTrue(game.drop(card("QH"), pile(0)));
        assertTrue(game.tap(card("AD")));
        assertEquals("AD+", show(7));
        assertSame(card("2C"), game.hint().card);          // now that cell 13 is empty
        assertEquals(1, game.tapStock());
        // The draw fills cells 11 to 13, and cell 11 ends up with two cards.
        assertSizes(11, 2, 1, 1);
        assertTrue(game.undo());
        // Undo reverses the draw and leaves 2C alone on cell 12 again.
        assertEquals("2C+", show(12));
        assertTrue(game.undo());
        assertEquals("AD+", show(13));
    }

    @Test public void cellAutoFinishesWhenOnlyOrderedCardsAreLeft() {
        open(2);
        arrange("7:" + up('S', 1, 12), "8:" + up('H', 1, 12), "9:" + up('D', 1, 11),
                "10:" + up('C', 1, 12), "0:KS+", "1:KH+", "2:KD+ QD+", "13:KC+");
        assertTrue(game.tap(card("QD")));
        assertTrue(game.hasEnded());
        assertEquals(0, Game.score.value());              // the cell game keeps no score
    }

    @Test public void timedGameRunsTheClockAndScoresItsBonus() {
        open(3);
        assertSizes(0, 1, 2, 3, 4, 5, 6, 7);
        // Game 3 is the cell game with its clock started at the deal.
        assertTrue(Game.timer.isRunning());
        arrange("0:9S- 2D+", "1:9C- 3C+", "13:AD+");
        assertTrue(game.tap(card("AD")));
        assertTrue(game.tap(card("2D")));
        // Two foundation moves give 20 in this game.
        assertEquals(20, Game.score.value());
        assertTrue(game.drop(card("2D"), pile(1)));
        // Moving 2D off its foundation takes back the 20 it scored, and undoing that move returns
        // it.
        assertEquals(0, Game.score.value());
        assertTrue(game.undo());
        assertEquals(20, Game.score.value());
    }

    // ---- FreeCellGame2 (4)

    @Test public void freeCell2Deal() {
        open(4);
        // Piles 0 to 3 hold one card each, refill pile 4 holds 13, foundation 5 holds 1, reserve
        // 11 holds 1 and pile 12 holds 33: 4 + 13 + 1 + 1 + 33 = 52.
        assertSizes(0, 1, 1, 1, 1, 13, 1, 0, 0, 0, 0, 0, 1, 33);
        // Only the top card of the 13 on pile 4 is face up.
        assertEquals(12, pile(4).firstFaceUp());
        assertTrue(show(5).endsWith("+") && show(11).endsWith("+"));
    }

    @Test public void freeCell2Play() {
        open(4);
        arrange("5:7S+", "0:9H+", "1:8S+", "2:9C+", "3:KC+", "4:2D- 3D- 6D+", "9:8D+", "11:8H+");
        // startGame is called after arrange, which replaces the dealt position.
        game.startGame();
        assertFalse(game.tap(card("8D")));                // reserve 9 lies under reserve 11
        assertFalse(game.drop(card("8H"), pile(4)));
        assertTrue(game.drop(card("8S"), pile(0)));
        assertEquals("6D+", show(1));                     // the empty column refills from pile 4
        assertEquals("2D- 3D+", show(4));
        assertTrue(game.tap(card("8H")));                 // to pile 2, the index of its suit
        assertEquals("9C+ 8H+", show(2));
        // The 8H move scores 45.
        assertEquals(45, Game.score.value());
        assertEquals(1, pile(11).size());                 // the emptied reserve refilled face up
        assertEquals(1, game.tapStock());
        // tapStock adds a card to reserve 11, face up.
        assertEquals(2, pile(11).size());
        assertTrue(pile(11).getTopCard().isFaceUp());
        assertNotNull(game.hint());
        game.undo();
        game.undo();
        game.undo();
        // Three undos reverse the draw, the refill and the 8H move, and the score returns to 0.
        assertEquals("8H+", show(11));
        assertEquals(0, Game.score.value());
    }

    @Test public void freeCell2FoundationsStartAtTheBaseRankAndWrap() {
        open(4);
        arrange("5:QS+", "0:KS+", "1:AH+");
        // QS on pile 5 sets the base rank of every foundation to Q.
        game.startGame();
        assertFalse(card("KD").canStackOn(pile(6)));   // an empty foundation takes the base rank
        assertTrue(card("QH").canStackOn(pile(6)));
        assertTrue(game.tap(card("KS")));
        assertEquals("QS+ KS+", show(5));
        assertTrue(card("AS").canStackOn(pile(5)));    // and wraps from king to ace
        assertTrue(card("KC").canStackOn(pile(1)));    // a king on an ace in the tableau
        assertFalse(card("KD").canStackOn(pile(1)));   // in alternating colours
        assertFalse(card("QC").canStackOn(pile(4)));   // the refill pile takes nothing
    }

    @Test public void freeCell2AutoFinishesWhenKingsLieUnderEveryColumn() {
        open(4);
        arrange("5:" + up('S', 1, 11), "6:" + up('H', 1, 12), "7:" + up('D', 1, 12),
                "8:" + up('C', 1, 12), "0:KS+ QS+", "1:KH+", "2:KD+", "3:KC+");
        game.startGame();
        assertTrue(game.tap(card("QS")));
        assertTrue(game.hasEnded());
        // QS and four kings go to the foundations, five moves at 60 each.
        assertEquals(60 * 5, Game.score.value());
    }
}
