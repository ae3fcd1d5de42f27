/*
 * Checks the game selector screen: one tile per game, and tile 0 opening the play screen for game
 * 0. It also checks that the play screen's result clears the saved game, and that a replay soon
 * after asks to wait. Other tiles go through the purchase check, which refuses here. Purchase
 * records are set through a hook on the billing client and reset after each test, so no record
 * leaks into the next selector.
 */
package de.cytatra.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.solitaire.core.Game;
import app.solitaire.ui.Drawables;
import app.solitaire.util.StringTable;

/** The selector: its tiles, the free game, and the purchase check that guards the others. */
@RunWith(RobolectricTestRunner.class)
public class GameSelectorTest {
    /**
     * A fresh selector is built and resumed for each test.
     */
    private final GameSelector selector = Robolectric.buildActivity(GameSelector.class).setup().get();

    @After
    public void clearRecords() {
        BillingClient.setPurchaseRecordsForTest();
    }

    @Test
    public void showsOneTilePerGame() {
        assertEquals(Game.gameList.getGameCount(), StartApp.tiles(selector).size());
    }

    @Test
    public void freeGameOpensThePlayScreenAndItsReturnClearsTheSavedGame() {
        StartApp.tap(StartApp.tiles(selector).get(0));
        Intent intent = shadowOf(selector).getNextStartedActivity();
        assertEquals(GameManager.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(Game.GAME, -1));
        // Starting game 0 saves it as the current game; RESULT_OK from the play screen resets that
        // to NO_GAME.
        assertEquals(0, Game.prefs.getSavedCurrentGame());
        shadowOf(selector).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(Drawables.NO_GAME, Game.prefs.getSavedCurrentGame());
    }

    @Test
    public void aSecondPlayOfTheFreeGameWithinTwoHoursAsksToWait() {
        StartApp.tap(StartApp.tiles(selector).get(0));
        Intent intent = shadowOf(selector).getNextStartedActivity();
        // The first play runs the play screen through its whole lifecycle before its result comes
        // back.
        Robolectric.buildActivity(GameManager.class, intent).setup().pause().stop().destroy();
        shadowOf(selector).receiveResult(intent, Activity.RESULT_OK, null);
        StartApp.tap(StartApp.tiles(selector).get(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The second tap shows a dialog and starts no activity.
        assertNull(shadowOf(selector).getNextStartedActivity());
    }

    @Test
    public void otherGameEndsInACancelledPurchase() {
        // Tile 1 with no purchase records opens nothing, shows a toast and leaves the selector
        // unpurchased.
        StartApp.tap(StartApp.tiles(selector).get(1));
        assertNull(shadowOf(selector).getNextStartedActivity());
        assertEquals(StringTable.get(-7881922046741211548L), ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isPurchased());
    }

    @Test
    public void purchaseRecordIsRefusedBySignatureCheck() {
        // The record carries a made-up signature, so the check must reject it.
        BillingClient.setPurchaseRecordsForTest(new Purchase(StringTable.get(-7881916145456146844L),
                1, "{}", "c2lnbmF0dXJl", "token", true));
        // The selector is built after the record is set, so it checks the record during setup and
        // shows the toast.
        GameSelector buyer = Robolectric.buildActivity(GameSelector.class).setup().get();
        assertEquals(StringTable.get(-7881916123981310364L), ShadowToast.getTextOfLatestToast());
        assertFalse(buyer.isPurchased());
    }
}
