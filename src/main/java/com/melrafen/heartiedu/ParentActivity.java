/*
 * Base activity for the app's screens. Each instance registers itself with a shared
 * ActivityManager while it lives. When a device is picked from the device list, onActivityResult
 * wraps it as a port and posts a delayed message to portOpenHandler, which opens the port and
 * starts a timer whose ticks drive loadingTimerHandler until the attempt is abandoned. It also
 * provides a localized back-to-main dialog and toasts, multiple-choice answer checking, packet
 * logging, frame validation, and two holders pairing image views with layouts.
 */
package com.melrafen.heartiedu;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class ParentActivity extends Activity
{
	private ActivityManager am = ActivityManager.getInstance();
	public static final boolean D = true;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		am.addActivity(this);
		// isQuit is cleared here and set in onDestroy, so timer ticks that arrive after the
		// activity is destroyed stop counting.
		isQuit = false;
		
		
	}
	protected void onDestroy(){
		super.onDestroy();
		
		am.removeActivity(this);
		isQuit = true;
	}

	public ACSUtility.blePort selected;

	int loadingTime;
	boolean useLoadingTimer;

	/**
	 * Runs 500 ms after onActivityResult posts to it, and opens the port for whatever `selected`
	 * holds then. It resets loadingTime so each attempt counts from zero. If the open or the timer
	 * start throws, the exception is discarded before useLoadingTimer is set.
	 */
	Handler portOpenHandler = new Handler() {

		public void handleMessage(Message msg) {
			try
			{
				Data.HeartiSense_Bluetooth.openPort(selected); 
				Data.connectTimer = new SH_Timer(loadingTimerHandler, 0.01);
				Data.connectTimer.start();
				useLoadingTimer = true;
				loadingTime = 0;
			}
			catch(Exception e){}
		};
	};

	private final Handler loadingTimerHandler = new Handler(){
		public void handleMessage(Message msg){
			try
			{
				// Only SH_Timer.TICK is handled; any other message is ignored.
				switch(msg.what){

				case SH_Timer.TICK:
					if(useLoadingTimer && !isQuit)
					{
						loadingTime++;


						// give up the connection attempt after 1500 ticks
						if(loadingTime > 1500)
						{
							Data.HeartiSense_Bluetooth.closePort();
							useLoadingTimer = false;

							if(Data.connectTimer != null)
								Data.connectTimer.stop();

							Data.connectTimer = null;
							
							if(Data.kitResendTimer != null)
								Data.kitResendTimer.stop();


						}
							

					}

					break;
				}
			}
			catch( Exception e ){}
		}
	};
	public static final boolean Debug = true;
	boolean isQuit;
	
	@Override
	public void onBackPressed() {// back key event
		Log.d("parent", "onBackPressed");
		// Only "en" and "kr" produce a dialog; any other language makes the back key do nothing.
		// Because super is not called, the activity finishes only through the Yes button.
		if(Data.language.equals("en"))
		{
			new AlertDialog.Builder(this).setTitle("Back to main").setMessage("Do you want to back to main?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("parent", "onActivityResult: back to main");
				// Confirming sets Data.is_play, stops background music if it is playing, and
				// finishes this activity.
				Data.is_play = true;
				if(Data.bgm.isPlaying()){
					Data.bgm.stop();
				}
				finish_activity();// activity finish
			}
			}).setNegativeButton("No", null).show();
			
		}
		else if(Data.language.equals("kr"))
		{
			new AlertDialog.Builder(this).setTitle("메인으로").setMessage("메인으로 돌아가시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("parent", "onActivityResult: back to main");
				Data.is_play = true;
				if(Data.bgm.isPlaying()){
					Data.bgm.stop();
				}
				finish_activity();
			}
			}).setNegativeButton("아니요", null).show();
		}
		
	}
	public void quit_app(){
		// Finishes every activity registered with the shared manager, not just this one.
		am.finishAllActivity();
	}
	public boolean right_answer1, right_answer2, right_answer3, right_answer4;
	
	/**
	 * Returns true only when all four choices match the stored flags. For example, stored (true,
	 * false, false, false) against input (true, true, false, false) gives false.
	 */
	protected boolean check_answer_mc(boolean e1, boolean e2, boolean e3, boolean e4){		
		return (right_answer1 ==e1 && right_answer2==e2 && right_answer3==e3 && right_answer4==e4);
		
	}
	
	protected void show_disconnect_dialog()
	{
		// Any language other than "en" gets the Korean text.
		if(Data.language.equals("en"))
		{
		Toast.makeText(getApplicationContext(), "Connection lost.",
				Toast.LENGTH_SHORT).show();
		
		}
		else
		{
			Toast.makeText(getApplicationContext(), "연결이 종료되었습니다.",
					Toast.LENGTH_SHORT).show();
		}
	}
	protected void show_success_dialog()
	{
		if(Data.language.equals("en"))
		{
		Toast.makeText(getApplicationContext(), "Connection is successful.",
				Toast.LENGTH_SHORT).show();
		
		}
		else
		{
			Toast.makeText(getApplicationContext(), "연결에 성공하였습니다.",
					Toast.LENGTH_SHORT).show();
		}
	}
	protected void finish_activity(){
		System.gc();		
			finish();	
		
	}
	
	protected void log_packet(int type, byte[] data) {

		String result = "";
		// Bytes are printed unsigned, so -1 appears as 255. A type of 0 is logged as received; any
		// other type is logged as sent.
		for (int i = 0; i < data.length; i++) {
			if (data[i] >= 0)
				result += data[i] + " ";
			else
				result += (data[i] + 256) + " ";
		}
		if (type == 0)
			Log.d("R", "Received " + result);
		else
			Log.d("S", "Send " + result);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("DeviceListActivity", "onActivityResult " + resultCode);
		switch (requestCode) {

		case 10: {// device picked from the device list
			if (resultCode == Activity.RESULT_OK) {
				// The picked device is read from the extras under BluetoothDevice.EXTRA_DEVICE.
				Bundle bundle = data.getExtras();
				BluetoothDevice device = bundle
						.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				selected = Data.HeartiSense_Bluetooth.new blePort(device);
				portOpenHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
		}
	}
	
	/**
	 * Byte 0 must be 0x02, and byte 1 gives the frame length, read unsigned. The byte at index
	 * length-1 must be 0x03. For example, {0x02, 0x04, 0x11, 0x03} passes: the length 4 is at most
	 * 4, and index 3 holds 0x03. Bytes past that length are not checked.
	 */
	public boolean dataValidationCheck(byte[] recBytes) {
		boolean isValid = false;
		log_packet(0, recBytes);
		if (recBytes[0] != 0x02) {// STX
			Log.e("DVC", "STX error");
		} else if (recBytes.length < 2) {
			Log.e("DVC", "length error");
		} else {// validation check
			int length = recBytes[1] & 0xff;
			if (length > recBytes.length) {
				Log.e("DVC", "length error2");
			}

			else if (length == 0 || recBytes[length - 1] != 0x03) {// ETX
				Log.e("DVC", "ETX error");
			} else
				isValid = true;
		}

		return isValid;
	}
	
	
	/**
	 * Pairs an image view with the layout it started in. is_equal compares views with equals.
	 */
	public class ImageItem
	{
		ImageView item = null;
		RelativeLayout origin_position = null;
		
		public ImageItem(ImageView i, RelativeLayout l){
			item = i;
			origin_position = l;
		}
		
		public ImageView get_item(){
			return item;	
		}		
		public RelativeLayout get_origin_position(){
			return origin_position;
		}		
		public boolean is_equal(ImageView item2){
			return item.equals(item2);
		}
	}
	
	/**
	 * Layout slot holding at most one ImageItem. The item is null until set_item is called, and
	 * set_item replaces any previous item.
	 */
	public class LayoutContainer
	{
		RelativeLayout container = null;
		ImageItem item = null;
		public LayoutContainer(RelativeLayout l)
		{
			container = l;
		}
		
		public void set_item(ImageItem t){
			item = t;
		}
		
		public ImageItem get_item(){
			return item;
		}		
		
		public RelativeLayout get_layout(){
			return container;
		}
		public boolean is_equal(RelativeLayout item2){
			return container.equals(item2);
		}
	}
	
}
