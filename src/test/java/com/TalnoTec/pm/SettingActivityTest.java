/*
 * Opens SettingActivity the way MainActivity asks for it and tests each settings row by position.
 * openSettings clicks the setting button, takes the intent MainActivity started for result, checks
 * request code 1 and builds the activity from that intent, since Robolectric records the start
 * without launching it. Rows 0 and 5 show toasts, rows 2 and 3 show dialogs and row 4 closes the
 * app, whose result is handed back to MainActivity through receiveResult.
 */
package com.TalnoTec.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Pm25Sensor;

public class SettingActivityTest extends AppTest {
	/**
	 * Kept so the settings result can be delivered to MainActivity against the same intent.
	 */
	private Intent opened;
	private SettingActivity settings;

	/** Taps the function bar's setting button and starts what it asked for. */
	private void openSettings() {
		click(R.id.activity_main_function_bar_setting_img);
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		opened = started.intent;
		settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
	}

	private ListView rows() {
		return (ListView) settings.findViewById(R.id.listView);
	}

	private void choose(int position) {
		rows().performItemClick(null, position, position);
		// Runs posted work so the toast or dialog exists before it is checked.
		pass(0);
	}

	private void assertDialog(int message) {
		// The latest alert dialog must carry this message and the i_know text on its positive
		// button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(message), shadowOf(dialog).getMessage().toString());
		assertEquals(settings.getString(R.string.i_know), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void theSettingButtonOpensTheListOfSettingItems() {
		start();
		openSettings();
		// A resolved activity shows SettingActivity is declared for the intent MainActivity sends.
		assertNotNull(app.getPackageManager().resolveActivity(opened, 0));
		assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
		// One row per SETTING_ITEMS entry, each row's "tag" value in the same order.
		assertEquals(DataPackage.SETTING_ITEMS.length, rows().getAdapter().getCount());
		for (int i = 0; i < DataPackage.SETTING_ITEMS.length; i++) {
			assertEquals(DataPackage.SETTING_ITEMS[i], ((Map<?, ?>) rows().getAdapter().getItem(i)).get("tag"));
		}
	}

	@Test
	public void rowsZeroAndFiveShowTheirToasts() {
		start();
		openSettings();
		choose(0);
		assertEquals(settings.getString(R.string.setting_warning_unfinish), ShadowToast.getTextOfLatestToast());
		choose(5);
		assertEquals(settings.getString(R.string.setting_warning_limit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsTwoAndThreeOpenTheirDialogs() {
		start();
		openSettings();
		choose(2);
		assertDialog(R.string.setting_about_us);
		choose(3);
		assertDialog(R.string.setting_suggest);
	}

	@Test
	public void closingTheAppDropsTheSensorAndFinishesBothPages() {
		connect(new Pm25Sensor("PM-A", "00:11:22:33:44:01", -60, true));
		openSettings();
		// Row 4 drops the sensor link, sets result code 1 and finishes the settings page.
		choose(4);
		assertFalse(sensor.isLinked());
		assertEquals(1, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
		shadowOf(app).receiveResult(opened, shadowOf(settings).getResultCode(), null);
		// Delivering that result makes MainActivity finish too.
		assertTrue(app.isFinishing());
	}

	@Test
	public void theBackButtonAndKeyCloseTheSettings() {
		start();
		openSettings();
		// Both the title bar's left button and the back key must finish the settings page.
		settings.findViewById(R.id.title_bar_left).performClick();
		assertTrue(settings.isFinishing());
		openSettings();
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertEquals(R.id.activity_main_disconnected_RelativeLayout, page());
		// MainActivity stays on its disconnected page and keeps running.
		assertFalse(app.isFinishing());
	}
}
