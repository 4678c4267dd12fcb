/*
 * Robolectric tests for ReportHelper and GameLoader. One checks that an error report reaches a
 * mail intent wrapped in a send chooser. The other checks which screenshot file next to a ROM is
 * taken as its main image.
 */
package eu.welvavio.androidemu.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import eu.welvavio.game.gameba.activities.GameBoidFragmentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void sendReportOpensSendChooserWithTheReportMail() {
		// The file URI gives the activity a ROM path, and the report is sent from this running
		// activity.
		Activity emulator = Robolectric.buildActivity(GameBoidFragmentActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("file:///roms/a.gba"))).setup().get();
		ReportHelper.sendReport(emulator, 1, GameBoidFragmentActivity.class, "/roms/a.gba", 7);
		Intent chooser = shadowOf(emulator).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent does not start directly; it is wrapped as the chooser's EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("[GBA ERROR] load Error rom load", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Only the prefix is fixed, so the body may go on after the error-code line; passing the
		// text as the assertion message shows the whole body on failure.
		assertTrue(text, text.startsWith("File loaded : /roms/a.gba from "
				+ GameBoidFragmentActivity.class.getName() + "\nCode erreur : 7\n"));
	}

	@Test
	public void gameMainImageIsFirstSlotScreenshot() throws Exception {
		File folder = RuntimeEnvironment.getApplication().getCacheDir();
		String game = new File(folder, "a.gba").getPath();
		// Before any screenshot exists, the result is null.
		assertNull(GameLoader.getGameMainImage(game));
		new File(folder, "a.ss5.png").createNewFile();
		// Screenshots are named from the ROM name without its extension plus ".ssN.png" in the
		// same folder; slot 5 is created first, so picking slot 3 does not follow creation order.
		new File(folder, "a.ss3.png").createNewFile();
		assertEquals(new File(folder, "a.ss3.png").getPath(), GameLoader.getGameMainImage(game));
	}
}
