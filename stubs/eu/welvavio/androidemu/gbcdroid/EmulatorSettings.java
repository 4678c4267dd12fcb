// Stand-in for the GBC emulator core's settings, which are not rebuilt here: it only opens.
package eu.welvavio.androidemu.gbcdroid;

import android.app.Activity;

public class EmulatorSettings extends Activity {
}
