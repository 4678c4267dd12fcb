/*
 * Because it extends OnKeyListener, one implementer can also be installed as a view's key listener
 * through setClickView.
 */
package eu.welvavio.androidemu.gbcdroid;

import android.view.View;

/**
 * Gets the folder browser's row clicks and the key events of its click view.
 */
public interface ListListener extends View.OnKeyListener {
	void onListItemClick(String name, View v, int position, long id);
}
