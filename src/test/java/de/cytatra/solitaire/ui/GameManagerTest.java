package de.cytatra.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.TextView;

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
    private static final int ACE_OF_DIAMONDS = 13, QUEEN_OF_HEARTS = 37, KING_OF_SPADES = 51;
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
                assertSame(manager.table, view.getParent());
                assertEquals(pile.getX(), view.getX(), 0);
                assertEquals(pile.cardY(i), view.getY(), 0);
                assertEquals(card.isFaceUp(), view.getText().length() > 0);
                assertEquals(card.isRed() ? Color.RED : Color.BLACK, view.getCurrentTextColor());
            }
    }

    @Test
    public void tapMovesACard() {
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
        manager.findViewById(R.id.undo).performClick();
        assertEquals(28, Game.piles[14].size());
    }

    @Test
    public void hintMarksTheCardAndADragDropsIt() {
        arrange(0, KING_OF_SPADES, 1, QUEEN_OF_HEARTS);
        manager.findViewById(R.id.hint).performClick();
        GradientDrawable queen = (GradientDrawable) manager.cardViews[QUEEN_OF_HEARTS].getBackground();
        assertEquals(GameManager.HINT_COLOR, queen.getColor().getDefaultColor());
        touch(MotionEvent.ACTION_DOWN, Game.piles[1]);
        touch(MotionEvent.ACTION_MOVE, Game.piles[0]);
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
    public void aRunGameFillsTheInfoTexts() {
        GameManager runs = Robolectric.buildActivity(GameManager.class,
                new Intent(RuntimeEnvironment.getApplication(), GameManager.class)
                        .putExtra(Game.GAME, 15)).setup().get();
        TextView title = runs.findViewById(R.id.game_title);
        assertEquals(runs.getString(R.string.game_longest_run), title.getText().toString());
    }

    /** Every card face down on the stock, then each (pile, card id) pair face up on its pile. */
    private static void arrange(int... pileAndCard) {
        for (Card card : Game.allCards) {
            Game.moveCard(card, Game.stock, 2);
            card.setFace(false);
        }
        for (int i = 0; i < pileAndCard.length; i += 2) {
            Game.moveCard(Game.allCards[pileAndCard[i + 1]], Game.piles[pileAndCard[i]], 2);
            Game.allCards[pileAndCard[i + 1]].flip();
        }
        Game.history.clear();
        Game.display.refresh();
    }

    /** A touch on the top card of the pile, or on the pile where it is empty. */
    private void touch(int action, Pile pile) {
        float y = pile.cardY(Math.max(0, pile.size() - 1));
        StartApp.touch(manager.table, action, pile.getX() + Card.width / 2f, y + Card.height / 2f);
    }
}
