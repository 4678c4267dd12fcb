/*
 * Lists one folder at a time in R.id.liste through this class's own accept filter, and keeps that
 * folder in _current, which parent, row clicks, BACK and state saving all read. The constructor
 * wires the adapter and the row click handler, then calls changeTo once, so _current is set before
 * any other method can run. Row taps go to the ListListener, not straight to this class.
 * onListItemClick resolves a row's text against _current and either opens that folder or passes
 * the file on as a file URI. One listener object fills both listener roles.
 */
package eu.welvavio.androidemu;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fanger.gbagbc.R;

import eu.welvavio.androidemu.gbcdroid.ListListener;
import eu.welvavio.androidemu.origbc.FileSelectedListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The folder browser behind the chooser: lists a folder's sub-folders and ROM files in R.id.liste
 * and hands a picked file to the listener.
 */
public class ActivitiesHelper implements FileFilter {

	/**
	 * Compared with the lowercased name, so "Metroid.GBA" passes as well as "a.gba".
	 */
	private static final String[] EXTENSIONS = { ".gb", ".gbc", ".gba", ".zip", ".bin" };

	private final ListListener _list_listener;
	private final FileSelectedListener _file_listener;
	private final ArrayAdapter<String> _adapter;
	private File _current;

	/**
	 * path is a game's file (its folder opens) or a folder. Null or a path that is gone opens
	 * external storage.
	 */
	public <L extends ListListener & FileSelectedListener> ActivitiesHelper(Activity activity,
			L listener, String path) {
		// The generic bound makes the caller pass one object that implements both interfaces, and
		// it is stored under each type.
		_list_listener = listener;
		_file_listener = listener;
		_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		ListView list = (ListView) activity.findViewById(R.id.liste);
		list.setAdapter(_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Passes the row text as shown, so a folder arrives with its trailing "/", as in
				// "roms/".
				_list_listener.onListItemClick(_adapter.getItem(position), v, position, id);
			}
		});

		// A bare name such as "a.gba" has no parent file, so start becomes null and the browser
		// falls back to external storage.
		File start = (path == null) ? null : new File(path);
		if (start != null && start.isFile()) {
			start = start.getParentFile();
		}
		if (start == null || !start.isDirectory()) {
			start = Environment.getExternalStorageDirectory();
		}
		changeTo(start);
	}

	/**
	 * Sub-folders first, each group sorted; hidden ones left out. Folders end in "/".
	 */
	public void changeTo(File folder) {
		_current = folder;
		// listFiles returns null for an unreadable path or a non-folder, and that case is shown as
		// an empty list.
		File[] contents = folder.listFiles(this);
		if (contents == null) {
			contents = new File[0];
		}
		ArrayList<String> folders = new ArrayList<String>();
		ArrayList<String> files = new ArrayList<String>();
		for (File item : contents) {
			if (item.isDirectory()) {
				folders.add(item.getName() + "/");
			} else {
				files.add(item.getName());
			}
		}
		// Sorting ignores case, so "b.zip" comes before "Zelda.gbc".
		Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
		// Cleared first so that no rows from the previous folder stay in the list.
		_adapter.clear();
		_adapter.addAll(folders);
		_adapter.addAll(files);
	}

	public boolean accept(File file) {
		String name = file.getName();
		// Tested before the folder check, so hidden folders are left out too.
		if (name.startsWith(".")) {
			return false;
		}
		if (file.isDirectory()) {
			return true;
		}
		name = name.toLowerCase(Locale.US);
		for (String extension : EXTENSIONS) {
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	public void sdcard() {
		changeTo(Environment.getExternalStorageDirectory());
	}

	public void parent() {
		// getAbsoluteFile gives a relative _current a parent; at the file system root the parent
		// is null and the list stays as it is.
		File parent = _current.getAbsoluteFile().getParentFile();
		if (parent != null) {
			changeTo(parent);
		}
	}

	/**
	 * A folder opens; a file goes to the listener's onFileSelected.
	 */
	public void onListItemClick(String name, View v, int position, long id) {
		File file = new File(_current, name);
		if (file.isDirectory()) {
			changeTo(file);
		} else {
			_file_listener.onFileSelected(Uri.fromFile(file));
		}
	}

	/**
	 * BACK opens the parent folder. At the top it is left to the activity, which closes.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK
				|| _current.getAbsoluteFile().getParentFile() == null) {
			return false;
		}
		// BACK is consumed on both DOWN and UP, but only DOWN moves, so one press climbs exactly
		// one level.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			parent();
		}
		return true;
	}

	public void setClickView(View view) {
		// The key listener set here is the stored ListListener, not this helper.
		view.setOnKeyListener(_list_listener);
	}

	public void onSaveInstanceState(Bundle outState) {
		// ChooserTest rebuilds a chooser from a Bundle under this same key and sees it reopen in
		// that folder.
		outState.putString("currentDir", _current.getAbsolutePath());
	}
}
