/*
 * Drives MainActivity through AppTest's helpers under Robolectric, with Pm25Sensor objects acting
 * as sensors that advertise, accept a GATT link and notify readings. Each test follows one user
 * path: splash, scanning and listing, connecting, failing or cancelling, readings and their colour
 * bands, swipes, function-bar orders, link loss and the back key. Waits move the main looper's
 * clock, so the sensor's 300 ms advertising and 1000 ms reading intervals pass without real
 * waiting.
 */
package com.TalnoTec.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;

import standin.Pm25Sensor;

public class MainActivityTest extends AppTest {
	/**
	 * Two addresses that differ only in their last byte, so rows can be told apart by their "addr"
	 * text.
	 */
	private static final String A = "00:11:22:33:44:01";
	private static final String B = "00:11:22:33:44:02";

	/**
	 * Builds a row's "name" text: the device name followed by a status string, such as pair,
	 * unpair, connecting or a failure.
	 */
	private String name(String deviceName, int suffix) {
		return deviceName + app.getString(suffix);
	}

	/**
	 * The tests expect the page's last child to be the waiting icon while connecting and the
	 * smoking image on a smoky reading.
	 */
	private View lastChild() {
		ViewGroup root = (ViewGroup) app.rootView;
		return root.getChildAt(root.getChildCount() - 1);
	}

	/**
	 * Recovers the resource id the ImageView's drawable was made from, so icons compare by id.
	 */
	private int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private int textColor(int id) {
		return ((TextView) app.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void startsOnTheSplashThenShowsTheDisconnectedPage() {
		launch();
		assertEquals(R.id.splash_RelationLayout, page());
		// 2600 ms of looper time is enough to move past the splash page.
		pass(2600);
		assertEquals(R.id.activity_main_disconnected_RelativeLayout, page());
		assertEquals(app.getString(R.string.button_immediately_connect), text(R.id.button_immediately_connect));
	}

	@Test
	public void connectNowListsEachSensorOnceWhileTheRefreshIconTurns() {
		Pm25Sensor other = new Pm25Sensor("PM-B", B, -72, false);
		// Sensor B is on before the scan starts, but find waits only for a first row, hence the
		// later wait for two.
		other.switchOn();
		find(new Pm25Sensor("PM-A", A, -60, true));
		assertEquals(R.id.activity_main_finding_RelativeLayout, page());
		assertNotNull(app.findViewById(R.id.title_bar_right).getAnimation());
		waitUntil(300, () -> app.infoList.size() == 2);
		// Both sensors re-advertise every 300 ms during this second, so a count of 2 shows
		// repeated advertisements add no rows.
		pass(1000);
		assertEquals(2, list().getAdapter().getCount());
		HashMap<String, String> rowA = new HashMap<String, String>(), rowB = new HashMap<String, String>();
		rowA.put("name", name("PM-A", R.string.bluetooth_device_pair));
		// The "addr" text is the address, three spaces, the RSSI and "db".
		rowA.put("addr", A + "   -60db");
		rowB.put("name", name("PM-B", R.string.bluetooth_device_unpair));
		rowB.put("addr", B + "   -72db");
		assertTrue(app.infoList.contains(rowA) && app.infoList.contains(rowB));
		other.switchOff();
		// The refresh icon must stop turning once scanning ends.
		waitUntil(300, () -> app.findViewById(R.id.title_bar_right).getAnimation() == null);
	}

	@Test
	public void refreshListsAgainButIsIgnoredWhileConnecting() {
		find(new Pm25Sensor("PM-A", A, -60, true));
		// Swaps the in-range sensor, so any row for A after refresh would mean the list was not
		// rebuilt.
		sensor.switchOff();
		sensor = new Pm25Sensor("PM-B", B, -72, false);
		sensor.switchOn();
		click(R.id.title_bar_right);
		waitUntil(300, () -> !app.infoList.isEmpty() && !app.infoList.get(0).get("addr").startsWith(A));
		pass(1000);
		assertEquals(1, app.infoList.size());
		assertEquals(B + "   -72db", app.infoList.get(0).get("addr"));
		tapRow(0);
		// Refreshing while a connection is under way must leave the row's connecting name in
		// place.
		click(R.id.title_bar_right);
		assertEquals(name("PM-B", R.string.bluetooth_connecting), app.infoList.get(0).get("name"));
	}

	@Test
	public void tappingASensorConnectsAndAsksForReadings() {
		find(new Pm25Sensor("PM-A", A, -60, true));
		tapRow(0);
		// pass(0) runs posted work without moving the clock, so the connecting state can be
		// checked before the link completes: renamed row, turning waiting icon, and row taps
		// disabled by the removed listener.
		pass(0);
		assertEquals(name("PM-A", R.string.bluetooth_connecting), app.infoList.get(0).get("name"));
		assertEquals(R.drawable.ic_waitting, imageOf(lastChild()));
		assertNotNull(lastChild().getAnimation());
		assertNull(list().getOnItemClickListener());
		waitUntil(0, () -> page() == R.id.activity_main_connected_left_RelativeLayout);
		// The first order the sensor records is the one after which Pm25Sensor starts sending
		// readings.
		assertArrayEquals(new byte[] {0x55, 0x55}, sensor.received.get(0));
	}

	@Test
	public void aSensorWithoutTheServiceEndsInAFailedRow() {
		// The sensor offers another service UUID, so the app cannot find its characteristic; the
		// restored click listener marks the end of the attempt.
		find(new Pm25Sensor("PM-A", A, -60, true).offering("0000fff0-0000-1000-8000-00805f9b34fb"));
		tapRow(0);
		waitUntil(0, () -> list().getOnItemClickListener() != null);
		assertEquals(name("PM-A", R.string.bluetooth_getService_getCharacteristic_failure), app.infoList.get(0).get("name"));
		assertEquals(R.id.activity_main_finding_RelativeLayout, page());
		assertFalse(sensor.isLinked());
	}

	@Test
	public void aSensorThatDropsWhileConnectingEndsInAFailedRow() {
		find(new Pm25Sensor("PM-A", A, -60, true));
		tapRow(0);
		// Switching the sensor off before the looper runs makes the attempt end in failure, with
		// the app's connecting flag cleared.
		sensor.switchOff();
		pass(0);
		assertEquals(name("PM-A", R.string.bluetooth_connect_failure), app.infoList.get(0).get("name"));
		assertNotNull(list().getOnItemClickListener());
		assertFalse(DataPackage.myDog.isConnecting);
	}

	@Test
	public void backWhileConnectingCancels() {
		find(new Pm25Sensor("PM-A", A, -60, true));
		tapRow(0);
		// back() sends the key and runs the looper once; the row shows the cancel text and taps
		// work again.
		back();
		assertEquals(name("PM-A", R.string.bluetooth_connect_cancel), app.infoList.get(0).get("name"));
		assertNotNull(list().getOnItemClickListener());
		assertEquals(R.id.activity_main_finding_RelativeLayout, page());
		assertFalse(sensor.isLinked());
	}

	@Test
	public void backJustAfterTheServicesAreFoundLeavesTheLinkClosed() {
		find(new Pm25Sensor("PM-A", A, -60, true));
		tapRow(0);
		waitUntil(0, () -> DataPackage.myDog.isConnected);
		back();
		assertFalse(sensor.isLinked());
		// waitUntil(0, ...) runs the looper without moving its clock, so this waits about 2.5 s of
		// real time for work done off the main looper before checking the page.
		long until = System.currentTimeMillis() + 2500;
		waitUntil(0, () -> System.currentTimeMillis() > until);
		assertEquals(R.id.activity_main_disconnected_RelativeLayout, page());
		assertEquals(app.getString(R.string.disconnected), text(R.id.activity_main_disconnected_textView));
	}

	@Test
	public void readingsShowWithTheirBandAndFadeToItsColour() {
		// Readings 35, 120, 420 and 36 cover excellent, mild, severest and a return to excellent;
		// the first arrives 1000 ms after the reading request.
		connect(new Pm25Sensor("PM-A", A, -60, true, 35, 120, 420, 36));
		nextReading(R.color.main_air_excellent);
		assertShown("35", R.string.tag_air_excellent, R.color.main_air_excellent);
		assertEquals(app.getString(R.string.warning_air_excellent), text(R.id.activity_main_connected_left_warning_tv));
		nextReading(R.color.main_air_mild);
		assertShown("120", R.string.tag_air_mild, R.color.main_air_mild);
		assertEquals(app.getString(R.string.warning_air_mild), text(R.id.activity_main_connected_left_warning_tv));
		assertEquals(app.getResources().getColor(R.color.main_air_mild), textColor(R.id.activity_main_connected_real_tv));
		nextReading(R.color.main_air_severest);
		assertShown("420", R.string.tag_air_severest, R.color.main_air_severest);
		assertEquals(app.getString(R.string.warning_air_severest_smoking), text(R.id.activity_main_connected_left_warning_tv));
		// At 420 the cloud view is removed, the smoking image added and the reading text turns
		// white, not the band colour it had at 120.
		assertNull(app.findViewById(R.id.activity_main_connected_left_cloud));
		assertEquals(R.drawable.ic_smoking, imageOf(lastChild()));
		assertEquals(0xFFFFFFFF, textColor(R.id.activity_main_connected_real_tv));
		nextReading(R.color.main_air_excellent);
		assertShown("36", R.string.tag_air_excellent, R.color.main_air_excellent);
		// Dropping back to an excellent reading brings the cloud back.
		assertNotNull(app.findViewById(R.id.activity_main_connected_left_cloud));
	}

	@Test
	public void everyReadingShowsAndBandsChangeAtTheirEdges() {
		// Edge cases: 49 excellent, 50 and 99 good, 199 moderate, 200 and 299 severer, 300 and
		// above severest.
		int[] readings = {49, 50, 99, 199, 200, 299, 300, 399, 400};
		int[] tags = {R.string.tag_air_excellent, R.string.tag_air_good, R.string.tag_air_good, R.string.tag_air_moderate, R.string.tag_air_severer,
				R.string.tag_air_severer, R.string.tag_air_severest, R.string.tag_air_severest, R.string.tag_air_severest};
		connect(new Pm25Sensor("PM-A", A, -60, true, readings));
		for (int i = 0; i < readings.length; i++) {
			pass(Pm25Sensor.READING_INTERVAL);
			// Checked straight after each reading, without waiting for the fade, so text and
			// status change when the reading arrives.
			assertEquals(readings[i] + " \u00b5g/m", text(R.id.activity_main_connected_real_tv));
			assertEquals(app.getString(tags[i]), text(R.id.activity_main_connected_status_tv));
			// The cloud is gone only from 400 up, which is why 300 and 399 are severest yet keep
			// it.
			assertEquals(readings[i] >= 400, app.findViewById(R.id.activity_main_connected_left_cloud) == null);
		}
	}

	@Test
	public void swipesShowTheLastReadingAndTheColourTheFadeReached() {
		connect(new Pm25Sensor("PM-A", A, -60, true, 120));
		nextReading(R.color.main_air_mild);
		// Swiping left to the right page must carry over the reading, status and the colour the
		// fade reached.
		fling(300, 60);
		assertEquals(R.id.activity_main_connected_right_RelativeLayout, page());
		assertShown("120", R.string.tag_air_mild, R.color.main_air_mild);
		fling(60, 300);
		assertEquals(R.id.activity_main_connected_left_RelativeLayout, page());
		assertShown("120", R.string.tag_air_mild, R.color.main_air_mild);
		assertEquals(app.getString(R.string.warning_air_mild), text(R.id.activity_main_connected_left_warning_tv));
	}

	@Test
	public void aSmokingReadingOnTheRightPageTurnsSmokingOnWhenSwipingBack() {
		connect(new Pm25Sensor("PM-A", A, -60, true, 35, 420));
		nextReading(R.color.main_air_excellent);
		fling(300, 60);
		assertShown("35", R.string.tag_air_excellent, R.color.main_air_excellent);
		// The smoky reading arrives while the right page shows, so the smoking state must be
		// applied when swiping back.
		nextReading(R.color.main_air_severest);
		fling(60, 300);
		assertEquals("420 \u00b5g/m", text(R.id.activity_main_connected_real_tv));
		assertNull(app.findViewById(R.id.activity_main_connected_left_cloud));
		assertEquals(R.drawable.ic_smoking, imageOf(lastChild()));
	}

	@Test
	public void sleepAndLightSendTheirOrdersWhenConnected() {
		connect(new Pm25Sensor("PM-A", A, -60, true));
		click(R.id.activity_main_function_bar_sleep_img);
		assertEquals(R.drawable.ic_function_sleep_on, imageOf(app.findViewById(R.id.activity_main_function_bar_sleep_img)));
		// Index 0 holds the reading request sent on connecting, so sleep's order is at 1 and
		// light's at 2.
		assertArrayEquals(new byte[] {0x55, 0x05}, sensor.received.get(1));
		click(R.id.activity_main_function_bar_light_img);
		assertEquals(R.drawable.ic_function_light_on, imageOf(app.findViewById(R.id.activity_main_function_bar_light_img)));
		assertArrayEquals(new byte[] {0x55, 0x02}, sensor.received.get(2));
	}

	@Test
	public void sleepOnTheDisconnectedPageStartsConnectNow() {
		start();
		// Without a sensor, sleep acts like connect now.
		click(R.id.activity_main_function_bar_sleep_img);
		assertEquals(R.id.activity_main_finding_RelativeLayout, page());
	}

	@Test
	public void losingTheSensorBringsBackTheDisconnectedPage() {
		connect(new Pm25Sensor("PM-A", A, -60, true));
		// Switching off a linked sensor reports a disconnection to the app, which must return to
		// the disconnected page with the lost-link text.
		sensor.switchOff();
		pass(0);
		assertEquals(R.id.activity_main_disconnected_RelativeLayout, page());
		assertEquals(app.getString(R.string.bluetooth_connect_lost), text(R.id.activity_main_disconnected_textView));
	}

	@Test
	public void backLeavesTheFindingPageAndOtherwiseMovesTheTaskBack() {
		start();
		click(R.id.button_immediately_connect);
		back();
		assertEquals(R.id.activity_main_disconnected_RelativeLayout, page());
		assertFalse(shadowOf(app).isTaskMovedToBack());
		// On the disconnected page back moves the task to the back instead of finishing the
		// activity.
		back();
		assertTrue(shadowOf(app).isTaskMovedToBack());
		assertFalse(app.isFinishing());
	}
}
