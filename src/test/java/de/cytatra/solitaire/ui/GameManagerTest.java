/*
 * Drives the play screen under Robolectric, mostly on game 0 and on several other ids through
 * open. Each test places cards by rewriting Game's static state, sends touches to the table view,
 * and checks both the model (piles, pile of each card, history) and the card views. arrange first
 * returns every card to the stock face down, so no dealt card stays where the test does not expect
 * it. Only the field's controller is torn down after each test; screens built by open are not.
 */
package de.cytatra.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.smartwatchstudios.solitaire.R;
import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Pile;

/** The play screen on game 0, opened as the selector opens it (the purchase check is not its job). */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {
    /**
     * Card ids index both Game.allCards and manager.cardViews.
     */
    private static final int ACE_OF_DIAMONDS = 13, QUEEN_OF_HEARTS = 37, KING_OF_SPADES = 51;
    /**
     * setup() creates, starts and resumes the screen before each test, so the deal is already
     * drawn.
     */
    private final ActivityController<GameManager> controller = Robolectric.buildActivity(
            GameManager.class, new Intent(RuntimeEnvironment.getApplication(), GameManager.class)
                    .putExtra(Game.GAME, 0)).setup();
    private final GameManager manager = controller.get();

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void dealsAndShowsTheCards() {
        assertEquals(28, Game.piles[14].size());
        for (Pile pile : Game.piles)
            for (int i = 0; i < pile.size(); i++) {
                Card card = pile.getCard(i);
                TextView view = manager.cardViews[card.id];
                // Every card in every pile needs a view on the table, at the pile's x and at its
                // own slot's y; a face-down card shows no text.
                assertSame(manager.table, view.getParent());
                assertEquals(pile.getX(), view.getX(), 0);
                assertEquals(pile.cardY(i), view.getY(), 0);
                assertEquals(card.isFaceUp(), view.getText().length() > 0);
                assertEquals(card.isRed() ? Color.RED : Color.BLACK, view.getCurrentTextColor());
            }
    }

    @Test
    public void tapMovesACard() {
        // With only the ace on pile 0, a tap moves it to pile 7, and its view follows to pile 7's
        // y.
        arrange(0, ACE_OF_DIAMONDS);
        touch(MotionEvent.ACTION_DOWN, Game.piles[0]);
        touch(MotionEvent.ACTION_UP, Game.piles[0]);
        Card ace = Game.allCards[ACE_OF_DIAMONDS];
        assertSame(Game.piles[7], ace.getPile());
        assertEquals(Game.piles[7].getY(), manager.cardViews[ace.id].getY(), 0);
    }

    @Test
    public void tapOnTheStockDrawsAndUndoTakesItBack() {
        touch(MotionEvent.ACTION_DOWN, Game.piles[14]);
        touch(MotionEvent.ACTION_UP, Game.piles[14]);
        assertTrue(Game.piles[14].size() < 28);
        // Pressing the undo button must bring the stock back to its dealt 28 cards.
        manager.findViewById(R.id.undo).performClick();
        assertEquals(28, Game.piles[14].size());
    }

    @Test
    public void hintMarksTheCardAndADragDropsIt() {
        // The king lies on pile 0 and the queen on pile 1; hint colours the queen's background,
        // and a down on pile 1, a move over pile 0 and an up drag the queen onto the king.
        arrange(0, KING_OF_SPADES, 1, QUEEN_OF_HEARTS);
        manager.findViewById(R.id.hint).performClick();
        GradientDrawable queen = (GradientDrawable) manager.cardViews[QUEEN_OF_HEARTS].getBackground();
        assertEquals(GameManager.HINT_COLOR, queen.getColor().getDefaultColor());
        touch(MotionEvent.ACTION_DOWN, Game.piles[1]);
        touch(MotionEvent.ACTION_MOVE, Game.piles[0]);
        // During the move the input is busy, before the up ends the drag.
        assertTrue(Game.input.isBusy());
        touch(MotionEvent.ACTION_UP, Game.piles[0]);
        assertSame(Game.piles[0], Game.allCards[QUEEN_OF_HEARTS].getPile());
    }

    @Test
    public void backFinishesWithAResult() {
        manager.onBackPressed();
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
    }

    @Test
    public void aFoundationTakesNoGroup() {
        GameManager spider = open(8);
        // Pile 0 gets card 27 and then 39 on top, so a touch on its first card grabs both as a
        // group.
        arrange(8, 26, 0, 27, 0, 39);                      // A hearts; 2 hearts, A spades
        StartApp.touch(spider.table, MotionEvent.ACTION_DOWN, Game.piles[0].getX() + 5,
                Game.piles[0].cardY(0) + 5);
        touch(spider, MotionEvent.ACTION_MOVE, Game.piles[8]);
        touch(spider, MotionEvent.ACTION_UP, Game.piles[8]);
        // The two-card group dropped on the foundation is refused, so card 27 and its view stay at
        // pile 0's first slot.
        assertSame(Game.piles[0], Game.allCards[27].getPile());
        assertEquals(Game.piles[0].cardY(0), spider.cardViews[27].getY(), 0);
    }

    @Test
    public void theFannedWasteCoversNoPile() {
        GameManager spider = open(7);
        int[] waste = new int[20];
        // The even slots name pile 17 and the odd slots carry ids 1, 3 and so on up to 19, which
        // puts ten cards on the waste.
        for (int i = 0; i < waste.length; i += 2)
            waste[i] = 17;
        for (int i = 1; i < waste.length; i += 2)
            waste[i] = i;
        arrange(waste);
        Card top = Game.piles[17].getTopCard();
        // The fanned waste's top card must end above pile 15, and a point just inside pile 15 must
        // find pile 15, not the waste.
        assertTrue(spider.cardViews[top.id].getY() + Card.height <= Game.piles[15].getY());
        float x = Game.piles[15].getX() + Card.width / 2f;
        assertSame(Game.piles[15], spider.game.findPileAt(x, Game.piles[15].getY() + 5));
    }

    @Test
    public void everyPileLiesOnTheTable() {
        for (String shape : new String[] {"w360dp-h640dp-xhdpi", "w640dp-h360dp-xhdpi"}) {
            // The qualifiers are set before open, so each new screen lays out game 18 for that
            // shape.
            RuntimeEnvironment.setQualifiers(shape);
            GameManager screen = open(18);
            for (Pile pile : Game.piles) {
                assertTrue(pile.getX() >= 0 && pile.getX() + Card.width <= screen.table.getWidth());
                assertTrue(pile.getY() >= 0 && pile.getY() + Card.height <= screen.table.getHeight());
            }
        }
    }

    @Test
    public void theTimedGameShowsItsClock() {
        // Game 0 hides the clock, while game 3 shows it starting at 0:00.
        assertEquals(View.GONE, manager.findViewById(R.id.game_time).getVisibility());
        TextView time = open(3).findViewById(R.id.game_time);
        assertEquals("0:00", time.getText().toString());
        Game.timer.setStart(Game.timer.now() - 61_000);   // the clock is wall time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the start moved 61 000 ms back, one second of looper time is enough for the clock
        // to read minutes and two-digit seconds.
        assertEquals("1:01", time.getText().toString());
    }

    @Test
    public void aRunGameFillsTheInfoTexts() {
        GameManager runs = open(15);
        TextView title = runs.findViewById(R.id.game_title);
        assertEquals(runs.getString(R.string.game_longest_run), title.getText().toString());
    }

    private static GameManager open(int id) {
        return Robolectric.buildActivity(GameManager.class, new Intent(
                RuntimeEnvironment.getApplication(), GameManager.class).putExtra(Game.GAME, id))
                .setup().get();
    }

    /** Every card face down on the stock, then each (pile, card id) pair face up on its pile. */
    private static void arrange(int... pileAndCard) {
        for (Card card : Game.allCards) {
            // All cards go face down to the stock first; then each pair is placed in order, so a
            // later card on the same pile lies on top.
            Game.moveCard(card, Game.stock, 2);
            card.setFace(false);
        }
        for (int i = 0; i < pileAndCard.length; i += 2) {
            Game.moveCard(Game.allCards[pileAndCard[i + 1]], Game.piles[pileAndCard[i]], 2);
            // flip turns the placed card face up, since every card was just set face down.
            Game.allCards[pileAndCard[i + 1]].flip();
        }
        // The history is cleared so undo cannot reach back to the deal, and the display is
        // refreshed so the views match the new piles.
        Game.history.clear();
        Game.display.refresh();
    }

    /** A touch on the top card of the pile, or on the pile where it is empty. */
    private void touch(int action, Pile pile) {
        touch(manager, action, pile);
    }

    private static void touch(GameManager screen, int action, Pile pile) {
        // Aims at the centre of the top card's slot, or at the first slot when the pile is empty.
        float y = pile.cardY(Math.max(0, pile.size() - 1));
        StartApp.touch(screen.table, action, pile.getX() + Card.width / 2f, y + Card.height / 2f);
    }
}
