/*
 * Robolectric tests of the chooser's options menu. They reuse ChooserTest's helpers to create
 * files, click rows and answer dialogs. Each menu item is fired by its id, and the main looper is
 * run afterwards. The moving tests wait for a background move to end before checking the file
 * tree, the list shown and the final notification.
 */
package eu.welvavio.androidemu.origbc;

import static eu.welvavio.androidemu.origbc.ChooserTest.answer;
import static eu.welvavio.androidemu.origbc.ChooserTest.chooser;
import static eu.welvavio.androidemu.origbc.ChooserTest.click;
import static eu.welvavio.androidemu.origbc.ChooserTest.file;
import static eu.welvavio.androidemu.origbc.ChooserTest.rows;
import static eu.welvavio.androidemu.origbc.ChooserTest.started;
import static eu.welvavio.androidemu.origbc.ChooserTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fanger.gbagbc.R;

import eu.welvavio.androidemu.gbcdroid.EmulatorSettings;
import eu.welvavio.androidemu.gbcdroid.HelpActivity;
import eu.welvavio.androidemu.utilities.MoveRomFileManager;
import eu.welvavio.game.gameba.activities.GameBoidFragmentActivity;
import eu.welvavio.game.gameba.activities.GamePreferences;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Fires the menu item directly by id, with no menu shown, then runs the main looper so the
	 * item's effects are done.
	 */
	static void menu(Activity chooser, int item) {
		shadowOf(chooser).getOptionsMenu().performIdentifierAction(item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void itemsOpenTheirScreens() throws Exception {
		Activity chooser = chooser(new Intent());
		menu(chooser, R.id.menu_settings);
		started(chooser, EmulatorSettings.class);
		menu(chooser, R.id.menu_settings_gba);
		started(chooser, GamePreferences.class);
		menu(chooser, R.id.menu_search_rom);
		// The search item starts a web search with a fixed query, and no component is named.
		Intent search = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("WSC ROMs", search.getStringExtra(SearchManager.QUERY));

		menu(chooser, R.id.menu_help);
		Activity page = Robolectric.buildActivity(HelpActivity.class,
				started(chooser, HelpActivity.class)).setup().get();
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/faq.html", shadowOf(view).getLastLoadedUrl());
		// Reading the asset proves the page ships with the app; a first byte above 0 shows the
		// file is not empty.
		assertTrue(page.getAssets().open("faq.html").read() > 0);
	}

	@Test
	public void bluetoothConsoleTickStartsGbaInConsoleMode() throws IOException {
		file("a.gba");
		Activity chooser = chooser(new Intent());
		menu(chooser, R.id.menu_bluetooth_console);
		// The console item is checkable. One tap ticks it, and while it is ticked a GBA pick
		// carries the console extra set to true.
		assertTrue(shadowOf(chooser).getOptionsMenu().findItem(R.id.menu_bluetooth_console).isChecked());
		click(chooser, "a.gba");
		assertTrue(started(chooser, GameBoidFragmentActivity.class).getBooleanExtra("console", false));
		menu(chooser, R.id.menu_bluetooth_console);
		click(chooser, "a.gba");
		// A second tap unticks the item, and the extra is then left out entirely.
		assertFalse(started(chooser, GameBoidFragmentActivity.class).hasExtra("console"));
	}

	static void moveFrom(Activity chooser, String folder) throws InterruptedException {
		menu(chooser, R.id.menu_move);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(folder);
		answer(AlertDialog.BUTTON_POSITIVE);
		// The move runs off the main thread, so this loop polls every 10 ms, for about 5 s at
		// most, until getInstance returns null. Only then does it run the main looper.
		for (int i = 0; i < 500 && MoveRomFileManager.getInstance() != null; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void movesRomsIntoPlace() throws Exception {
		File sdcard = Environment.getExternalStorageDirectory();
		File from = file("download/Metroid.gba").getParentFile();
		file("download/Metroid.sav");
		file("download/Metroid.ss0.png");
		file("download/Tetris.gbc");
		file("download/sub/Mario.gb");
		zip("download/gba.zip", "x.gba");
		zip("download/gbc.zip", "y.gbc");
		zip("download/both.zip", "a.gba", "b.gb");
		File kept = file("download/kept/Kept.gba");
		file("download/kept/.nomedia");
		File inPlace = file("roms/gba/Zelda.gba");
		Activity chooser = chooser(new Intent());
		// Moving from a folder that already holds the ROMs leaves Zelda.gba in place.
		moveFrom(chooser, inPlace.getParent());
		assertTrue(inPlace.exists());
		moveFrom(chooser, from.getPath());
		// A zip holding both kinds makes the move stop and ask, with the zip's name put into the
		// message. Answering positive sends it to gba.
		assertEquals(chooser.getString(R.string.move_zip_prompt_message).replace("%s", "both.zip"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);

		// Saves and screenshots follow their .gba file, sub-folders are searched (sub/Mario.gb),
		// zips are sorted by their contents, and each target folder gets a .nomedia.
		for (String moved : new String[] { "gba/Metroid.gba", "gba/Metroid.sav", "gba/Metroid.ss0.png",
				"gba/gba.zip", "gba/both.zip", "gba/Zelda.gba", "gba/.nomedia", "gbc/Tetris.gbc",
				"gbc/Mario.gb", "gbc/gbc.zip", "gbc/.nomedia" }) {
			assertTrue(moved, new File(sdcard, "roms/" + moved).exists());
		}
		// The folder holding .nomedia is skipped, so kept/Kept.gba stays where it is. Emptied
		// sub-folders such as sub are not deleted.
		assertEquals(Arrays.asList("kept", "sub"), Arrays.asList(from.list()).stream().sorted().toList());
		assertTrue(kept.exists());
		// After the move, the chooser lists the roms folder.
		assertEquals(Arrays.asList("gba/", "gbc/"), rows(chooser));
		Notification finished = shadowOf((NotificationManager) chooser.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(43);
		assertEquals(chooser.getString(R.string.scanning_finish),
				finished.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void wrongFolderGetsToast() throws Exception {
		Activity chooser = chooser(new Intent());
		moveFrom(chooser, "/no/such/folder");
		// A folder that does not exist ends with a toast and never creates a manager instance.
		assertEquals("Incorrect folder /o/", ShadowToast.getTextOfLatestToast());
		assertNull(MoveRomFileManager.getInstance());
	}
}
