/*
 * Fills static fields of the game engine from an activity's application context: the preferences,
 * the previews and every Pile image. Because the engine reads these fields directly, prepare must
 * run before any game code uses them.
 */
package setup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.smartwatchstudios.solitaire.R;
import app.solitaire.core.Game;
import app.solitaire.core.Prefs;
import app.solitaire.core.Previews;
import app.solitaire.model.Pile;

/** Binds the hub to the application before an activity uses it. */
public final class ActivitySetup {
    private ActivitySetup() {
    }

    public static void prepare(Activity activity) {
        // Prefs and Previews receive the application context instead of the activity itself.
        Context app = activity.getApplicationContext();
        Game.prefs = new Prefs(app);
        Game.previews = new Previews(app);
        Resources res = app.getResources();
        // Each call decodes a new Bitmap, so calling prepare again replaces every image that was
        // set before.
        Pile.rank2Image = image(res, R.drawable.pile_rank2);
        Pile.rank3Image = image(res, R.drawable.pile_rank3);
        Pile.rank4Image = image(res, R.drawable.pile_rank4);
        Pile.rank5Image = image(res, R.drawable.pile_rank5);
        Pile.rank6Image = image(res, R.drawable.pile_rank6);
        Pile.rank7Image = image(res, R.drawable.pile_rank7);
        Pile.rank8Image = image(res, R.drawable.pile_rank8);
        Pile.rank9Image = image(res, R.drawable.pile_rank9);
        Pile.rank10Image = image(res, R.drawable.pile_rank10);
        Pile.rank11Image = image(res, R.drawable.pile_rank11);
        Pile.rank12Image = image(res, R.drawable.pile_rank12);
        Pile.rank13Image = image(res, R.drawable.pile_rank13);
        Pile.emptyImage = image(res, R.drawable.pile_empty);
        Pile.emptyReserveImage = image(res, R.drawable.pile_empty_reserve);
        Pile.emptyStockImage = image(res, R.drawable.pile_empty_stock);
    }

    /**
     * BitmapFactory.decodeResource returns null when the resource cannot be decoded, and that null
     * would be stored in the Pile field unchecked.
     */
    private static Bitmap image(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
