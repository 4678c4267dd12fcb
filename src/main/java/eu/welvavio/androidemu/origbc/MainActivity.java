/*
 * ROM picker activity: it browses folders through an ActivitiesHelper, records the chosen file as
 * the last game, and hands it to GameLoader by file type. GameLoader reports back through
 * onGameLoaderIntent. In a normal launch that intent is started as the emulator. When the activity
 * was opened to create a shortcut, the intent is kept in emulatorIntent and a name dialog turns it
 * into a shortcut result. An interstitial ad is loaded at creation and freed in onDestroy.
 */
package eu.welvavio.androidemu.origbc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fanger.gbagbc.R;
import com.go.comms.EmuUtils;

import eu.welvavio.androidemu.ActivitiesHelper;
import eu.welvavio.androidemu.gbcdroid.EmulatorSettings;
import eu.welvavio.androidemu.gbcdroid.HelpActivity;
import eu.welvavio.androidemu.gbcdroid.ListListener;
import eu.welvavio.androidemu.utilities.Game;
import eu.welvavio.androidemu.utilities.GameLoader;
import eu.welvavio.androidemu.utilities.GameLoaderListener;
import eu.welvavio.androidemu.utilities.MoveRomFileManager;
import eu.welvavio.game.gameba.activities.GamePreferences;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class MainActivity extends Activity implements ListListener,
		FileFilter, FileSelectedListener, GameLoaderListener {

	final String TAG = getClass().getSimpleName();
	private boolean _is_console = false;
	private SharedPreferences settings;

	public static final String EXTRA_FILTERS = "filters";
	public static final String EXTRA_TITLE = "title";

	private static final Uri HELP_URI = Uri
			.parse("file:///android_asset/faq.html");

	private static final int DIALOG_SHORTCUT = 1;

	private ActivitiesHelper _helper;
	private boolean creatingShortcut;

	private static Intent emulatorIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Eclair on, launching this class directly redirects to the gbcdroid MainActivity.
		// The check on the instance stops that activity from redirecting to itself when it runs
		// this same onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR
				&& !(this instanceof eu.welvavio.androidemu.gbcdroid.MainActivity)) {
			Log.d(TAG, "go to gbc activity");
			startActivity(new Intent(this,
					eu.welvavio.androidemu.gbcdroid.MainActivity.class));
			finish();
		}

		// The ad has to be created here, before anything else, because onDestroy calls destroy()
		// on it with no null check.
		loadFacebookAd();

		setContentView(R.layout.file_chooser_old);

		settings = getSharedPreferences("MainActivity", MODE_PRIVATE);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setTitle(R.string.title_select_rom);

		String action = getIntent().getAction();
		// In shortcut mode the options menu stays empty and a picked game produces a shortcut
		// result instead of starting the emulator.
		creatingShortcut = Intent.ACTION_CREATE_SHORTCUT
				.equals(action);

		// A recreated activity resumes in the directory saved under "currentDir". A fresh start
		// uses the stored "lastGame" path, which may be null when nothing was ever picked.
		String path = null;
		if (savedInstanceState != null)
			path = savedInstanceState
					.getString("currentDir");
		else
			path = getInitialPath();
		this._helper = new ActivitiesHelper(this, this, path);

		findViewById(R.id.goto_sdcard).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						_helper.sdcard();
					}
				});
		findViewById(R.id.goto_parent).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						_helper.parent();
					}
				});

		ListView list = (ListView) findViewById(R.id.liste);
		View v = findViewById(R.id.empty);
		if (list != null && v != null) {
			list.setEmptyView(v);
		}

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}

		View mainView = findViewById(R.id.this_main);
		this._helper.setClickView(mainView);

		// The default "4" differs from "6", so this block runs only on the first launch, and
		// writing "6" keeps it from running again.
		if (!"6".equals(getSharedPreferences("DEBUG", MODE_PRIVATE).getString(
				"showed_debug", "4"))) {
			getSharedPreferences("DEBUG", MODE_PRIVATE).edit()
					.putString("showed_debug", "6").commit();
			DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};
		}
	}

	/**
	 * Each load shows the ad as soon as it arrives, and both dismissal and error start another
	 * load. Ads therefore keep cycling for as long as the activity lives.
	 */
	private void loadFacebookAd() {

		facebookInterstitialAd = new InterstitialAd(this, getString(R.string.interstitial_facebook_ad_unit_id));

		facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				Log.d(TAG, "onInterstitialDisplayed -> facebook ad");
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				Log.d(TAG, "onInterstitialDismissed -> facebook ad");
				facebookInterstitialAd.loadAd();
			}

			@Override
			public void onError(Ad ad, AdError e) {
				Log.d(TAG, "onError -> facebook ad");
				facebookInterstitialAd.loadAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Log.d(TAG, "onAdLoaded -> facebook ad");
				facebookInterstitialAd.show();
			}

			@Override
			public void onAdClicked(Ad ad) {
				Log.d(TAG, "onAdClicked -> facebook ad");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Log.d(TAG, "onLoggingImpression -> facebook ad");
			}
		});

		facebookInterstitialAd.loadAd();
	}

	@Override
	protected void onDestroy() {
		facebookInterstitialAd.destroy();
		super.onDestroy();
	}

	/**
	 * Posted to the UI thread so the helper's list changes stay on that thread whichever thread
	 * calls this.
	 */
	public void refresh() {
		runOnUiThread(new Runnable() {
			public void run() {
				_helper.changeTo(new File(Environment
						.getExternalStorageDirectory(), "roms"));
			}
		});
	}

	protected String getInitialPath() {
		return settings.getString("lastGame", null);
	}

	/**
	 * Assigned in loadFacebookAd and reused by the listener callbacks and by onDestroy.
	 */
	InterstitialAd facebookInterstitialAd;

	public boolean isConsole() {
		return _is_console;
	}

	/**
	 * Stores the path first, so the next fresh start opens from this game. The boolean passed to
	 * GameLoader is true when the current layout contains a view with id large. BIN and UNKNOWN
	 * both go through the bin prompt.
	 */
	public void onFileSelected(Game type, Uri path) {
		settings = getSharedPreferences("MainActivity", MODE_PRIVATE);
		settings.edit().putString("lastGame", path.getPath()).commit();

		switch (type) {
		case GBC:
			GameLoader.loadGBC(this, this,
					(findViewById(R.id.large) != null), path);
			break;
		case GBA:
			GameLoader.loadGBA(this, this,
					(findViewById(R.id.large) != null), path);
			break;
		case ZIP:
			GameLoader.askZip(this, this,
					(findViewById(R.id.large) != null), path);
			break;
		case BIN:
		case UNKNOWN:
			GameLoader.askBin(this, this,
					(findViewById(R.id.large) != null), path);
			break;
		}
	}

	/**
	 * The type comes from the lower-cased suffix of the whole URI string. Anything unmatched is
	 * loaded as GBC.
	 */
	@Override
	public void onFileSelected(Uri file) {
		settings = getSharedPreferences("MainActivity", MODE_PRIVATE);
		settings.edit().putString("lastGame", file.getPath()).commit();

		String name = file.toString().toLowerCase(Locale.US);
		if (name.endsWith(".gba"))
			onFileSelected(Game.GBA, file);
		else if (name.endsWith(".zip"))
			onFileSelected(Game.ZIP, file);
		else if (name.endsWith(".bin"))
			onFileSelected(Game.BIN, file);
		else
			onFileSelected(Game.GBC, file);
	}

	/**
	 * In shortcut mode the intent is only kept. onPrepareDialog and the OK button read it later,
	 * so it must be set before showDialog.
	 */
	public void onGameLoaderIntent(Intent intent) {
		if (!creatingShortcut) {
			startActivity(intent);
		} else {
			emulatorIntent = intent;
			showDialog(DIALOG_SHORTCUT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		if (!creatingShortcut) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, EmulatorSettings.class));
			return true;
		case R.id.menu_search_rom:
			// Results from the GBA preferences screen come back under request code 3.
			EmuUtils.searchROM(this, "WSC ROMs");
			return true;
		case R.id.menu_settings_gba:
			Intent settings = new Intent(MainActivity.this,
					GamePreferences.class);
			startActivityForResult(settings, 3);
			return true;
		case R.id.menu_move:
			MoveRomFileManager.promptUser(this);
			return true;
		case R.id.menu_help:
			startActivity(new Intent(this, HelpActivity.class)
					.setData(HELP_URI));
			return true;
		case R.id.menu_bluetooth_console:
			// Flips the check mark and mirrors it into _is_console. This case breaks instead of
			// returning, so super also sees the item.
			if (item != null) {
				item.setChecked(!item.isChecked());
			}
			_is_console = item.isChecked();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_SHORTCUT:
			dialog = createShortcutNameDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_SHORTCUT:
			// Derives the default label from the last path segment without its extension, e.g.
			// /roms/game.gbc gives game. With dot > 0, a name such as .hidden, whose only dot
			// comes first, is kept whole.
			String name = emulatorIntent.getData().getPath();
			name = new File(name).getName();
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				name = name.substring(0, dot);
			}

			EditText view = (EditText) dialog.findViewById(R.id.name);
			view.setText(name);
			view.selectAll();
			break;
		}
	}

	/**
	 * The OK button returns a result holding the emulator intent, the edited label and the
	 * launcher icon, then finishes. The caller gets the shortcut from that result.
	 */
	private Dialog createShortcutNameDialog() {
		DialogInterface.OnClickListener mCreateListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Dialog view = (Dialog) dialog;
				EditText text_view = (EditText) view.findViewById(R.id.name);
				CharSequence label = text_view.getText();

				Intent shortcut = new Intent();
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, emulatorIntent);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label.toString());
				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						MainActivity.this, R.drawable.ic_launcher);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

				setResult(RESULT_OK, shortcut);
				finish();
			}
		};

		// Created at once, so that the name field exists even where onPrepareDialog runs first.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.shortcut_name)
				.setView(getLayoutInflater().inflate(R.layout.shortcut, null))
				.setPositiveButton(android.R.string.ok, mCreateListener)
				.setNegativeButton(android.R.string.cancel, null).create();
		dialog.create();
		return dialog;
	}

	public void onListItemClick(String name, View v, int position, long id) {
		this._helper.onListItemClick(name, v, position, id);
	}

	/**
	 * Rejects every file passed in.
	 */
	public boolean accept(File pathname) {
		return false;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Log.d("onkey", "" + keyCode);
		return this._helper.onKey(v, keyCode, event);
	}

	/**
	 * The helper writes its state after super, and onCreate reads the directory back from the
	 * "currentDir" key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (_helper != null)
			_helper.onSaveInstanceState(outState);
	}
}
