/*
 * Remote-gamepad activity. It asks DeviceListActivity for a device, opens an RFCOMM socket to it
 * on a background thread using the service UUID, and sends every virtual keypad change as a 4-byte
 * message. Connection state lives in _state and is shown in the state TextView on the UI thread.
 */
package eu.welvavio.androidemu.services;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fanger.gbagbc.R;

import eu.welvavio.game.gameba.EmulatorViewControl;
import eu.welvavio.game.gameba.nonem.input.GameKeyListener;
import eu.welvavio.game.gameba.nonem.input.Keyboard;
import eu.welvavio.game.gameba.nonem.input.Trackball;

import java.io.IOException;

public class ConnectedDevice extends Activity implements GameKeyListener {

	private EmulatorViewControl keypad = null;
	private Trackball trackball = null;
	private Keyboard keyboard = null;
	BluetoothAdapter mBluetoothAdapter;

	private BluetoothState _state = BluetoothState.NOTCONNECTED;

	private static final String TAG = "Bluetooth";

	private void setState(BluetoothState state) {
		_state = state;
		refreshState();
	}

	/**
	 * Both tests are needed because the socket is assigned before connect() finishes. A half-open
	 * socket must not be written to.
	 */
	private boolean isConnected() {
		return (socket != null && _state == BluetoothState.CONNECTED);
	}

	/**
	 * Posted to the UI thread because setState is also called from the connect thread.
	 */
	private void refreshState() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int str = BluetoothStateHelper.getResourceFromBluetoothState(_state);
				
				TextView txt = (TextView) findViewById(R.id.state);
				if (txt != null) {
					txt.setText(str);
				}

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gba_bluetooth);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		trackball = new Trackball(keyboard, this);

		keypad = (EmulatorViewControl) findViewById(R.id.keypad);
		keypad.getVirtualKeypad().setGameKeyListener(this);
		keypad.requestFocus();
		// Takes focus back whenever it is lost, so key events keep reaching the keypad.
		keypad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					keypad.requestFocus();
				}
			}
		});

		Intent serverIntent = new Intent(this, DeviceListActivity.class);
		// Request code 42 carries the picked device back to onActivityResult.
		startActivityForResult(serverIntent, 42);
	}

	BluetoothSocket socket = null;

	@Override
	public void onPause() {
		// Closing here ends the connection whenever the activity leaves the foreground. The CLOSED
		// state is set even when close() throws.
		if (socket != null) {
			try {
				socket.close();
				setState(BluetoothState.CLOSED);
			} catch (Exception e) {

			}
		}
		setState(BluetoothState.CLOSED);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (socket != null) {
			try {
				socket.close();
				setState(BluetoothState.CLOSED);
			} catch (Exception e) {

			}
		}
		setState(BluetoothState.CLOSED);
		super.onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 42:
			if (resultCode == RESULT_OK) {
				connectDevice(data, true); // secure
			}
			break;

		case 43:
			// Any result other than OK for request 43 shows an error toast and ends the activity.
			if (resultCode != Activity.RESULT_OK) {
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}

	}

	/**
	 * Establish connection with other divice
	 * 
	 * @param data
	 *            : An {@link Intent} with
	 *            {@link DeviceListActivity#EXTRA_DEVICE_ADDRESS} extra.
	 * @param secure
	 *            : Socket Security type - Secure (true) , Insecure (false)
	 */
	private void connectDevice(Intent data, final boolean secure) {
		// Get the device MAC address
		setState(BluetoothState.CONNECTING);
		// A null Intent or missing extras would throw here, on the UI thread.
		String address = data.getExtras().getString(
				DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device, off the UI thread
		new Thread() {
			public void run() {
				connect(device, secure);
			}
		}.start();
	}

	/**
	 * Blocks the calling thread, here a thread of its own, until connect() succeeds or throws.
	 * Discovery is cancelled first because it slows RFCOMM connects.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		Log.d(TAG, "connect to: " + device);

		try {
			// MY_UUID is the app's UUID string, also used by the server code
			socket = device
					.createRfcommSocketToServiceRecord(BluetoothServerService.MY_UUID);
			mBluetoothAdapter.cancelDiscovery();
			socket.connect();
			setState(BluetoothState.CONNECTED);
		} catch (IOException e) {
			setState(BluetoothState.CLOSED);
			e.printStackTrace();
		}

	}

	/**
	 * Bits 0x30 are the left and right keys, and bits 0xC0 are up and down.
	 */
	private static final int GAMEPAD_LEFT_RIGHT = 0x30, GAMEPAD_UP_DOWN = 0xC0;

	private static final int GAMEPAD_DIRECTION = GAMEPAD_LEFT_RIGHT
			| GAMEPAD_UP_DOWN;

	/**
	 * Directions pressed on the keypad win: the trackball is reset and its bits are ignored.
	 * Opposite directions held together cancel out, e.g. 0x30 is cleared to 0.
	 */
	public void onGameKeyChanged() {
		int keyStates = 0;

		keyStates |= keypad.getVirtualKeypad().getKeyStates();

		if ((keyStates & GAMEPAD_DIRECTION) != 0) {
			trackball.reset();
		} else {
			keyStates |= trackball.getKeyStates();
		}

		if ((keyStates & GAMEPAD_LEFT_RIGHT) == GAMEPAD_LEFT_RIGHT)
			keyStates &= (~GAMEPAD_LEFT_RIGHT);
		if ((keyStates & GAMEPAD_UP_DOWN) == GAMEPAD_UP_DOWN)
			keyStates &= (~GAMEPAD_UP_DOWN);

		setKeyStates(keyStates);
	}

	/**
	 * call when a key is UP
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("onKey", "Up");
		// Back finishes the activity, but the event still goes on to the keyboard or to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyboard != null && keyboard.onKey(keypad, keyCode, event) ? true
				: super.onKeyUp(keyCode, event);
	}

	/**
	 * call when a key is pushed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("onKey", "Down");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return keyboard != null && keyboard.onKey(keypad, keyCode, event) ? true
				: super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends high byte, low byte, then two 0x02 bytes, and the service reads the third byte as
	 * flags. For flags 448, byte2 is (byte)192, which is -64, and byte1 is (448 + 64) / 256 = 2.
	 * The receiver's -64 + 2 * 256 gives back 448.
	 */
	public void setKeyStates(int flags) {
		if (isConnected()) {
			byte[] array = new byte[4];
			byte byte2 = (byte) (flags % 256);
			byte byte1 = (byte) ((flags - byte2) / 256);

			array[0] = byte1;
			array[1] = byte2;
			array[2] = (byte) 0x02;
			array[3] = (byte) 0x02;
			try {
				socket.getOutputStream().write(array);
			} catch (IOException e) {
				// A failed write sets CLOSED, so isConnected() turns false and later key changes
				// are dropped.
				setState(BluetoothState.CLOSED);
				e.printStackTrace();
			}
		}
	}
}
