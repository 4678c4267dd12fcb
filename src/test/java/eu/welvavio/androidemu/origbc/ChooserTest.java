/*
 * Robolectric tests of the folder chooser. Each test creates files under the shadowed external
 * storage, drives the chooser through its list, buttons, keys and dialogs, and checks which
 * activity it starts with which intent. Every helper that clicks idles the main looper, so posted
 * work such as dialogs and started activities has happened before the asserts run.
 */
package eu.welvavio.androidemu.origbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.fanger.gbagbc.R;

import eu.welvavio.androidemu.gbcdroid.EmulatorActivity;
import eu.welvavio.game.gameba.activities.GameBoidFragmentActivity;
import eu.welvavio.game.gameba.activities.GameBoidFragmentActivityTablet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

	/**
	 * Creates an empty file, and any missing parent folders, under external storage, then returns
	 * it.
	 */
	static File file(String path) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/**
	 * Writes one byte into each entry. Only the entry names matter to the chooser's zip check.
	 */
	static File zip(String path, String... entries) throws IOException {
		File file = file(path);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (String entry : entries) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(1);
		}
		out.close();
		return file;
	}

	/**
	 * setup takes the chooser through create, start and resume before it is returned.
	 */
	static Activity chooser(Intent intent) {
		return Robolectric.buildActivity(eu.welvavio.androidemu.gbcdroid.MainActivity.class, intent)
				.setup().get();
	}

	/**
	 * Returns the list's rows in adapter order, so folders come first as shown.
	 */
	static List<String> rows(Activity chooser) {
		ListView list = (ListView) chooser.findViewById(R.id.liste);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add((String) list.getItemAtPosition(i));
		}
		return rows;
	}

	/**
	 * Clicks the row whose text equals row, then runs the main looper so the click's effects are
	 * done.
	 */
	static void click(Activity chooser, String row) {
		shadowOf((ListView) chooser.findViewById(R.id.liste)).performItemClick(rows(chooser).indexOf(row));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next recorded start and fails unless its component is the expected class.
	 */
	static Intent started(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Presses a button of the latest dialog and runs the main looper, so the answer's effects are
	 * done before the next check.
	 */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherRedirectsToChooserListingStorage() throws IOException {
		file("roms/a.gba");
		file("Zelda.gbc");
		file("b.zip");
		file(".hidden.gba");
		file("notes.txt");
		Activity launcher = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		// The launcher entry finishes at once after starting the chooser.
		assertTrue(launcher.isFinishing());
		Activity chooser = chooser(started(launcher, eu.welvavio.androidemu.gbcdroid.MainActivity.class));
		assertNull(shadowOf(chooser).getNextStartedActivity());
		assertFalse(chooser.isFinishing());
		// Folders come first, then files ignoring case, so "b.zip" comes before "Zelda.gbc".
		// ".hidden.gba" is left out by its dot and "notes.txt" by its extension.
		assertEquals(Arrays.asList("roms/", "b.zip", "Zelda.gbc"), rows(chooser));
	}

	@Test
	public void browsesFolders() throws IOException {
		file("roms/gba/x.gba");
		file("roms/y.gb");
		Activity chooser = chooser(new Intent());
		click(chooser, "roms/");
		assertEquals(Arrays.asList("gba/", "y.gb"), rows(chooser));
		click(chooser, "gba/");
		assertEquals(Arrays.asList("x.gba"), rows(chooser));
		chooser.findViewById(R.id.goto_parent).performClick();
		assertEquals(Arrays.asList("gba/", "y.gb"), rows(chooser));
		// Key DOWN climbs one level and key UP is only consumed, so the pair goes from "roms/"
		// back to the storage root without closing the chooser.
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("roms/"), rows(chooser));
		assertFalse(chooser.isFinishing());
		click(chooser, "roms/");
		chooser.findViewById(R.id.goto_sdcard).performClick();
		assertEquals(Arrays.asList("roms/"), rows(chooser));

		// Saved under the key ActivitiesHelper writes, so the rebuilt chooser opens straight in
		// roms/gba.
		Bundle saved = new Bundle();
		saved.putString("currentDir",
				new File(Environment.getExternalStorageDirectory(), "roms/gba").getPath());
		chooser = Robolectric.buildActivity(eu.welvavio.androidemu.gbcdroid.MainActivity.class,
				new Intent()).setup(saved).get();
		assertEquals(Arrays.asList("x.gba"), rows(chooser));
	}

	@Test
	public void picksGbaThenReopensInItsFolder() throws IOException {
		String path = file("roms/gba/Metroid.GBA").getPath();
		file("roms/gbc/Tetris.gb");
		Activity chooser = chooser(new Intent());
		click(chooser, "roms/");
		click(chooser, "gba/");
		// The uppercase extension still matches, because names are lowercased before the check.
		click(chooser, "Metroid.GBA");
		Intent game = started(chooser, GameBoidFragmentActivity.class);
		assertEquals(path, game.getData().getPath());
		assertFalse(game.hasExtra("console"));
		// The picked path is stored in the "files" preferences, and a new chooser opens in that
		// file's folder.
		assertEquals(path, chooser.getSharedPreferences("files", 0).getString("file", null));

		chooser = chooser(new Intent());
		assertEquals(Arrays.asList("Metroid.GBA"), rows(chooser));
		chooser.findViewById(R.id.goto_parent).performClick();
		click(chooser, "gbc/");
		click(chooser, "Tetris.gb");
		assertTrue(started(chooser, EmulatorActivity.class).getData().getPath().endsWith("Tetris.gb"));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenGetsTabletEmulator() throws IOException {
		file("a.gba");
		Activity chooser = chooser(new Intent());
		click(chooser, "a.gba");
		started(chooser, GameBoidFragmentActivityTablet.class);
	}

	@Test
	public void zipsLoadByTheirContentOrAsk() throws IOException {
		// Entry names decide the emulator: a.zip holds only GBA ("dir/A.GBA"), b.zip only GBC,
		// c.zip both, and d.zip is an empty file that cannot be read as a zip.
		zip("a.zip", "dir/A.GBA", "readme.txt");
		zip("b.zip", "b.gbc");
		zip("c.zip", "c.gba", "c.gb");
		file("d.zip");
		Activity chooser = chooser(new Intent());
		click(chooser, "a.zip");
		started(chooser, GameBoidFragmentActivity.class);
		click(chooser, "b.zip");
		started(chooser, EmulatorActivity.class);
		click(chooser, "c.zip");
		// When a zip holds both kinds, a dialog asks: positive starts the GBA emulator and
		// negative starts the GBC one.
		answer(AlertDialog.BUTTON_POSITIVE);
		started(chooser, GameBoidFragmentActivity.class);
		click(chooser, "c.zip");
		answer(AlertDialog.BUTTON_NEGATIVE);
		started(chooser, EmulatorActivity.class);
		click(chooser, "d.zip");
		// A zip with neither kind also asks, using the same message.
		assertEquals(chooser.getString(R.string.gba_gbc_ask_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void binAsksBeforeLoadingAsGba() throws IOException {
		file("a.bin");
		Activity chooser = chooser(new Intent());
		click(chooser, "a.bin");
		// Declining a .bin file starts nothing; accepting it loads the file as GBA.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(chooser).getNextStartedActivity());
		click(chooser, "a.bin");
		answer(AlertDialog.BUTTON_POSITIVE);
		started(chooser, GameBoidFragmentActivity.class);
	}

	@Test
	public void createsLauncherShortcut() throws IOException {
		file("Zelda.gbc");
		Activity chooser = chooser(new Intent(Intent.ACTION_CREATE_SHORTCUT));
		click(chooser, "Zelda.gbc");
		assertNull(shadowOf(chooser).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The name field starts as the file name without its extension.
		assertEquals("Zelda", ((EditText) dialog.findViewById(R.id.name)).getText().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Creating a shortcut returns a result to the launcher instead of starting the game, then
		// closes the chooser.
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals("Zelda", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent game = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(EmulatorActivity.class.getName(), game.getComponent().getClassName());
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(chooser.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		assertTrue(chooser.isFinishing());
	}
}
