/*
 * Runs under Robolectric as a JUnit test, but it asserts nothing. It writes a text picture of the
 * chooser's first screen to standard output.
 */
package eu.welvavio.androidemu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fanger.gbagbc.R;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Not a test: the README's start command. The host's part: it starts the launcher entry as a
 * launcher does, follows its redirect and prints what the chooser shows. -Dsdcard=DIR stands for
 * external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// Points the shadowed external storage at a real folder, so the rows printed are that
		// folder's contents.
		if (System.getProperty("sdcard") != null) {
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard")));
		}
		// setup drives the activity through create, start and resume, as a launch would.
		Activity launcher = Robolectric.buildActivity(
				eu.welvavio.androidemu.origbc.MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Robolectric records started activities without running them, so the chooser is built by
		// hand from the recorded intent.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				eu.welvavio.androidemu.gbcdroid.MainActivity.class, next).setup().get();
		System.out.println("== " + screen.getTitle() + " ==");
		// Prints the two navigation buttons' labels in brackets on one line.
		System.out.println("[" + ((Button) screen.findViewById(R.id.goto_sdcard)).getText() + "] ["
				+ ((Button) screen.findViewById(R.id.goto_parent)).getText() + "]");
		ListView list = (ListView) screen.findViewById(R.id.liste);
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + list.getItemAtPosition(i));
		}
		// With no rows, the R.id.empty view's text is printed in their place.
		if (list.getCount() == 0) {
			System.out.println("  " + ((TextView) screen.findViewById(R.id.empty)).getText());
		}
	}
}
