/*
 * Tests five games, ids 5 to 9, through EngineTestBase: a free cell game, a discard game and three
 * two-deck or stepping games. Each test first checks the dealt sizes and faces, then arranges a
 * fixed position. It drives tap, drop, tapStock and undo, and checks piles, score and hints after
 * each step. The score and piles are static engine state, so every value is read again after each
 * action.
 */
package app.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import app.solitaire.core.Game;

/** Games 5-9: FreeCellLayout, FreeCellGame, SpiderLayout, SpiderGame2, SpiderGame. */
public class FreeCellSpiderTest extends EngineTestBase {

    // ---- FreeCellLayout (5)

    @Test public void freeCellDeal() {
        open(5);
        // 4 × 7 + 4 × 6 = 52. The eight columns take the whole deck face up, and cells and
        // foundations 8 to 15 start empty.
        assertSizes(0, 7, 7, 7, 7, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0);
        for (int i = 0; i < 8; i++)
            assertEquals(0, pile(i).firstFaceUp());
        int kings = 0;
        for (int i = 0; i < 8; i++)
            kings += pile(i).getCard(0).getRank() == 13 ? 1 : 0;
        // The deal scores 20 for each king lying at the bottom of a column, which is why the
        // expected score depends on the shuffle.
        assertEquals(20 * kings, Game.score.value());
    }

    @Test public void freeCellPlay() {
        open(5);
        arrange("1:KH+ QS+", "2:JD+", "3:AC+", "4:9S+", "5:2C+", "6:4H+", "7:8D+");
        assertEquals(card("JD"), game.hint().card);
        assertTrue(game.drop(card("JD"), pile(1)));
        assertFalse(game.drop(card("9S"), pile(1)));
        assertTrue(game.tap(card("AC")));
        assertTrue(game.tap(card("2C")));
        assertEquals("AC+ 2C+", show(12));
        // Two cards moved to foundation 12 at 60 each. Undoing the 2C move later leaves 60.
        assertEquals(120, Game.score.value());
        assertTrue(game.drop(card("9S"), pile(8)));       // into a free cell
        assertFalse(game.drop(card("4H"), pile(8)));      // which holds one card
        assertEquals(0, game.tapStock());
        assertTrue(game.undo());
        // The two undos reverse the 9S move to the free cell and the 2C move, in that order.
        assertTrue(game.undo());
        assertEquals("AC+", show(12));
        assertEquals(60, Game.score.value());
    }

    @Test public void freeCellMoveLimitCountsFreeCellsAndEmptyColumns() {
        open(5);
        arrange("1:KD+", "2:QS+ JH+ TS+ 9H+ 8S+ 7H+", "3:2C+", "4:3C+", "5:4C+", "6:5C+", "7:6C+");
        // Six cards are above the limit of five.
        assertFalse(game.drop(card("QS"), pile(1)));      // six cards, limit (4 + 1) * 2^0
        assertTrue(game.drop(card("6C"), pile(8)));
        assertFalse(game.drop(card("QS"), pile(7)));      // to the empty column: (3 + 1) * 2^0
        // With one free cell used, 4 × 2 = 8 covers the six cards.
        assertTrue(game.drop(card("QS"), pile(1)));       // elsewhere: (3 + 1) * 2^1
        assertEquals("KD+ QS+ JH+ TS+ 9H+ 8S+ 7H+", show(1));
    }

    // ---- FreeCellGame (6)

    @Test public void discardGameDeal() {
        open(6);
        // Piles 0 to 3 get one card each, discard pile 4 starts empty, and stock 5 holds the other
        // 48.
        assertSizes(0, 1, 1, 1, 1, 0, 48);
        assertTopsOnlyUp(0, 3);
    }

    @Test public void discardGamePlay() {
        open(6);
        arrange("0:AS+", "1:5H+", "2:9H+", "3:2C+");
        assertFalse(game.tap(card("9H")));                // no higher heart shows
        assertFalse(game.drop(card("AS"), pile(4)));      // aces are never discarded
        assertTrue(game.tap(card("5H")));
        assertEquals("5H+", show(4));
        assertEquals(50, Game.score.value());
        assertEquals(1, game.tapStock());
        // One tapStock deals a card onto each of piles 0 to 3 and takes 4 from the stock: 48 − 4 =
        // 44. Pile 1 was empty after 5H left, so it now has 1.
        assertSizes(0, 2, 1, 2, 2, 1, 44);
        assertTrue(game.undo());
        // The first undo takes the dealt row back. The second restores 5H, which makes it the
        // hinted card again.
        assertSizes(0, 1, 0, 1, 1, 1, 48);
        assertTrue(game.undo());
        assertEquals(0, Game.score.value());
        assertEquals(card("5H"), game.hint().card);
    }

    // ---- SpiderLayout (7)

    @Test public void twoDeckGameDeal() {
        open(7);
        // 8 × 4 + 71 + 1 = 104, so the cells and foundations, piles 8 to 15, start empty.
        assertEquals(104, Game.allCards.length);
        assertSizes(0, 4, 4, 4, 4, 4, 4, 4, 4);
        assertSizes(16, 71, 1);
        for (int i = 0; i <= 7; i++)
            assertEquals(0, pile(i).firstFaceUp());
        assertTrue(pile(17).getTopCard().isFaceUp());
    }

    @Test public void twoDeckGamePlayAndRecycle() {
        open(7);
        // arrange leaves 104 − 5 = 99 cards in stock pile 16 behind 5D on waste pile 17.
        arrange("0:KS+ QS+", "1:JS+", "2:AH+", "17:5D+");
        assertTrue(game.drop(card("JS"), pile(0)));
        assertFalse(game.drop(card("5D"), pile(0)));
        assertTrue(game.tap(card("AH")));
        // The AH move scores 45, and the JS drop adds nothing.
        assertEquals(45, Game.score.value());
        assertNotNull(game.hint());
        int taps = 0;
        while (game.tapStock() == 1)
            taps++;
        // Each of the 99 stock cards takes one tap. The next tap recycles the waste, costs 200,
        // and turns one card straight onto the waste: 99 face down in the stock and 1 on the
        // waste.
        assertEquals(99, taps);
        assertEquals(45 - 200, Game.score.value());
        assertSizes(16, 99, 1);                           // the waste refills at once
        assertEquals(-1, pile(16).firstFaceUp());
        assertTrue(game.undo());
        assertTrue(game.undo());
        // After two undos the stock is empty, all 100 cards are back on the waste, and the 200
        // charge has been returned.
        assertSizes(16, 0, 100);
        assertEquals(45, Game.score.value());
    }

    // ---- SpiderGame2 (8)

    @Test public void twoSuitGameDeal() {
        open(8);
        // Eight columns of three plus 80 in the stock is 104, so the other piles start empty.
        assertSizes(0, 3, 3, 3, 3, 3, 3, 3, 3);
        assertSizes(16, 80);
        for (int i = 0; i <= 7; i++)
            assertEquals(1, pile(i).firstFaceUp());
    }

    @Test public void twoSuitGamePlay() {
        open(8);
        arrange("0:TD- 8H+", "1:9S+", "2:AD+", "3:7C+ 6C+");
        assertEquals(card("8H"), game.hint().card);
        assertTrue(game.drop(card("8H"), pile(1)));
        assertEquals("TD+", show(0));
        assertFalse(game.drop(card("TD"), pile(3)));
        // 7C and 6C share a colour, so this pair does not form a run that can move.
        assertFalse(game.isMovable(card("7C")));          // 7C 6C is no run in alternating colours
        assertTrue(game.tap(card("AD")));
        assertEquals(75, Game.score.value());
        // The row puts one card on each of the eight columns, including the emptied columns 2 and
        // 4 to 7.
        assertEquals(1, game.tapStock());
        assertSizes(0, 2, 3, 1, 3, 1, 1, 1, 1);
        assertTrue(game.undo());
        assertSizes(0, 1, 2, 0, 2, 0, 0, 0, 0);
        // 104 − 6 arranged cards = 98, which the undo restores to the stock.
        assertEquals(98, pile(16).size());
    }

    // ---- SpiderGame (9)

    @Test public void steppingGameDeal() {
        open(9);
        for (int i = 0; i < 4; i++)
            assertEquals(i + 1, pile(4 + i).getTopCard().getRank());
        // Columns 0 to 3 start empty, piles 4 to 8 hold one card each, and 47 stay in stock 9: 5 +
        // 47 = 52.
        assertSizes(0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 47);
    }

    @Test public void steppingFoundationsAndTheirLabels() {
        open(9);
        arrange("4:AC+", "5:2S+", "6:3D+ QD+", "7:4H+ KH+", "8:2H+");
        // 2H is one step above AC on foundation 4, so it is the hinted move.
        assertEquals(card("2H"), game.hint().card);
        assertTrue(game.tap(card("2H")));                  // 1 + step 1
        assertEquals(50, Game.score.value());              // a move onto a foundation scores
        // Foundation 6 steps by three: Q is 12, 12 + 3 = 15, and it wraps past 13 to 2.
        assertTrue(card("2C").canPlaceOn(pile(6)));        // Q + step 3 wraps to 2
        assertFalse(card("3C").canPlaceOn(pile(6)));
        assertFalse(card("4C").canPlaceOn(pile(7)));       // a king closes the foundation
        // The labels are collected from the TextViews among the table's children, in child order,
        // each followed by a space.
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i) instanceof TextView)
                labels.append(((TextView) table.getChildAt(i)).getText()).append(' ');
        assertEquals("3 4 2 " + -7881930937323514268L + " ", labels.toString());
    }

    @Test public void steppingGamePlaysTheWasteToTheShortestPile() {
        open(9);
        // Columns 1 and 3 are empty and KS waits on waste pile 8.
        arrange("0:9S+", "2:5D+", "4:AC+", "5:2S+", "6:3D+", "7:4H+", "8:KS+");
        assertEquals(1, game.tapStock());
        assertEquals("9S+", show(0));
        // The waste card moves to column 1, an empty and therefore shortest pile, and pile 8 is
        // refilled face up.
        assertEquals("KS+", show(1));
        assertTrue(pile(8).getTopCard().isFaceUp());
        assertFalse(game.tap(card("5D")));                // a column card fits no foundation
        assertTrue(game.undo());
        // Two undos reverse the refill and the move, so KS is back alone on pile 8.
        assertTrue(game.undo());
        assertEquals("KS+", show(8));
    }
}
