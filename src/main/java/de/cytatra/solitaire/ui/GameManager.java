/*
 * Runs one game on screen. onCreate builds the chosen game and one TextView per card, then waits
 * for the table to get a size before layoutGame lays out the piles and deals. The engine calls
 * refresh through Game.display whenever the board changes, and refresh rebuilds every pile and
 * card view from the piles' state. Touches go through onTableTouch, which either taps or drags the
 * card views and hands the drop to the game; Game.input's busy flag marks a drag in progress. A
 * ticker posted on the table shows the game time each second while the timer runs.
 */
package de.cytatra.solitaire.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import app.smartwatchstudios.solitaire.R;

import app.solitaire.SolitaireGame;
import app.solitaire.core.Game;
import app.solitaire.model.Card;
import app.solitaire.model.Move;
import app.solitaire.model.Pile;
import app.solitaire.util.StringTable;

import base.BaseActivity;

import setup.ActivitySetup;

/**
 * The play screen: shows the game the selector chose (intent extra Game.GAME) and passes taps,
 * drags and the buttons on to the engine, then draws what the engine did.
 */
public class GameManager extends BaseActivity {
    static final int HINT_COLOR = 0xFFFFEB3B;
    private static final int FACE_COLOR = 0xFFFFFDE7, BACK_COLOR = 0xFF1A237E;
    /** Empty pile colour by pile style: none (and any other style), foundation, waste, stock. */
    private static final int[] PILE_COLORS = {0xFF2E7D32, 0xFF6D4C41, 0xFF00838F, 0xFF3949AB};
    /**
     * Indexed by rank 1 to 13; index 0 is blank so the rank indexes the array directly.
     */
    private static final String[] RANKS = {"", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10",
            "J", "Q", "K"};
    /**
     * Club, diamond, heart and spade symbols in suit order 0 to 3, matching Card's suit numbers.
     */
    private static final String SUITS = "\u2663\u2666\u2665\u2660";

    SolitaireGame game;
    RelativeLayout table;
    /** One view per card, index = card id. */
    TextView[] cardViews;
    private String title;
    private TextView titleView, scoreView, timeView;
    /**
     * One shared Runnable, so removeCallbacks can cancel a pending tick before a new one is
     * posted.
     */
    private final Runnable ticker = this::showTime;
    /**
     * Set by the first layout; it keeps later layout passes from dealing again and lets onResume
     * restart the clock.
     */
    private boolean dealt;
    private Card hinted, dragged;
    private float downX, downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivitySetup.prepare(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_manager);
        // A missing extra falls back to game 0; the same id indexes the title array.
        int id = getIntent().getIntExtra(Game.GAME, 0);
        title = getResources().getStringArray(R.array.game_titles)[id];
        titleView = findViewById(R.id.game_title);
        scoreView = findViewById(R.id.game_score);
        timeView = findViewById(R.id.game_time);
        table = findViewById(R.id.table);

        game = Game.gameList.create(id);
        game.start(this);
        // The time of this play, which the selector's wait between plays of the free game reads.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong(StringTable.get(-7881917777543719324L), System.currentTimeMillis()).apply();
        if (game.getImageId() != 0) {
            ImageView image = findViewById(R.id.game_image);
            image.setImageResource(game.getImageId());
            image.setVisibility(View.VISIBLE);
        }
        // Sized from Game.allCards after start has run, so each card id has a view.
        cardViews = new TextView[Game.allCards.length];
        for (int i = 0; i < cardViews.length; i++) {
            cardViews[i] = new TextView(this);
            cardViews[i].setPadding(4, 0, 0, 0);
        }
        // The engine redraws the board through this listener; onDestroy clears it so a finished
        // screen is not called.
        Game.display.setListener(this::refresh);

        table.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            // Only a layout with non-zero width and height deals. Posting lets the current layout
            // pass finish before the game positions its piles.
            if (!dealt && r > l && b > t)
                table.post(this::layoutGame);
        });
        table.setOnTouchListener((v, event) -> onTableTouch(event));
        findViewById(R.id.hint).setOnClickListener(v -> showHint());
        findViewById(R.id.undo).setOnClickListener(v -> game.undo());
        findViewById(R.id.new_game).setOnClickListener(v -> {
            game.newGame();
            showTime();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dealt)
            showTime();
    }

    /** The game keeps its run records when the screen is left, and its time stops. */
    @Override
    protected void onPause() {
        super.onPause();
        table.removeCallbacks(ticker);
        // Runs on every pause, so the run record is written even if the screen is never resumed.
        game.saveScore();
    }

    @Override
    protected void onDestroy() {
        Game.display.setListener(null);
        super.onDestroy();
    }

    /** Back returns to the selector, which then clears the saved current game. */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Once the table has its size, places the piles on it and deals a new game. The layout runs
     * once: some games reset their cards when they lay out.
     */
    private void layoutGame() {
        // Several layout changes can post this before the first one runs; the flag makes every
        // call after the first return.
        if (dealt)
            return;
        dealt = true;
        boolean landscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // Laying out before dealing means a game that resets its cards during layout cannot undo
        // the new deal.
        game.layout(table, landscape, this);
        game.newGame();
        showTime();
    }

    /**
     * While the game's timer runs, shows its time (m:ss) once a second, until the game is won,
     * or the game stops it or pauses it.
     */
    private void showTime() {
        // Cancels any tick already queued, so at most one is ever pending.
        table.removeCallbacks(ticker);
        timeView.setVisibility(Game.timer.isRunning() ? View.VISIBLE : View.GONE);
        if (!Game.timer.isRunning() || game.hasEnded())
            return;
        // Example: 125000 ms since the start gives 125 seconds, shown as 2:05.
        long seconds = (Game.timer.now() - Game.timer.getStart()) / 1000;
        timeView.setText(String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60));
        // The next tick is posted only while the game lets play continue at these seconds and its
        // timer is not paused.
        if (game.canContinue(seconds) && !game.isTimerPaused())
            table.postDelayed(ticker, 1000);
    }

    /**
     * Draws every pile, then every card in pile order, then the info texts. Views the game put
     * on the table itself, its labels, stay.
     */
    private void refresh() {
        // Removing and re-adding every view sets the drawing order: pile backgrounds first, then
        // cards pile by pile from the bottom up, so each top card is drawn last.
        for (Pile pile : Game.piles)
            table.removeView(pile.view);
        for (TextView view : cardViews)
            table.removeView(view);
        for (Pile pile : Game.piles) {
            Bitmap image = pile.getImage();
            // Style codes outside 0 to 3, such as the layout and spread codes, take the colour at
            // index 0.
            int style = pile.getStyle() < PILE_COLORS.length ? pile.getStyle() : 0;
            pile.view.setBackground(image != null ? new BitmapDrawable(getResources(), image)
                    : shape(PILE_COLORS[style]));
            table.addView(pile.view, new RelativeLayout.LayoutParams(Card.width, Card.height));
        }
        for (Pile pile : Game.piles)
            for (int i = 0; i < pile.size(); i++) {
                Card card = pile.getCard(i);
                TextView view = cardViews[card.id];
                boolean up = card.isFaceUp();
                view.setText(up ? RANKS[card.getRank()] + SUITS.charAt(card.getSuit()) : "");
                view.setTextColor(card.isRed() ? Color.RED : Color.BLACK);
                // Example: a card width of 70 px gives rank text 20 px high.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Card.width / 3.5f);
                // The hint colour wins over both the face and the back colour.
                view.setBackground(shape(card == hinted ? HINT_COLOR : up ? FACE_COLOR : BACK_COLOR));
                view.setX(pile.getX());
                view.setY(pile.cardY(i));
                table.addView(view, new RelativeLayout.LayoutParams(Card.width, Card.height));
            }
        showInfo();
        if (game.hasEnded())
            Toast.makeText(this, R.string.game_won, Toast.LENGTH_LONG).show();
    }

    /** The info texts: the game's own, or else its title and its score. */
    private void showInfo() {
        // The game returns true when it has filled both views itself.
        if (game.updateInfoViews(getResources(), titleView, scoreView))
            return;
        titleView.setText(title);
        scoreView.setText(getString(R.string.score, Game.score.value()));
    }

    private Drawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setStroke(1, Color.GRAY);
        return shape;
    }

    /** Marks the card of the next hint until the next redraw. */
    private void showHint() {
        Move move = game.hint();
        if (move == null) {
            Toast.makeText(this, R.string.no_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // hinted is read only during this refresh and cleared afterwards, so the next redraw drops
        // the mark.
        hinted = move.card;
        refresh();
        hinted = null;
    }

    /** A tap moves the card or taps the stock; a drag drops the card on the pile under it. */
    private boolean onTableTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                Card card = game.findCardAt(x, y);
                // Face-down cards and empty spots start no drag.
                dragged = card != null && card.isFaceUp() ? card : null;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger moves beyond the touch slop. Once Game.input is
                // busy, every move follows, even back inside the slop.
                if (dragged != null && (Game.input.isBusy() || Math.hypot(x - downX, y - downY)
                        > ViewConfiguration.get(this).getScaledTouchSlop()))
                    drag(x - downX, y - downY);
                return true;
            case MotionEvent.ACTION_UP:
                // The busy flag is cleared before the drop is handed on. A release over no pile,
                // or a refused drop, redraws the board and so puts the cards back in their places.
                if (Game.input.isBusy()) {
                    Game.input.set(false);
                    Pile pile = game.findPileAt(x, y);
                    if (pile == null || !game.drop(dragged, pile))
                        refresh();
                } else {
                    game.tapAt(x, y);
                }
                dragged = null;
                return true;
            // A cancelled gesture drops nothing and redraws the board as it stands.
            case MotionEvent.ACTION_CANCEL:
                Game.input.set(false);
                dragged = null;
                refresh();
                return true;
            default:
                // Other actions, such as a second finger, are left unconsumed.
                return false;
        }
    }

    /** Moves the dragged card and the cards above it by dx, dy from their places. */
    private void drag(float dx, float dy) {
        // Only the first call of a drag raises the views to the front; later moves keep that order
        // until refresh rebuilds it.
        boolean starting = !Game.input.isBusy();
        Game.input.set(true);
        Pile pile = dragged.getPile();
        // The cards from the dragged one up to the top move together, each offset from its
        // laid-out position.
        for (int i = dragged.getIndex(); i < pile.size(); i++) {
            View view = cardViews[pile.getCard(i).id];
            view.setX(pile.getX() + dx);
            view.setY(pile.cardY(i) + dy);
            if (starting)
                view.bringToFront();
        }
    }
}
