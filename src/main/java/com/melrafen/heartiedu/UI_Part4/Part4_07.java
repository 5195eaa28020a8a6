/*
 * Runs a one-minute chest-compression drill screen: it plays language-specific narration, then
 * drives a gauge of combo, good and total counts, a rate arrow and a depth bar, either from taps
 * on a chest image (NOBLE mode) or from packets sent by the BLE kit. One Handler schedules the
 * timeline: message 0 at 250 ms, message 1 ticks from 500 ms on, message 2 to allow leaving, and
 * in BLE mode message 3 to send the start code. codeWrite and resendTimeHandler together resend
 * the last code until classifyData sees an acknowledge or finish code. Horizontal swipes on the
 * layout move to the quiz or back to Part4_05, and finish_activity clears pending messages and
 * players first.
 */
package com.melrafen.heartiedu.UI_Part4;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrafen.heartiedu.ACSUtility;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.SH_Timer;
import com.melrafen.heartiedu.UI_Etc.CheckConnect;
import com.ssomai.android.scalablelayout.ScalableLayout;

public class Part4_07 extends ParentActivity implements View.OnClickListener, View.OnTouchListener {

	RelativeLayout rl;
	TextView title,desc;
	ImageView position, position2,next,cube_btn;
	Typeface type,type2;
	Animation blink;

	MediaPlayer player;
	private static final String TAG = "Part4_07";

	/**
	 * Gates the forward swipe to the quiz; set only by handler message 2.
	 */
	boolean is_finish;
	boolean is_start;
	
	/**
	 * Incremented by every message 1 tick, whose parity picks which of the two position images
	 * shows, and in NOBLE mode also by every chest tap.
	 */
	int count;
    int goodCount;
    int comboCount;
    
    /*kit에서 사용하는 변수*/
	Handler handler;
	ImageView chest;
	ImageView touch;
	ImageView rateBarBg, rateBarArrow, depthBar, depthBarBase, depthRecoilCircle, depthDepthCircle;
	TextView comboTxt, goodTxt, totalTxt, rateTxt, depthRecoilTxt, depthDepthTxt;
	Animation shake;
	ScalableLayout gaugeSc;

	
	/*binary data 받기위해 선언*/
    int lastSendDataType;
    /**
     * Set to 1 by the first message 1 tick at 500 ms; while it is 0, classifyData ignores value
     * packets and chest taps are not consumed.
     */
    int state;				//[0 : 초기화, 1 : 동작 수행]
    /**
     * Time of the previous chest tap's ACTION_UP, used to derive the tap rate.
     */
    long compStartTime;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.part4_07);
		
		Log.d(TAG, "onCreate");

		is_start = false;
		
		title = (TextView) findViewById(R.id.part4_07_title);
		desc = (TextView) findViewById(R.id.part4_07_description);
		position = (ImageView) findViewById(R.id.part4_07_position);
		position2 = (ImageView) findViewById(R.id.part4_07_position2);
		next = (ImageView) findViewById(R.id.part4_07_next);
        blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		cube_btn = (ImageView)findViewById(R.id.cube_btn);
		
		type = Typeface.createFromAsset(getAssets(),
				"fonts/SpoqaRegular.ttf");
		type2 = Typeface.createFromAsset(getAssets(), "fonts/SpoqaLight.ttf");

		title.setTypeface(type);
		desc.setTypeface(type2);
		
		//init kit UI
		gaugeSc = (ScalableLayout)findViewById(R.id.gauge_sc);
		comboTxt = (TextView)findViewById(R.id.combo_txt);
    	goodTxt = (TextView)findViewById(R.id.good_txt);
    	totalTxt = (TextView)findViewById(R.id.total_txt);
    	rateBarBg = (ImageView)findViewById(R.id.rate_bar_bg);
    	rateBarArrow = (ImageView)findViewById(R.id.rate_bar_arrow);
    	rateTxt = (TextView)findViewById(R.id.rate_txt);
    	depthBar = (ImageView)findViewById(R.id.depth_bar);
    	depthBarBase = (ImageView)findViewById(R.id.depth_bar_base);
    	depthRecoilCircle = (ImageView)findViewById(R.id.depth_recoil_circle);
    	depthRecoilTxt = (TextView)findViewById(R.id.depth_recoil_txt);
    	depthDepthCircle = (ImageView)findViewById(R.id.depth_depth_circle);
    	depthDepthTxt = (TextView)findViewById(R.id.depth_depth_txt);
    	
    	chest = (ImageView)findViewById(R.id.chest);
    	touch = (ImageView)findViewById(R.id.touch);
    	
		shake = AnimationUtils.loadAnimation(this, R.anim.shake3);

		touch.setVisibility(View.INVISIBLE);
    	
    	comboTxt.setTypeface(type);
    	goodTxt.setTypeface(type);
    	totalTxt.setTypeface(type);
    	rateTxt.setTypeface(type);
    	depthRecoilTxt.setTypeface(type);
    	depthDepthTxt.setTypeface(type);
    	
		
    	comboTxt.setText(String.format("%d Combo",0));
    	goodTxt.setText(String.format("Good %d", 0));
    	totalTxt.setText(String.format("Total %d", 0));
    	rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_init);
    	// -105 degrees is where the rate arrow points for the clamped minimum rate 40, since
    	// (40-110)*3/2 = -105.
    	rateBarArrow.setRotation(-105);
    	
    	depthBar.setBackgroundResource(R.drawable.img_depth_bar_red);
    	// The depth bar is removed and re-added to move it; top offset 0 is the position for depth
    	// 0, and the base goes back on top of it at 356.
    	gaugeSc.removeView(depthBar);
    	gaugeSc.removeView(depthBarBase);
		gaugeSc.addView(depthBar, 413.0f, 27.0f, 52, 0);
		gaugeSc.addView(depthBarBase, 410.0f, 24.0f, 58, 356);
    	depthRecoilCircle.setBackgroundResource(R.drawable.img_depth_circle_init);
    	depthDepthCircle.setBackgroundResource(R.drawable.img_depth_circle_init);
		
		gaugeSc.setVisibility(View.INVISIBLE);
		
		try {
			Log.e(TAG, "--- START PLAYER ---");
			// For a language code other than en or kr, player stays null, so player.start() throws
			// and the catch only logs it.
			if(Data.language.equals("en")){
				title.setText("Hands only CPR");
				desc.setText("Do chest compression 100 times for a minute, following the beat.");
				player = MediaPlayer.create(this, R.raw.part4_7_en);
				
				/*Kit UI 영문*/
				rateTxt.setText("Rate");
		    	depthRecoilTxt.setText("Recoil");
		    	depthDepthTxt.setText("Depth");
				
			} else if(Data.language.equals("kr")){
				title.setText("가슴압박 연습");
				desc.setText("소리에 맞추어 1분 동안 100회 실시합니다.");
				player = MediaPlayer.create(this, R.raw.part4_7_kr);
				
				/*Kit UI 한글*/
				rateTxt.setText("속도");
		    	depthRecoilTxt.setText("이완");
		    	depthDepthTxt.setText("깊이");
				
			}
			
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "onCreate : Sound Error");
		}
		

		is_finish = false;

		/* 배경 클릭시 페이지 전환 */
		rl = (RelativeLayout) findViewById(R.id.part4_07_layout);
		rl.setOnClickListener(this);
		rl.setOnTouchListener(this);
		
		
		cube_btn.setOnClickListener(this);
		/*Kit 처음 연습시 이미지 터치 받음*/
		chest.setOnTouchListener(this);
		
		
		// Message codes: 0 shows the first compression image and sets is_start, 1 is a beat tick,
		// 2 lets the user leave and blinks the next arrow, 3 sends start code 2 to the kit.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					position.setBackgroundResource(R.drawable.img_hoc_compression_1);
					
					try {
						Log.e(TAG, "--- START PLAYER ---");
					} catch (Exception e) {
						Log.e(TAG, "onCreate : Sound Error");
					}
					
					is_start = true;
					break;
				case 1:
					touch.setAnimation(shake);//애니메이션 적용

					touch.setVisibility(View.VISIBLE);
					gaugeSc.setVisibility(View.VISIBLE);
					
					// Even ticks show position and odd ticks show position2, so the figure
					// alternates every 300 ms.
					if(count % 2 == 0){
						position.setVisibility(View.VISIBLE);
						position2.setVisibility(View.INVISIBLE);
					} else {
						position.setVisibility(View.INVISIBLE);
						position2.setVisibility(View.VISIBLE);
					}
					
					count++;
					
					/*BLE 전송 사용*/
					state = 1;//HeartiSense BLE 수신 가능상태
					
					break;
				case 2:
					is_finish = true;
					next.setVisibility(View.VISIBLE);
					next.setAnimation(blink);
					break;
				case 3:
						codeWrite(2);//화면 진입후 바로 측정 시작 신호 전달
					break;
				}
			}
		};
			
		// NOBLE mode posts a single tick, which only reveals the gauge and sets state to 1; BLE
		// mode posts 201 ticks, from 500 ms to 500 + 200*300 = 60500 ms, to animate the figure for
		// the whole minute.
		int countNum = 1;
		if (Data.mode == Data.MODE.BLE) {
			countNum = 201;
		}
		handler.sendEmptyMessageDelayed(0, 250);
		// Message 2 is posted both at 66250 ms and, just below, at 500 ms, so is_finish becomes
		// true half a second after start.
		handler.sendEmptyMessageDelayed(2, 66250);
		
		count = 0;
	    goodCount = 0;
	    comboCount = 0;
	    for (int i = 0; i < countNum; i++) {
	        handler.sendEmptyMessageDelayed(1, i*300 + 500);
	    }
		/*Kit state 이용해서 수신가능 여부 확인*/
		handler.sendEmptyMessageDelayed(2, 500);
		// Assigned after the posts, which is harmless because no message can run before onCreate
		// returns to the main loop.
		state = 0;	//HeartiSense BLE 수신 불가능 상태
		
		//BLE 연결
		if (Data.mode == Data.MODE.BLE) {
			Data.HeartiSense_Bluetooth.set_userCallback(userCallback);
			/*Kit 처음 연습시 이미지 터치 대신 자동 시작 신호 전달*/
			handler.sendEmptyMessageDelayed(3, 250);
			/*-----Kit Code 변수 설정 부분-------*/
			Data.kitResendTimer = new SH_Timer(resendTimeHandler, 1);
				
			// When the kit is not connected, CheckConnect is opened with request code 1, and its
			// result restarts this screen in onActivityResult.
			if(!Data.HeartiSense_Bluetooth.get_is_connected()){
				Intent intent = new Intent(this, CheckConnect.class);
				startActivityForResult(intent, 1);						
			}
		}


	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	Log.d(TAG, "onActivityResult " + resultCode);
    	
    	Intent intent;
    	
    	switch(requestCode){
        case 1:
            // Whatever the result code, request 1 starts a fresh Part4_07 so the drill runs again
            // from its beginning, and this instance is torn down.
            intent = new Intent(this, Part4_07.class);
            startActivity(intent);
            finish_activity();
            break;
       }
    }
	/*Kit에서 필요한 변수 및 코드들*/
	void codeWrite(int EventCode) {
		// Builds a 5-byte packet holding the event code at index 2 (byte 4 stays 0), writes it to
		// the kit, remembers the code for resending and starts the resend timer.
		Log.d(TAG, "Send\t\tStart code");
		byte[] MsgPacket = new byte[5];
		
		MsgPacket[0] = 0x02;//start byte
		MsgPacket[1] = 0x04;//fixed number
		MsgPacket[2] = (byte) EventCode;
		MsgPacket[3] = 0x03;
		
		Data.HeartiSense_Bluetooth.writePort(MsgPacket); // send to HeartiSense Kit by Blue-tooth
		
		lastSendDataType = EventCode;
		// With the timer at 1, a TICK reaches resendTimeHandler, which calls codeWrite again, so
		// the code repeats until classifyData stops the timer.
		if (Data.kitResendTimer != null)Data.kitResendTimer.start();
	}
	
	void classifyData(byte[] datas) {
		// Reads indexes 2 through 9, so a value packet must be at least 10 bytes long;
		// didPackageReceived passes only buffers that dataValidationCheck accepts.
		int EventCode = datas[2]&0xFF;	//BLE에서 들어온 데이터 분석
		switch(EventCode) {
		case 0x03://ACK
		case 0x05://finish
			// Both the acknowledge and finish codes end the resend loop started by codeWrite.
			if (Data.kitResendTimer != null)Data.kitResendTimer.stop();
			break;
		case 0x06://value
			if(state == 1){//수신가능한 상태인지 확인
				int Depth = datas[3]&0xFF;//압박 깊이
				int CompressCount = datas[4]&0xFF;//압박 누적 횟수
				int SuccessCount = datas[5]&0xFF;//압박 성공 누적 횟수
				int ComboCount = datas[6]&0xFF;//압박 성공 콤보 횟수
				int Rate = datas[7]&0xFF;//압박 속도
				int isRecoil = datas[8]&0xFF;//이완상태[0:실패, 1:성공]
				int isDepth = datas[9]&0xFF;//깊이상태[0:실패, 1:성공]
				
				comboTxt.setText(String.format("%d Combo",ComboCount));
		    	goodTxt.setText(String.format("Good %d", SuccessCount));
		    	totalTxt.setText(String.format("Total %d", CompressCount));
		    	
				//심폐소생술 정보 수신하면 UI 동작 수행
				if(Rate == 0){
					rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_init);
				} else if(Rate < 100){
					rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_slow);
				} else if(Rate >120){
					rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_fast);
				} else {
					rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_good);
				}
				// Rate is clamped to 40..180 before it turns the arrow, so the arrow spans -105 to
				// +105 degrees; e.g. 110 gives 0 and 150 gives (40*3)/2 = 60 with integer
				// arithmetic.
				Rate = Math.max(40, Rate);
				Rate = Math.min(180, Rate);
				rateBarArrow.setRotation((Rate-110)*3/2);	
				
				// Depth is clamped to 0..70 and moves the bar by 5 units per step, so its top
				// offset runs 0..350, just above the base at 356.
				Depth = Math.max(0, Depth);
				Depth = Math.min(70, Depth);
				gaugeSc.removeView(depthBar);
				gaugeSc.removeView(depthBarBase);
				gaugeSc.addView(depthBar, 413.0f, 27.0f, 52, Depth*5);
				gaugeSc.addView(depthBarBase, 410.0f, 24.0f, 58, 356);		
			            
			            // A depth of 50 or more turns the bar green, anything less red.
			            if(Depth < 50){

			            	depthBar.setBackgroundResource(R.drawable.img_depth_bar_red);
			            	
			            } else {

			            	depthBar.setBackgroundResource(R.drawable.img_depth_bar_green);
			            	
			            }
			            // Raw byte 7 is checked instead of Rate because Rate was clamped to at
			            // least 40 above; a reported rate of 0 resets both circles to their
			            // initial image.
			            if((datas[7]&0xFF) == 0){//초기화 시
					    	depthRecoilCircle.setBackgroundResource(R.drawable.img_depth_circle_init);
			            } else if(isRecoil == 1){
					    	depthRecoilCircle.setBackgroundResource(R.drawable.img_depth_circle_good);
			            } else {
					    	depthRecoilCircle.setBackgroundResource(R.drawable.img_depth_circle_bad);
			            }
			            if((datas[7]&0xFF) == 0){//초기화 시
					    	depthDepthCircle.setBackgroundResource(R.drawable.img_depth_circle_init);
			            } else if(isDepth == 1){
					    	depthDepthCircle.setBackgroundResource(R.drawable.img_depth_circle_good);
			            } else {
					    	depthDepthCircle.setBackgroundResource(R.drawable.img_depth_circle_bad);
			            }
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cube_btn:
			// player is null when narration failed to load, so the button then does nothing.
			if (player == null) break;
			if (player.isPlaying()) {
				player.pause();
				cube_btn.setImageResource(R.drawable.cube_icon_gs);
			} else {
				player.start();
				cube_btn.setImageResource(R.drawable.cube_icon);
			}
			break;
		}
	}

	float pressedX;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		int v_id = v.getId();
		if (v_id == R.id.part4_07_layout) {

			// dis stays 0 for every action except ACTION_UP, so only a finger lift can trigger a
			// page change.
			float dis = 0;

			// onTouch returns false on ACTION_DOWN, but the layout also has a click listener,
			// which makes it clickable, so its default touch handling keeps receiving the gesture
			// through ACTION_UP.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressedX = event.getX();
				Log.i(TAG, pressedX + "");
				break;
			case MotionEvent.ACTION_UP:
				dis = pressedX - event.getX();
				Log.i(TAG, pressedX + " " + dis);
				break;
			}

			// dis is start X minus end X: a leftward swipe over 100 px goes forward, but only
			// after is_finish; a rightward one goes back to Part4_05 at any time.
			if (Math.abs(dis) < 100) {
				ret = false;
			} else {
				if (is_finish && dis > 0) {
					Intent intent = new Intent(this, Part4_Quiz01.class);
					startActivity(intent);
					overridePendingTransition(
                            R.anim.left_in, R.anim.left_out);

					if(Data.bgm.isPlaying()){
						Log.e(TAG, "--- STOP PLAYER ---");
						Data.bgm.stop();
					}

					finish_activity();
				} else if (dis < 0) {
					Intent intent = new Intent(this, Part4_05.class);
					startActivity(intent);
					overridePendingTransition(
                            R.anim.right_in, R.anim.right_out);

					finish_activity();
				}
				ret = true;
			}
			
		} else if(Data.mode == Data.MODE.NOBLE && v_id == R.id.chest){
			// In NOBLE mode a press shows the compressed image and the release restores it and
			// scores one compression; taps before state becomes 1 are not consumed.
			if(state == 1){//Kit에서 전달 받을 수 있는 상태이면(연습 시작을 시키면)
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.i(TAG, pressedX + " 1");
					position.setVisibility(View.INVISIBLE);
					position2.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					Log.i(TAG, pressedX + " 2");
					position.setVisibility(View.VISIBLE);
					position2.setVisibility(View.INVISIBLE);
					
					long currentTime = System.currentTimeMillis();
					long diff_time;
					
					// The first tap comes when count is 1 (after the single tick) and has no
					// earlier tap to measure from, so it is given 550 ms, which is about 109 per
					// minute and scores as good.
					if(count == 1) {
						diff_time = 550L;
					} else {
						diff_time = currentTime - compStartTime;
					}
					
					compStartTime = currentTime;
					count = count + 1;
					float rate;
					
					// Rate is compressions per minute from the interval between releases: 500 ms
					// gives 120 (still good), 600 ms gives 100 (good), 700 ms gives about 86
					// (slow, combo reset).
					rate = 60.0f / (diff_time / 1000.0f);
					if(rate == 0){
						rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_init);
					} else if(rate < 100){
						rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_slow);
						comboCount = 0;
					} else if(rate >120){
						rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_fast);
						comboCount = 0;
					} else {
						rateBarBg.setBackgroundResource(R.drawable.img_rate_bar_good);
						comboCount = comboCount + 1;
						goodCount = goodCount + 1;
					}
					rate = Math.max(40, rate);
					rate = Math.min(180, rate);
					rateBarArrow.setRotation((rate-110)*3/2);	
					
					comboTxt.setText(String.format("%d Combo",comboCount));
			    	goodTxt.setText(String.format("Good %d", goodCount));
			    	// count-1 leaves out the increment made by the tick, so the total counts taps
			    	// only.
			    	totalTxt.setText(String.format("Total %d", count-1));
					
					break;
				}
				
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
		if(player != null){
			player.release();
			player = null;
		}
	}
	
	@Override
    protected void finish_activity() {
		// Pending timeline messages are dropped so no tick touches views after the fields below
		// are nulled.
		handler.removeMessages(2);
		handler.removeMessages(1);
		handler.removeMessages(0);

		// In BLE mode the stop code 0x04 is always sent; codeWrite restarts the resend timer,
		// which is then stopped and cleared, so the stop code goes out only once.
		if (Data.mode == Data.MODE.BLE) {				  
			codeWrite(0x04);//측정 중지 신호 전달(성공 실패 관계없이 꼭 전달해줌)
		}	
		if (Data.kitResendTimer != null)Data.kitResendTimer.stop();
		Data.kitResendTimer = null;

		if(player != null){
			if(player.isPlaying()){
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}

			player.release();
			player = null;
		}
		
		next = null;
        blink = null;
		rl = null;
		title = null;
		type = null;
		desc = null;
		type2 = null;
		position = null;
		
		System.gc();
		finish();

	}
	
	/**
	 * Receives kit events once set as the Bluetooth user callback in BLE mode; only a closed port
	 * and received packets are acted on.
	 */
	private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback(){
		@Override
		public void didFoundPort(ACSUtility.blePort newPort) {}
		@Override
		public void didFinishedEnumPorts() {}
		@Override
		public void didOpenPort(ACSUtility.blePort port, Boolean bSuccess) {}
		@Override
		public void didClosePort(ACSUtility.blePort port) {
			// A dropped connection opens CheckConnect with request code 1, and its result restarts
			// the drill.
			Intent intent = new Intent(Part4_07.this, CheckConnect.class);
			startActivityForResult (intent, 1);
		}
		@Override	
		public void didPackageReceived(ACSUtility.blePort port, byte[] inBuffer) {
			// Only buffers that pass dataValidationCheck reach classifyData.
			if(Part4_07.this.dataValidationCheck(inBuffer))
	            		Part4_07.this.classifyData(inBuffer);
		}
		@Override
		public void heartbeatDebug() {}
		@Override
		public void utilReadyForUse() {}
	};
        
    /**
     * On a timeout (SH_Timer.TICK), stop the timer and resend the last code. codeWrite starts the
     * timer again, so resending repeats until ACK or finish.
     */
    final Handler resendTimeHandler = new Handler() {
           @Override
        public void handleMessage(Message msg) {
        	try {
	            switch(msg.what) {		 
					case SH_Timer.TICK: //시간 초과시
						Log.e("resend_time_handler","resend closed");
			            // The timer is stopped before the resend because codeWrite starts it
			            // again.
			            if (Data.kitResendTimer != null) {
			            	Data.kitResendTimer.stop();
			            }
			            //마지막에 전송했던 메시지를 다시 전송한다.
			            codeWrite(lastSendDataType);	            
		            break;           
	            }
        	} catch(Exception ex) {
        		//빠른 전환시 에러가 발생되더라도 처리해주지 않음 (handler 객체가 null 일때)
        	}
        }
    }; 
}
