/*
 * Robolectric tests that play the quiz end to end through Driver. They cover a normal run with its
 * popups and final score, a timed-out answer with the timer stopping on exit, a question image
 * read from the assets, the answer popup's extra buttons, the back-key dialog, retrying only the
 * missed questions, and a random run of a chosen length. Every test shares the ContentsManager and
 * SettingManager singletons. Each test therefore sets up the run it needs through the top screen
 * or resetNormal rather than relying on order.
 */
package com.telvelio.android.quiz;

import static com.telvelio.android.quiz.Driver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.Question;
import com.telvelio.android.quiz.contents.Result;
import com.telvelio.android.quiz.model.SettingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	@After
	public void clearTimeLimit() {
		// The time limit is not kept in the settings file, so it outlives a test in the singleton.
		SettingManager.getInstance().setTimeLimit(0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, so the question text is fitted
	public void normalRunScoresEachAnswerAndEndsInResults() throws Exception {
		QuestionActivity q = start(top(), R.id.btnStart);
		QuestionActivity first = q;
		// The title joins the category and the number out of the total with an ideographic space
		// (U+3000); a normal run has 12 questions.
		assertTrue(text(q, R.id.TxtTitle).startsWith("World\u30001/12 ("));

		Dialog popup = answer(q, true);
		assertTrue(popup.isShowing());
		ImageView icon = popup.findViewById(R.id.result_icon);
		// getCreatedFromResId tells which resource the icon was loaded from, so correct and wrong
		// are told apart without comparing pixels.
		assertEquals(R.drawable.correct, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, popup.findViewById(R.id.btn_extender).getVisibility());
		// Auto transition is on by default, so 600 ms after a correct answer the next question has
		// been started without touching the popup.
		idle(600);
		q = open(QuestionActivity.class, next(q));
		assertTrue(text(q, R.id.TxtTitle).startsWith("World\u30002/12 ("));
		// Only one question has an image; without one, the fitted question text fits its scroll view.
		QuestionActivity plain = first.getQuestion().hasResource() ? q : first;
		ViewGroup base = (ViewGroup) ((ViewGroup) plain.findViewById(R.id.layout_question)).getChildAt(0);
		ScrollView scroll = (ScrollView) base.getChildAt(0);
		// The first child of the scroll view's content is the question text. Its fitted height
		// must not exceed the scroll view's height.
		int height = ((ViewGroup) scroll.getChildAt(0)).getChildAt(0).getHeight();
		assertTrue(height + " > " + scroll.getHeight(), height <= scroll.getHeight());

		popup = answer(q, false);
		icon = popup.findViewById(R.id.result_icon);
		assertEquals(R.drawable.wrong, shadowOf(icon.getDrawable()).getCreatedFromResId());
		idle(600);
		// After a wrong answer nothing is started until the popup is closed.
		assertEquals(null, shadowOf(q).getNextStartedActivity());
		popup.findViewById(R.id.btn_close_popup).performClick();
		q = open(QuestionActivity.class, next(q));

		// play answers the remaining ten correctly, giving 11 of 12: 11 / 12 = 0.9167, shown to
		// one decimal as 91.7 %.
		ResultActivity result = play(q);
		assertEquals("12", text(result, R.id.TxtQuestionCount));
		assertEquals("11", text(result, R.id.TxtCorrectCount));
		assertEquals("1", text(result, R.id.TxtWrongCount));
		assertEquals("91.7 %", text(result, R.id.TxtAccuracyRate));
	}

	@Test
	public void timeoutRecordsWrongAtTheLimitAndMovesOn() throws Exception {
		TopActivity top = top();
		// Set before the question opens, so the first question runs with a two-second timer and a
		// visible progress bar.
		SettingManager.getInstance().setTimeLimit(2);
		QuestionActivity q = start(top, R.id.btnStart);
		idle(1000);
		assertEquals(View.VISIBLE, q.findViewById(R.id.progressBar).getVisibility());
		Intent next = null;
		// Polls up to 50 times with 100 ms of real time each, about five seconds. The timer's
		// posted work runs only when settle idles the looper.
		for (int i = 0; i < 50 && next == null; i++) {
			settle(100);
			next = shadowOf(q).getNextStartedActivity();
		}
		assertNotNull(next);
		Result r = ContentsManager.getInstance().getResult().getResults().get(0);
		assertEquals(Result.ResultType.Wrong, r.getValue());
		// A timeout counts as wrong and is recorded at exactly the limit, 2 s = 2000 ms.
		assertEquals(2000, r.getMilliSec());
		assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());

		// Leaving by the exit dialog stops the timer with the screen.
		ActivityController<QuestionActivity> c = Robolectric.buildActivity(QuestionActivity.class, next).setup();
		idle(1000);
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		c.pause().stop().destroy();
		// Two readings 300 ms apart must match, which shows nothing updates the bar once the
		// screen is gone.
		ProgressBar bar = c.get().findViewById(R.id.progressBar);
		settle(200);
		int shown = bar.getProgress();
		settle(300);
		assertEquals(shown, bar.getProgress());
	}

	@Test
	public void questionImageIsShownFromTheAssets() throws Exception {
		top();
		// resetNormal prepares a normal run, so the category's question list can be searched for
		// the one with an image.
		ContentsManager.getInstance().resetNormal();
		List<Question> questions = ContentsManager.getInstance().getCurrentCategory().getQuestions();
		int no = 0;
		while (!questions.get(no).hasResource()) no++;
		// The "check" mode with a question index opens that question directly, as the results list
		// does.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
				.putExtra("mode", "check").putExtra("no", no);
		ActivityController<QuestionActivity> c = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
		c.windowFocusChanged(true);
		LinearLayout base = (LinearLayout) ((LinearLayout) c.get().findViewById(R.id.layout_question)).getChildAt(0);
		ImageView image = (ImageView) base.getChildAt(0);
		// 320 is the width of the bitmap decoded from the asset into the ImageView.
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void popupExtenderOffersEveryChoice() throws Exception {
		QuestionActivity q = start(top(), R.id.btnStart);
		// The last question has no extender, so a shuffle that put the commented one last is undone.
		List<Question> questions = ContentsManager.getInstance().getCurrentCategory().getQuestions();
		if (questions.get(questions.size() - 1).getComment() != null) Collections.swap(questions, 1, questions.size() - 1);
		// Correct answers move on through Driver until the question that carries a comment is
		// shown.
		while (q.getQuestion().getComment() == null) {
			q = open(QuestionActivity.class, answerAndGoOn(q, true));
		}
		Dialog popup = answer(q, false);
		// The extender makes six buttons visible.
		popup.findViewById(R.id.btn_extender).performClick();
		for (int id : new int[] { R.id.btn_next, R.id.btn_menu, R.id.btn_comment, R.id.btn_settings,
				R.id.btn_result, R.id.btn_exit }) {
			assertEquals(View.VISIBLE, popup.findViewById(id).getVisibility());
		}
		// None of the taps below closes the popup, so one popup serves every check. Exit comes
		// last because it finishes the question screen.
		popup.findViewById(R.id.btn_comment).performClick();
		// The comment text reaches WebViewActivity as its "DATA" extra.
		assertEquals("Paris has been the capital since the 10th century.", next(q).getStringExtra("DATA"));
		popup.findViewById(R.id.btn_menu).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The menu has three items, and the second is "Show map".
		assertEquals(3, menu.getListView().getCount());
		assertEquals("Show map", menu.getListView().getItemAtPosition(1));
		popup.findViewById(R.id.btn_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), next(q).getComponent().getClassName());
		popup.findViewById(R.id.btn_next).performClick();
		assertEquals(QuestionActivity.class.getName(), next(q).getComponent().getClassName());
		popup.findViewById(R.id.btn_result).performClick();
		assertEquals(ResultActivity.class.getName(), next(q).getComponent().getClassName());
		popup.findViewById(R.id.btn_exit).performClick();
		assertTrue(q.isFinishing());
	}

	@Test
	public void backAsksToQuitShowResultsOrGoOn() throws Exception {
		QuestionActivity q = start(top(), R.id.btnStart);
		int[] buttons = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_POSITIVE };
		// Negative keeps the question open and starts nothing, neutral starts the results, and
		// positive, tried last, finishes the screen.
		for (int button : buttons) {
			q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle(100);
			if (button == DialogInterface.BUTTON_NEGATIVE) {
				assertFalse(q.isFinishing());
				assertEquals(null, shadowOf(q).getNextStartedActivity());
			} else if (button == DialogInterface.BUTTON_NEUTRAL) {
				assertEquals(ResultActivity.class.getName(), next(q).getComponent().getClassName());
			}
		}
		assertTrue(q.isFinishing());
	}

	@Test
	public void retryAsksOnlyTheMissedQuestions() throws Exception {
		QuestionActivity q = start(top(), R.id.btnStart);
		List<Question> all = ContentsManager.getInstance().getCurrentCategory().getQuestions();
		List<String> missed = new ArrayList<String>();
		// Records the texts of the first three questions, which play then answers wrongly.
		for (int i = 0; i < 3; i++) missed.add(all.get(i).getText());
		play(q, true, true, true);

		TopActivity top = top();
		Button retry = top.findViewById(R.id.IDButtonRetryStart);
		// The label shows how many questions were missed, here 3.
		assertEquals("Retry mistakes (3)", retry.getText().toString());
		assertTrue(retry.isEnabled());
		top.findViewById(R.id.IDButtonExpand).performClick();
		q = start(top, R.id.IDButtonRetryStart);
		List<String> asked = new ArrayList<String>();
		while (true) {
			asked.add(q.getQuestion().getText());
			boolean last = isLast();
			Intent intent = answerAndGoOn(q, true);
			if (last) {
				ResultActivity result = open(ResultActivity.class, intent);
				assertEquals("3", text(result, R.id.TxtQuestionCount));
				assertEquals("3", text(result, R.id.TxtCorrectCount));
				break;
			}
			q = open(QuestionActivity.class, intent);
		}
		// List equality checks that the retry asked exactly the missed questions, in their
		// original order; all three answered correctly give 3 of 3.
		assertEquals(missed, asked);
	}

	@Test
	public void randomRunAsksTheChosenCount() throws Exception {
		TopActivity top = top();
		// Twenty is stored, yet the chooser offers only "10 questions", so picking it must bring
		// the count back to 10.
		SettingManager.getInstance().setRandomNCount(20);
		top.findViewById(R.id.IDButtonRandomSetting).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, choice.getListView().getCount());
		assertEquals("10 questions", choice.getListView().getItemAtPosition(0));
		shadowOf(choice).clickOnItem(0);
		// The choice is saved in the quiz_setting preferences under randomCount, and the start
		// button's label follows it.
		assertEquals(10, top.getSharedPreferences("quiz_setting", 0).getInt("randomCount", 0));
		assertEquals("Random 10", ((Button) top.findViewById(R.id.IDButtonRandomStart)).getText().toString());

		ResultActivity result = play(start(top, R.id.IDButtonRandomStart));
		// The random run asks as many questions as were chosen.
		assertEquals("10", text(result, R.id.TxtQuestionCount));
	}
}
