package eu.welvavio.androidemu.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fanger.gbagbc.R;

import java.io.IOException;
import java.util.UUID;

/**
 * Sticky service that accepts one RFCOMM client at a time on MY_UUID. Each 4-byte read is passed
 * to the static command listener. Connection state is static, so it can be read without an
 * instance.
 */
public class BluetoothServerService extends Service {

	private AcceptThread thread;

	/**
	 * Null until the service has been created.
	 */
	private static BluetoothServerService _this;

	// Unique UUID for this application
	public static final UUID MY_UUID = UUID
			.fromString("d4e1ffad-616b-405a-84ed-09e18a29af2e");

	/**
	 * Service record name advertised together with MY_UUID.
	 */
	public static final String NAME = "eu.welvavio.game.commands";

	@Override
	public void onCreate() {
		_this = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		_this = this;
		return null;
	}

	@Override
	public void onDestroy() {
		thread.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		_this = this;
		startForeground(NOTIFICATION_ID, getNotification());
		// Repeated starts reuse a live accept thread. A new one is made only when none exists or
		// the last one closed.
		if (thread == null || thread.isClosed()) {
			thread = new AcceptThread();
			thread.start();
		}
		return START_STICKY;
	}

	public static BluetoothServerService getInstance() {
		return _this;
	}

	private static BluetoothState _state = BluetoothState.NOBLUETOOTH;

	public static BluetoothState getBluetoothState() {
		return _state;
	}

	/**
	 * The listener is called on the caller's thread, often the accept thread.
	 */
	private static void setState(BluetoothState state) {
		_state = state;
		refreshState();
	}

	public static void refreshState() {
		if (_command_listener != null) {
			_command_listener.onBluetoothState(_state);
		}
	}

	public static int getResourceBluetoothState() {
		return BluetoothStateHelper.getResourceFromBluetoothState(_state);
	}

	/**
	 * Without an adapter the server socket stays null. isClosed() is then true, run() exits at
	 * once, and the state stays NOBLUETOOTH.
	 */
	private class AcceptThread extends Thread {
		private BluetoothServerSocket _server_socket = null;
		private BluetoothAdapter _bluetooth_adapter = BluetoothAdapter
				.getDefaultAdapter();
		private volatile boolean closed;

		public AcceptThread() {
			if (_bluetooth_adapter != null) {
				closed = false;
				BluetoothServerSocket tmp = null;
				try {
					// MY_UUID is the app's UUID string, also used by the
					// client code
					Log.d("Bluetooth", "creating with " + NAME + " "
							+ MY_UUID.toString());
					tmp = _bluetooth_adapter
							.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
					setState(BluetoothState.CONNECTING);
				} catch (IOException e) {
					e.printStackTrace();
					setState(BluetoothState.CLOSED);
				}
				_server_socket = tmp;
			}
		}

		public boolean isClosed() {
			return (closed || _server_socket == null);
		}

		/**
		 * All reads share the static 4-byte buffer. A command may arrive in parts; the end of the
		 * stream before its 4 bytes returns false and ends the session. Bytes are signed, e.g.
		 * {1, (byte)0x80} gives 256 + -128 = 128.
		 */
		public boolean manageConnectedSocket(BluetoothSocket socket)
				throws IOException {
			boolean result = true;
			setNotificationText(R.string.service_waiting_data);
			int count = 0, len;
			while (count < 4 && (len = socket.getInputStream().read(buffer, count, 4 - count)) > 0) {
				count += len;
			}
			if (count == 4) {
				int cmd = buffer[1] + buffer[0] * 256;
				int flags = buffer[2];
				_command_listener.onCommand(cmd, flags);
			} else
				result = false;

			return result;
		};

		/**
		 * After a session ends, the loop goes back to accept() until cancel() sets closed.
		 */
		public void run() {
			BluetoothSocket socket = null;
			boolean status;
			while (!closed && _server_socket != null) {
				try {
					setState(BluetoothState.CONNECTING);
					Log.d("waiting...", "CONNECTING");

					// Blocking call...
					socket = _server_socket.accept();
					Log.d("waiting...", "accetp");

					setState(BluetoothState.CONNECTED);
					setNotificationText(R.string.service_client_connected);

					status = true;
					while (status) {
						try {
							status = manageConnectedSocket(socket);
						} catch (Exception e) {
							status = false;
							e.printStackTrace();
						}
					}

					// socket should be closed at this state
					setState(BluetoothState.CLOSED);
					socket.close();

				} catch (Exception e) {
					e.printStackTrace();
					setState(BluetoothState.CLOSED);
				}
			}
		}

		/** Will cancel the listening socket, and cause the thread to finish */
		public void cancel() {
			// Closing the server socket makes a blocked accept() throw, which hands control back
			// to the loop test; closed is set first, so that test ends the loop.
			closed = true;
			try {
				if (_server_socket != null)
					_server_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			setState(BluetoothState.CLOSED);
		}
	}

	private static byte[] buffer = new byte[4];

	/********************************************************
	 * usefull part for Service management
	 ********************************************************/

	private Notification getNotification() {
		CharSequence text = getText(R.string.app_label);

		// Set the icon, scrolling text and timestamp
		notification = new Notification(R.drawable.ic_launcher, text,
				System.currentTimeMillis());

		setNotificationText(R.string.service_started);
		return notification;
	}

	// If other part of application need to change the notification, dont need
	// to create a new one, instead get it.
	private Notification notification;

	private static final int NOTIFICATION_ID = 2;

	private final void setNotificationText(int id) {
		if (notification != null) {
			notification.extras.putCharSequence(Notification.EXTRA_TITLE,
					getText(R.string.app_label));
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, getText(id));
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(
					NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Only the most recently set listener gets commands and state changes. refreshState does
	 * nothing while it is null.
	 */
	private static CommandListener _command_listener;

	public void setCommandListener(CommandListener listener) {
		_command_listener = listener;
	}
}
