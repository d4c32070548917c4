/*
 * Shows the quiz start screen for the current category. It reads the question and wrong-answer
 * counts once from ContentsManager, draws the title, fills in a default time limit, and sets up
 * buttons that each reset the question set a different way: all questions, previously missed ones,
 * or a random subset sized by a saved setting. Every start path ends in startQuestion, which
 * copies the sound and vibration settings and launches QuestionActivity in question mode. A menu
 * button opens a list dialog that routes choices through menuItemSelected, the same dispatcher the
 * options menu uses. onStart slides the start button into place and then pulses it.
 */
package com.telvelio.android.quiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelio.android.ad.ADUtility;
import com.telvelio.android.imagelib.ImageFactory;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.common.StringUtil;
import com.telvelio.android.quiz.common.animation.ListenerAdapter;
import com.telvelio.android.quiz.contents.ContentsException;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.model.ScoreManager;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.quiz.model.SoundManager;
import com.telvelio.android.quiz.model.VibeManager;

public class TopActivity extends BaseActivity {
	/**
	 * Total question count, read once in onCreate; it decides whether the random-start buttons are
	 * enabled and how many size choices the count dialog offers.
	 */
	private int mQuestionCount = 0;
	/**
	 * Count of previously missed questions, read in onCreate and forced to 0 when every question
	 * was missed.
	 */
	private int mWrongCount = 0;

	private Button mButtonExpand = null;
	private Button mButtonRetryStart = null;
	private Button mButtonRandomNStart = null;
	private Button mButtonRandomNSetting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setTheme(R.style.app_theme);
			setContentView(R.layout.activity_top);

			mADUtility = new ADUtility(this);
			mADUtility.init();
			mADUtility.showAD(R.id.adView);

			// Kept final because the start button's animation listener uses it later.
			final ContentsManager con = ContentsManager.getInstance();
			con.initMode();
			mQuestionCount = con.getQuestionsCount();
			mWrongCount = con.getWrongCount();
			// For example, 20 missed out of 20 becomes 0, which disables the retry button in
			// setExtButton and leaves the normal start for that case.
			if(mQuestionCount == mWrongCount) {
				mWrongCount = 0;
			}

			// A category without a title falls back to the activity's own label.
			String title = con.getCurrentCategory().getTitle();
			if(StringUtil.isNullOrEmpty(title)) {
				title = this.getTitle().toString();
			}
			setTitle(title);

			TextView TxtTitle = (TextView)findViewById(R.id.TxtTitle);
			// A null result means the title image was too small, so plain text is shown; otherwise
			// the merged image becomes the background and the text stays unset.
			Drawable del = createTitleBitmap(TxtTitle);
			if(del == null) {
				TxtTitle.setText(title);
			} else {
				TxtTitle.setBackgroundDrawable(del);
			}

			int limits = con.getCurrentCategory().getLimitsSec();
			// Only a zero limit counts as unset, so a limit already saved by the user is kept.
			if(SettingManager.getInstance().getTimeLimit() == 0) {
				SettingManager.getInstance().setTimeLimit(limits);
			}

			Button btnStart = (Button)findViewById(R.id.btnStart);
			btnStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fades out while scaling to 1.5x around the button's centre over 300 ms;
					// fill-after keeps the final state until the screen closes.
					AnimationSet set = new AnimationSet(true);
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
					ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,  v.getWidth() / 2, v.getHeight() / 2);
					set.addAnimation(alpha);
					set.addAnimation(scale);
					set.setDuration(300);
					set.setInterpolator(new AccelerateInterpolator());
					set.setFillAfter(true);
					// Navigation waits for the animation to end so the effect plays in full; a
					// ContentsException from resetNormal is only printed and the screen stays
					// open.
					set.setAnimationListener(new ListenerAdapter() {
						@Override
						public void onAnimationEnd(Animation animation) {
							try {
								con.resetNormal();
								startQuestion(QuestionActivity.INTENT_VAL_MODE_QUESTION);
								finish();
							} catch (ContentsException e) {
								e.printStackTrace();
							}
						}
					});
					v.startAnimation(set);
					// Runs at tap time, before the animation ends, so the count goes up even if
					// the start later fails.
					SettingManager.getInstance().countUpRetryCount();
				}
			});

			setExtButton();
		} catch(Exception e) {
			// Only the message is logged; any views and listeners set up before the failure stay
			// in place.
			QLog.e(this, e.getMessage());
		}
	}

	/**
	 * Called at setup and again after the size dialog saves a new count, so the label always shows
	 * the saved value.
	 */
	private void setButtonText4RandomNStart() {
		String str = String.format(getString(R.string.top_btn_random),
				SettingManager.getInstance(this).getRandomNCount());
		mButtonRandomNStart.setText(str);
	}
	/**
	 * Must run after the counts are read, because the retry and random buttons are enabled from
	 * mWrongCount and mQuestionCount. The expand button hides itself and reveals the optional
	 * start panel with a scale animation.
	 */
	private void setExtButton() {
		final LinearLayout layputOptionalStart = (LinearLayout)findViewById(R.id.IDLayputOptionalStart);
		mButtonExpand = (Button)findViewById(R.id.IDButtonExpand);
		mButtonExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonExpand.setVisibility(View.GONE);
				layputOptionalStart.setVisibility(View.VISIBLE);

				Animation anim = AnimationUtils.loadAnimation(TopActivity.this, R.anim.scale);
				layputOptionalStart.startAnimation(anim);
			}
		});

		mButtonRetryStart = (Button)findViewById(R.id.IDButtonRetryStart);
		mButtonRandomNStart = (Button)findViewById(R.id.IDButtonRandomStart);
		mButtonRandomNSetting = (Button)findViewById(R.id.IDButtonRandomSetting);

		// ミス経験のある問題の数を表示
		String str = String.format(getString(R.string.top_btn_retrymistake), mWrongCount);
		mButtonRetryStart.setText(str);
		// With nothing missed there is nothing to retry, so the button is disabled.
		mButtonRetryStart.setEnabled((mWrongCount != 0));

		// リトライスタート
		mButtonRetryStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ContentsManager.getInstance().resetRetry();
					startQuestion(QuestionActivity.INTENT_VAL_MODE_QUESTION);
					finish();
				} catch (ContentsException e) {
					e.printStackTrace();
				}
			}
		});

		// RandomN
		final int questionCount = mQuestionCount;
		// Random start needs more than 10 questions; with exactly 10 both random buttons stay
		// disabled.
		mButtonRandomNStart.setEnabled((questionCount > 10));
		setButtonText4RandomNStart();

		mButtonRandomNStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int count = SettingManager.getInstance().getRandomNCount();
					ContentsManager.getInstance().resetRandomN(count);
					startQuestion(QuestionActivity.INTENT_VAL_MODE_QUESTION);
					finish();
				} catch (ContentsException e) {
					e.printStackTrace();
				}
			}
		});

		mButtonRandomNSetting.setEnabled((questionCount > 10));
		mButtonRandomNSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One choice per full ten questions, capped at three. For example, 25 questions
				// gives 2 choices (10 and 20), while 47 gives 4, capped to 3. The button is only
				// enabled above 10, so there is always at least one choice.
				int max = questionCount / 10;
				if(max >= 3) max = 3;

				String[] values = new String[max];
				String strQUnit = getString(R.string.strQUnit);
				for(int i = 0; i < max; i++) {
					values[i] = Integer.toString((i+1)*10) + strQUnit;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
				// The preselected index comes from the saved count: 10 gives 0, 20 gives 1, 30
				// gives 2. Picking index which saves (which + 1) * 10, the inverse mapping.
				builder.setSingleChoiceItems(values,
						((SettingManager.getInstance().getRandomNCount() - 1) / 10),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									SettingManager.getInstance().setRandomNCount((which + 1) * 10);
									setButtonText4RandomNStart();
									dialog.dismiss();
							}
						});
				builder.show();
			}
		});

		setMenuButton();
	}

	/**
	 * An image under 10 px in either dimension is treated as unusable, so null is returned.
	 * Otherwise the image is merged onto the TextView's current background and returned as a
	 * drawable.
	 */
	private Drawable createTitleBitmap(TextView txtTitle) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.title);
		if(bm.getWidth() < 10 || bm.getHeight() < 10) {
			return null;
		}
		ImageFactory factory = new ImageFactory(this);
		Bitmap src = factory.toBitmap(txtTitle.getBackground());
		Bitmap merge = factory.marge(src, bm);
		return factory.toDrawable(merge);
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
		// スタートボタン
		Button btnStart = (Button)findViewById(R.id.btnStart);
		// Drops the start button from 1500 px above into place over one second with an overshoot;
		// fill-after keeps it at rest.
		TranslateAnimation animA = new TranslateAnimation(0, 0, -1500, 0);
		animA.setDuration(1000);
		animA.setInterpolator(new OvershootInterpolator());
		animA.setFillAfter(true);
		animA.setAnimationListener(new ListenerAdapter(this) {
			@Override
			public void onAnimationEnd(Animation a) {
				// Once landed, it pulses between full and half opacity forever, reversing each
				// second. The button is found through getActivity from the adapter built with this
				// activity.
				AlphaAnimation anim = new AlphaAnimation(1.0f, .5f);
				anim.setDuration(1000);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(Animation.INFINITE);

				Button btn = (Button)getActivity().findViewById(R.id.btnStart);
				btn.startAnimation(anim);
			}
		});
		btnStart.startAnimation(animA);
		} catch (Exception e) {
			QLog.e(this, e.getMessage());
		}
	}


	/**
	 * Sound and vibration flags are set before launching, so the question screen uses the current
	 * settings.
	 */
	private void startQuestion(String mode) {
		SoundManager.getInstance().setEnable(SettingManager.getInstance().getEnableSound());
		VibeManager.getInstance().setEnable(SettingManager.getInstance().getEnableVibe());

		Intent intent = new Intent(TopActivity.this, QuestionActivity.class);
		intent.putExtra(QuestionActivity.INTENT_KEY_MODE, mode);
		startActivity(intent);
		finish();
	}

	/**
	 * IDs shared by the options menu and the dialog list; the privacy policy entry is added only
	 * to the dialog list.
	 */
	private final int MENU_ID_START = 1;
	private final int MENU_ID_RANKING = 2;
	private final int MENU_ID_SETTINGS = 3;
	private final int MENU_ID_HISTORY = 4;
	private final int MENU_ID_ABOUTAPP = 5;
	private final int MENU_ID_QUIT = 6;
	private final int MENU_ID_PRIVACYPOLICY = 7;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_START, 0, R.string.menu_start).setIcon(android.R.drawable.ic_media_play);
		menu.add(0, MENU_ID_RANKING, 0, R.string.menu_ranking).setIcon(android.R.drawable.ic_menu_sort_by_size);
		menu.add(0, MENU_ID_SETTINGS, 0, R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_ID_HISTORY, 0, R.string.menu_history).setIcon(android.R.drawable.ic_menu_recent_history);
		menu.add(0, MENU_ID_ABOUTAPP, 0, R.string.menu_aboutapp).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_ID_QUIT, 0, R.string.menu_quit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuItemSelected(item.getItemId());
	}
	/**
	 * Returns true for every ID, unknown ones included, so each selection counts as handled. The
	 * start case resets to the normal set like the start button, but with no animation and no
	 * retry count increase.
	 */
	public boolean menuItemSelected(int menuId) {
		switch(menuId) {
		case MENU_ID_START:
			try {
				ContentsManager.getInstance().resetNormal();
				startQuestion(QuestionActivity.INTENT_VAL_MODE_QUESTION);
				finish();
			} catch (ContentsException e) {
				e.printStackTrace();
			}
			break;
		case MENU_ID_RANKING:
			ScoreManager.getInstance().showHighScorePage(this, false);
			break;
		case MENU_ID_SETTINGS:
			startActivity(new Intent(TopActivity.this, SettingsActivity.class));
			break;
		case MENU_ID_HISTORY:
			startActivity(new Intent(TopActivity.this, HistoryActivity.class));
			break;
		case MENU_ID_ABOUTAPP:
			startActivity(new Intent(TopActivity.this, AboutAppActivity.class));
			break;
		case MENU_ID_QUIT:
			finish();
			break;
		case MENU_ID_PRIVACYPOLICY:
			viewPrivacyPolicy();
			break;
		default:
			break;
		}
		return true;
	}

	private void viewPrivacyPolicy() {
		Uri uri = Uri.parse("http://www.appmaker.example/sp/privacypolicy.html");
		// ACTION_VIEW hands the page to whatever app handles the URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void setMenuButton() {
		Button btnMenu = (Button)findViewById(R.id.IDButtonMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] labels = new int[] {
					R.string.menu_start,
					R.string.menu_ranking,
					R.string.menu_settings,
					R.string.menu_history,
					R.string.menu_aboutapp,
					R.string.menu_privacyPolicy,
					R.string.menu_quit
				};
				// Must stay parallel to labels: the dialog reports the tapped position, and ids
				// maps that position to the dispatcher, so reordering one array without the other
				// runs the wrong action.
				final int[] ids = new int[] {
					MENU_ID_START,
					MENU_ID_RANKING,
					MENU_ID_SETTINGS,
					MENU_ID_HISTORY,
					MENU_ID_ABOUTAPP,
					MENU_ID_PRIVACYPOLICY,
					MENU_ID_QUIT
				};
				String[] menuLabels = new String[labels.length];
				for(int i = 0; i < labels.length; i++) menuLabels[i] =getString(labels[i]);

				AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
				builder.setItems(menuLabels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						menuItemSelected(ids[which]);
					}
				});
				AlertDialog dlg = builder.create();
				dlg.show();
			}
		});
	}
}
