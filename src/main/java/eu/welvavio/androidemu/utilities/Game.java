/*
 * Holds one constant for each kind of file the loader handles, plus UNKNOWN.
 */
package eu.welvavio.androidemu.utilities;

/**
 * The kind of a picked file, which tells GameLoader how to load it.
 */
public enum Game {
	GBC, GBA, ZIP, BIN, UNKNOWN
}
