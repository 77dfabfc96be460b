/*
 * Runs a single-activity Android screen flow for a Bluetooth particulate-matter monitor: a splash,
 * a disconnected page, a device-finding list, and two swipeable connected pages. Button listeners
 * call into a BluetoothDog and swap layouts through setContentRootView. mHandler reacts to
 * numbered message codes on the main thread by changing layouts, list contents, titles and
 * readings. The id of rootView is the shared page state that the handler, gestures and back key
 * all test. A PM reading picks a band of 50 that sets colours and texts, then a background thread
 * posts steps of a colour fade back to the handler.
 */
package com.TalnoTec.pm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Values of Message.what that mHandler switches on; any code it does not list falls to its
	 * empty default branch.
	 */
	protected final int REFRESH_LIST_CODE = 1;
	protected final int REFRESH_TITLE_CODE = 2;
	protected final int REFRESH_TITLE_TIME_CODE = 3;
	protected final int CONNECTED_CODE = 4;
	protected final int REAL_PM_CHANGED = 5;
	protected final int REFRESH_SEND_LOG_CODE = 7;
	protected final int REFRESH_RECEIVE_LOG_CODE = 8;
	protected final int REFRESH_SYSTEM_LOG_CODE = 9;
	protected final int REFRESH_TITLE2_LOG_CODE = 10;
	protected final int START_REFRESH_DEVICE_CODE = 11;
	protected final int STOP_REFRESH_DEVICE_CODE = 12;
	protected final int CONNECT_FAILURE_CODE = 13;
	protected final int CHANGE_BG_COLOR_CODE = 14;
	protected final int CONNECT_LOST_CODE = 15;
	
	/**
	 * Time in milliseconds that the splash stays up before the disconnected page replaces it.
	 */
	private final long delayMillis = 2500;
	protected List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
	protected ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
	/**
	 * oldColorResID is the colour the latest fade aimed at, colorArray holds the fade's steps, and
	 * indexInColorArray is the last step painted, so a page reload can repaint the same colour.
	 */
	private int oldColorResID = R.color.main_air_excellent, newColorResID = 0, colorArray[] = new int[]{0x47b985}, indexInColorArray = 0;
	/**
	 * Starts at -500, whose band -500/50 = -10 matches no non-negative reading, so the first real
	 * reading always sets colours and texts.
	 */
	private String oldRealPMValueStr = "-500";
	/**
	 * True while the left page shows the smoking image and white text in place of the cloud and
	 * fade colours.
	 */
	private boolean isSmokingPM = false;
	/**
	 * Texts for the current band, kept here because each page swap reloads its layout and must set
	 * them again.
	 */
	private int warningTextRid = R.string.waitting_data, statusTextRid = R.string.waitting_data;

	protected View rootView;
	private TextView titleTextView;
	private SimpleAdapter mSimpleAdapter;
	private ListView mListView;
	private GestureDetector mGestureDetector;
	private ImageView waittingImgView;
	private View connectedLeftView;
	/**
	 * Handles the Bluetooth power, search, connect and disconnect work; this activity only calls
	 * it and reads isConnecting.
	 */
	private BluetoothDog dog;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity and its BluetoothDog through static fields of DataPackage.
		dog = new BluetoothDog(this);
		DataPackage.myMainActivity = this;
		DataPackage.myDog = dog;
		// mOnGestureListener is a field initializer, so it already exists when onCreate runs.
		mGestureDetector = new GestureDetector(this, mOnGestureListener);
		showSplash();
	}
	
	private void showSplash(){
		setContentRootView(R.layout.splash, R.id.splash_RelationLayout);
		// The Handler is made on the main thread, so the layout swap after 2500 ms also runs
		// there.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.splash_exit);
				rootView.startAnimation(animation);
				setContentRootView(R.layout.activity_main_disconnected, R.id.activity_main_disconnected_RelativeLayout);
			}
		}, delayMillis);
	}
	
	public void immediatelyConnectBTNListener(View v) {
		// Nothing changes unless setBluetoothPower(true) reports success, leaving the current page
		// in place.
		if (dog.setBluetoothPower(true)) {
			Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.activity_main_connected_left_exit);
			rootView.startAnimation(animation);
			setContentRootView(R.layout.activity_main_finding, R.id.activity_main_finding_RelativeLayout);
			titleTextView = MainActivity.this.findViewById(R.id.title_textView);
			// Binds the "name" and "addr" keys of each infoList map to the two text views of a
			// row; notifyDataSetChanged must follow any later change to infoList.
			mSimpleAdapter = new SimpleAdapter(getBaseContext(), infoList, R.layout.bluetooth_device_name_addr, new String[] {"name", "addr" }, new int[] {R.id.blue_name, R.id.blue_addr });
			mListView = findViewById(R.id.devices_listView);
			mListView.setAdapter(mSimpleAdapter);
			mOnItemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener is removed so further taps cannot start a second connection
					// while one is pending; cancel and failure put it back.
					dog.connectDevice(position);
					mListView.setOnItemClickListener(null);
					setWaittingImageView(true);
				}
			};
			mListView.setOnItemClickListener(mOnItemClickListener);
			dog.searchDevices(rootView);
		}
	}
	
	public void backToDisconnectedBTNListener(View v) {
		// While a connection is pending this only cancels it and re-enables the list; otherwise it
		// disconnects and returns to the disconnected page.
		if (dog.isConnecting) {
			mListView.setOnItemClickListener(mOnItemClickListener);
			setWaittingImageView(false);
			dog.cancelConnectDevice();
		} else {
			dog.disconnectDevice();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_main_connected_left_exit);
			rootView.startAnimation(animation);
			setContentRootView(R.layout.activity_main_disconnected, R.id.activity_main_disconnected_RelativeLayout);
		}
	}
	
	public void refreshDeviceBTNListener(View v) {
		// A search is not started during a pending connection.
		if (!dog.isConnecting) {
			dog.disconnectDevice();
			dog.searchDevices(rootView);
		}
	}
	
	public void settingBarBTNListener(View v) {
		Intent intent = new Intent(MainActivity.this, SettingActivity.class);
		// Request code 1 is the one onActivityResult checks to close the app.
		startActivityForResult(intent, 1);
	}
	
	public void historyBarBTNListener(View v) {
		
	}
	
	public void sleepBarBTNListener(View v) {
		// On any page other than the left connected page, tapping sleep or light opens the device
		// search instead of sending an order.
		if (rootView.getId() ==  R.id.activity_main_connected_left_RelativeLayout) {
			((ImageView)v).setImageResource(R.drawable.ic_function_sleep_on);
			dog.postUserHexOrder(DataPackage.SLEEP_OPRATION_ORDER);
		} else {
			immediatelyConnectBTNListener(null);
		}
	}
	
	public void lightBarBTNListener(View v) {
		if (rootView.getId() ==  R.id.activity_main_connected_left_RelativeLayout) {
			((ImageView)v).setImageResource(R.drawable.ic_function_light_on);
			dog.postUserHexOrder(DataPackage.LIGHT_OPRATION_ORDER);
		} else {
			immediatelyConnectBTNListener(null);
		}
	}
	
	/**
	 * Every UI change driven by messages runs here on the main thread, including the fade steps
	 * posted by the worker thread.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_LIST_CODE:
				mSimpleAdapter.notifyDataSetChanged();
				break;
			case REFRESH_TITLE_CODE:
				String title = (String)msg.obj;
				titleTextView.setText(title);
				break;
			// The connected left page is a new layout, so the touch listener must be set again or
			// swipes would stop working.
			case CONNECTED_CODE:
				setWaittingImageView(false);
				
				Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.activity_main_finding_exit);
				rootView.startAnimation(animation);
				setContentRootView(R.layout.activity_main_connected_left, R.id.activity_main_connected_left_RelativeLayout);
				rootView.setOnTouchListener(mOnTouchListener);
				break;
			case REAL_PM_CHANGED:
				// pmValue must be a decimal integer string; Integer.valueOf throws
				// NumberFormatException otherwise.
				String pmValue = (String) msg.obj;
				// Leaving smoking mode on the left page reloads the left layout. This brings back the
				// cloud image and the normal text colours, and the touch listener is set again.
				if (isSmokingPM && Integer.valueOf(pmValue) < DataPackage.SMOKING_AIR_PM_VALUE) {
					isSmokingPM = false;
					if (rootView.getId() == R.id.activity_main_connected_left_RelativeLayout) {
						setSmokingDispaly(false);
					}
				}
				// the value moved into another band of 50
				if (Integer.valueOf(pmValue)/50 != Integer.valueOf(oldRealPMValueStr)/50) {
					// Integer division picks the band, for example 120/50 = 2 chooses mild, and
					// 249/50 = 4 chooses severer like 299/50 = 5.
					switch (Integer.valueOf(pmValue)/50) {
					case 0:
						newColorResID = R.color.main_air_excellent;
						statusTextRid = R.string.tag_air_excellent;
						warningTextRid = R.string.warning_air_excellent;
						break;
					case 1:
						newColorResID = R.color.main_air_good;
						statusTextRid = R.string.tag_air_good;
						warningTextRid = R.string.warning_air_good;
						break;
					case 2:
						newColorResID = R.color.main_air_mild;
						statusTextRid = R.string.tag_air_mild;
						warningTextRid = R.string.warning_air_mild;
						break;
					case 3:
						newColorResID = R.color.main_air_moderate;
						statusTextRid = R.string.tag_air_moderate;
						warningTextRid = R.string.warning_air_moderate;
						break;
					case 4:
					case 5:
						newColorResID = R.color.main_air_severer;
						statusTextRid = R.string.tag_air_severer;
						warningTextRid = R.string.warning_air_severer;
						break;
					// Readings of 300 or more, and negatives whose band is below zero, land here;
					// on the left page a value at or above the smoking threshold switches to
					// smoking mode once.
					default:
						if (Integer.valueOf(pmValue) >= DataPackage.SMOKING_AIR_PM_VALUE && rootView.getId() == R.id.activity_main_connected_left_RelativeLayout) {
							// Already in smoking mode, the page has its image and message.
							if (!isSmokingPM) {
								isSmokingPM = true;
								setSmokingDispaly(true);
							}
						} else {
							warningTextRid = R.string.warning_air_severest;
						}
						newColorResID = R.color.main_air_severest;
						statusTextRid = R.string.tag_air_severest;
						break;
					}
					// The warning text view exists only in the left layout, while the status view
					// is found on both connected pages.
					if (rootView.getId() == R.id.activity_main_connected_left_RelativeLayout) {
						((TextView)MainActivity.this.findViewById(R.id.activity_main_connected_left_warning_tv)).setText(warningTextRid);
					}
					((TextView)MainActivity.this.findViewById(R.id.activity_main_connected_status_tv)).setText(statusTextRid);
					
					// Builds the fade from the colour last aimed at to the new band colour, asking
					// for 10 steps.
					colorArray = Utils.argbEvaluator(10, getResources().getColor(oldColorResID), getResources().getColor(newColorResID));
					
					// Updated at once so a later band change fades from this target even if the
					// current fade has not finished.
					oldColorResID = newColorResID;
					
					// step through the color transition
					new Thread(new Runnable(){
						@Override
						public void run() {
							// Each step waits COLOR_CHANGED_DELAY and then posts its index, so the
							// handler paints colorArray in order on the main thread.
							for (int i = 0; i < colorArray.length; i++) {
								try {
									Thread.sleep(DataPackage.COLOR_CHANGED_DELAY);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = CHANGE_BG_COLOR_CODE;
								msg.obj = i;
								mHandler.sendMessage(msg);
							}
						}
					}).start();
					
				}
				// Saved on every reading, not just band changes, so the next comparison and the
				// page swaps use the latest value.
				oldRealPMValueStr = pmValue;
				((TextView)MainActivity.this.findViewById(R.id.activity_main_connected_real_tv)).setText(pmValue + " \u00b5g/m");
				break;
			case CHANGE_BG_COLOR_CODE:
				// The index is stored so onFling can repaint the reached colour after a reload.
				int index = indexInColorArray = (Integer) msg.obj;
				if (rootView.getId() == R.id.activity_main_connected_left_RelativeLayout) {
					// In smoking mode the left page keeps its white text and only the background
					// fades.
					if (!isSmokingPM) {
						((TextView)MainActivity.this.findViewById(R.id.activity_main_connected_real_tv)).setTextColor(colorArray[index]);
						((TextView)MainActivity.this.findViewById(R.id.activity_main_connected_left_real_tv_2)).setTextColor(colorArray[index]);
					}
				} else if (rootView.getId() == R.id.activity_main_connected_right_RelativeLayout) {
					((TextView)MainActivity.this.findViewById(R.id.title_textView)).setTextColor(colorArray[index]);
				}
				rootView.setBackgroundColor(colorArray[index]);
				break;
			case START_REFRESH_DEVICE_CODE:
				Animation refreshing = AnimationUtils.loadAnimation(MainActivity.this, R.anim.refreshing);
				findViewById(R.id.title_bar_right).startAnimation(refreshing);
				break;
			case STOP_REFRESH_DEVICE_CODE:
				findViewById(R.id.title_bar_right).clearAnimation();
				break;
			// Restores the list for another try by removing the spinner and re-enabling taps.
			case CONNECT_FAILURE_CODE:
				setWaittingImageView(false);
				mListView.setOnItemClickListener(mOnItemClickListener);
				mSimpleAdapter.notifyDataSetChanged();
				break;
			// Shows the disconnected layout with a connection-lost message in place of its usual
			// text.
			case CONNECT_LOST_CODE:
				setContentRootView(R.layout.activity_main_disconnected, R.id.activity_main_disconnected_RelativeLayout);
				((TextView)MainActivity.this.findViewById(R.id.activity_main_disconnected_textView)).setText(R.string.bluetooth_connect_lost);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Every page change goes through here so rootView always points at the root of the layout now
	 * shown.
	 */
	private void setContentRootView(int layoutResID, int rootViewResID) {
		setContentView(layoutResID);
		rootView = findViewById(rootViewResID);
	}
	
	/**
	 * The spinner ImageView is built once and reused; a false call needs an earlier true call, and
	 * true and false calls must alternate since a view that still has a parent cannot be added
	 * again.
	 */
	private void setWaittingImageView(boolean addToRootView) {
		if (addToRootView) {
			if (waittingImgView == null) {
				waittingImgView = new ImageView(this);
				waittingImgView.setImageResource(R.drawable.ic_waitting);
				RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				waittingImgView.setLayoutParams(mLayoutParams);
			}
			((RelativeLayout) rootView).addView(waittingImgView);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.waitting);
			waittingImgView.startAnimation(animation);
		} else {
			waittingImgView.clearAnimation();
			((RelativeLayout) rootView).removeView(waittingImgView);
		}
	}
	
	/**
	 * Smoking mode replaces the cloud with a centred smoking image and makes the reading text
	 * white; leaving it reloads the left layout to undo all of that.
	 */
	private void setSmokingDispaly(boolean addToRootView) {
		if (addToRootView) {
			// Set before the caller writes warningTextRid to the warning view, so the smoking
			// message is what shows.
			warningTextRid = R.string.warning_air_severest_smoking;
			((TextView)this.findViewById(R.id.activity_main_connected_real_tv)).setTextColor(0xFFFFFFFF);
			((TextView)this.findViewById(R.id.activity_main_connected_left_real_tv_2)).setTextColor(0xFFFFFFFF);
			ImageView mImageView = new ImageView(this);
			mImageView.setImageResource(R.drawable.ic_smoking);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mImageView.setLayoutParams(mLayoutParams);
			((RelativeLayout)rootView).removeView(findViewById(R.id.activity_main_connected_left_cloud));
			((RelativeLayout)rootView).addView(mImageView);
		} else {
			setContentRootView(R.layout.activity_main_connected_left, R.id.activity_main_connected_left_RelativeLayout);
			rootView.setOnTouchListener(mOnTouchListener);
		}
	}

	/**
	 * Only onFling acts; it swaps between the two connected pages based on the page that rootView
	 * currently is.
	 */
	private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			switch (rootView.getId()) {
			case R.id.activity_main_connected_left_RelativeLayout:
				// A leftward fling faster than 80 pixels per second moves from the left page to
				// the right page and copies the saved reading, status and colour onto it.
				if (velocityX < -80) {
					Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.activity_main_connected_left_exit);
					rootView.startAnimation(animation);
					setContentRootView(R.layout.activity_main_connected_right, R.id.activity_main_connected_right_RelativeLayout);
					((TextView)findViewById(R.id.title_textView)).setTextColor(getResources().getColor(oldColorResID));
					((TextView)findViewById(R.id.activity_main_connected_real_tv)).setText(oldRealPMValueStr + " \u00b5g/m");
					((TextView)findViewById(R.id.activity_main_connected_status_tv)).setText(statusTextRid);
					rootView.setOnTouchListener(mOnTouchListener);
				}
				break;
			case R.id.activity_main_connected_right_RelativeLayout:
				// A rightward fling faster than 80 pixels per second reloads the left page, which
				// brings back the cloud, so smoking mode is applied again when the last reading
				// calls for it.
				if (velocityX > 80) {
				Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.activity_main_connected_right_exit);
				rootView.startAnimation(animation);
				setContentRootView(R.layout.activity_main_connected_left, R.id.activity_main_connected_left_RelativeLayout);
				((TextView)findViewById(R.id.activity_main_connected_real_tv)).setText(oldRealPMValueStr + " \u00b5g/m");
				((TextView)findViewById(R.id.activity_main_connected_status_tv)).setText(statusTextRid);
				rootView.setOnTouchListener(mOnTouchListener);
				// The smoking check comes before the warning text is set so the smoking message
				// wins.
				if (Integer.valueOf(oldRealPMValueStr) >= DataPackage.SMOKING_AIR_PM_VALUE && rootView.getId() == R.id.activity_main_connected_left_RelativeLayout) {
					isSmokingPM = true;
					setSmokingDispaly(true);
				}
				((TextView)findViewById(R.id.activity_main_connected_left_warning_tv)).setText(warningTextRid);
			}
			break;
		default:
			break;
		}
			
		// This paints the colour that the last fade has reached.
		rootView.setBackgroundColor(colorArray[indexInColorArray]);
		return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			
			return false;
		}
	};
	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Routes every touch on the connected root view to the gesture detector, which calls
			// mOnGestureListener.
			return mGestureDetector.onTouchEvent(event);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on every page: the main pages go to the background, the finding page
		// acts as a click on the title bar's left view, and the splash does nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (rootView.getId()) {
			case R.id.activity_main_connected_left_RelativeLayout:
			case R.id.activity_main_connected_right_RelativeLayout:
			case R.id.activity_main_disconnected_RelativeLayout:
				this.moveTaskToBack(true);
				break;
			case R.id.activity_main_finding_RelativeLayout:
				findViewById(R.id.title_bar_left).performClick();
				break;
			default:
				break;
			}
			return true;
		}
		// Other keys return false without calling the superclass.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 from the settings request disconnects and closes this activity.
		if (requestCode == 1 && resultCode == 1) {
			dog.disconnectDevice();
			this.finish();
		}
	}
	
}
