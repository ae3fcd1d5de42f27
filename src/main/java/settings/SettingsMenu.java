package settings;

/** Settings of the run games. */
public class SettingsMenu {
    /** How many scored moves of a run can be taken back by undo. */
    public static int undoLimit = 10;
}
