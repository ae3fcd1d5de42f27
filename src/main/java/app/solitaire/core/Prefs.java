/*
 * Reads the menu's settings from a private preferences file named "menu", each with a default for
 * when nothing is stored; only the current game is written here. GameList reads the game order
 * through the package-private getter.
 */
package app.solitaire.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.solitaire.ui.Drawables;

/** The menu's settings, stored in the application's SharedPreferences. */
public class Prefs {
    private final SharedPreferences prefs;

    public Prefs(Context context) {
        prefs = context.getSharedPreferences("menu", Context.MODE_PRIVATE);
    }

    /** Show the menu at start; false reopens the game that was open. */
    public boolean getShowMenuOnStart() {
        return prefs.getBoolean("showMenuOnStart", true);
    }

    /** The game that is open or being opened, or Drawables.NO_GAME. */
    public int getSavedCurrentGame() {
        return prefs.getInt("currentGame", Drawables.NO_GAME);
    }

    public void saveCurrentGame(int id) {
        // apply writes in the background, so the new id can be read at once but may not yet be on
        // disk.
        prefs.edit().putInt("currentGame", id).apply();
    }

    public int getMenuColumnsLandscape() {
        // Both orientations default to three columns.
        return prefs.getInt("menuColumnsLandscape", 3);
    }

    public int getMenuColumnsPortrait() {
        return prefs.getInt("menuColumnsPortrait", 3);
    }

    /** The free game asks the player to wait between plays; part of the purchase check. */
    public boolean isWaitEnabled() {
        return prefs.getBoolean("waitEnabled", true);
    }

    /** The player's game order: each game id's menu place, comma-separated, or "". */
    String getGameOrder() {
        return prefs.getString("gameOrder", "");
    }
}
