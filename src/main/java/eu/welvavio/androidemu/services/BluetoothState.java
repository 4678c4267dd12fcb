/*
 * Used by BluetoothServerService's static state, which getBluetoothState reports, and by
 * CommandListener callbacks.
 */
package eu.welvavio.androidemu.services;

/**
 * The state of a Bluetooth link, on the console's side or the gamepad's.
 */
public enum BluetoothState {
	NOBLUETOOTH, CONNECTING, CONNECTED, CLOSED, NOTCONNECTED
}
