// Stand-in for the GBA emulator core, which is not rebuilt here: it opens and shows the ROM that
// its intent names. With "console" it starts the Bluetooth console server, takes its commands and
// shows the server's state and the key bits of the last command.
package eu.welvavio.game.gameba.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import eu.welvavio.androidemu.services.BluetoothServerService;
import eu.welvavio.androidemu.services.BluetoothState;
import eu.welvavio.androidemu.services.BluetoothStateHelper;
import eu.welvavio.androidemu.services.CommandListener;

public class GameBoidActivity extends Activity implements CommandListener {

	private TextView _text;
	private String _state = "";
	private String _keys = "";
	private boolean _console;

	/**
	 * The server's onBind gives no binder, so the system reports onNullBinding; hosts that pass
	 * the null binder on report onServiceConnected.
	 */
	private final ServiceConnection _connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			join();
		}

		public void onNullBinding(ComponentName name) {
			join();
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_text = new TextView(this);
		setContentView(_text);
		show();
		_console = getIntent().getBooleanExtra("console", false);
		if (_console) {
			Intent server = new Intent(this, BluetoothServerService.class);
			startService(server);
			bindService(server, _connection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy() {
		if (_console) {
			unbindService(_connection);
		}
		super.onDestroy();
	}

	private void join() {
		BluetoothServerService.getInstance().setCommandListener(this);
		BluetoothServerService.refreshState();
	}

	public void onCommand(int cmd, int flags) {
		_keys = "keys 0x" + Integer.toHexString(cmd) + " flags " + flags;
		show();
	}

	public void onBluetoothState(BluetoothState state) {
		_state = getString(BluetoothStateHelper.getResourceFromBluetoothStateServer(state));
		show();
	}

	/**
	 * The server calls in on its own thread.
	 */
	private void show() {
		runOnUiThread(new Runnable() {
			public void run() {
				_text.setText("GBA: " + getIntent().getDataString() + "\n" + _state + "\n" + _keys);
			}
		});
	}
}
