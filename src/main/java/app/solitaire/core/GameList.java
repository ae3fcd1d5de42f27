/*
 * Maps game ids to constructors and keeps the menu order. An id is the position in the supplier
 * list, so inserting or reordering entries changes what every stored id opens. create builds a
 * fresh game on each call and throws IndexOutOfBoundsException for an id outside 0 to
 * getGameCount() - 1. loadOrder needs Game.prefs to be bound first.
 */
package app.solitaire.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import app.solitaire.AlternatingStackRules;
import app.solitaire.CellSolitaire;
import app.solitaire.ColumnRules;
import app.solitaire.FreeCellGame;
import app.solitaire.FreeCellGame2;
import app.solitaire.FreeCellLayout;
import app.solitaire.GridSolitaire;
import app.solitaire.KlondikeGame;
import app.solitaire.KlondikeGame2;
import app.solitaire.LongestRunGame;
import app.solitaire.PairSumRules;
import app.solitaire.ReserveSolitaire;
import app.solitaire.RunStreakSolitaire;
import app.solitaire.SevenColumnLayout;
import app.solitaire.SolitaireGame;
import app.solitaire.SpiderGame;
import app.solitaire.SpiderGame2;
import app.solitaire.SpiderLayout;
import app.solitaire.TenColumnLayout;
import app.solitaire.TimedBonusGame;

/** The games by id; id 0 is the free game. */
public class GameList {
    private final List<Supplier<SolitaireGame>> games = Arrays.asList(
            KlondikeGame::new, KlondikeGame2::new, CellSolitaire::new, TimedBonusGame::new,
            FreeCellGame2::new, FreeCellLayout::new, FreeCellGame::new, SpiderLayout::new,
            SpiderGame2::new, SpiderGame::new, TenColumnLayout::new, SevenColumnLayout::new,
            ColumnRules::new, ReserveSolitaire::new, PairSumRules::new, LongestRunGame::new,
            RunStreakSolitaire::new, GridSolitaire::new, AlternatingStackRules::new);

    public int getGameCount() {
        return games.size();
    }

    /** A new instance of the game with this id. */
    public SolitaireGame create(int id) {
        return games.get(id).get();
    }

    private final ArrayList<Integer> order = new ArrayList<Integer>();

    /** For each game id its place in the menu: the stored order, else the ids in turn. */
    public void loadOrder() {
        String[] stored = Game.prefs.getGameOrder().split(",");
        order.clear();
        for (int id = 0; id < getGameCount(); id++)
            order.add(stored.length == getGameCount() ? Integer.parseInt(stored[id]) : id);
    }

    public ArrayList<Integer> getOrderedGameList() {
        // Returns the live list, which the next loadOrder clears and refills.
        return order;
    }
}
