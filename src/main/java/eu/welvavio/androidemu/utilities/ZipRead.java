/*
 * compute sets two flags in one pass over the zip's entry names, and isGBA and isGBC only read
 * those flags. compute must therefore run for each file before the getters are asked.
 */
package eu.welvavio.androidemu.utilities;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Tells from its entry names whether a zip holds GBA games, GBC games, or both.
 */
public class ZipRead {
	private boolean gba;
	private boolean gbc;

	/**
	 * Reads the zip's entry names. A file that is no readable zip has neither kind.
	 */
	public void compute(File file) {
		// Both flags are cleared first, so a failed read or a second file never keeps the last
		// file's answer. For example, a zip holding only "dir/A.GBA" and "readme.txt" ends with
		// gba true and gbc false.
		gba = false;
		gbc = false;
		try {
			ZipFile zip = new ZipFile(file);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName().toLowerCase(Locale.US);
				// Names are lowercased before the tests. A name that matches neither test, such as
				// "readme.txt", changes nothing.
				if (name.endsWith(".gba")) {
					gba = true;
				} else if (name.endsWith(".gb") || name.endsWith(".gbc")) {
					gbc = true;
				}
			}
			zip.close();
		} catch (IOException e) {
			Log.w("ZipRead", file + " is no readable zip: " + e.getMessage());
		}
	}

	public boolean isGBA() {
		return gba;
	}

	public boolean isGBC() {
		return gbc;
	}
}
