/*
 * Robolectric tests of the results screen and what follows it. run fills ContentsManager with a
 * finished run directly, without the question screens, and opens ResultActivity; ScreensTest
 * reuses it. The tests check the counts and row colours, every way onward, the ranking page URL,
 * uploading a new best score to a local RankingServer with its failure paths, and which runs count
 * as a new best. Background uploads are awaited with settle-based polling, because their results
 * reach the main looper only when it is idled.
 */
package com.telvelio.android.quiz;

import static com.telvelio.android.quiz.Driver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.contents.Result;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.ranking.RankingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

	/** Records a FULL run as the question screens do, then opens the results. */
	static ResultActivity run(long ms, boolean... wrong) throws Exception {
		top();
		ContentsManager cm = ContentsManager.getInstance();
		// getNext moves to each question in turn and returns null after the last, so setResult
		// records one result per question, 12 in all.
		cm.resetNormal();
		for (int i = 0; cm.getNext() != null; i++) {
			boolean w = i < wrong.length && wrong[i];
			// A wrong result answers "x" against the correct "a". Every answer takes ms
			// milliseconds, so 12 at 100 ms total 1200 ms, shown as 1.2 s.
			cm.setResult(new Result(w ? "x" : "a", "a", w ? Result.ResultType.Wrong : Result.ResultType.Correct, ms, false));
		}
		return open(ResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class));
	}

	/**
	 * Polls up to 150 times with 100 ms of real time each, about 15 seconds, for an activity
	 * started from a background thread's posted work. Each found intent is taken off the queue, so
	 * two calls see two different starts.
	 */
	private static Intent waitForStart(Activity activity) throws Exception {
		for (int i = 0; i < 150; i++) {
			settle(100);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) return intent;
		}
		throw new AssertionError("nothing started");
	}

	@Test
	public void resultsListTheRunAndLeadOn() throws Exception {
		// The count is taken first because histories outlive tests in the HistoryManager
		// singleton; the run must add exactly one and save the histories file.
		int histories = HistoryManager.getInstance().getHistories().size();
		ResultActivity result = run(100, true);
		assertEquals("12", text(result, R.id.TxtQuestionCount));
		assertEquals("1", text(result, R.id.TxtWrongCount));
		assertEquals("91.7 %", text(result, R.id.TxtAccuracyRate));
		assertEquals(histories + 1, HistoryManager.getInstance().getHistories().size());
		assertTrue(new File(result.getFilesDir(), "histories").exists());

		ListView list = result.findViewById(R.id.resultList);
		assertEquals(12, list.getAdapter().getCount());
		View wrongRow = list.getAdapter().getView(0, null, list);
		View rightRow = list.getAdapter().getView(1, null, list);
		// Row 0 is the missed question, in red; row 1 is answered correctly, in blue.
		assertEquals(Color.RED, ((TextView) wrongRow.findViewById(R.id.CorrectOrNot)).getCurrentTextColor());
		assertEquals(Color.BLUE, ((TextView) rightRow.findViewById(R.id.CorrectOrNot)).getCurrentTextColor());

		shadowOf(list).performItemClick(0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		int check = 0;
		while (!"Check the question".equals(menu.getListView().getItemAtPosition(check))) check++;
		shadowOf(menu).clickOnItem(check);
		Intent intent = next(result);
		// The check intent carries the row's index as "no".
		assertEquals(0, intent.getIntExtra("no", -1));
		QuestionActivity q = open(QuestionActivity.class, intent);
		idle(1000);
		Button first = (Button) ((LinearLayout) q.findViewById(R.id.layout_options)).getChildAt(0);
		// In check mode the first option is the correct answer, labelled " (correct)" and coloured
		// red.
		assertEquals(q.getQuestion().getCorrect() + " (correct)", first.getText().toString());
		assertEquals(Color.RED, first.getCurrentTextColor());

		result.findViewById(R.id.btnRestart).performClick();
		assertEquals(TopActivity.class.getName(), className(next(result)));
		// Menu.FIRST and the back key both lead to the top screen, and Menu.FIRST + 2 leads to the
		// history. Quit is tapped last because it finishes the screen.
		shadowOf(result).clickMenuItem(Menu.FIRST);
		assertEquals(TopActivity.class.getName(), className(next(result)));
		shadowOf(result).clickMenuItem(Menu.FIRST + 2);
		assertEquals(HistoryActivity.class.getName(), className(next(result)));
		result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(TopActivity.class.getName(), className(next(result)));
		result.findViewById(R.id.btnQuit).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void rankingPageLoadsTheServersSelect() throws Exception {
		ResultActivity result = run(100, true);
		// The server is changed after the results open. The ranking item still builds select.php
		// on it, with the package, user id, country and an empty ad parameter.
		SettingManager.getInstance().setServer("http://127.0.0.1:9/ranking/");
		shadowOf(result).clickMenuItem(Menu.FIRST + 1);
		WebViewActivity page = open(WebViewActivity.class, next(result));
		String url = web(page).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:9/ranking/select.php?packageID=D000000&userID="
				+ SettingManager.getInstance().getUserID() + "&country=" + SettingManager.getCountry() + "&ad=", url);
	}

	@Test
	public void newBestIsUploadedToTheRankingServer() throws Exception {
		// url() is the server's base and scores() holds each upload's fields. The server is
		// stopped in finally, so a failed assertion does not leave it running.
		RankingServer server = new RankingServer();
		try {
			SettingManager.getInstance().setServer(server.url());
			SettingManager.getInstance().setUserName("Ann");
			// A run with no wrong answers is a new best, so the upload dialog opens by itself with
			// 12 × 100 ms = 1.2 s and the saved user name.
			ResultActivity result = run(100);
			Dialog upload = ShadowDialog.getLatestDialog();
			assertEquals("1.2 s", ((TextView) upload.findViewById(R.id.TxtClearTime)).getText().toString());
			EditText name = upload.findViewById(R.id.TxtUserName);
			assertEquals("Ann", name.getText().toString());

			// A name of only whitespace is refused with a toast, and nothing reaches the server.
			name.setText(" ");
			upload.findViewById(R.id.btnUpload).performClick();
			assertEquals(result.getString(R.string.error_name_empty), ShadowToast.getTextOfLatestToast());
			assertTrue(server.scores().isEmpty());

			name.setText("Bob");
			// A second tap before the first upload is done sends again, and its answer finds the dialog closed.
			upload.findViewById(R.id.btnUpload).performClick();
			upload.findViewById(R.id.btnUpload).performClick();
			// Each upload starts a ranking page. The first intent taken is checked for its URL,
			// and the second only for its class.
			Intent page = waitForStart(result);
			assertEquals(WebViewActivity.class.getName(), className(waitForStart(result)));
			assertEquals(WebViewActivity.class.getName(), className(page));
			assertTrue(page.getStringExtra("URL").startsWith(server.url() + "select.php?packageID=D000000&"));
			Map<String, String> score = server.scores().get(0);
			assertEquals("Bob", score.get("userName"));
			// A perfect run sends 100.0 as the rate and the total time as 1200 milliseconds.
			assertEquals("100.0", score.get("accuracyRate"));
			assertEquals("1200", score.get("time"));
			assertEquals(SettingManager.getInstance().getUserID(), score.get("userID"));
			assertEquals("Quiz", score.get("appName"));

			// A base path the server does not serve makes the upload fail. The loop waits up to
			// about 15 seconds for a toast whose bracketed status is 404.
			SettingManager.getInstance().setServer(server.url() + "missing/");
			result = run(50);
			upload = ShadowDialog.getLatestDialog();
			upload.findViewById(R.id.btnUpload).performClick();
			for (int i = 0; i < 150 && !ShadowToast.getTextOfLatestToast().contains("["); i++) {
				settle(100);
			}
			assertEquals("Upload failed [404]", ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}

	@Test
	public void onlyANewBestOffersTheUpload() throws Exception {
		SettingManager setting = SettingManager.getInstance();
		// With a best time of 1000 ms, a 12 × 100 = 1200 ms run offers no upload. A 12 × 50 = 600
		// ms run does offer it and becomes the new best time.
		setting.setHighScoreTime(1000);
		int shown = ShadowDialog.getShownDialogs().size();
		run(100);
		assertEquals("a slower perfect run", shown, ShadowDialog.getShownDialogs().size());
		run(50);
		assertEquals("a faster perfect run", ++shown, ShadowDialog.getShownDialogs().size());
		assertEquals(600, setting.getHighScoreTime());

		// With the best rate at 0.5, 11 of 12 (0.917) is better and offers the upload; repeating
		// the same rate does not.
		setting.setHighScoreRate(0.5);
		run(100, true);
		assertEquals("a better rate", ++shown, ShadowDialog.getShownDialogs().size());
		run(100, true);
		assertEquals("the same rate", shown, ShadowDialog.getShownDialogs().size());

		// Even with the best rate at 0, a run stopped after one of its 12 questions offers no
		// upload.
		setting.setHighScoreRate(0);
		ContentsManager cm = ContentsManager.getInstance();
		cm.resetNormal();
		cm.getNext();
		cm.setResult(new Result("a", "a", Result.ResultType.Correct, 100, false));
		open(ResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class));
		assertEquals("a canceled run", shown, ShadowDialog.getShownDialogs().size());
	}
}
