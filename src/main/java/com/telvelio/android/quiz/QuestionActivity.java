/*
 * Shows one quiz question with its answer options, times the answer, records a Result and moves to
 * the next screen. onCreate reads the mode from the intent extras, takes the question from
 * ContentsManager, builds the image and text views and slides them in. When that slide ends,
 * setOptionButton builds the option buttons, and the end of the last button's slide starts the
 * timer if the question has a time limit. A click or a timeout stores a Result in ContentsManager;
 * after a click, showAnswer opens a dialog that may move on by itself. Going to the next question
 * or the result screen goes through kickActvity, which finishes this activity first, so the fields
 * hold state for one question only.
 */
package com.telvelio.android.quiz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvelio.android.ad.ADUtility;
import com.telvelio.android.parts.ATSButton;
import com.telvelio.android.parts.ATSTextView;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.common.StringUtil;
import com.telvelio.android.quiz.common.animation.ListenerAdapter;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.Question;
import com.telvelio.android.quiz.contents.Result;
import com.telvelio.android.quiz.contents.Result.ResultType;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.quiz.model.SoundManager;
import com.telvelio.android.quiz.model.VibeManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * QUESTION is timed play with shuffled options. CHECK shows one stored question by index,
	 * keeps the options in stored order, marks the first one as correct, never starts the timer,
	 * and sends clicks to the option menu.
	 */
	private enum MODE {
		QUESTION, CHECK
	}

	MODE mMode = MODE.QUESTION;
	/**
	 * Index into the current category's question list. It is read from INTENT_KEY_NO only in check
	 * mode.
	 */
	int mCheckQuestionNo = 0;

	private static final String TAG = "QuestionActivity";

	/**
	 * onCreate switches to check mode only when the mode extra equals INTENT_VAL_MODE_CHECK; any
	 * other non-null value keeps question mode.
	 */
	public static final String INTENT_KEY_MODE = "mode";
	public static final String INTENT_VAL_MODE_CHECK = "check";
	public static final String INTENT_VAL_MODE_QUESTION = "question";
	public static final String INTENT_KEY_NO = "no";

	/**
	 * Set by showAnswer. While it is non-null, later calls to showAnswer return at once, so only
	 * one result dialog opens per question.
	 */
	Dialog resultDlg = null;
	/**
	 * Correct answer text, set in setOptionButton. onClick compares the clicked button's text with
	 * it, and the timeout Result records it.
	 */
	String mCorrect = null;

	ContentsManager mContents = null;

	Timer timer = null;
	Question question = null;

	ProgressBar progress = null;
	/**
	 * Limit in seconds from the settings. The progress bar counts in milliseconds, so a 10 s limit
	 * gives a max of 10000.
	 */
	int mLimitsSec = 0;

	/**
	 * startTime is wall-clock ms when the timer started. elapseTime is ms since then, capped at
	 * the limit on timeout. totalElapseTime is the time taken from the contents manager at
	 * creation, and the title shows it plus elapseTime.
	 */
	long startTime = 0;
	long elapseTime = 0;
	long totalElapseTime = 0;

	String strTitle = null;
	TextView titleView = null;

	public Question getQuestion() {
		return this.question;
	}

	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	/**
	 * True when the contents manager is in RETRY mode; passed into every Result built here.
	 */
	private boolean mfRetry = false;
	/**
	 * One slide-in per option button, in creation order. The listeners compare against the last
	 * element so that the timer start runs only once.
	 */
	ArrayList<Animation> optionAnimation = new ArrayList<Animation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_question);

			mADUtility = new ADUtility(this);
			mADUtility.showAD(R.id.adView);

			// Without extras the activity stays in question mode.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.getString(INTENT_KEY_MODE)
						.equals(INTENT_VAL_MODE_CHECK)) {
					mMode = MODE.CHECK;
					mCheckQuestionNo = bundle.getInt(INTENT_KEY_NO);
				}
			}

			mContents = ContentsManager.getInstance();
			mfRetry = (mContents.getMode() == ContentsManager.MODE.RETRY);

			// Time already spent on earlier questions, used as the base for the title's running
			// clock.
			totalElapseTime = mContents.getTime();

			SoundManager.getInstance().setEnable(
					SettingManager.getInstance().getEnableSound());

			VibeManager.getInstance().setEnable(
					SettingManager.getInstance().getEnableVibe());

			// Question mode asks the contents manager with getNext. Check mode reads index
			// mCheckQuestionNo of the current category's list.
			question = mMode == MODE.QUESTION ? mContents.getNext()
					: this.mContents.getCurrentCategory().getQuestions()
							.get(this.mCheckQuestionNo);

			titleView = (TextView) findViewById(R.id.TxtTitle);

			if (mMode == MODE.QUESTION) {
				mLimitsSec = SettingManager.getInstance().getTimeLimit();
				progress = (ProgressBar) findViewById(R.id.progressBar);
				// The max is set in milliseconds to match the elapsed ms the timer writes. The bar
				// stays invisible until the timer starts.
				progress.setMax(mLimitsSec * 1000);
				progress.setVisibility(View.INVISIBLE);

				final int QCount = this.mContents.getQuestionsCount();
				this.strTitle = String.format(
						"%s\u3000%d/%d",
						this.mContents.getCurrentCategory().getTitle(),
						this.mContents.getCurrentQuestionIndex(), QCount);
				setTitle(strTitle);
				setTitleString(totalElapseTime);
			} else {
				// Check mode titles use the question's own number after '#', with no clock.
				int no = this.mContents.getCurrentCategory().getQuestions()
						.get(this.mCheckQuestionNo).getNo();
				strTitle = (String.format("%s\u3000#%d", this.mContents
						.getCurrentCategory().getTitle(), no));
				titleView.setText(strTitle);
			}

			// Horizontal row holding the image, if any, on the left and the scrolling text on the
			// right.
			LinearLayout baseLayout = new LinearLayout(this);

			ScrollView scrollView = new ScrollView(this);
			scrollView.setFillViewport(true);

			scrollView.setLayoutParams(new LinearLayout.LayoutParams(MP, MP,
					1.0f));
			baseLayout.setLayoutParams(new LinearLayout.LayoutParams(WC, MP,
					1.0f));
			baseLayout.setOrientation(LinearLayout.HORIZONTAL);
			baseLayout.setGravity(Gravity.CENTER);

			// Only the empty view is added here. setImage loads the bitmap later, once the view
			// has a measured size.
			if (question.hasResource()) {
				mImageView = new ImageView(this);
				mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						MP, MP, 1.0f);
				param.setMargins(10, 10, 10, 10);
				mImageView.setLayoutParams(param);
				baseLayout.addView(mImageView);
			}

			if (!StringUtil.isNullOrEmpty(question.getText())) {
				LinearLayout totalLayout = new LinearLayout(this);
				totalLayout.setOrientation(LinearLayout.HORIZONTAL);
				totalLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				totalLayout.setLayoutParams(new LinearLayout.LayoutParams(MP,
						MP, 1.0f));

				final int TextMargin = 5;
				ATSTextView atv = new ATSTextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						WC, MP, 1.0f);
				params.setMargins(TextMargin, TextMargin, TextMargin,
						TextMargin);
				atv.setLayoutParams(params);
				// With an image the text gets 1 line at size 20; without one it gets 3 lines at
				// size 80, since 20 × 4 = 80.
				atv.setViewLines(question.hasResource() ? 1 : 3);
				atv.setText(question.getText());
				atv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				atv.setTextSize(20 * (question.hasResource() ? 1 : 4));

				totalLayout.addView(atv);
				scrollView.addView(totalLayout);

				baseLayout.addView(scrollView);

				setScrollBar(scrollView);

			}

			LinearLayout questionLayout = (LinearLayout) findViewById(R.id.layout_question);
			questionLayout.setGravity(Gravity.CENTER);
			questionLayout.addView(baseLayout);

			// Slides the question down from 1000 px above into place over 500 ms, and fillAfter
			// keeps it there. The options are built only when this ends, so layout_options has
			// been measured by then.
			TranslateAnimation questionAnimation = new TranslateAnimation(0,
					0, -1000, 0);
			questionAnimation.setDuration(500);
			questionAnimation.setFillAfter(true);
			questionAnimation
					.setAnimationListener(new ListenerAdapter(this) {
						@Override
						public void onAnimationEnd(Animation animation) {
							((QuestionActivity) getActivity())
									.setOptionButton();
						}
					});
			questionLayout.startAnimation(questionAnimation);
		} catch (Exception e) {
		}
	}

	/**
	 * Formats elapsed ms as seconds with one decimal. For example, 12345 ms gives "title (12.3
	 * <second>)", with the unit taken from R.string.second.
	 */
	private void setTitleString(long elapseTime) {
		String text = String.format(
				"%s (%s)",
				strTitle,
				String.format("%.1f %s", (double) elapseTime / 1000,
						getResources().getString(R.string.second)));
		this.titleView.setText(text);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, including regaining focus, and each call decodes the asset
		// again.
		setImage();
		super.onWindowFocusChanged(hasFocus);
	}

	private ImageView mImageView = null;

	/**
	 * Upper bound on how far the image view is enlarged relative to the bitmap's own size.
	 */
	public final float MAX_IMAGE_EXPANTION = 2.5f;

	private void setImage() {
		if (mImageView == null) {
			return;
		}

		try {
			InputStream is = getResources().getAssets().open(
					question.getResource());
			Bitmap mBitmap = BitmapFactory.decodeStream(is);

			int dispH = mImageView.getHeight();
			int dispW = mImageView.getWidth();
			int h = mBitmap.getHeight();
			int w = mBitmap.getWidth();

			// Example: a view 500 px high and a bitmap 100 px high give a ratio of 5, which is
			// over 2.5. A 200×100 bitmap then gets a 500×250 view. Otherwise the view keeps its
			// size and FIT_CENTER scales the bitmap inside it.
			if (dispH / ((float) h) > MAX_IMAGE_EXPANTION) {
				ViewGroup.LayoutParams params = mImageView.getLayoutParams();
				params.width = (int) (w * MAX_IMAGE_EXPANTION);
				params.height = (int) (h * MAX_IMAGE_EXPANTION);
				mImageView.setLayoutParams(params);
			}
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setImageBitmap(mBitmap);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True between onResume and onPause, and cleared while exitDialog is open. The timer only
	 * times out while it is true, but elapseTime keeps growing, so a limit passed in the meantime
	 * triggers on the first tick after the activity is active again.
	 */
	private boolean mActive = false;

	@Override
	protected void onResume() {
		super.onResume();
		mActive = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActive = false;
	}

	@Override
	protected void onDestroy() {
		// Stops the tick task so that no more UI updates are posted after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		freeResource();
		super.onDestroy();
	}

	/**
	 * Recycles the bitmap shown by the image view. The cast relies on setImageBitmap having
	 * wrapped the bitmap in a BitmapDrawable.
	 */
	private void freeResource() {
		if (mImageView == null) {
			return;
		}

		BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView
				.getDrawable();
		if (bitmapDrawable != null) {
			Bitmap bitmap = bitmapDrawable.getBitmap();
			bitmap.recycle();
		}
	}

	/**
	 * setCompoundDrawables draws a drawable at the bounds it already has, so this gives it square
	 * scale×scale bounds first.
	 */
	private Drawable adjustSize(int scale, Drawable drawable) {
		drawable.setBounds(0, 0, scale, scale);
		return drawable;
	}

	/**
	 * Runs the delayed automatic transition. The close button clears its pending callbacks.
	 */
	private Handler mHandler = new Handler();

	private Button mButtonCorrect = null;
	private int mOptionButtonLayoutHeight = 0;
	private int mOptionButtonLayoutWidth = 0;
	private String mComment = null;

	/**
	 * Builds one button per answer option under layout_options, sized from that layout's measured
	 * height, and gives each a staggered slide-in.
	 */
	private void setOptionButton() {

		try {
			Question question = getQuestion();
			if (question == null) {
				return;
			}

			// The options are copied so that shuffling never reorders question.Answers itself.
			ArrayList<Question.AnswerOption> myContent = new ArrayList<Question.AnswerOption>();
			for (Question.AnswerOption ans : question.Answers) {
				myContent.add(ans);
			}

			if (mMode == MODE.QUESTION) {
				Collections.shuffle(myContent); // リストの表示順をランダムにする
			}

			this.mCorrect = question.getCorrect(); // 正解文字列

			LinearLayout mLayout = (LinearLayout) findViewById(R.id.layout_options);
			this.mOptionButtonLayoutHeight = mLayout.getHeight();
			this.mOptionButtonLayoutWidth = mLayout.getWidth();

			Button[] btnArray = new Button[myContent.size()];

			// Sizes scale from a reference layout 483 px high with 4 buttons of 94 px. For
			// example, a height of 966 gives a ratio of 2.0: 4 options are 188 px high each and 5
			// options are (int)(0.8 × 94 × 2) = 150.
			final int BTNHEIGHTMAX = 94;
			final float DEFAULT_HEIGHT = 483.0f;
			final float ratio = this.mOptionButtonLayoutHeight / DEFAULT_HEIGHT;
			final int DEFAULT_BUTTON_COUNT = 4;
			final int height = (int) (((DEFAULT_BUTTON_COUNT / (float) myContent
					.size())) * BTNHEIGHTMAX * ratio);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					MP, height);
			final int MARGIN = (int) (3 * ratio);
			// The same LayoutParams instance is shared by every button. At ratio 2.0 the side and
			// bottom margins are 6 and the top margin is 24.
			params.setMargins(MARGIN, (int) (12 * ratio), MARGIN, MARGIN);

			// Half of the space left inside the margins, in px. At 188 px this is (188 − 24 − 6) /
			// 2 = 79, and the icon becomes (int)(79 × 0.8) = 63 px.
			mTextSizeOptionButton = (params.height - params.bottomMargin - params.topMargin) / 2;

			final float ICON_SCALE_RATIO = 0.8f;

			Drawable mDrawable = getResources()
					.getDrawable(R.drawable.option_icon);
			mDrawable = adjustSize(
					(int) (mTextSizeOptionButton * ICON_SCALE_RATIO), mDrawable);

			// Scales 10 px by the same reference height, so 966 px gives 20.
			final int DRAWABLE_PADDING = mOptionButtonLayoutHeight * 10 / 483;
			int btnPosition = 0;
			// In check mode only the first button built gets red text and the "(correct)" suffix;
			// the flag is then cleared.
			boolean fCorrect = true;
			for (Question.AnswerOption answer : myContent) {
				btnArray[btnPosition] = new ATSButton(this);
				btnArray[btnPosition].setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.option_button_design));
				btnArray[btnPosition].setLayoutParams(params);
				btnArray[btnPosition].setTextSize(TypedValue.COMPLEX_UNIT_PX,
						mTextSizeOptionButton);
				btnArray[btnPosition].setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT);

				btnArray[btnPosition].setCompoundDrawables(mDrawable, null,
						null, null);

				btnArray[btnPosition].setCompoundDrawablePadding(DRAWABLE_PADDING);
				btnArray[btnPosition].setText(answer.Value);

				if (mMode == MODE.CHECK) {
					if (fCorrect) {
						btnArray[btnPosition].setTextColor(Color.RED);
						fCorrect = false;
						btnArray[btnPosition].setText(answer.Value + " ("
								+ getString(R.string.correct) + ")");
					}
				}

				// Matched by exact text. With duplicate values the last match wins; with no match
				// the field stays null and onClick skips the circle icon.
				if (answer.Value.equals(this.mCorrect)) {
					mButtonCorrect = btnArray[btnPosition];
				}

				btnArray[btnPosition].setOnClickListener(this);
				mLayout.addView(btnArray[btnPosition]);

				// Each button slides in from 1500 px to the right, delayed by 30 ms per position,
				// so the fourth button starts at 90 ms.
				TranslateAnimation optionAnimation = new TranslateAnimation(
						1500, 0, 0, 0);

				this.optionAnimation.add(optionAnimation);
				optionAnimation.setDuration(500);
				optionAnimation.setFillAfter(true);
				optionAnimation.setStartOffset(btnPosition * 30);
				optionAnimation
						.setAnimationListener(new ListenerAdapter(this) {
							@Override
							public void onAnimationEnd(Animation animation) {

								QuestionActivity activity = (QuestionActivity) getActivity();
								// Only the end of the last-created slide acts; the others return
								// here.
								if (animation != activity.optionAnimation
										.get(activity.optionAnimation.size() - 1)) {
									return;
								}
								// The timer starts only when the question has a time limit and the
								// activity is in question mode.
								if (activity.getQuestion().HasTimeLimits()) {
									if (mMode == MODE.CHECK) {
										return;
									}
									progress.setVisibility(View.VISIBLE);
									startTimer();
								}
							}
						});

				btnArray[btnPosition].setAnimation(optionAnimation);
				btnPosition++;
			}

		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Option text size in px. onClick also uses it as the full size of the correct-answer icon.
	 */
	private float mTextSizeOptionButton = 0;

	@Override
	public void onClick(View v) {

		// In check mode no result is stored; a click only opens the option menu.
		if (mMode == MODE.CHECK) {
			showOptionMenu();
			return;
		}

		try {

			// The timer is cancelled first so that a timeout tick cannot also store a Result for
			// this question.
			if (timer != null) {
				timer.cancel();
			}

			Button btn = (Button) v;

			// In question mode the button text is exactly answer.Value, so an exact equals against
			// the correct text decides the result.
			String selected = (String) btn.getText();

			ResultType rType = (selected.equals(mCorrect)) ? ResultType.Correct
					: ResultType.Wrong;
			// elapseTime is the value from the last 100 ms tick, or 0 if the timer never ran.
			Result result = new Result(selected, mCorrect, rType, elapseTime,
					mfRetry);

			mContents.setResult(result);

			btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.option_button_shape_pressed));

			// Marks the correct option with the circle icon at the full text size, next to the
			// pressed background set on the chosen button.
			if (mButtonCorrect != null) {
				Drawable mDrawable = getResources().getDrawable(
						R.drawable.option_icon_circle);
				mDrawable = adjustSize((int) mTextSizeOptionButton, mDrawable);

				mButtonCorrect.setCompoundDrawables(mDrawable, null, null, null);
			}

			VibeManager.getInstance().vibrate(
					this,
					(rType == ResultType.Correct ? VibeManager.VibeType.Correct
							: VibeManager.VibeType.Wrong));

			SoundManager.getInstance().play(
					this,
					(rType == ResultType.Correct ? SoundManager.SoundType.Correct
							: SoundManager.SoundType.Wrong));

			showAnswer(result);

		} catch (Exception e) {
		}
	}

	/**
	 * Starts a daemon Timer that ticks every 100 ms from now. Each tick posts to a Handler created
	 * on the calling thread, which is the UI thread when called from the animation listener, so
	 * views are changed on that thread.
	 */
	private void startTimer() {
		startTime = (new Date()).getTime();
		timer = new Timer(true);
		final Handler handler = new Handler();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							long nowTime = (new Date()).getTime();
							elapseTime = nowTime - startTime;

							progress.setProgress((int) elapseTime);

							// Example: with a 10 s limit this fires on the first tick after 10000
							// ms while the activity is active. The elapsed time is clamped to
							// 10000, and cancel() here resolves to the enclosing TimerTask, so no
							// more ticks run.
							if (mActive && elapseTime > mLimitsSec * 1000) {
								elapseTime = mLimitsSec * 1000;
								cancel();
								ResultType rType = ResultType.Wrong;
								// A timeout is stored as a Wrong result with a null selected
								// answer.
								Result result = new Result(null, mCorrect,
										rType, elapseTime, mfRetry);

								mContents.setResult(result);

								// No result dialog is shown on timeout. It goes straight to the
								// result screen after the last question, or to a fresh
								// QuestionActivity otherwise.
								if (mContents.isLast()) {
									showResult();
								} else {
									// Intentオブジェクトを生成
									Intent intent = new Intent(
											QuestionActivity.this,
											QuestionActivity.class);
									kickActvity(intent);
								}
							}
							// Runs on every tick, including the timeout tick, so the title shows
							// total plus elapsed time.
							setTitleString(totalElapseTime + elapseTime);
						} catch (Exception e) {
							QLog.e(this, e.getMessage());
						}
					}
				});
			}
		}, 0, 100);
	}

	/**
	 * After the last question it opens ResultActivity; otherwise it opens a new QuestionActivity
	 * for the next one.
	 */
	private void nextPage() {

		try {

			Intent intent = null;
			if (mContents.isLast()) {
				intent = new Intent(this, ResultActivity.class);
			} else {
				intent = new Intent(this, QuestionActivity.class);
			}

			kickActvity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void showAnswer(Result result) {
		// ポップアップメッセージ

		if (resultDlg != null) {
			return;
		}

		try {
			// These flags decide which buttons and icons the dialog shows and whether it moves on
			// by itself.
			final boolean fLastQuestion = mContents.isLast();
			final boolean fAutomaticTransition = SettingManager.getInstance()
					.getAutoTransition();

			final boolean pass = (result.getValue() == ResultType.Correct);

			resultDlg = new Dialog(QuestionActivity.this,
					R.style.Theme_CustomDialog);
			resultDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// ダイアログ表示中に画面をタップしても何もおきない
			resultDlg.setCanceledOnTouchOutside(false);
			resultDlg.setContentView(R.layout.popup_result);

			resultDlg.getWindow().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.dialog_frame));

			// Back and search keys are consumed while the dialog is open, so only the dialog's own
			// buttons leave it.
			resultDlg.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							|| keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});

			ImageView mResultIcon = (ImageView) resultDlg
					.findViewById(R.id.result_icon);
			mResultIcon.setImageResource(pass ? R.drawable.correct
					: R.drawable.wrong);
			mResultIcon.setScaleType(ScaleType.CENTER);

			final Button nextBtn = (Button) resultDlg
					.findViewById(R.id.btn_next);
			final Button menuBtn = (Button) resultDlg
					.findViewById(R.id.btn_menu);
			final Button commentBtn = (Button) resultDlg
					.findViewById(R.id.btn_comment);
			final Button settingBtn = (Button) resultDlg
					.findViewById(R.id.btn_settings);
			final Button resultBtn = (Button) resultDlg
					.findViewById(R.id.btn_result);
			final Button exitBtn = (Button) resultDlg
					.findViewById(R.id.btn_exit);

			ImageButton closeBtn = (ImageButton) resultDlg
					.findViewById(R.id.btn_close_popup);

			final ImageButton extendBtn = (ImageButton) resultDlg
					.findViewById(R.id.btn_extender);
			extendBtn.setImageResource(R.drawable.popup_result_extender);
			// Hidden when a correct answer will move on automatically or on the last question.
			// Otherwise tapping it reveals the navigation buttons below.
			extendBtn.setVisibility((pass && fAutomaticTransition)
					|| fLastQuestion ? View.GONE : View.VISIBLE);
			extendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					extendBtn.setVisibility(View.GONE);

					nextBtn.setVisibility(View.VISIBLE);
					nextBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg) {
							resultDlg.dismiss();
							nextPage();
						}
					});

					menuBtn.setVisibility(View.VISIBLE);

					menuBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showOptionMenu();
						}
					});

					// The comment button is shown only when the question has a non-null comment.
					mComment = question.getComment();
					if (mComment != null) {
						commentBtn.setVisibility(View.VISIBLE);
					}
					commentBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CorrectOptionSrvc.showComment(
									QuestionActivity.this, mComment);
						}
					});

					settingBtn.setVisibility(View.VISIBLE);

					settingBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startSettings();
						}
					});

					resultBtn.setVisibility(View.VISIBLE);

					resultBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// showResult already finishes through kickActvity before finish is
							// called again here.
							resultDlg.dismiss();
							showResult();
							finish();
						}
					});

					exitBtn.setVisibility(View.VISIBLE);

					exitBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i(TAG, "Exit");
							resultDlg.dismiss();
							finish();
						}
					});
				}
			});

			ImageView mDirectionIconImage = (ImageView) resultDlg
					.findViewById(R.id.direction_icon);
			Drawable directionIcon = null;

			// Icon choice: result on the last question; otherwise auto or next for a correct
			// answer, depending on the setting, and wrong_next for a wrong one.
			if (fLastQuestion) {
				directionIcon = getResources().getDrawable(
						R.drawable.direction_result);
			} else {
				if (pass) {
					if (fAutomaticTransition) {
						directionIcon = getResources().getDrawable(
								R.drawable.direction_correct_auto);
					} else {
						directionIcon = getResources().getDrawable(
								R.drawable.direction_correct_next);
					}
				} else {
					directionIcon = getResources().getDrawable(
							R.drawable.direction_wrong_next);
				}
			}

			mDirectionIconImage.setImageDrawable(directionIcon);
			mDirectionIconImage.setScaleType(ScaleType.CENTER);

			// Closing goes to nextPage, which leads to the result screen after the last question.
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A pending automatic transition is dropped, so the screen moves on once.
					mHandler.removeCallbacksAndMessages(null);
					resultDlg.dismiss();
					nextPage();
				}
			});

			if (fLastQuestion) {
				// On the last question the close button pulses between full and 20% opacity, each
				// half taking 500 ms, reversing forever.
				AlphaAnimation alpha = new AlphaAnimation(1, 0.2f);

				alpha.setDuration(500);
				alpha.setRepeatMode(Animation.REVERSE);
				alpha.setRepeatCount(Animation.INFINITE);
				closeBtn.startAnimation(alpha);
			}

			resultDlg.show();

			// Moves on by itself only after a correct answer, with automatic transition enabled,
			// on any question but the last, 500 ms after the dialog is shown.
			if (fAutomaticTransition
					&& result.getValue() == ResultType.Correct
					&& fLastQuestion == false) {
				Runnable finishTask = new Runnable() {
					@Override
					public void run() {
						// The dialog's window animation is cleared before it is closed, so the
						// dialog doesn't animate out over the next screen.
						resultDlg.getWindow().setWindowAnimations(0);
						resultDlg.dismiss();

						nextPage();
					}
				};
				// 500ミリ秒後に実行するようにする
				mHandler.postDelayed(finishTask, 500);
			}

		} catch (Exception e) {
			QLog.e(this, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Acts only on ACTION_DOWN. In check mode back just finishes; in question mode it asks through
	 * exitDialog. The menu key is consumed, and all other events go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mMode == MODE.CHECK) {
					this.finish();
					return true;
				}
				exitDialog();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/** 終了の確認ダイアログ */
	private void exitDialog() {
		// Clearing mActive keeps the timer from timing out while the question is open; elapsed
		// time still counts.
		mActive = false;

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Not cancelable, so one of the three buttons must be chosen. Only "no" sets mActive back
		// to true.
		alertDialog.setCancelable(false);
		alertDialog.setTitle(getTitle());
		alertDialog.setMessage(R.string.quit_q);

		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		alertDialog.setNeutralButton(R.string.strResultD,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showResult();
					}
				});

		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mActive = true;
					}
				});

		alertDialog.show();
	}

	/** リザルト画面の表示 */
	private void showResult() {
		Intent intent = new Intent(QuestionActivity.this, ResultActivity.class);
		kickActvity(intent);
	}

	/** 設定画面の表示 */
	private void startSettings() {
		Intent intent = new Intent(QuestionActivity.this,
				SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Finishes this activity, starts the target with CLEAR_TOP, then sets the custom transition.
	 * Android requires overridePendingTransition right after startActivity or finish.
	 */
	private void kickActvity(Intent intent) {
		// 現在の画面を閉じるということを指定
		finish();

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

		// 次のactivityを呼び出す時に使う演出(アニメーション)の指定
		overridePendingTransition(R.anim.act_open_enter, R.anim.act_open_exit);
	}

	Button btnCreatePopup;
	Button btnClosePopup;
	PopupWindow pwindo;

	@SuppressLint("NewApi")
	private void setScrollBar(ScrollView scrollView) {
		// On JELLY_BEAN and later the scroll bar stays visible instead of fading out.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			scrollView.setScrollbarFadingEnabled(false);
		}
	}

	/**
	 * Opens the CorrectOptionSrvc menu with -1 and the question's text, correct answer and correct
	 * options. Any exception is only printed.
	 */
	private void showOptionMenu() {
		try {
			CorrectOptionSrvc srvc = new CorrectOptionSrvc(this);
			Question question = getQuestion();
			srvc.showIntentMenu(-1, question.getText(), question.getCorrect(),
					question.getCorrectOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
