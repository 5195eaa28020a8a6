/*
 * Runs a drag-and-drop ordering quiz in which five step images are dragged into five answer boxes
 * and then submitted. Touch starts a drag whose local state is the image view itself, and onDrag
 * uses that view to move images between boxes, their original slots and the background. ImageItem
 * and LayoutContainer records keep track of which image sits in which box, and check_answer
 * compares them with the answer table. A three-state button (submit, next, retry) together with
 * the hint and back buttons turns the drag listeners off and on and resets the board between
 * attempts.
 */
package com.melrafen.heartiedu.UI_Part3;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrafen.heartiedu.Data;
import com.melrafen.heartiedu.ParentActivity;
import com.melrafen.heartiedu.R;

public class Part3_Quiz02 extends ParentActivity implements View.OnClickListener, View.OnTouchListener, View.OnDragListener {
	private final static String TAG = "Part3_Quiz02";

	/**
	 * Index into items of the image each answer box must hold: box i is correct when it holds
	 * items[answer[i]], e.g. box 0 needs items[1], the image from item_iv[1].
	 */
	int[] answer = new int[5];

	ImageView[] item_iv = new ImageView[5];
	/**
	 * Slots 0-4 are the answer boxes, 5-9 are the starting slots the images return to, and 10 is
	 * the whole quiz layout, which takes drops outside the boxes.
	 */
	RelativeLayout[] container_rl = new RelativeLayout[11];

	/**
	 * items[i] pairs item_iv[i] with its starting slot container_rl[i + 5]; containers[i] wraps
	 * answer box i and records the image placed in it, or null when empty.
	 */
	ImageItem[] items = new ImageItem[5];
	LayoutContainer[] containers = new LayoutContainer[5];

	ImageView feedback;
	ImageView btn;
	ImageView back_btn;
	ImageView hint_btn;
	TextView question;
	Typeface type;

	// 0: submit, 1: next, 2: retry
	int btn_type;

	/**
	 * player plays the hint narration and effect plays the right or wrong sound; each is released
	 * before it is re-created.
	 */
	MediaPlayer player;
	MediaPlayer effect;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_part3_02);

		Log.d(TAG, "onCreate");

		btn = (ImageView)findViewById(R.id.quiz_part3_02_btn);
		btn_type = 0;
		hint_btn = (ImageView)findViewById(R.id.quiz_part3_02_hint_btn);
		back_btn = (ImageView)findViewById(R.id.quiz_part3_02_back_btn);
		feedback = (ImageView)findViewById(R.id.quiz_part3_02_feedback);
		question = (TextView)findViewById(R.id.quiz_part3_02_question);

		//정답번호
		answer[0] = 1;
		answer[1] = 4;
		answer[2] = 0;
		answer[3] = 3;
		answer[4] = 2;

		//문제 이미지
		item_iv[0] = (ImageView)findViewById(R.id.quiz_part3_02_img_1);
		item_iv[1] = (ImageView)findViewById(R.id.quiz_part3_02_img_2);
		item_iv[2] = (ImageView)findViewById(R.id.quiz_part3_02_img_3);
		item_iv[3] = (ImageView)findViewById(R.id.quiz_part3_02_img_4);
		item_iv[4] = (ImageView)findViewById(R.id.quiz_part3_02_img_5);

		if(Data.language.equals("en"))
		{
			item_iv[0].setImageResource(R.drawable.img_quiz_part3_02_step3_en);
			item_iv[1].setImageResource(R.drawable.img_quiz_part3_02_step1_en);
			item_iv[2].setImageResource(R.drawable.img_quiz_part3_02_step5_en);
			item_iv[3].setImageResource(R.drawable.img_quiz_part3_02_step4_en);
			item_iv[4].setImageResource(R.drawable.img_quiz_part3_02_step2_en2);
		}
		else if(Data.language.equals("kr"))
		{
			item_iv[0].setImageResource(R.drawable.img_quiz_part3_02_step3_kr);
			item_iv[1].setImageResource(R.drawable.img_quiz_part3_02_step1_kr);
			item_iv[2].setImageResource(R.drawable.img_quiz_part3_02_step5_kr);
			item_iv[3].setImageResource(R.drawable.img_quiz_part3_02_step4_kr);
			item_iv[4].setImageResource(R.drawable.img_quiz_part3_02_step2_kr);
		}

		//정답 칸
		container_rl[10] = (RelativeLayout)findViewById(R.id.quiz_part3_02_layout);
		container_rl[0] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_1);
		container_rl[1] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_2);
		container_rl[2] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_3);
		container_rl[3] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_4);
		container_rl[4] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_5);
		container_rl[5] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_6);
		container_rl[6] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_7);
		container_rl[7] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_8);
		container_rl[8] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_9);
		container_rl[9] = (RelativeLayout)findViewById(R.id.quiz_part3_02_box_a);

		// Box indexes and item indexes share 0-4, so the answer table and check_answer can address
		// both arrays with the same numbers.
		for (int i = 0; i < 5; ++i)
		{
			items[i] = new ImageItem(item_iv[i], container_rl[i + 5]);
			containers[i] = new LayoutContainer(container_rl[i]);
		}

		type = Typeface.createFromAsset(getAssets(), "fonts/SpoqaRegular.ttf");
		question.setTypeface(type);

		if(Data.language.equals("en"))
		{
			question.setText("Q. Put them in order for CPR procedure. (you can drag and drop)");
			btn.setImageResource(R.drawable.btn_quiz_submit_en);
		}
		else if(Data.language.equals("kr"))
		{
			question.setText("Q. 심폐소생술의 절차를 올바른 순서대로 배치하세요.");
			btn.setImageResource(R.drawable.btn_quiz_submit_kr);
		}

		// Listeners are attached only after this 200 ms delayed message, so touches, drops and
		// button clicks in the first moments after creation do nothing.
		Handler delay_handler = new Handler(){
			public void handleMessage(Message msg)
			{
				for (int i = 0; i < 5; i++)
				{
					item_iv[i].setOnTouchListener(Part3_Quiz02.this);
					container_rl[i].setOnDragListener(Part3_Quiz02.this);
				}

				container_rl[10].setOnDragListener(Part3_Quiz02.this);
				btn.setOnClickListener(Part3_Quiz02.this);
			}
		};
		delay_handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// Only ACTION_DOWN starts a drag; the touched view is passed as local state so onDrag can
		// get it back through getLocalState, and the empty clip data is never read.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			ClipData clip_data = ClipData.newPlainText("", "");
			View.DragShadowBuilder shadow_builder = new View.DragShadowBuilder(v);
			v.startDrag(clip_data, shadow_builder, v, 0);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Answer boxes and the background layout are handled separately; any other view id falls
		// through, and true is still returned for every event so the view keeps getting the rest
		// of the drag.
		switch(v.getId())
		{
			case R.id.quiz_part3_02_box_1:
			case R.id.quiz_part3_02_box_2:
			case R.id.quiz_part3_02_box_3:
			case R.id.quiz_part3_02_box_4:
			case R.id.quiz_part3_02_box_5:
				switch(event.getAction())
				{
					case DragEvent.ACTION_DRAG_ENTERED:
						v.setBackgroundResource(R.drawable.img_quiz_part3_02_box2);
						break;
					// ACTION_DRAG_ENDED is delivered to every listening box, so it also resets the
					// highlight of boxes the drag never left.
					case DragEvent.ACTION_DRAG_EXITED:
						v.setBackgroundResource(R.drawable.img_quiz_part3_02_box1);
						break;
					case DragEvent.ACTION_DROP:
						RelativeLayout new_layout = (RelativeLayout)v;
						LayoutContainer new_container = find_target_container(new_layout);	//아이템이 접촉한 레이아웃
						// An occupied box swaps its image out to that image's starting slot first,
						// so a box never holds two images. Dropping an image onto its own box goes
						// through this path too: it is moved to its start slot, then, since that
						// slot is not an answer box, it is moved straight back, ending where it
						// began.
						if(new_container.get_item() != null)				//드랍하는 칸에 아이템이 이미 있다면
						{
							ImageItem old_item = new_container.get_item();	//가지고 있는 아이템을 제자리로 보내기
							ImageView old_iv = old_item.get_item();

							new_layout.removeView(old_iv);
							old_item.get_origin_position().addView(old_iv);

							new_container.set_item(null);
						}
						View item_view = (View)event.getLocalState();
						ViewGroup prev_view = (ViewGroup)item_view.getParent();
						// The previous parent is null in find_target_container when it is a
						// starting slot, so a box is cleared only when the image really came from
						// one.
						LayoutContainer prev_lc = find_target_container((RelativeLayout)prev_view);
						if(prev_lc != null) prev_lc.set_item(null);
						prev_view.removeView(item_view);		//아이템이 이동한 이전 레이아웃에서 제거
						new_layout.addView(item_view);			//새로운 레이아웃에 추가
						new_container.set_item(find_target_image((ImageView)item_view));	//타겟 컨테이너에 타겟 아이템으로 설정

						break;
					case DragEvent.ACTION_DRAG_ENDED:
						v.setBackgroundResource(R.drawable.img_quiz_part3_02_box1);
						break;
					default:
						break;
				}
				break;
			case R.id.quiz_part3_02_layout:
				switch(event.getAction())
				{
					case DragEvent.ACTION_DROP:
						Log.e(TAG, "--- ON DESTROY ---");
						// A drop outside the boxes always sends the image back to its own starting
						// slot, even if it already sits there, and frees the box it came from.
						View view = (View)event.getLocalState();							//아이템
						ImageItem item = find_target_image((ImageView)view);				//아이템이 자신의 제자리
						ViewGroup prev_layout = (ViewGroup)view.getParent();				//아이템의 이전 레이아웃
						prev_layout.removeView(view);										//아이템을 이전 레이아웃에서 제거
						item.get_origin_position().addView(view);							//아이템이 자신의 제자리로 돌아감

						LayoutContainer prev_container = find_target_container((RelativeLayout)prev_layout);
						if (prev_container != null) prev_container.set_item(null);
						break;
					default:
						break;
				}
				break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.quiz_part3_02_btn:
			{
				// btn_type 0 grades the board; both outcomes switch off every drag listener so the
				// board stays frozen while the result is shown.
				if (btn_type == 0) {
					if (check_answer())                  //정답일 경우
					{
						try {
							Log.e(TAG, "--- START PLAYER ---");
							// Releasing the previous effect before creating a new one keeps
							// repeated submits from holding several players; any failure in
							// playback is caught and only logged.
							if (effect != null) effect.release();
							effect = MediaPlayer.create(this, R.raw.effect_quiz_correct);
							effect.start();
						} catch (Exception e) {
							Log.e(TAG, "onCreate : Sound Error");
						}
						feedback.setVisibility(View.VISIBLE);
						if(Data.language.equals("en"))
						{
							feedback.setImageResource(R.drawable.img_quiz_answer_right_en);
							btn.setImageResource(R.drawable.btn_quiz_next_en);
						}
						else if(Data.language.equals("kr"))
						{
							feedback.setImageResource(R.drawable.img_quiz_answer_right_kr);
							btn.setImageResource(R.drawable.btn_quiz_next_kr);
						}

						// Next state: the following click opens Part3_Quiz03.
						btn_type = 1;
						for (int i = 0; i < 5; i++) {
							item_iv[i].setOnTouchListener(null);
							container_rl[i].setOnDragListener(null);
						}

						container_rl[10].setOnDragListener(null);
					}
					else        //오답일 경우
					{
						try {
							Log.e(TAG, "--- START PLAYER ---");
							if (effect != null) effect.release();
							effect = MediaPlayer.create(this, R.raw.effect_quiz_fail);
							effect.start();
						} catch (Exception e) {
							Log.e(TAG, "onCreate : Sound Error");
						}
						feedback.setVisibility(View.VISIBLE);
						if(Data.language.equals("en"))
						{
							feedback.setImageResource(R.drawable.img_quiz_answer_wrong_en);
							btn.setImageResource(R.drawable.btn_quiz_retry_en);
							hint_btn.setImageResource(R.drawable.btn_quiz_hint_en);
						}
						else if(Data.language.equals("kr"))
						{
							feedback.setImageResource(R.drawable.img_quiz_answer_wrong_kr);
							btn.setImageResource(R.drawable.btn_quiz_retry_kr);
							hint_btn.setImageResource(R.drawable.btn_quiz_hint_kr);
						}

						// Retry state: the hint button becomes visible and clickable only after a
						// wrong answer.
						btn_type = 2;
						hint_btn.setVisibility(View.VISIBLE);
						for (int i = 0; i < 5; i++) {
							item_iv[i].setOnTouchListener(null);
							container_rl[i].setOnDragListener(null);
						}

						container_rl[10].setOnDragListener(null);
						hint_btn.setOnClickListener(this);
					}
				}
				else if(btn_type == 1)
				{
					Intent intent = new Intent(this, Part3_Quiz03.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					// finish_activity releases the media players and ends this screen after the
					// next quiz has been started.
					finish_activity();
				}
				else
				{
					// Retry returns to the submit state: drag listeners come back, and every
					// placed image goes back to its starting slot so the next attempt begins from
					// an empty board.
					feedback.setVisibility(View.INVISIBLE);
					if(Data.language.equals("en")) btn.setImageResource(R.drawable.btn_quiz_submit_en);
					else if(Data.language.equals("kr")) btn.setImageResource(R.drawable.btn_quiz_submit_kr);
					btn_type = 0;
					hint_btn.setVisibility(View.INVISIBLE);
					for (int i = 0; i < 5; i++) {
						item_iv[i].setOnTouchListener(this);
						container_rl[i].setOnDragListener(this);
					}

					container_rl[10].setOnDragListener(this);

					hint_btn.setOnClickListener(null);
					for (int i = 0; i < 5; i++)
					{
						ImageItem image = containers[i].get_item();
						if(image != null)
						{
							ImageView iv = image.get_item();
							containers[i].get_layout().removeView(iv);
							image.get_origin_position().addView(iv);
							containers[i].set_item(null);
						}
					}
				}
				break;
			}
			case R.id.quiz_part3_02_back_btn:
			{
				// Back closes the hint view: it stops the narration and puts the screen back in
				// the same submit state and empty board that retry produces.
				if(player != null && player.isPlaying()) {
					Log.e(TAG, "--- STOP PLAYER ---");
					player.stop();
				}

				btn.setOnClickListener(this);
				back_btn.setOnClickListener(null);

				feedback.setVisibility(View.INVISIBLE);
				btn.setVisibility(View.VISIBLE);

				if(Data.language.equals("en")) btn.setImageResource(R.drawable.btn_quiz_submit_en);
				else if(Data.language.equals("kr")) btn.setImageResource(R.drawable.btn_quiz_submit_kr);

				btn_type = 0;

				back_btn.setVisibility(View.INVISIBLE);
				hint_btn.setOnClickListener(null);
				for (int i = 0; i < 5; i++) {
					item_iv[i].setOnTouchListener(this);
					container_rl[i].setOnDragListener(this);
				}

				container_rl[10].setOnDragListener(this);

				hint_btn.setOnClickListener(null);
				for (int i = 0; i < 5; i++)
				{
					ImageItem image = containers[i].get_item();
					if(image != null)
					{
						ImageView iv = image.get_item();
						containers[i].get_layout().removeView(iv);
						image.get_origin_position().addView(iv);
						containers[i].set_item(null);
					}
				}
				break;
			}
			case R.id.quiz_part3_02_hint_btn:
			{
				// Hint view: the main and hint buttons are hidden and unclickable, so back is the
				// only way out; the feedback image is replaced by the hint picture while narration
				// plays.
				btn.setVisibility(View.INVISIBLE);
				hint_btn.setVisibility(View.INVISIBLE);
				back_btn.setVisibility(View.VISIBLE);

				btn.setOnClickListener(null);
				hint_btn.setOnClickListener(null);
				back_btn.setOnClickListener(this);

				try {
					Log.e(TAG, "--- START PLAYER ---");
					// Only known language codes create a player; with any other value
					// player.start() throws inside the try and the error is logged.
					if (player != null) player.release();
					if(Data.language.equals("en"))
					{
						player = MediaPlayer.create(this, R.raw.part3_2_en);
						feedback.setImageResource(R.drawable.ss_07_en2);
					}
					else if(Data.language.equals("kr"))
					{
						player = MediaPlayer.create(this, R.raw.part3_2_kr);
						feedback.setImageResource(R.drawable.ss_07_kr);
					}
					player.start();
				} catch (Exception e) {
					Log.e(TAG, "onCreate : Sound Error");
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.e(TAG, "--- ON DESTROY ---");
	}

	@Override
	protected void finish_activity() {
		// Stops and releases both media players and drops view and data references before calling
		// finish().
		answer = null;

		for(int i = 0; i < 5; i++)
		{
			item_iv[i] = null;
			container_rl[i] = null;
			container_rl[i + 5] = null;
			container_rl[10] = null;
			items[i] = null;
			containers[i] = null;
		}

		if(player != null)
		{
			if(player.isPlaying())
			{
				Log.e(TAG, "--- STOP PLAYER ---");
				player.stop();
			}
			player.release();
			player = null;
		}

		if(effect != null)
		{
			if(effect.isPlaying()) {
				Log.e(TAG, "--- STOP PLAYER ---");
				effect.stop();
			}
			effect.release();
			effect = null;
		}

		question = null;
		type = null;
		feedback = null;
		back_btn = null;
		hint_btn = null;
		btn = null;

		System.gc();
		finish();
	}

	/**
	 * Linear search over the five answer boxes; returns null for any other layout, such as a
	 * starting slot or the background.
	 */
	LayoutContainer find_target_container(RelativeLayout rl)
	{
		for(int i = 0; i < 5; i++)
		{
			if(containers[i].is_equal(rl)) return containers[i];
		}

		return null;
	}

	/**
	 * Linear search matching an image view to its ImageItem; returns null when no item matches.
	 */
	ImageItem find_target_image(ImageView iv)
	{
		for(int i = 0; i < 5; i++)
		{
			if(items[i].is_equal(iv))
			{
				Log.e(TAG, "" + i);
				return items[i];
			}
		}

		return null;
	}

	/**
	 * An empty box makes get_item() return null, and the resulting NullPointerException is turned
	 * into false, so an unfinished board counts as wrong. Each box's item is compared with equals
	 * against the required item in turn, and the check stops at the first mismatch.
	 */
	boolean check_answer()
	{
		try {
			return containers[0].get_item().equals(items[answer[0]])
					&& containers[1].get_item().equals(items[answer[1]])
					&& containers[2].get_item().equals(items[answer[2]])
					&& containers[3].get_item().equals(items[answer[3]])
					&& containers[4].get_item().equals(items[answer[4]]);
		}
		catch(NullPointerException e){
			return false;
		}
	}
}
