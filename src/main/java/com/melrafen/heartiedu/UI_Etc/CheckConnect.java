/*
 * Shown before a course that needs the cube, this screen offers two choices: go on without
 * Bluetooth, or search for a cube through EnumPort. It takes over the shared ACSUtility callbacks
 * and installs a fresh resend timer in Data. Once a port opens and the user agrees, codeWrite
 * sends the start packet and the timer resends it on each tick. A validated reply whose third byte
 * is 0x01 stops the resend and closes the screen. Each exit the screen itself takes goes through
 * finish_activity, which stops and clears both shared timers before finishing.
 */
package com.melrafen.heartiedu.UI_Etc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrafen.heartiedu.ACSUtility;
import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.EnumPort;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.SH_Timer;

public class CheckConnect extends ParentActivity implements View.OnClickListener {

    private static final String TAG = "CheckConnect";

    ImageView continueBtn, searchBtn;
    TextView txt1, txt2;
    TextView continueTxt, searchTxt;
    Typeface type;

    /**
     * Code type of the last packet sent, read by the resend handler to repeat it; it is 0 by
     * default and codeWrite stores it only in its case 0, so it is always 0.
     */
    int lastSendDataType;

    /* Creation, initialization, and destruction */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkconnect);

        continueBtn = (ImageView) findViewById(R.id.continue_btn);
        searchBtn = (ImageView) findViewById(R.id.search_btn);

        continueTxt = (TextView) findViewById(R.id.continue_txt);
        searchTxt = (TextView) findViewById(R.id.search_txt);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        type = Typeface.createFromAsset(getAssets(),"fonts/SpoqaRegular.ttf");
        continueTxt.setTypeface(type);
        searchTxt.setTypeface(type);
        txt1.setTypeface(type);
        txt2.setTypeface(type);

        // Texts are set only for "en" and "kr"; any other value leaves the layout's own text.
        // Data.language is read without a null check, so it must already be set when this screen
        // opens.
        if (Data.language.equals("en")) {
            txt1.setText("You need to connect cprCUBE via Bluetooth!");
            txt2.setText("Please touch the 'Search' button to search available cprCUBE\n\nBut still you can continue without bluetooth connection if you choose the 'Ignore' button.");

            continueTxt.setText("Ignore");
            searchTxt.setText("Search");
        } else if (Data.language.equals("kr")) {
            txt1.setText("선택하신 과정은 cprCUBE 블루투스 연결이 필요합니다.");
            txt2.setText("'검색하기'을 누르시면 주변의 연결가능한 블루투스 큐브를 검색합니다.\n\n'연결없이 진행' 을 누르시면 선택하신 과정을 블루투스 연결없이 터치로 학습하실 수 있습니다.");

            continueTxt.setText("연결없이 진행");
            searchTxt.setText("검색하기");
        }

        continueBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        // Routes the shared ACSUtility's callbacks to this screen, so port and packet events
        // arrive in userCallback while it is open.
        Data.HeartiSense_Bluetooth.set_userCallback(userCallback);
        // Replaces any shared resend timer with one that posts its ticks to resendTimeHandler.
        Data.kitResendTimer = new SH_Timer(resendTimeHandler, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_btn: {
                // Records NOBLE mode in the shared Data before closing.
                Data.mode = Data.MODE.NOBLE;
                finish_activity();
                break;
            }
            case R.id.search_btn: {
                Log.e(TAG, "Connected? " + Data.HeartiSense_Bluetooth.get_is_connected());
                // EnumPort opens with request code 10 only while no port is connected; when
                // already connected the tap does nothing.
                if (!Data.HeartiSense_Bluetooth.get_is_connected()) {
                    Intent intent = new Intent(this, EnumPort.class);
                    startActivityForResult(intent, 10);
                }
                break;
            }
        }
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
                new AlertDialog.Builder(CheckConnect.this).setTitle("Wait to connect").setMessage("Do you want to connect the blinking cube????").setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        codeWrite(0);
                    }
                }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Data.HeartiSense_Bluetooth.closePort();
                    }
                }).show();
            } else if (Data.language.equals("kr")) {
                new AlertDialog.Builder(CheckConnect.this).setTitle("연결 대기중입니다.").setMessage("지금 깜빡이는 큐브와 블루투스를 연결할까요??").setPositiveButton("네", new DialogInterface.OnClickListener() {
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

        // Stops both shared timers on close so the start code is no longer resent; the null checks
        // cover timers that finish_activity has already cleared.
        public void didClosePort(ACSUtility.blePort portWasClosed) {
            if (Data.connectTimer != null)
                Data.connectTimer.stop();
            if (Data.kitResendTimer != null)
                Data.kitResendTimer.stop();
        }

        public void didPackageReceived(ACSUtility.blePort sourcePort, byte[] inBuffer) {
            // Only buffers that pass dataValidationCheck reach classifyData, which reads their
            // third byte.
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
        // Any code type other than 0 matches no case, so nothing is sent and the resend timer is
        // not started.
        switch (codeType) {
            case 0: {
                Log.d(TAG, "Send\t\tStart code");
                // Builds five bytes: 2, 4, the code type, 3, and a last byte left at Java's
                // default 0, so type 0 sends {2, 4, 0, 3, 0}.
                byte[] MsgPacket = new byte[5];
                MsgPacket[0] = 2;
                MsgPacket[1] = 4;
                MsgPacket[2] = (byte) codeType;
                MsgPacket[3] = 3;
                // Each write starts the resend timer, so the packet goes out again on the next
                // tick unless a reply stops the timer first.
                Data.HeartiSense_Bluetooth.writePort(MsgPacket);
                lastSendDataType = codeType;
                if (Data.kitResendTimer != null)
                    Data.kitResendTimer.start();

                break;
            }
        }
    }
    void classifyData(byte[] datas) {
        // Masking with 0xff reads the third byte as 0 to 255 rather than a signed value, e.g. byte
        // -1 becomes 255. The buffer needs at least three bytes.
        int replyType = datas[2] & 0xff;
        switch (replyType) {
            // A 0x01 reply ends the resend loop and closes this screen; other reply types are
            // ignored.
            case 0x01: {
                if (Data.kitResendTimer != null)
                    Data.kitResendTimer.stop();
                finish_activity();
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
        // The confirm dialog appears only for "en" or "kr"; with any other language, back does
        // nothing. Yes leaves in NOBLE mode, the same as Ignore.
        if (Data.language.equals("en")) {
            new AlertDialog.Builder(this)
                    .setTitle("Back")
                    .setMessage("Do you want to back page?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Data.mode = Data.MODE.NOBLE;
                            finish_activity();
                        }
                    }).setNegativeButton("No", null).show();
        } else if (Data.language.equals("kr")) {
            new AlertDialog.Builder(this)
                    .setTitle("뒤로")
                    .setMessage("뒤로 돌아가시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Data.mode = Data.MODE.NOBLE;
                            finish_activity();
                        }
                    }).setNegativeButton("아니요", null).show();
        }
    }

    /* Timer function */
    final Handler resendTimeHandler = new Handler() {
        // Acts only on the timer's tick. Stopping the timer and then calling codeWrite restarts it, so
        // the start code repeats on each firing. This continues until a 0x01 reply, a port close
        // or finish_activity stops it. Exceptions are swallowed so a failed write does not escape
        // the handler.
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    case SH_Timer.TICK: {
                        Log.e("resend_time_handler", "resend closed");
                        if (Data.kitResendTimer != null)
                            Data.kitResendTimer.stop();

                        codeWrite(lastSendDataType);
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    };
}
