package app.solitaire.core;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import app.solitaire.CellSolitaire;
import app.solitaire.ColumnRules;
import app.solitaire.FreeCellGame;
import app.solitaire.FreeCellGame2;
import app.solitaire.FreeCellLayout;
import app.solitaire.KlondikeGame;
import app.solitaire.KlondikeGame2;
import app.solitaire.ReserveSolitaire;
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
            ColumnRules::new, ReserveSolitaire::new);

    public int getGameCount() {
        return games.size();
    }

    /** A new instance of the game with this id. */
    public SolitaireGame create(int id) {
        return games.get(id).get();
    }
}
