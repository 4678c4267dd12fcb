/*
 * Uses the same signature as View.OnKeyListener.onKey, so a key handler can forward its events
 * unchanged.
 */
package eu.welvavio.game.gameba.nonem.input;

import android.view.KeyEvent;
import android.view.View;

/**
 * Maps hardware keys to game keys; true when it used the key.
 */
public interface Keyboard {
	boolean onKey(View v, int keyCode, KeyEvent event);
}
