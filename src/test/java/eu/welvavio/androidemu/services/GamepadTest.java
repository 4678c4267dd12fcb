/*
 * Robolectric tests that drive ConnectedDevice end to end. pick() sets up a shadow Bluetooth
 * adapter with one bonded console and launches the pad. It passes the pad's device-list request
 * through a real DeviceListActivity, feeds that result back, then idles the main looper until the
 * state text stops reading "connecting". touch() turns fractional key positions into multi-pointer
 * MotionEvents sized to the keypad. One test reads the bytes written to the pad's socket; the
 * other checks that a cancelled pick leaves no socket.
 */
package eu.welvavio.androidemu.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fanger.gbagbc.R;

import java.io.DataInputStream;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GamepadTest {

	/**
	 * Points are {x, y} fractions of the keypad's width and height, so they keep working at
	 * whatever size the layout gives it; for example, A on a 400-pixel-wide keypad lands at x 348.
	 */
	static final float[] A = { 0.87f, 0.45f }, UP_LEFT = { 0.1f, 0.35f }, LEFT = { 0.1f, 0.55f },
			RIGHT = { 0.38f, 0.55f };

	/** One event with a finger on each of the given keys. */
	static void touch(View keypad, int action, float[]... keys) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[keys.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[keys.length];
		for (int i = 0; i < keys.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// A pointer's id is its key's position in the argument list, so the second key passed
			// is pointer 1.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = keys[i][0] * keypad.getWidth();
			coords[i].y = keys[i][1] * keypad.getHeight();
		}
		// Times, meta state, buttons, device, edge flags, source and flags are all zero and
		// precision is 1; only the action and pointer positions carry meaning.
		keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, keys.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Starts the gamepad with one paired console and answers its device pick as the user does. The
	 * console takes a second to answer the connect; the screen meanwhile shows it connecting.
	 */
	static ConnectedDevice pick(boolean tap) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice console = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(console).setName("Console");
		// The bonded set holds only the console, so the device list should show exactly one row.
		shadowOf(adapter).setBondedDevices(Collections.singleton(console));
		ActivityController<ConnectedDevice> controller = Robolectric.buildActivity(
				ConnectedDevice.class, new Intent(Intent.ACTION_MAIN)).setup();
		ConnectedDevice pad = controller.get();
		ShadowActivity.IntentForResult request = shadowOf(pad).getNextStartedActivityForResult();
		// Setup must already have started the device list for a result with request code 42.
		assertEquals(42, request.requestCode);
		// The pad is paused while the list is in front and resumed only after it gets the result,
		// as the system orders these calls.
		controller.pause();
		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(
				DeviceListActivity.class, request.intent).setup();
		assertEquals("Console\n00:11:22:33:44:55", list.get().getListView().getItemAtPosition(0));
		if (tap) {
			shadowOf(list.get().getListView()).performItemClick(0);
		} else {
			list.get().onBackPressed();
		}
		assertTrue(list.get().isFinishing());
		// A tap must finish the list with RESULT_OK, and Back must finish it with RESULT_CANCELED.
		assertEquals(tap ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				shadowOf(list.get()).getResultCode());
		BluetoothSocket link = console.createRfcommSocketToServiceRecord(BluetoothServerService.MY_UUID);
		// connect() on this shadow socket waits until unblockConnect runs on a delayed executor
		// 1000 ms later, which keeps the pad in its connecting state for about a second.
		shadowOf(link).blockConnect();
		CompletableFuture.runAsync(() -> shadowOf(link).unblockConnect(),
				CompletableFuture.delayedExecutor(1000, TimeUnit.MILLISECONDS));
		shadowOf(pad).receiveResult(request.intent, shadowOf(list.get()).getResultCode(),
				shadowOf(list.get()).getResultIntent());
		controller.resume();
		TextView state = (TextView) pad.findViewById(R.id.state);
		String connecting = pad.getString(R.string.bluetooth_connecting);
		if (tap) {
			// Only a tapped pick shows "connecting" at once; a cancelled one never starts
			// connecting.
			assertEquals(connecting, state.getText().toString());
		}
		// Polls up to 500 times at 10 ms, about 5 s in all, and idles the main looper so that
		// posted state updates run; it stops as soon as the text changes.
		for (int i = 0; i < 500 && connecting.equals(state.getText().toString()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return pad;
	}

	@Test
	public void keypadTouchesAreSentAsKeyPackets() throws Exception {
		ConnectedDevice pad = pick(true);
		assertEquals(pad.getString(R.string.bluetooth_connected),
				((TextView) pad.findViewById(R.id.state)).getText().toString());
		View keypad = pad.findViewById(R.id.keypad);
		touch(keypad, MotionEvent.ACTION_DOWN, A);
		touch(keypad, MotionEvent.ACTION_UP, A);
		touch(keypad, MotionEvent.ACTION_DOWN, UP_LEFT);
		touch(keypad, MotionEvent.ACTION_UP, UP_LEFT);
		touch(keypad, MotionEvent.ACTION_DOWN, LEFT);
		// Pointer index 1 is shifted into the action, so RIGHT goes down while LEFT is still held.
		touch(keypad, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				LEFT, RIGHT);
		byte[] sent = new byte[24];
		new DataInputStream(shadowOf(pad.socket).getOutputStreamSink()).readFully(sent);
		// Each touch call gives one four-byte packet, and the second byte holds the key bits: A
		// down is 0x01, a release is 0, up-left is 0x60 (left's 0x20 plus 0x40), left is 0x20, and
		// left with right held together is 0.
		assertArrayEquals(new byte[] { 0, 1, 2, 2, 0, 0, 2, 2, 0, 0x60, 2, 2, 0, 0, 2, 2,
				0, 0x20, 2, 2, 0, 0, 2, 2 }, sent);
	}

	@Test
	public void cancelledPickConnectsNothing() throws Exception {
		ConnectedDevice pad = pick(false);
		touch(pad.findViewById(R.id.keypad), MotionEvent.ACTION_DOWN, A);
		// After a cancel, even a keypad touch must not open a socket.
		assertNull(pad.socket);
	}
}
