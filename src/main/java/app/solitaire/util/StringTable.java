/*
 * Turns an id into its decimal text: get(42) gives "42", and decode gives the same as get.
 */
package app.solitaire.util;

/**
 * The app's hidden strings, by id. Nothing is decoded: each id stays an opaque token, so a
 * setting that must match an id holds the token of that id.
 */
public final class StringTable {
    private StringTable() {
    }

    public static String get(long id) {
        return Long.toString(id);
    }

    public static String decode(long id) {
        return get(id);
    }
}
