/*
 * Turns a chosen ROM Uri into a launch Intent for one of two emulator front ends and hands it to a
 * GameLoaderListener instead of starting it here. askZip inspects an archive with ZipRead and goes
 * straight to loadGBA or loadGBC when exactly one type is detected; otherwise it asks the user.
 * askBin only offers the GBA path. loadGBA also records the path in preferences and picks an
 * activity by screen size and API level. getGameMainImage separately finds a screenshot stored
 * beside a ROM.
 */
package eu.welvavio.androidemu.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.fanger.gbagbc.R;

import eu.welvavio.androidemu.gbcdroid.EmulatorActivity;
import eu.welvavio.game.gameba.activities.GameBoidActivity;
import eu.welvavio.game.gameba.activities.GameBoidFragmentActivity;
import eu.welvavio.game.gameba.activities.GameBoidFragmentActivityTablet;

import java.io.File;

public class GameLoader {
	/**
	 * Screenshot slots probed by getGameMainImage: 0 through 9.
	 */
	private static final int max_slot = 10;
	/**
	 * Returns the first existing screenshot for a ROM path, or null when no slot exists. The
	 * extension is stripped first, so "/x/game.gba" probes "/x/game.ss0.png", then
	 * "/x/game.ss1.png", and so on.
	 */
	public static String getGameMainImage(String file){
		Log.d("game",file);
		String _file = null;
		if(file.lastIndexOf(".") > 0){
			file = file.substring(0,file.lastIndexOf("."));
		}
		
		for(int i = 0;i < max_slot;i++){
			if(new File(file+".ss"+i+".png").exists()){
				_file = file+".ss"+(i)+".png";
				break;
			}
		}
		return _file;
	}
	/**
	 * Only called if obtaining a zipfile
	 * Loads the game directly if its type is known, otherwise shows a dialog
	 * so that user can choose between GBA and GBC
	 */
	public static void askZip(final GameLoaderListener listener, final Context context,final boolean bigscreen,final Uri uri){
		ZipRead zipread = new ZipRead();
	
	  	 zipread.compute(new File(uri.getPath()));

		// When both flags are false (nothing recognised) or both are true, the code falls through
		// to the dialog and the user decides.
		if(zipread.isGBA() && ! zipread.isGBC()){
			loadGBA(listener, context,bigscreen,uri);
		}else if( ! zipread.isGBA() && zipread.isGBC()){
			loadGBC(listener, context,bigscreen,uri);
		}else{
			// One listener serves both buttons: BUTTON_POSITIVE loads GBA and BUTTON_NEGATIVE
			// loads GBC. setCancelable(false) means the dialog cannot be left without a choice.
			DialogInterface.OnClickListener listener_dialog = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	loadGBA(listener, context,bigscreen,uri);
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			        	loadGBC(listener, context,bigscreen,uri);
			            break;
					}
				}
			};

			new AlertDialog.Builder(context).setCancelable(false).
			setTitle(R.string.gba_gbc_ask_title).
			setMessage(R.string.gba_gbc_ask_message).
			setPositiveButton(R.string.gba, listener_dialog).
			setNegativeButton(R.string.gbc, listener_dialog).
			show();
		}
	}

	/**
	 * Only called if obtaining a bin file
	 * Shows a dialog so that user can confirm loading it as a GBA game
	 */
	public static void askBin(final GameLoaderListener listener, final Context context,final boolean bigscreen,final Uri uri){
		// Only the positive button loads. The negative one just dismisses, so no intent reaches
		// the listener.
		DialogInterface.OnClickListener listener_dialog = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					loadGBA(listener, context,bigscreen,uri);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};

		new AlertDialog.Builder(context).setCancelable(false).
		setTitle(R.string.gba_bin_ask_title).
		setMessage(R.string.gba_bin_ask_message).
		setPositiveButton(R.string.sure_bin, listener_dialog).
		setNegativeButton(R.string._return, listener_dialog).
		show();
	}

	/**
	 * Called once user choosed GAME BOY Advance file
	 */
	public static void loadGBA(final GameLoaderListener listener, final Context context,final boolean bigscreen,final Uri uri){

		// The path is committed synchronously, under key "file" in the private "files"
		// preferences, before the intent is built.
		SharedPreferences preferences = context.getSharedPreferences("files", Context.MODE_PRIVATE);

		Editor editor = preferences.edit();
		editor.putString("file", uri.getPath()).commit();


		Intent intent = null;
		// Big screens always get the tablet activity. Otherwise, devices below HONEYCOMB_MR2 (API
		// 13) get the non-fragment activity.
		if(bigscreen){
			intent = new Intent(Intent.ACTION_VIEW, uri, context, GameBoidFragmentActivityTablet.class);

		}else{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				intent = new Intent(Intent.ACTION_VIEW, uri, context, GameBoidActivity.class);
			}else{
				intent = new Intent(Intent.ACTION_VIEW, uri, context, GameBoidFragmentActivity.class);	
			}
		}

		// The console extra is added only when the listener reports console mode; otherwise the
		// intent carries no such extra.
		if(listener.isConsole()){
			intent.putExtra("console", true);
		}
		
		listener.onGameLoaderIntent(intent);
	}

	/**
	 * Called once user choosed GAMEBOY file
	 */
	public static void loadGBC(final GameLoaderListener listener, final Context context,final boolean bigscreen,final Uri uri){
		// Unlike loadGBA, this ignores bigscreen and does not record the path in preferences.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, EmulatorActivity.class);
		
		listener.onGameLoaderIntent(intent);
	}
}
