/*
 * Static helpers that play the quiz screens under Robolectric. A started activity is not launched
 * by itself, so each step reads the Intent that the current screen started and builds the next
 * activity from it. idle advances the main looper's clock to run posted and delayed work, while
 * settle also lets real time pass for background threads. play calls answerAndGoOn for each
 * question, which calls answer and then next. Between screens they rely on the ContentsManager and
 * SettingManager singletons to hold the current run and its settings.
 */
package com.telvelio.android.quiz;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.model.SettingManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Plays the quiz through its screens as a person would.
 */
class Driver {

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets real time pass for the timer and upload threads, then runs what they posted. */
	static void settle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails the test at once when nothing was started, instead of passing null on.
		assertNotNull(intent);
		return intent;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The page that a WebViewActivity shows. */
	static ShadowWebView web(Activity activity) {
		// The WebView is the only child of the content frame, because WebViewActivity sets it
		// directly as the content view.
		return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}

	static TopActivity top() {
		return Robolectric.buildActivity(TopActivity.class).setup().get();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a start button of the top screen and opens the first question. */
	static QuestionActivity start(TopActivity top, int buttonId) {
		top.findViewById(buttonId).performClick();
		// One second of looper time lets the work posted by the tap run before the started intent
		// is read.
		idle(1000);
		return open(QuestionActivity.class, next(top));
	}

	/** Waits for the options to slide in, then taps the correct or a wrong one. */
	static Dialog answer(QuestionActivity q, boolean correct) throws Exception {
		idle(1000);
		LinearLayout options = q.findViewById(R.id.layout_options);
		String right = q.getQuestion().getCorrect();
		for (int i = 0; i < options.getChildCount(); i++) {
			Button b = (Button) options.getChildAt(i);
			// Comparing the match result with correct picks the first button whose text equals the
			// right answer when correct is true, or the first that differs when it is false.
			if (b.getText().toString().equals(right) == correct) {
				b.performClick();
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no option to tap");
	}

	/** Answers and moves on: by itself after a correct answer, else by the popup's close button. */
	static Intent answerAndGoOn(QuestionActivity q, boolean correct) throws Exception {
		Dialog popup = answer(q, correct);
		// The close button is needed after a wrong answer, on the last question, or when auto
		// transition is off. Only otherwise does the screen move on by itself within the 600 ms
		// that follow.
		if (!correct || isLast() || !SettingManager.getInstance().getAutoTransition()) {
			popup.findViewById(R.id.btn_close_popup).performClick();
		}
		idle(600);
		return next(q);
	}

	static boolean isLast() throws Exception {
		return ContentsManager.getInstance().isLast();
	}

	/** Plays a whole run from its first question; wrong[i] says whether question i is missed. */
	static ResultActivity play(QuestionActivity q, boolean... wrong) throws Exception {
		for (int i = 0; ; i++) {
			// Taken before answering, so the flag belongs to the question now shown. The last
			// question's intent opens the results instead of another question.
			boolean last = isLast();
			// Indexes beyond wrong's length are answered correctly, so play(q, true, true, true)
			// misses the first three questions from q and gets the rest right.
			Intent intent = answerAndGoOn(q, !(i < wrong.length && wrong[i]));
			if (last) {
				return open(ResultActivity.class, intent);
			}
			q = open(QuestionActivity.class, intent);
		}
	}
}
