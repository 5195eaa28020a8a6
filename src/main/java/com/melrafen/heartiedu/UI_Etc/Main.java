/*
 * Home menu shown after login: it plays a spoken greeting over looping menu music, shows the five
 * badges labelled in the session language, and opens the first page of the matching part when one
 * is tapped. onCreate raises the shared Data.is_start and Data.is_play flags. The first focus gain
 * afterwards wires the badges and clears is_start, so a later focus pass with is_play set again
 * plays the mode-selection prompt instead of the greeting. Data.bgm is shared with other screens:
 * leaving through a badge stops it, and destruction releases it and sets it to null.
 */
package com.melrafen.heartiedu.UI_Etc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;
import com.melrafen.heartiedu.UI_Part1.Part1_01;
import com.melrafen.heartiedu.UI_Part2.Part2_01;
import com.melrafen.heartiedu.UI_Part3.Part3_01;
import com.melrafen.heartiedu.UI_Part4.Part4_01;
import com.melrafen.heartiedu.UI_Part5.Part5_01;

public class Main extends ParentActivity implements View.OnClickListener
{
    private static final String TAG = "Main";
    /**
     * Badge views are looked up on focus gain rather than in onCreate, and are cleared in
     * onDestroy.
     */
    ImageView badges1, badges2, badges3, badges4, badges5;
    boolean is_quit;
    /**
     * Voice prompt for this screen, held apart from the shared Data.bgm so each can be stopped on
     * its own; it stays null when Data.language is neither "en" nor "kr".
     */
    MediaPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Log.d(TAG, "onCreate");
        // is_start records that the greeting was just started here, so the first focus pass skips
        // the mode-selection prompt; is_play lets that focus pass run.
        Data.is_start = true;
        Data.is_play=true;
        is_quit=false;

        // Language picks the voice clip. With any other language, player stays null: Data.bgm has
        // already started by then, and player.start() throws into the catch, which only logs. If
        // Data.language is null, the first equals throws and neither sound starts.
        try {
            Log.e(TAG, "--- START PLAYER ---");
            if (Data.language.equals("en")) {
                player = MediaPlayer.create(Main.this, R.raw.main_en);
            } else if (Data.language.equals("kr")) {
                player = MediaPlayer.create(Main.this, R.raw.main_kr);
            }
            // The shared Data.bgm is given a new menu music player at 0.05 of full volume on both
            // channels, so it sits under the voice.
            Data.bgm = MediaPlayer.create(Main.this, R.raw.bgm_menu);
            Data.bgm.setLooping(true);
            Data.bgm.setVolume(0.05f, 0.05f);
            Data.bgm.start();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "onCreate : Sound Error");
        }
    }//create

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Setup runs only while Data.is_play is true, and the method clears that flag at the end.
        // Repeated focus changes, such as a dialog closing, therefore neither rebind the views nor
        // restart sound; the block runs again only once Data.is_play is set back to true.
        if (hasFocus&&Data.is_play)
        {
            badges1 = (ImageView) findViewById(R.id.main_badge_1);
            badges2 = (ImageView) findViewById(R.id.main_badge_2);
            badges3 = (ImageView) findViewById(R.id.main_badge_3);
            badges4 = (ImageView) findViewById(R.id.main_badge_4);
            badges5 = (ImageView) findViewById(R.id.main_badge_5);

            // Each badge image is chosen by language. With another language the layout's image
            // stays, but the click listener is still attached.
            if (Data.language.equals("en")) {
                badges1.setImageResource(R.drawable.badge_open_1_en);
            } else if (Data.language.equals("kr")) {
                badges1.setImageResource(R.drawable.badge_open_1_kr);
            }
            badges1.setOnClickListener(this);

            if (Data.language.equals("en")) {
                badges2.setImageResource(R.drawable.badge_open_2_en);
            } else if (Data.language.equals("kr")) {
                badges2.setImageResource(R.drawable.badge_open_2_kr);
            }
            badges2.setOnClickListener(this);

            if (Data.language.equals("en")) {
                badges3.setImageResource(R.drawable.badge_open_3_en);
            } else if (Data.language.equals("kr")) {
                badges3.setImageResource(R.drawable.badge_open_3_kr);
            }
            badges3.setOnClickListener(this);

            if (Data.language.equals("en")) {
                badges4.setImageResource(R.drawable.badge_open_4_en);
            } else if (Data.language.equals("kr")) {
                badges4.setImageResource(R.drawable.badge_open_4_kr);
            }
            badges4.setOnClickListener(this);

            if (Data.language.equals("en")) {
                badges5.setImageResource(R.drawable.badge_open_5_en);
            } else if (Data.language.equals("kr")) {
                badges5.setImageResource(R.drawable.badge_open_5_kr);
            }
            badges5.setOnClickListener(this);

            // On the first pass after onCreate, is_start is still true, so the sound is left as
            // onCreate started it and the flag is cleared. Later passes find it false and play the
            // mode-selection prompt with fresh menu music.
            if (!Data.is_start) {
                try {
                    Log.e(TAG, "--- START PLAYER ---");
                    if (Data.language.equals("en")) {
                        player = MediaPlayer.create(Main.this, R.raw.select_mode_en);
                    } else if (Data.language.equals("kr")) {
                        player = MediaPlayer.create(Main.this, R.raw.select_mode_kr);
                    }
                    Data.bgm = MediaPlayer.create(Main.this, R.raw.bgm_menu);
                    Data.bgm.setLooping(true);
                    Data.bgm.setVolume(0.05f, 0.05f);
                    Data.bgm.start();
                    player.start();
                } catch (Exception e) {
                    Log.e(TAG, "onCreate : Sound Error");
                }
            }
            else
            {
                Data.is_start =false;
            }
            Data.is_play = false;
        }//hasFocus
    }//onWindowFocusChanged

    @Override
    protected void onResume()
    {
        super.onResume();
    }//onresume

    @Override
    public void onClick(View v)
    {
        // Each badge opens its part's first page, then stops both the voice and the menu music.
        // The players are stopped, not released, and Data.bgm is used without a null check, so it
        // must still be set when a badge is tapped.
        switch (v.getId())
        {
            case R.id.main_badge_1:
                Intent intent_1 = new Intent(this, Part1_01.class);
                startActivity(intent_1);
                if (player != null && player.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    player.stop();
                }
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                break;

            case R.id.main_badge_2:
                Intent intent_2 = new Intent(this, Part2_01.class);
                startActivity(intent_2);
                if (player != null && player.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    player.stop();
                }
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                break;

            case R.id.main_badge_4:
                Intent intent_4 = new Intent(this, Part4_01.class);
                startActivity(intent_4);
                if (player != null && player.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    player.stop();
                }
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                break;

            case R.id.main_badge_3:
                Intent intent_3 = new Intent(this, Part3_01.class);
                startActivity(intent_3);
                if (player != null && player.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    player.stop();
                }
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                break;

            case R.id.main_badge_5:
                Intent intent_5 = new Intent(this, Part5_01.class);
                startActivity(intent_5);
                if (player != null && player.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    player.stop();
                }
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                break;
        }
    }

    @Override
        public void onDestroy() {

            // When Main really closes, this clears the session's language and user name held in
            // Data, and Login sets them again. A recreation, e.g. on rotation, keeps them.
            is_quit = true;
            // The base class teardown runs first, and the clean-up below follows it.
            super.onDestroy();
            Log.e(TAG, "--- ON DESTROY ---");

            badges1 = null;
            badges2 = null;
            badges3 = null;
            badges4 = null;
            badges5 = null;

            if (isFinishing()) {
                Data.language = null;
                Data.userName = null;
            }

            // Both players are stopped if playing, then released. Setting the shared Data.bgm to
            // null lets null checks elsewhere, as in Part1_01, see that no menu player is left.
            if (player != null) {
                if (player.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    player.stop();
                }
                player.release();
                player = null;
            }

            if (Data.bgm != null) {
                if (Data.bgm.isPlaying()) {
                    Log.e(TAG, "--- STOP PLAYER ---");
                    Data.bgm.stop();
                }
                Data.bgm.release();
                Data.bgm = null;
            }
            System.gc();
            finish();

        }//destroy

    @Override
    public void onBackPressed() {
        Log.d("parent", "onBackPressed");
        if (Data.language.equals("en")) {
            new AlertDialog.Builder(Main.this).setTitle("Quit").setMessage("Do you want to quit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("parent", "onActivityResult: finish app");
                            quit_app();
                        }
                    }).setNegativeButton("No", null).show();
        } else if (Data.language.equals("kr")) {
            new AlertDialog.Builder(Main.this).setTitle("종료").setMessage("종료하시겠습니까?")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("parent", "onActivityResult: finish app");
                            quit_app();
                        }
                    }).setNegativeButton("아니요", null).show();
        }
    }//backpressed

}//main
