// Stand-in for the GBC emulator core, which is not rebuilt here: it opens and shows the ROM that
// its intent names.
package eu.welvavio.androidemu.gbcdroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EmulatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("GBC: " + getIntent().getDataString());
		setContentView(text);
	}
}
