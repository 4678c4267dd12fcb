package eu.welvavio.androidemu.gbcdroid;

/**
 * The chooser that the launcher entry redirects to, and that a launcher's shortcut request
 * reaches.
 */
public class MainActivity extends eu.welvavio.androidemu.origbc.MainActivity {
}
