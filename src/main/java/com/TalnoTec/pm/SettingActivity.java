/*
 * Shows a settings list built from DataPackage.SETTING_ITEMS and handles taps by row position.
 * Rows 0 and 5 show a short toast, rows 2 and 3 open a message dialog, and row 4 disconnects
 * through DataPackage.myDog, sets result code 1 and closes the screen.
 */
package com.TalnoTec.pm;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends Activity {

	private AlertDialog.Builder builder;
	private SimpleAdapter mSimpleAdapter;
	private ListView mListView;
	protected ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before setContentView so the layout is inflated with this theme.
		this.setTheme(R.style.AppTheme);
		this.setContentView(R.layout.activity_setting);
		
		// The adapter keeps the same list object that the loop fills, and the filling ends before
		// setAdapter, so no change notification is needed.
		mSimpleAdapter=new SimpleAdapter(this, list, R.layout.activity_setting_item, 
				new String[]{"tag"}, new int[]{R.id.activity_setting_item_textView});
		for (String str:DataPackage.SETTING_ITEMS){
			map=new HashMap<String, String>();
			map.put("tag", str);
			list.add(map);
		}
		mListView=findViewById(R.id.listView);
		mListView.setAdapter(mSimpleAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 1 and any row past 5 fall to default and do nothing.
				switch (position) {
				case 0://报警设置
					Toast.makeText(getBaseContext(), R.string.setting_warning_unfinish, Toast.LENGTH_SHORT).show();
					break;
				case 2://关于我们
					builder=new AlertDialog.Builder(SettingActivity.this);
					builder.setMessage(R.string.setting_about_us);
					builder.setPositiveButton(R.string.i_know, null);
					builder.show();
					break;
				case 3://意见反馈
					builder=new AlertDialog.Builder(SettingActivity.this);
					builder.setMessage(R.string.setting_suggest);
					builder.setPositiveButton(R.string.i_know, null);
					builder.show();
					break;
				case 4://断开连接
					DataPackage.myDog.disconnectDevice();
					// Result 1 is set before finish so the calling activity receives it; the other
					// branches never set a result.
					SettingActivity.this.setResult(1);
					SettingActivity.this.finish();
					break;
				case 5://设备上下限
					Toast.makeText(getBaseContext(), R.string.setting_warning_limit, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		
	}
	
	public void backToDisconnectedBTNListener(View v){
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return false;
	}

}
