package app.solitaire.engine;

import app.solitaire.core.Game;

/** The hub under the name KlondikeGame uses. */
public class Engine extends Game {
}
