/*
 * Holds the constants the Bluetooth code depends on: the tags that frame a reading, the GATT
 * service and characteristic UUIDs, the order bytes, and the time limits and retry count. It also
 * holds static references to the activity and the Bluetooth object, and the parser that extracts a
 * reading from notification text.
 */
package com.TalnoTec.pm;

public class DataPackage {
	public static final String PM2_DATA_START_TAG = "P";
	public static final String PM2_DATA_END_TAG = "u";
	public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static final String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
	public static final byte SCREEN_OPRATION_OFF_ORDER = 3;
	public static final byte SCREEN_OPRATION_ON_ORDER = 4;
	public static final byte LIGHT_OPRATION_ORDER = 2;
	public static final byte SLEEP_OPRATION_ORDER = 5;
	public static final byte USER_ORDER_PREFIX_CODE = 0x55;
	/**
	 * Equal to the prefix, so this order goes out as two 0x55 bytes.
	 */
	public static final byte GET_REAL_PM_NOTIFYTION_ORDER = USER_ORDER_PREFIX_CODE;
	public static final long CHECK_DATA_MAX_DURATION = 3000;
	/**
	 * All durations here are in milliseconds.
	 */
	public static final long MAX_SEARCHING_TIME = 20000;
	public static final long CONNECT_TRY_DISCOVER_SERVICE_SLEEP_TIME = 3000;
	public static final int CONNECT_RETRY_MAXCOUNT = 3;
	public static final int SMOKING_AIR_PM_VALUE = 400;
	public static final int COLOR_CHANGING_DURATION = 800;
	public static final int COLOR_CHANGED_DELAY = 80;
	public static final String[] SETTING_ITEMS = {"通知栏显示", "清除历史记录", "关于我们", "建议和意见反馈", "关闭App", "调试"};

	protected static MainActivity myMainActivity;
	protected static BluetoothDog myDog;
	
	/**
	 * Returns the text between the first start tag and the first end tag after it, or null. For
	 * example, "xP35u" gives "35", "Pu" gives "", and "P12" gives null. When the first start tag
	 * has no end tag after it, none of the later start tags can have one.
	 */
	public static String obtainRealPM(String receivedData) {
		int dataStartTagLength = PM2_DATA_START_TAG.length();
		int dataEndTagLength = PM2_DATA_END_TAG.length();
		for (int i=0; i<=receivedData.length() - dataStartTagLength; i++) {
			if (receivedData.substring(i, i+dataStartTagLength).equals(PM2_DATA_START_TAG)) {
				for (int j=i+dataStartTagLength; j<=receivedData.length() - dataEndTagLength; j++) {
					if (receivedData.substring(j, j+dataEndTagLength).equals(PM2_DATA_END_TAG)) {
						return receivedData.substring(i+dataStartTagLength ,j);
					}
				}
			}
		}
		return null;
	}
	
}
