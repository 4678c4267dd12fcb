/*
 * Holds game key bits for trackball input: reset clears them to 0, and getKeyStates returns the
 * current bits.
 */
package eu.welvavio.game.gameba.nonem.input;

/**
 * The directions that trackball motion gives. Nothing feeds it motion yet, so it holds none.
 */
public class Trackball {
	private int keyStates;

	public Trackball(Keyboard keyboard, GameKeyListener listener) {
	}

	public void reset() {
		keyStates = 0;
	}

	public int getKeyStates() {
		return keyStates;
	}
}
