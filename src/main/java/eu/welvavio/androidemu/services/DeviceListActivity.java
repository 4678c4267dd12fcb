/*
 * Fills a simple list with the default adapter's bonded devices, showing each one's name and
 * address on two lines. Each address is kept at the same index as its row, so a tap's position is
 * enough to pick the address to return.
 */
package eu.welvavio.androidemu.services;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired devices. A tap returns RESULT_OK with the device's address under
 * EXTRA_DEVICE_ADDRESS; back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends ListActivity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Runs parallel to the adapter rows: the address for row i is at index i. Only the address
	 * goes back to the caller, never the name.
	 */
	private final ArrayList<String> _addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			_addresses.add(device.getAddress());
			adapter.add(device.getName() + "\n" + device.getAddress());
		}
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Finishing right after setResult ends the activity with the chosen address as its result.
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, _addresses.get(position)));
		finish();
	}
}
