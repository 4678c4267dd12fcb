/*
 * The callback carries no key bits, so the listener reads them from the source, such as
 * VirtualKeypad.getKeyStates.
 */
package eu.welvavio.game.gameba.nonem.input;

/**
 * Told whenever the pressed game keys change.
 */
public interface GameKeyListener {
	void onGameKeyChanged();
}
