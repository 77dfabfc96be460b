/*
 * Stand-in for the Bluetooth LE PM2.5 sensor, a device that cannot be had here. It plays the
 * sensor's part on Robolectric's Bluetooth shadows: it advertises to the phone's LE scans, accepts
 * a GATT link, offers the service and characteristic of DataPackage, keeps every two-byte order
 * the app writes and, after 0x55 0x55, sends its readings as "P<number>u" notifications. Its
 * timing runs on the main looper's clock.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.TalnoTec.pm.DataPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Pm25Sensor {
	private static final long ADVERTISING_INTERVAL = 300;
	public static final long READING_INTERVAL = 1000;

	private final BluetoothDevice device;
	/** Every order the app wrote, in the order received. */
	public final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
	private final int rssi;
	private final int[] readings;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String serviceUuid = DataPackage.SERVICE_UUID;
	private boolean on;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic characteristic;

	public Pm25Sensor(String name, String address, int rssi, boolean paired, int... readings) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		this.rssi = rssi;
		this.readings = readings;
	}

	/** Makes the sensor offer a service of this UUID in place of DataPackage.SERVICE_UUID. */
	public Pm25Sensor offering(String serviceUuid) {
		this.serviceUuid = serviceUuid;
		return this;
	}

	public void switchOn() {
		on = true;
		advertise();
	}

	public void switchOff() {
		on = false;
		if (isLinked()) {
			shadowOf(gatt).notifyDisconnection(device.getAddress());
		}
	}

	public boolean isLinked() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	private void advertise() {
		if (!on || gatt != null) {
			return;
		}
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			callback.onLeScan(device, rssi, new byte[0]);
		}
		handler.postDelayed(this::advertise, ADVERTISING_INTERVAL);
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt link = shadowOf(gatt);
		app = link.getGattCallback();
		characteristic = new BluetoothGattCharacteristic(UUID.fromString(DataPackage.CHARACTERISTIC_UUID),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(characteristic);
		link.addDiscoverableService(service);
		link.allowCharacteristicNotification(characteristic);
		// Sits between the link and the app's callback, to see the orders that the app writes.
		link.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				app.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				app.onServicesDiscovered(gatt, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
				receive(written.getValue().clone());
				app.onCharacteristicWrite(gatt, written, status);
			}
		});
		link.notifyConnection(device.getAddress());
	}

	private void receive(byte[] order) {
		received.add(order);
		if (order[0] == DataPackage.USER_ORDER_PREFIX_CODE && order[1] == DataPackage.GET_REAL_PM_NOTIFYTION_ORDER) {
			handler.postDelayed(() -> send(0), READING_INTERVAL);
		}
	}

	private void send(int index) {
		if (!isLinked() || index >= readings.length) {
			return;
		}
		characteristic.setValue(DataPackage.PM2_DATA_START_TAG + readings[index] + DataPackage.PM2_DATA_END_TAG);
		app.onCharacteristicChanged(gatt, characteristic);
		handler.postDelayed(() -> send(index + 1), READING_INTERVAL);
	}
}
