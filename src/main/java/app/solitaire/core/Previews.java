/*
 * Builds each menu tile on demand: the game's image from the game_previews array is scaled onto a
 * 300 by 420 bitmap, then its title from game_titles is drawn centered, one word per line. Both
 * arrays are indexed by game id, and each call makes a new bitmap.
 */
package app.solitaire.core;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.smartwatchstudios.solitaire.R;

/** The menu's tile of each game: its placeholder image with its title written on it. */
public class Previews {
    private static final int WIDTH = 300, HEIGHT = 420, TEXT_SIZE = 40;
    private final Context context;

    public Previews(Context context) {
        this.context = context;
    }

    public Bitmap getPreview(int gameId) {
        Resources res = context.getResources();
        TypedArray images = res.obtainTypedArray(R.array.game_previews);
        Bitmap image = BitmapFactory.decodeResource(res, images.getResourceId(gameId, 0));
        // The TypedArray is recycled once the id has been read, as the platform requires.
        images.recycle();
        Bitmap preview = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        canvas.drawBitmap(image, null, new Rect(0, 0, WIDTH, HEIGHT), null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
        String[] words = res.getStringArray(R.array.game_titles)[gameId].split(" ");
        for (int i = 0; i < words.length; i++)
            canvas.drawText(words[i], WIDTH / 2f,
                    HEIGHT / 2f + (i - (words.length - 1) / 2f) * TEXT_SIZE * 1.2f, paint);
        return preview;
    }
}
