// Stand-in for the GBA emulator core's settings, which are not rebuilt here: it only opens.
package eu.welvavio.game.gameba.activities;

import android.app.Activity;

public class GamePreferences extends Activity {
}
