/*
 * Scans a folder tree on a background thread and moves recognised ROM files into roms/gba or
 * roms/gbc under external storage, bringing GBA save and screenshot files along. promptUser reads
 * a folder path, createInstance seeds a single static instance with it, and startScan walks the
 * tree breadth-first through the _scan_files queue. Plain ROMs are moved as they are found, while
 * archives are collected in _scan_files_zip. When the walk ends, askFromZip runs on the UI thread,
 * classifies each archive with ZipRead, asks the user about ambiguous ones and posts a finished
 * notification. The static _instance blocks a second scan until the scan thread clears it.
 */
package eu.welvavio.androidemu.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.fanger.gbagbc.R;

import eu.welvavio.androidemu.gbcdroid.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class MoveRomFileManager {

	private Activity _context;
	/**
	 * Queue of folders still to scan. The head is the folder being read; addFromFolder removes it
	 * and appends subfolders. The field is set to null when the scan ends.
	 */
	private ArrayList<File> _scan_files;
	/**
	 * Archives found during the scan, taken from the head one at a time by askFromZip.
	 */
	private ArrayList<File> _scan_files_zip;
	/**
	 * The running scan, or null; createInstance refuses to build another while this is set.
	 */
	private static MoveRomFileManager _instance;
	public MoveRomFileManager(Activity context){
		_context = context;
	}

	/**
	 * A single reader reused for each archive in turn; its flags are read right after each compute
	 * call.
	 */
	private ZipRead zipread = new ZipRead();
	/**
	 * Extensions are matched by accept against the lowercased name, without the dot, so any name
	 * ending in these letters passes.
	 */
	private final String[] filters = new String[] {
			"gba", "gbc","gb","zip"
	};
	/**
	 * Set by startScan; both the scan thread and askFromZip post through it, so startScan must run
	 * before them.
	 */
	NotificationManager mNotificationManager;

	/**
	 * Builds the "scan finished" notification; the caller posts it.
	 */
	private Notification getNotification(){
		CharSequence text = _context.getText(R.string.app_label);
		// Tapping opens MainActivity. Both notifications use id 43, so this one replaces the
		// per-folder progress notification.
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, new Intent(_context, MainActivity.class), 0);
		Notification.Builder builder = new Notification.Builder(_context)
				.setTicker(text)
				.setSmallIcon(R.drawable.notif_icon)
				.setWhen(System.currentTimeMillis());

		builder.setContentIntent(contentIntent)
		.setContentTitle(_context.getText(R.string.scanning_finish))
		.setContentText(text);

		return builder.build();
	}
	/**
	 * Retourne une notification
	 * @return
	 */
	private Notification getNotification(String folder){
		CharSequence text = _context.getText(R.string.app_label);
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, new Intent(_context, MainActivity.class), 0);
		Notification.Builder builder = new Notification.Builder(_context)
				.setTicker(text)
				.setSmallIcon(R.drawable.notif_icon)
				.setWhen(System.currentTimeMillis());

		builder.setContentIntent(contentIntent)
		.setContentTitle(_context.getText(R.string.scanning_folder).toString().replace("%s",folder))
		.setContentText(text);

		return builder.build();
	}
	

	/**
	 * Create an instance of this class
	 */
	public static MoveRomFileManager createInstance(Activity context,File path){
		// Returns null, not the existing instance, while a scan is running.
		if(_instance != null){
			return null;
		}
		
		_instance = new MoveRomFileManager(context);
		_instance._scan_files = new ArrayList<File>();
		_instance._scan_files_zip = new ArrayList<File>();
		// The start folder is the only queue entry; the scan loop expands it.
		_instance._scan_files.add(path);

		return _instance;
	}
	
	/**
	 * Obtains this instance
	 */
	public static MoveRomFileManager getInstance(){
		return _instance;
	}
	
	/**
	 * Starting scanning process
	 */
	public void startScan(){
		mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		Thread t = new Thread(){
			@Override
			public void run() {
				// Each pass shows the head folder in the notification and lets addFromFolder pop
				// it. The loop ends when no folders remain queued.
				while(_scan_files.size() > 0){
					mNotificationManager.notify(43, getNotification(_scan_files.get(0).getAbsolutePath()));
					addFromFolder(_scan_files.get(0).getAbsoluteFile());
				}

				// Archive handling runs on the UI thread because it may show dialogs, while this
				// thread goes on to reset the shared state.
				_context.runOnUiThread(new Runnable() {
				    public void run() {
						askFromZip(_scan_files_zip);
				    }
				});

				//scan over
				_scan_files.clear();
				_scan_files = null;
				// Clearing the instance lets promptUser start a new scan.
				_instance = null;
			}
			
		};
		t.start();

	}

	/**
	 * Called by the adding process
	 */
	public boolean accept(File file) {
		String name = file.getName();
		// ignore hidden files and folders
		if (name.startsWith(".") || file.isDirectory())
			return false;

		if(name.endsWith(".zip")){
			return true;
		}

		name = name.toLowerCase(Locale.getDefault());
		for (String filter : filters) {
			// accept known extensions
			if (name.endsWith(filter))
				return true;
		}
		return false;

	}

	/**
	 * Adding files to list
	 */
	public void addFromFolder(File folder){
		// listFiles returns null for an unreadable folder; treating that as empty still lets the
		// head be popped below.
		File[] contents = folder.listFiles();
		if (contents == null) {
			contents = new File[0];
		}
		// The head is removed before any early return; otherwise the loop in startScan would read
		// the same folder forever.
		_scan_files.remove(0);

		// skip scanning if .nomedia is present
		for (File item : contents) {
			// A .nomedia file skips the whole folder, subfolders included. Since addGBA and addGBC
			// put one in their target folders, those folders are never rescanned.
			if (".nomedia".equals(item.getName())) {
				return;
			}
		}
		
		for (File item : contents) {
			if (item.isDirectory()) {
				// Subfolders go to the back of the queue, which gives breadth-first order.
				_scan_files.add(item);
			} else if (accept(item)){
				// Routing needs the dot. A name that accept() passes but that ends in "xyzgb" is
				// left where it is.
				String lower = item.getName().toLowerCase(Locale.getDefault());
				if(lower.endsWith(".zip")){
					Log.d("Found","zip "+item.getAbsolutePath());
					_scan_files_zip.add(item);
				}else if(lower.endsWith(".gba")){
					Log.d("Found","gba "+item.getAbsolutePath());
					addGBA(item);
				}else if(lower.endsWith(".gbc") || lower.endsWith(".gb")){
					Log.d("Found","gbc "+item.getAbsolutePath());
					addGBC(item);
				}
			}
		}
	}

	/**
	 * Handles one archive per call, then recurses on the shrinking list. For an ambiguous archive,
	 * the recursion continues only from a dialog button, so the remaining archives wait for the
	 * user. Each call first refreshes the hosting MainActivity list.
	 */
	public void askFromZip(final ArrayList<File> zip){
		if(_context instanceof MainActivity){
			((MainActivity)_context).refresh();
		}else if(_context instanceof eu.welvavio.androidemu.origbc.MainActivity){
			((eu.welvavio.androidemu.origbc.MainActivity)_context).refresh();
		}
		
		Log.d("Obtaining gain", " info "+(zip == null)+" "+(zip.size() == 0));
		
		// An empty list ends the chain and replaces the progress notification with the finished
		// one.
		if(zip == null || zip.size() == 0){
			mNotificationManager.notify(43, getNotification());
			return;
		}
		
		final File zipFile = zip.get(0);
		zip.remove(0);

		Log.d("Scanning ", zipFile.getAbsolutePath());
		zipread.compute(zipFile);
		Log.d("Scanning finish", zipFile.getAbsolutePath());
		if(zipread.isGBA() && ! zipread.isGBC()){
			addGBA(zipFile);
			askFromZip(zip);
		}else if( ! zipread.isGBA() && zipread.isGBC()){
			addGBC(zipFile);
			askFromZip(zip);
		}else if(zipread.isGBA() && zipread.isGBC()){
			// Both types detected: GBA, GBC or cancel each go on to the remaining archives, and
			// cancel leaves this archive in place.
			AlertDialog.Builder alert = new AlertDialog.Builder(_context);
			alert.setTitle(R.string.move_zip_prompt_title);
			alert.setMessage(_context.getString(R.string.move_zip_prompt_message).replace("%s", zipFile.getName()));
			alert.setPositiveButton(R.string.gba,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					addGBA(zipFile);
					askFromZip(zip);
				}
			});
			alert.setNegativeButton(R.string.gbc,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					addGBC(zipFile);
					dialog.dismiss();
					askFromZip(zip);
				}
			});
			alert.setNeutralButton(R.string.cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					askFromZip(zip);
				}
			});
			alert.show();
	
		}else{
			// Neither type detected: the archive stays where it is and the next one is handled.
			askFromZip(zip);
		}
	}

	/**
	 * Move a GBA game and its save files into the roms/gba folder
	 */
	public void addGBA(File game){
		// Creates roms/gba with a .nomedia file, then moves the files named after the ROM stem
		// before the ROM itself. For "/sd/x/pk.zip" it moves pk.sav, pk.png, pk.ss0 to pk.ss19 and
		// each .ssN.png. A missing companion only makes move return false.
		File parent_roms = new File(Environment.getExternalStorageDirectory(), "roms");parent_roms.mkdir();
		File parent = new File(parent_roms, "gba");parent.mkdir();
		File no_media_file = new File(parent, ".nomedia");
		if(!(no_media_file.exists())){try {
				no_media_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String name = game.getAbsolutePath();
		final int max_save_files = 20;
		if(name.lastIndexOf(".") > 0){
			name = name.substring(0,name.lastIndexOf("."));
			File item = new File(name+".sav");
			// new_name comes from the bare file name because name still holds the full source
			// path.
			String new_name = game.getName().substring(0,game.getName().lastIndexOf("."));
			move(item, new File(parent, new_name+".sav"));
			item = new File(name+".png");
			move(item, new File(parent, new_name+".png"));
			
	
			for(int i = 0;i<max_save_files;i++){
				item = new File(name+".ss"+i);
				move(item, new File(parent, new_name+".ss"+i));
				item = new File(name+".ss"+i+".png");
				move(item, new File(parent, new_name+".ss"+i+".png"));
	
			}
		}
		
		Log.d("moving from",game.getAbsolutePath());		
		// The ROM keeps its own name, extension included, in the target folder.
		Log.d("moviiinngggg,",""+move(game.getAbsoluteFile(), new File(parent, game.getName())));
		Log.d("moving from",new File(parent, game.getName()).getAbsolutePath());
	}

	/**
	 * Move a file from a location to another
	 */
	public boolean move(File from, File to) {
		// Copies in 16 KiB chunks, overwrites any existing target, then deletes the source. A file
		// that is already its own target stays as it is. Returns false on any IOException,
		// including a missing source.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			// This check runs after the source is opened, so a missing source fails first and
			// yields false.
			if (from.getCanonicalFile().equals(to.getCanonicalFile())) {
				return true;
			}
			out = new FileOutputStream(to);

			byte[] buf = new byte[16 * 1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			from.delete();
			Log.d("move", "File is copied successful!");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Covers the early return and exceptions; after the normal path, closing these file
			// streams a second time has no effect.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}


	/**
	 * Same folder setup as addGBA, but under roms/gbc, and only the ROM file itself is moved; no
	 * save or screenshot files follow it.
	 */
	public void addGBC(File game){
		File parent_roms = new File(Environment.getExternalStorageDirectory(), "roms");parent_roms.mkdir();
		File parent = new File(parent_roms, "gbc");parent.mkdir();
		File no_media_file = new File(parent, ".nomedia");
		if(!(no_media_file.exists())){
			try {
				no_media_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.d("moving from",game.getAbsolutePath());		
		Log.d("moviiinngggg,",""+move(game.getAbsoluteFile(), new File(parent, game.getName())));
		Log.d("moving from",new File(parent, game.getName()).getAbsolutePath());
	}

	/**
	 * Prompts user for moving roms from a folder
	 */
	public static void promptUser(final Activity context) {	

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.move_prompt_title);
		alert.setMessage(R.string.move_prompt_message);

		final EditText input = new EditText(context);
		alert.setView(input);
		alert.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if(getInstance() == null){
					File folder = new File(value);
					if(folder.exists() && folder.isDirectory()){
						MoveRomFileManager instance = MoveRomFileManager.createInstance(context, folder);
						instance.startScan();
					}else{
						Toast.makeText(context, "Incorrect folder /o/",Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
