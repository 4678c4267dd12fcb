/*
 * Two callbacks for the Bluetooth server: one for each gamepad packet read, and one for each
 * change of the link.
 */
package eu.welvavio.androidemu.services;

/**
 * Gets what BluetoothServerService reads from the gamepad, on the service's accept thread.
 */
public interface CommandListener {
	/**
	 * cmd holds the gamepad's key bits; flags is the packet's third byte.
	 */
	void onCommand(int cmd, int flags);

	void onBluetoothState(BluetoothState state);
}
