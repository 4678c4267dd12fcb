// Small working replacement for the outside com.go.comms library, which no registry serves.
package com.go.comms;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;

public class EmuUtils {

	/**
	 * Starts a web search for the given words.
	 */
	public static void searchROM(Activity activity, String query) {
		activity.startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY,
				query));
	}
}
