/*
 * Maps a BluetoothState to a string resource id, with one set of texts for the server side and one
 * for the client side. A NOTCONNECTED state falls back to bluetooth_notconnected.
 */
package eu.welvavio.androidemu.services;

import com.fanger.gbagbc.R;

public class BluetoothStateHelper {


	/**
	 * The server texts cover the same states as getResourceFromBluetoothState. Switching on a null
	 * state throws NullPointerException.
	 */
	public static int getResourceFromBluetoothStateServer(BluetoothState state) {
		int iStateResource = R.string.bluetooth_notconnected;
		switch (state) {
		case CONNECTING:
			iStateResource = R.string.bluetooth_server_connecting;
			break;
		case CONNECTED:
			iStateResource = R.string.bluetooth_server_connected;
			break;
		case CLOSED:
			iStateResource = R.string.bluetooth_server_closed;
			break;
		case NOBLUETOOTH:
			iStateResource = R.string.bluetooth_server_nobluetooth;
			break;
		case NOTCONNECTED:
			break;
		}
		return iStateResource;
	}

	public static int getResourceFromBluetoothState(BluetoothState state) {
		int iStateResource = R.string.bluetooth_notconnected;
		switch (state) {
		case CONNECTING:
			iStateResource = R.string.bluetooth_connecting;
			break;
		case CONNECTED:
			iStateResource = R.string.bluetooth_connected;
			break;
		case CLOSED:
			iStateResource = R.string.bluetooth_closed;
			break;
		case NOBLUETOOTH:
			iStateResource = R.string.bluetooth_nobluetooth;
			break;
		case NOTCONNECTED:
			break;
		}
		return iStateResource;
	}

}
