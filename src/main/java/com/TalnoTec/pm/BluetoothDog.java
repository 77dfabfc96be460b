/*
 * Runs a Bluetooth LE session for MainActivity. It scans for devices into the activity's
 * deviceList and infoList and connects over GATT to the one picked by index. It then looks up a
 * fixed service and characteristic, sends an order and turns on notifications. Each notification
 * is parsed into a reading for the activity. Every UI update goes as a Message code through
 * mainActivity.mHandler. The isSearching, isConnecting and isConnected flags are shared by the
 * caller's thread, worker threads and the GATT callbacks, and they bound the scan wait and the
 * service lookup retries.
 */
package com.TalnoTec.pm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.UUID;

@SuppressLint("HandlerLeak")
public class BluetoothDog {
	/**
	 * Index into both mainActivity.deviceList and infoList of the device being connected; status
	 * texts are written into that infoList row's "name" entry.
	 */
	private int deviceInTheList;
	/**
	 * Shared by the discoverServices retry thread and onServicesDiscovered; each resets it to 0
	 * before counting up to CONNECT_RETRY_MAXCOUNT.
	 */
	private int connectCount = 0; 
	protected boolean isSearching = false;
	protected boolean isConnected = false;
	protected boolean isConnecting = false;
	/**
	 * Written by every searchDevices call, so a second call during a scan restarts the scan
	 * window.
	 */
	private long startSearchingTime = 0;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattService mBluetoothGattService;
	private BluetoothDevice mBluetoothDevice;
	private BluetoothGattCharacteristic mBluetoothGattCharacteristic;
	private BluetoothGattDescriptor mBluetoothGattDescriptor;
	private MainActivity mainActivity;
	private String realReceiveStringData = "0";
	private Handler mHandler = new Handler() {};

	/**
	 * A device without BLE only gets a toast; construction still goes on and takes the default
	 * adapter.
	 */
	public BluetoothDog (MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		if (!mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(mainActivity, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
		}
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * Returns false, with a toast, only when enable() or disable() reports failure; true means the
	 * request was taken, not that the radio has already switched.
	 */
	public boolean setBluetoothPower(boolean openOrClose) {
		if (openOrClose) {
	        if (!mBluetoothAdapter.enable()) {
	            Toast.makeText(mainActivity, R.string.bluetooth_open_failure, Toast.LENGTH_SHORT).show();
	            return false;
	        }
		} else {
	        if (!mBluetoothAdapter.disable()) {
	            Toast.makeText(mainActivity, R.string.bluetooth_close_failure, Toast.LENGTH_SHORT).show();
	            return false;
	        }
		}
        return true;
    }
	
	/**
	 * Starts a scan thread only when no scan is flagged, but always clears both lists and reports
	 * a refresh start. For example, calls at t=0 s and t=15 s move the window end from 20 s to 35
	 * s.
	 */
	public void searchDevices(View view) {
		startSearchingTime = System.currentTimeMillis();
		if (!isSearching) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (setBluetoothPower(true)){
					}else {
						return;
					}
					// Polls once a second, since enable() can return before the adapter reports
					// enabled.
					while (!mBluetoothAdapter.isEnabled()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Reset here so that waiting for power-on does not eat into the scan window.
					startSearchingTime = System.currentTimeMillis();
					mBluetoothAdapter.startLeScan(mLeScanCallback);
					isSearching = true;
					// Exits when disconnectDevice clears isSearching or after MAX_SEARCHING_TIME
					// (20000 ms), checked each second, so a scan lasts about 20 to 21 s.
					while (isSearching && (System.currentTimeMillis() - startSearchingTime < DataPackage.MAX_SEARCHING_TIME)) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					// Only a scan that timed out with no connection under way sends STOP_REFRESH;
					// connectDevice sends its own.
					if (isSearching && !isConnected && !isConnecting) {
						disconnectDevice();
						noticeMainActivity(null, mainActivity.STOP_REFRESH_DEVICE_CODE);
					}
				}
			}).start();
		}
        // Indexes from an earlier scan stop matching once these lists are cleared, so
        // connectDevice must use indexes from the current list.
        mainActivity.deviceList.clear();
        mainActivity.infoList.clear();
        noticeMainActivity(null, mainActivity.START_REFRESH_DEVICE_CODE);
	}

	@SuppressLint("NewApi") 
	public boolean connectDevice(int which) {
		deviceInTheList = which;
		disconnectDevice();
		noticeMainActivity(null, mainActivity.STOP_REFRESH_DEVICE_CODE);
		// This is set after the teardown above, so that the old link's last callback is not taken
		// for this attempt's, and both discovery loops run only while it stays true.
		isConnecting = true;
		mBluetoothDevice = mainActivity.deviceList.get(deviceInTheList);
		// autoConnect is false, so this is a direct attempt, and every event goes to
		// mGattCallback.
		mBluetoothGatt = mBluetoothDevice.connectGatt(mainActivity, false, mGattCallback);
		String infoString = mBluetoothDevice.getName() + mainActivity.getString(R.string.bluetooth_connecting);
		mainActivity.infoList.get(deviceInTheList).put("name", infoString);
		noticeMainActivity(null, mainActivity.REFRESH_LIST_CODE);
		return true;
	}
	
	/**
	 * Clearing isSearching also ends the scan thread's wait loop; isConnecting is left as it is.
	 */
	public void disconnectDevice() {
    	mBluetoothAdapter.stopLeScan(mLeScanCallback);
        isSearching = false;
        // Any link, made or still being made, is closed, so that none of its callbacks reach the next.
        if (mBluetoothGatt != null) {
        	isConnected = false;
        	mBluetoothGatt.disconnect();
        	mBluetoothGatt.close();
        }
	}
	
	/**
	 * isConnecting is cleared before teardown so the retry loops stop and the disconnect callback
	 * reports no failure. Needs an earlier connectDevice, since mBluetoothDevice is read.
	 */
	public void cancelConnectDevice() {
		isConnecting = false;
        disconnectDevice();
        String infoString = mBluetoothDevice.getName() + mainActivity.getString(R.string.bluetooth_connect_cancel);
		mainActivity.infoList.get(deviceInTheList).put("name", infoString);
		noticeMainActivity(null, mainActivity.REFRESH_LIST_CODE);
	}
	
	/**
	 * obj carries the reading string for REAL_PM_CHANGED and null for every other code.
	 */
	private void noticeMainActivity(Object object, int messageType) {
		Message msg = new Message();
		msg.what = messageType;
		msg.obj = object;
		mainActivity.mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs once per advertisement received. Both lists grow together, so index i names the same
	 * device in each.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			HashMap<String, String> item = new HashMap<String, String>();
			String infoString = device.getName();
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				infoString += mainActivity.getString(R.string.bluetooth_device_pair);
			} else {
				infoString += mainActivity.getString(R.string.bluetooth_device_unpair);
			}
			item.put("name", infoString);
			item.put("addr", device.getAddress() + "   " + rssi + "db");
			int i = 0;
			for (i = 0; i < mainActivity.deviceList.size(); i++) {
				if (mainActivity.deviceList.get(i).getAddress().equals(device.getAddress())) {
					break;
				}
			}
			// i reaches size only when no stored address matched. A known device keeps its first
			// name and signal text, but a refresh is still sent.
			if (i == mainActivity.deviceList.size()) {
				mainActivity.infoList.add(item);
				mainActivity.deviceList.add(device);
			}
			noticeMainActivity(null, mainActivity.REFRESH_LIST_CODE);
		}
	};
	
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@SuppressLint("NewApi") @Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			switch (newState) {
			case BluetoothProfile.STATE_CONNECTED:
				// Asks for service discovery every 3000 ms until onServicesDiscovered sets
				// isConnected or isConnecting is cleared. A rejected request is retried without
				// using up a try, so three accepted tries with no result report failure after
				// about 9 s.
				new Thread(new Runnable() {
					@Override
					public void run() {
						connectCount = 0;
						while ((isConnecting == true) && (isConnected == false) && (connectCount < DataPackage.CONNECT_RETRY_MAXCOUNT)) {
							try {
								Thread.sleep(DataPackage.CONNECT_TRY_DISCOVER_SERVICE_SLEEP_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (mBluetoothGatt.discoverServices()) connectCount++;
						}
						if (connectCount >= DataPackage.CONNECT_RETRY_MAXCOUNT) {
							connectCount = 0;
							String infoString = mBluetoothDevice.getName() + mainActivity.getString(R.string.bluetooth_connect_failure);
							mainActivity.infoList.get(deviceInTheList).put("name", infoString);
							noticeMainActivity(null, mainActivity.CONNECT_FAILURE_CODE);
							isConnecting = false;
							mBluetoothGatt.close();
						}
					}
				}).start();
				break;
			case BluetoothProfile.STATE_CONNECTING:
				// Also covers a connecting state reached without connectDevice.
				isConnecting = true;
				break;
			case BluetoothProfile.STATE_DISCONNECTED:
				// Every link that drops is closed. One that finished service lookup is reported as
				// lost, and an attempt still under way as failed.
				mBluetoothGatt.close();
				if (isConnected == true) {
					isConnected = false;
					noticeMainActivity(null, mainActivity.CONNECT_LOST_CODE);
				} else if (isConnecting == true) {
					isConnecting = false;
					String infoString = mBluetoothDevice.getName() + mainActivity.getString(R.string.bluetooth_connect_failure);
					mainActivity.infoList.get(deviceInTheList).put("name", infoString);
					noticeMainActivity(null, mainActivity.CONNECT_FAILURE_CODE);
				}
				break;
			case BluetoothProfile.STATE_DISCONNECTING:
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			// Up to CONNECT_RETRY_MAXCOUNT lookups, 3000 ms apart. The pass that succeeds still
			// sleeps once, so this callback returns at least 3 s after success.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				isSearching = false;
				connectCount = 0;
				while((isConnecting == true) && !((isConnected == true) || (connectCount >= DataPackage.CONNECT_RETRY_MAXCOUNT))) {
					connectCount++;
					mBluetoothGattService = mBluetoothGatt.getService(UUID.fromString(DataPackage.SERVICE_UUID));
					mBluetoothGattCharacteristic = (mBluetoothGattService == null) ? null
							: mBluetoothGattService.getCharacteristic(UUID.fromString(DataPackage.CHARACTERISTIC_UUID));
					// Both must be found. The flag change ends this loop and the retry thread in
					// the connected branch.
					if ((mBluetoothGattService != null) && (mBluetoothGattCharacteristic != null)) {
						isConnected = true;
						isConnecting = false;
						// The order and the notification setup run on their own thread so the
						// delay does not hold this callback.
						new Thread(new Runnable() {
							@SuppressLint("NewApi") @Override
							public void run() {
								// Waits 2 s before sending the order and enabling notifications, unless
								// the link is closed meanwhile.
								for (int i=0; i<2; i++) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								if (isConnected == false) return;
								// postUserHexOrder needs mBluetoothGattCharacteristic, which was
								// set just before this thread started.
								postUserHexOrder(DataPackage.GET_REAL_PM_NOTIFYTION_ORDER);
								mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);
								noticeMainActivity(null, mainActivity.CONNECTED_CODE);
							}
						}).start();
					}
					try {
						Thread.sleep(DataPackage.CONNECT_TRY_DISCOVER_SERVICE_SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reached only when every lookup came back empty.
				if (connectCount >= DataPackage.CONNECT_RETRY_MAXCOUNT) {
					connectCount = 0;
					String infoString = mBluetoothDevice.getName() + mainActivity.getString(R.string.bluetooth_getService_getCharacteristic_failure);
					mainActivity.infoList.get(deviceInTheList).put("name", infoString);
					noticeMainActivity(null, mainActivity.CONNECT_FAILURE_CODE);
					mBluetoothGatt.close();
				}
				isConnecting = false;
			}
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			// Bytes are decoded with the platform default charset. Each notification is parsed
			// alone, so a reading split across two notifications yields nothing.
			realReceiveStringData = new String(characteristic.getValue());
			String realPM = DataPackage.obtainRealPM(realReceiveStringData);
			// Null means no complete tagged reading was found, and the activity gets no message.
			if (realPM != null) {
				noticeMainActivity(realPM, mainActivity.REAL_PM_CHANGED);
			}
			Log.e("s", realReceiveStringData);
		}
	};

	@SuppressLint("NewApi") 
	public boolean postUserHexOrder(byte hexOrder) {
		byte[] value = new byte[] {DataPackage.USER_ORDER_PREFIX_CODE, hexOrder};
		mBluetoothGattCharacteristic.setValue(value);
		return mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
	}
}
