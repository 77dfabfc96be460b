package com.TalnoTec.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Pm25Sensor;

/** Starts MainActivity as a phone with Bluetooth LE would, and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainActivity app;
	protected Pm25Sensor sensor;

	protected void launch() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		app = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Launches the app and lets the splash pass. */
	protected void start() {
		launch();
		pass(2600);
	}

	/** Starts the app with this sensor in range and opens the finding page, its row listed. */
	protected void find(Pm25Sensor inRange) {
		sensor = inRange;
		start();
		sensor.switchOn();
		click(R.id.button_immediately_connect);
		waitUntil(300, () -> !app.infoList.isEmpty());
	}

	/** Taps the listed sensor and waits for the connected left page. */
	protected void connect(Pm25Sensor inRange) {
		find(inRange);
		tapRow(0);
		waitUntil(0, () -> page() == R.id.activity_main_connected_left_RelativeLayout);
	}

	/** Lets the sensor send its next reading, then waits for the colour fade to end. */
	protected void nextReading(int color) {
		pass(Pm25Sensor.READING_INTERVAL);
		waitUntil(0, () -> background() == app.getResources().getColor(color));
	}

	/**
	 * Runs the main looper, its clock moved on by stepMillis every 20 ms, until the condition holds;
	 * fails after about 30 s.
	 */
	protected static void waitUntil(long stepMillis, BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 1500) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			pass(stepMillis);
		}
	}

	protected static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected ListView list() {
		return (ListView) app.findViewById(R.id.devices_listView);
	}

	protected void tapRow(int position) {
		list().performItemClick(null, position, position);
	}

	protected void back() {
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pass(0);
	}

	protected void click(int id) {
		app.findViewById(id).performClick();
		pass(0);
	}

	protected void fling(float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		app.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 500, 0));
		for (int i = 1; i <= 3; i++) {
			float x = fromX + (toX - fromX) * i / 4;
			app.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, 500, 0));
		}
		app.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 500, 0));
	}

	protected int page() {
		return app.rootView.getId();
	}

	protected String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	protected int background() {
		return ((ColorDrawable) app.rootView.getBackground()).getColor();
	}

	protected void assertShown(String reading, int status, int color) {
		assertEquals(reading + " \u00b5g/m", text(R.id.activity_main_connected_real_tv));
		assertEquals(app.getString(status), text(R.id.activity_main_connected_status_tv));
		assertEquals(app.getResources().getColor(color), background());
	}

	@After
	public void switchOff() {
		if (sensor != null) {
			sensor.switchOff();
		}
		if (DataPackage.myDog != null) {
			// Ends the scan and connection threads, so that none writes into the next test.
			DataPackage.myDog.isConnecting = false;
			DataPackage.myDog.disconnectDevice();
		}
	}
}
