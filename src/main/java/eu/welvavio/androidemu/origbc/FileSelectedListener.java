/*
 * ActivitiesHelper calls it with Uri.fromFile of the clicked row when that row is no folder.
 */
package eu.welvavio.androidemu.origbc;

import android.net.Uri;

/**
 * Gets the ROM file that the folder browser's user picked.
 */
public interface FileSelectedListener {
	void onFileSelected(Uri file);
}
