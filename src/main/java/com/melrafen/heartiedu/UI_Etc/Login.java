/*
 * Start screen that picks a display language, sets up the shared Bluetooth link and offers three
 * routes: compression checking with the cube, learning without it, and connecting. It creates the
 * shared ACSUtility in Data with its own callback, plus a resend timer. Once a port opens and the
 * user agrees, codeWrite sends the start packet and resendTimeHandler repeats it on each tick. A
 * validated 0x01 reply stops the resend and brightens the compression button, which is dimmed to
 * 0.2 alpha while not connected and does nothing then. Leaving for Main goes through
 * finish_activity, which stops and clears the shared timers.
 */
package com.melrafen.heartiedu.UI_Etc;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrafen.heartiedu.ACSUtility;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.EnumPort;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.SH_Timer;

public class Login extends ParentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "Login";

    ImageView cprBtn, singleBtn, connectBtn;
    TextView cprTxt, singleTxt, connectTxt;
    Typeface type;

    Spinner languageBtn;

    /**
     * Code type last sent, used by the resend handler; codeWrite stores it only for type 0.
     */
    int lastSendDataType;

    /* Creation, initialization, and destruction */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The device locale chooses the language only when none is stored yet; a language already
        // in Data, such as one picked on the spinner, is kept.
        if (Data.language == null)
            setLanguage();

        languageBtn = (Spinner)findViewById(R.id.language_btn);

        cprBtn = (ImageView) findViewById(R.id.cpr_btn);
        singleBtn = (ImageView) findViewById(R.id.single_btn);
        connectBtn = (ImageView) findViewById(R.id.connect_btn);

        cprTxt = (TextView) findViewById(R.id.cpr_txt);
        singleTxt = (TextView) findViewById(R.id.single_txt);
        connectTxt = (TextView) findViewById(R.id.connect_txt);
        type = Typeface.createFromAsset(getAssets(),"fonts/SpoqaRegular.ttf");
        cprTxt.setTypeface(type);
        singleTxt.setTypeface(type);
        connectTxt.setTypeface(type);

        // Texts are set only for "en" or "kr", the two values that setLanguage and the spinner can
        // store.
        if (Data.language.equals("en")) {
            cprTxt.setText("Check Compression");
            singleTxt.setText("Lean CPR");
            connectTxt.setText("Connect");
        } else if (Data.language.equals("kr")) {
            cprTxt.setText("압박측정하기");
            singleTxt.setText("학습하기");
            connectTxt.setText("연결하기");
        }

        cprBtn.setOnClickListener(this);
        singleBtn.setOnClickListener(this);
        connectBtn.setOnClickListener(this);

        // Each onCreate replaces the shared ACSUtility in Data with one that reports to this
        // screen's userCallback; other screens, such as CheckConnect, use it from Data.
        Data.HeartiSense_Bluetooth = new ACSUtility(this, userCallback, 0);

        //블루투스 어댑터가 없으면 종료
        Data.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter, the screen finishes at once and skips the button, timer and
        // spinner setup.
        if (Data.mBluetoothAdapter == null) {
            finish_activity();
        } else {
            // The new ACSUtility is asked for its link state; when it is not connected, the
            // compression button and label are dimmed to 0.2 alpha.
            if (Data.HeartiSense_Bluetooth.get_is_connected()) {
                cprBtn.setAlpha(1.0f);
                cprTxt.setAlpha(1.0f);
            }
            else {
                cprBtn.setAlpha(0.2f);
                cprTxt.setAlpha(0.2f);
            }
            // Replaces the shared resend timer with one that posts its ticks to resendTimeHandler.
            Data.kitResendTimer = new SH_Timer(resendTimeHandler, 1);

            // List order fixes the mapping used in onItemSelected: position 0 is Korean ("kr") and
            // position 1 is English ("en").
            String[] lang = { "한국어", "English" };
            ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lang);
            languageBtn.setAdapter(languageAdapter);
            // Preselects the stored language: "en" selects position 1, and any other value selects
            // 0.
            languageBtn.setSelection(Data.language.equals("en") ? 1 : 0);

            // The listener is attached 500 ms later, so it is not yet in place while the spinner
            // applies the selection made above.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    languageBtn.setOnItemSelectedListener(Login.this);
                }
            };
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cpr_btn: {
                // The compression route runs only with a connected link; otherwise the tap does
                // nothing. When connected, it sets BLE mode, opens Main and closes this screen.
                if (Data.HeartiSense_Bluetooth.get_is_connected()) {
                    Data.mode = Data.MODE.BLE;
                    Intent intent = new Intent(this, Main.class);
                    startActivity(intent);
                    finish_activity();
                }
                break;
            }
            case R.id.single_btn: {
                // The learning route always works, and sets NOBLE mode before opening Main.
                Data.mode = Data.MODE.NOBLE;
                Intent intent = new Intent(this, Main.class);
                startActivity(intent);
                finish_activity();
                break;
            }
            case R.id.connect_btn: {
                Log.e(TAG, "Connected? " + Data.HeartiSense_Bluetooth.get_is_connected());
                // EnumPort opens with request code 10 only while no port is connected.
                if (!Data.HeartiSense_Bluetooth.get_is_connected()) {
                    Intent intent = new Intent(this, EnumPort.class);
                    startActivityForResult(intent, 10);
                }
                break;
            }
        }
    }

    void setLanguage() {
        // Display language setting코드
        String deviceLang = getResources().getConfiguration().locale.getLanguage();
        if (deviceLang.contains("ko"))
            Data.language = "kr";
        else
            Data.language = "en";
    }

    void setLangLists() {

    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Stores the chosen language and relabels the three buttons; a position outside 0 and 1
        // keeps the current language.
        switch (parent.getId()) {
            case R.id.language_btn: {
                switch (position) {
                    case 0: Data.language = "kr"; break;
                    case 1: Data.language = "en"; break;
                }
                if (Data.language.equals("en")) {
                    cprTxt.setText("Check Compression");
                    singleTxt.setText("Lean CPR");
                    connectTxt.setText("Connect");
                } else if (Data.language.equals("kr")) {
                    cprTxt.setText("압박측정하기");
                    singleTxt.setText("학습하기");
                    connectTxt.setText("연결하기");
                }
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    /* Command related function */
    private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback() {
        public void didFoundPort(ACSUtility.blePort newDevice) {
        }

        public void didFinishedEnumPorts() {
        }

        // The shared connect timer is stopped; only a port that opened asks the user about the
        // blinking cube. Yes sends the start code and No closes the port.
        public void didOpenPort(ACSUtility.blePort portWasOpened, Boolean bOpenSuccess) {
            if (Data.connectTimer != null)
                Data.connectTimer.stop();
            if (!bOpenSuccess)
                return;

            // You should check is kit connected
            if (Data.language.equals("en")) {
                new AlertDialog.Builder(Login.this).setTitle("Wait to connect").setMessage("Do you want to connect the blinking cube????").setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        codeWrite(0);
                    }
                }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Data.HeartiSense_Bluetooth.closePort();
                    }
                }).show();
            } else if (Data.language.equals("kr")) {
                new AlertDialog.Builder(Login.this).setTitle("연결 대기중입니다.").setMessage("지금 깜빡이는 큐브와 블루투스를 연결할까요??").setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        codeWrite(0);
                    }
                }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Data.HeartiSense_Bluetooth.closePort();
                    }
                }).show();
            }
        }

        public void didClosePort(ACSUtility.blePort portWasClosed) {
            // A closed port dims the compression button again and stops both shared timers, so the
            // start code is no longer resent.
            cprBtn.setAlpha(0.2f);
            cprTxt.setAlpha(0.2f);
            if (Data.connectTimer != null)
                Data.connectTimer.stop();
            if (Data.kitResendTimer != null)
                Data.kitResendTimer.stop();
        }

        public void didPackageReceived(ACSUtility.blePort sourcePort, byte[] inBuffer) {
            // Only buffers that pass dataValidationCheck are classified.
            if (dataValidationCheck(inBuffer)) {
                classifyData(inBuffer);
            }
        }

        public void heartbeatDebug() {
        }

        public void utilReadyForUse() {
        }

    };

    /* cprCube command */
    void codeWrite(int codeType) {
        // Only code type 0 builds a packet; other types send nothing and do not start the timer.
        switch (codeType) {
            case 0: {
                Log.d(TAG, "Send\t\tStart code");
                // Five bytes: 2, 4, the code type, 3, and a last byte left at Java's default 0, so
                // type 0 sends {2, 4, 0, 3, 0}.
                byte[] MsgPacket = new byte[5];
                MsgPacket[0] = 2;
                MsgPacket[1] = 4;
                MsgPacket[2] = (byte) codeType;
                MsgPacket[3] = 3;
                // Each send starts the resend timer, so the packet goes out again on the next tick
                // unless a reply stops the timer first.
                Data.HeartiSense_Bluetooth.writePort(MsgPacket);
                lastSendDataType = codeType;
                if (Data.kitResendTimer != null)
                    Data.kitResendTimer.start();

                break;
            }
        }
    }
    void classifyData(byte[] datas) {
        // The mask reads the third byte as 0 to 255, e.g. byte -1 becomes 255. The buffer needs at
        // least three bytes.
        int replyType = datas[2] & 0xff;
        switch (replyType) {
            // A 0x01 reply stops the resend loop and brightens the compression button; this screen
            // stays open.
            case 0x01: {
                if (Data.kitResendTimer != null)
                    Data.kitResendTimer.stop();
                cprBtn.setAlpha(1.0f);
                cprTxt.setAlpha(1.0f);
                break;
            }
        }
    }
    @Override
    protected void finish_activity() {
        // Both shared timers are stopped and then nulled, so the null checks in the callbacks and
        // in codeWrite skip them afterwards.
        if (Data.connectTimer != null) {
            Data.connectTimer.stop();
        }
        Data.connectTimer = null;
        if (Data.kitResendTimer != null) {
            Data.kitResendTimer.stop();
        }
        Data.kitResendTimer = null;
        System.gc();
        finish();
    }

    public void onBackPressed() {
        Log.d("parent", "onBackPressed");
        // The quit dialog appears only for "en" or "kr"; Yes calls quit_app rather than
        // finish_activity.
        if (Data.language.equals("en")) {
            new AlertDialog.Builder(this).setTitle("Quit").setMessage("Do you want to quit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d("parent", "onActivityResult: finish app");
                    quit_app();
                }
            }).setNegativeButton("No", null).show();
        } else if (Data.language.equals("kr")) {
            new AlertDialog.Builder(this).setTitle("종료").setMessage("종료하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d("parent", "onActivityResult: finish app");
                    quit_app();
                }
            }).setNegativeButton("아니요", null).show();
        }
    }

    /* Timer function */
    final Handler resendTimeHandler = new Handler() {
        // Acts only on the timer's tick. codeWrite restarts the timer, so the code repeats until a 0x01
        // reply, a port close or finish_activity stops it. Exceptions are swallowed.
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    case SH_Timer.TICK: {
                        Log.e("resend_time_handler", "resend closed");
                        if (Data.kitResendTimer != null)
                            Data.kitResendTimer.stop();

                        // lastSendDataType is 0 both by default and whenever codeWrite stores it,
                        // so each tick resends the start packet.
                        codeWrite(lastSendDataType);
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    };
}
