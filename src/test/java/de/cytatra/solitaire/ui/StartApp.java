/*
 * Its static helpers are shared with the selector and play screen tests. tiles collects the
 * selector's tiles in menu order, and tap and touch send synthetic touches through a view's own
 * dispatch. Every touch runs the main looper until idle, so effects are visible as soon as the
 * helper returns. start() uses the same helpers on a fixed phone-sized screen with native
 * graphics, so the saved PNGs show real drawing.
 */
package de.cytatra.solitaire.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.smartwatchstudios.solitaire.R;

/**
 * Starts the app: {@code mvn -B test -Dtest=StartApp [-Dtile=N]} opens the selector, taps tile N
 * (0 by default) through its own touch handling, opens the play screen where the selector starts
 * it, and writes a PNG of each screen to target/screens/. Surefire's default patterns leave it out
 * of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        GameSelector selector = Robolectric.buildActivity(GameSelector.class).setup().get();
        save(selector, "1-selector");
        // Integer.getInteger gives 0 when the tile property is absent or not a number.
        tap(tiles(selector).get(Integer.getInteger("tile", 0)));
        Intent intent = shadowOf(selector).getNextStartedActivity();
        // Reports which activity was started, or the latest toast when the tap started none.
        System.out.println(intent != null ? "opened " + intent.getComponent().getShortClassName()
                : "no game opened; last message " + ShadowToast.getTextOfLatestToast());
        // Only the play screen is built and saved; any other started activity is just reported.
        if (intent != null && GameManager.class.getName().equals(intent.getComponent().getClassName()))
            save(Robolectric.buildActivity(GameManager.class, intent).setup().get(), "2-game");
    }

    /** The selector's tiles in menu order. */
    static List<View> tiles(Activity selector) {
        List<View> tiles = new ArrayList<View>();
        ViewGroup table = selector.findViewById(R.id.tableLayoutGameChooser);
        // Walks the table's rows in order and keeps only ImageView children, so other views in a
        // row are never counted as tiles.
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++)
                if (row.getChildAt(c) instanceof ImageView)
                    tiles.add(row.getChildAt(c));
        }
        return tiles;
    }

    /** A finger down and up in the middle of the view, through its touch listener. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys pressed.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Idling the main looper runs whatever the touch posted, so callers see the result right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity, String name) throws Exception {
        // Pending layout and posted work run before drawing, so the decor view has its size and
        // final content.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs creates the folder on first use and does nothing when it already exists.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument does not change the output;
            // try-with-resources closes the file even when compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
