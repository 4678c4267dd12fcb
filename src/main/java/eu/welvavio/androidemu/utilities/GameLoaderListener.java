/*
 * Links to GameLoader both ways: the implementer supplies the console choice and receives the
 * intent built for the ROM.
 */
package eu.welvavio.androidemu.utilities;

import android.content.Intent;

/**
 * Gets the emulator intent that GameLoader made for a ROM.
 */
public interface GameLoaderListener {
	/**
	 * True when a GBA game is to take its keys from the Bluetooth console.
	 */
	boolean isConsole();

	void onGameLoaderIntent(Intent intent);
}
