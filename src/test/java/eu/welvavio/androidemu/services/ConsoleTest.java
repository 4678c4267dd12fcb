/*
 * Robolectric tests of the Bluetooth console. A GBA emulator started with the console extra asks
 * for BluetoothServerService, and the test starts that service by hand. A gamepad is then faked by
 * connecting a remote device to the service's listening socket and writing bytes into the
 * connection's input stream. Results are checked on the emulator's text view, on the foreground
 * notification and, through reflection, on private fields and the shadow socket's state.
 */
package eu.welvavio.androidemu.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fanger.gbagbc.R;

import eu.welvavio.game.gameba.activities.GameBoidFragmentActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

	private ServiceController<BluetoothServerService> server;
	private Activity game;

	/**
	 * type is passed on its own because the field may be declared on a class other than owner's
	 * runtime class, such as ShadowBluetoothSocket.
	 */
	static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The service's statics start as in a new process. */
	@Before
	public void newProcess() throws Exception {
		// The field is set by reflection with access checks turned off, so each test starts from
		// NOBLUETOOTH.
		Field state = BluetoothServerService.class.getDeclaredField("_state");
		state.setAccessible(true);
		state.set(null, BluetoothState.NOBLUETOOTH);
	}

	@After
	public void stop() {
		// Each test calls startConsole first, so server is set by the time this runs.
		server.destroy();
	}

	/** The GBA emulator started in console mode, joined to the service as the system does it. */
	private void startConsole() {
		server = Robolectric.buildService(BluetoothServerService.class).create();
		game = Robolectric.buildActivity(GameBoidFragmentActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("file:///roms/a.gba")).putExtra("console", true))
				.setup().get();
		// The activity's request is recorded rather than run, so the test checks its target and
		// delivers it to the service with flags 0 and start id 1.
		Intent start = shadowOf(game).getNextStartedService();
		assertEquals(BluetoothServerService.class.getName(), start.getComponent().getClassName());
		server.withIntent(start).startCommand(0, 1);
	}

	private void await(String shown) throws InterruptedException {
		TextView text = (TextView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// Polls every 10 ms, for about 5 s at most, running the main looper each time so posted
		// text updates reach the view. The final assert reports the text that was last shown.
		for (int i = 0; i < 500 && !text.getText().toString().contains(shown); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(text.getText() + " lacks " + shown, text.getText().toString().contains(shown));
	}

	private BluetoothSocket connectGamepad() throws Exception {
		// Waiting for the connecting text makes sure the service's thread has its listening socket
		// open before the test reads it.
		await(game.getString(R.string.bluetooth_server_connecting));
		Object thread = field(BluetoothServerService.class, server.get(), "thread");
		BluetoothServerSocket socket = (BluetoothServerSocket) field(thread.getClass(), thread,
				"_server_socket");
		// Makes the waiting accept return a socket for a remote device, and hands that socket to
		// the test.
		return shadowOf(socket).deviceConnected(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
	}

	private String notificationText() {
		Notification notification = shadowOf(server.get()).getLastForegroundNotification();
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void emulatorTakesGamepadCommands() throws Exception {
		startConsole();
		assertEquals(game.getString(R.string.service_started), notificationText());
		// Bytes written to this feeder are what the service reads from the gamepad's socket.
		OutputStream gamepad = shadowOf(connectGamepad()).getInputStreamFeeder();
		// The screen is expected to show the second byte as the keys and the third byte as the
		// flags; here that gives keys 0x41 and flags 2.
		gamepad.write(new byte[] { 0, 0x41, 2, 2 });
		await("keys 0x41 flags 2");
		gamepad.write(new byte[] { 1, (byte) 0x80, 2, 2 });
		await("keys 0x80 flags 2");
		// Once data has flowed, the foreground notification changes from started to waiting for
		// data.
		assertEquals(game.getString(R.string.service_waiting_data), notificationText());

		// A two-byte partial packet followed by end of stream ends the link, and the service goes
		// back to waiting for a gamepad.
		gamepad.write(new byte[] { 0, 1 });
		gamepad.close();
		await(game.getString(R.string.bluetooth_server_connecting));

		// The second gamepad's link breaks after one command: the read throws, the socket closes.
		BluetoothSocket broken = connectGamepad();
		Thread link = new Thread(() -> {
			try {
				shadowOf(broken).getInputStreamFeeder().write(new byte[] { 0, 1, 2, 2 });
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		link.start();
		link.join();
		await("keys 0x1 flags 2");
		await(game.getString(R.string.bluetooth_server_connecting));
		// The shadow's private state shows that the service closed the broken socket itself.
		assertEquals("CLOSED", field(ShadowBluetoothSocket.class, shadowOf(broken), "state").toString());
	}

	@Test
	public void withoutBluetoothConsoleStaysOff() throws Exception {
		// With Bluetooth marked unsupported, the screen shows the no-Bluetooth text and the
		// service's static state stays NOBLUETOOTH.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		startConsole();
		await(game.getString(R.string.bluetooth_server_nobluetooth));
		assertEquals(BluetoothState.NOBLUETOOTH, BluetoothServerService.getBluetoothState());
	}
}
