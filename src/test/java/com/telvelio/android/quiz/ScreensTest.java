/*
 * Robolectric tests of the remaining screens: the top menu dialog and options menu, settings,
 * history with saved runs and sorting, the about pages, the comment viewer, the ad lifecycle on
 * every screen, and settings reloaded on a new start. restartApp calls the application's onCreate
 * again in the same process. This lets a test check which values come back from stored preferences
 * and files, and which are reset. The singletons persist across tests, so tests that depend on
 * stored data clear or set it first.
 */
package com.telvelio.android.quiz;

import static com.telvelio.android.quiz.Driver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.model.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static void restartApp() {
		RuntimeEnvironment.getApplication().onCreate();
	}

	@Test
	public void topMenuDialogAndOptionsMenuOpenEachChoice() {
		TopActivity top = top();
		top.findViewById(R.id.IDButtonMenu).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The menu lists seven items. Item 5 sends a view intent for the privacy policy page, and
		// item 2 opens the settings.
		assertEquals(7, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(5);
		Intent privacy = next(top);
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://www.appmaker.example/sp/privacypolicy.html", privacy.getDataString());
		shadowOf(dialog).clickOnItem(2);
		assertEquals(SettingsActivity.class.getName(), className(next(top)));

		// Options menu ids 1 to 5 open these screens in order. Id 6 finishes the screen, so it is
		// tried last on a fresh top activity.
		Class<?>[] opened = { QuestionActivity.class, WebViewActivity.class, SettingsActivity.class,
				HistoryActivity.class, AboutAppActivity.class };
		for (int id = 1; id <= opened.length; id++) {
			shadowOf(top).clickMenuItem(id);
			assertEquals(opened[id - 1].getName(), className(next(top)));
		}
		top = top();
		shadowOf(top).clickMenuItem(6);
		assertTrue(top.isFinishing());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsReachSettingManagerAndComeBack() {
		top();
		SettingManager setting = SettingManager.getInstance();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = settings.getListView();
		// Four entries are listed. Tapping the first three turns sound, vibration and auto
		// transition from on to off.
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) shadowOf(list).performItemClick(i);
		assertFalse(setting.getEnableSound());
		assertFalse(setting.getEnableVibe());
		assertFalse(setting.getAutoTransition());
		// The summary follows the value: 10 seconds at first, and 15 seconds once the change
		// listener accepts "15".
		Preference limit = settings.findPreference(settings.getString(R.string.pref_key_time_limit));
		assertEquals("10 seconds", limit.getSummary().toString());
		limit.getOnPreferenceChangeListener().onPreferenceChange(limit, "15");
		assertEquals(15, setting.getTimeLimit());
		assertEquals("15 seconds", limit.getSummary().toString());
		// Reset by hand because the limit would otherwise stay in the singleton for later tests.
		setting.setTimeLimit(0);

		setting.setEnableSound(true);
		setting.setEnableVibe(true);
		setting.setAutoTransition(true);
		// The restart brings back the values the settings screen stored, not the ones set directly
		// on SettingManager afterwards.
		restartApp();
		assertFalse(setting.getEnableSound());
		assertFalse(setting.getEnableVibe());
		assertFalse(setting.getAutoTransition());
	}

	@Test
	public void historyShowsPastRunsKeepsThemAndSorts() throws Exception {
		// Clearing the in-memory list before and after the two runs makes the screen show only
		// what was saved to storage and reloaded at restart.
		HistoryManager.getInstance().getHistories().clear();
		ResultTest.run(50);
		ResultTest.run(100, true);
		HistoryManager.getInstance().getHistories().clear();
		restartApp();

		ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class).setup();
		HistoryActivity history = c.get();
		// Two runs of 12 give 24 questions with one wrong: 23 / 24 = 0.9583, shown as 95.8%.
		assertEquals("24", text(history, R.id.TxtQuestionCount));
		assertEquals("23", text(history, R.id.TxtCorrectCount));
		assertEquals("1", text(history, R.id.TxtWrongCount));
		assertEquals("95.8%", text(history, R.id.TxtAccuracyRate));
		ListView list = history.findViewById(R.id.resultList);
		assertEquals(2, list.getAdapter().getCount());
		// The later run's 91.7 is on top. Each pick of Menu.FIRST flips the order, and Menu.FIRST
		// + 1 closes the screen.
		assertEquals("91.7", rate(list, 0));
		shadowOf(history).clickMenuItem(Menu.FIRST);
		assertEquals("100.0", rate(list, 0));
		shadowOf(history).clickMenuItem(Menu.FIRST);
		assertEquals("91.7", rate(list, 0));
		shadowOf(history).clickMenuItem(Menu.FIRST + 1);
		assertTrue(history.isFinishing());
	}

	/**
	 * Builds a fresh row view for the position and reads its rate text.
	 */
	private static String rate(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.IDHisRate)).getText().toString();
	}

	@Test
	public void aboutPagesFillTheirPlaceholders() {
		AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		// Both pages are loaded as data. A "$" left in the quiz page would mean a placeholder was
		// not filled.
		String app = shadowOf((WebView) about.findViewById(R.id.IDWebViewAboutApp)).getLastLoadDataWithBaseURL().data;
		String quiz = shadowOf((WebView) about.findViewById(R.id.IDWebViewAboutQuiz)).getLastLoadDataWithBaseURL().data;
		assertTrue(app.contains("<h3>Quiz</h3>") && app.contains("Version 1.2"));
		assertTrue(quiz.contains("Version 1.0"));
		assertFalse(quiz.contains("$"));
	}

	@Test
	public void commentViewShowsTextOrLoadsAUrl() {
		Activity top = top();
		// After the "COMMENT:" prefix, markup is sent as the "DATA" extra and a URL as the "URL"
		// extra.
		CorrectOptionSrvc.showComment(top, "COMMENT:<b>Paris</b>");
		WebViewActivity text = open(WebViewActivity.class, next(top));
		CorrectOptionSrvc.showComment(top, "COMMENT:http://127.0.0.1:9/comment.html");
		WebViewActivity page = open(WebViewActivity.class, next(top));
		assertEquals("<b>Paris</b>", web(text).getLastLoadDataWithBaseURL().data);
		assertEquals("http://127.0.0.1:9/comment.html", web(page).getLastLoadedUrl());
	}

	@Test
	public void everyScreenRunsItsAdThroughItsLifecycle() throws Exception {
		top();
		ContentsManager.getInstance().resetNormal();
		// ResultActivity needs a finished run, so it is checked after ResultTest.run has recorded
		// one.
		Class<?>[] screens = { TopActivity.class, QuestionActivity.class, HistoryActivity.class,
				AboutAppActivity.class };
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) screen).setup();
			assertAds(c);
		}
		ResultTest.run(100);
		assertAds(Robolectric.buildActivity(ResultActivity.class).setup());
	}

	private static void assertAds(ActivityController<? extends Activity> c) {
		AdView ad = c.get().findViewById(R.id.adView);
		// getState reports the last lifecycle call the activity passed on to its AdView.
		assertEquals("resumed", ad.getState());
		c.pause();
		assertEquals("paused", ad.getState());
		c.resume();
		assertEquals("resumed", ad.getState());
		c.pause().stop().destroy();
		assertEquals("destroyed", ad.getState());
	}

	@Test
	public void savedSettingsComeBackWhenTheAppStartsAnew() {
		SettingManager setting = SettingManager.getInstance();
		// On a fresh app the name is empty, the server is the default ranking server and there is
		// no best time. The user id is the same on every call.
		assertEquals("", setting.getUserName());
		assertEquals(SettingManager.RANKING_SERVER, setting.getServer());
		assertEquals(0, setting.getHighScoreTime());
		String id = setting.getUserID();
		assertEquals(id, setting.getUserID());

		TopActivity top = top();
		top.findViewById(R.id.btnStart).performClick();
		// One tap on start leaves the retry count at 1, and it still reads 1 after the restart.
		assertEquals(1, setting.getRetryCount());
		SharedPreferences prefs = top.getSharedPreferences("quiz_setting", 0);
		// Values written straight into the quiz_setting preferences under these keys are what
		// SettingManager reads back on restart.
		prefs.edit().putString("userName", "Ann").putInt("randomCount", 30).putFloat("highScoreRate", 0.5f)
				.putLong("highScoreTime", 900).commit();
		restartApp();
		assertEquals("Ann", setting.getUserName());
		assertEquals(id, setting.getUserID());
		assertEquals(30, setting.getRandomNCount());
		assertEquals(0.5, setting.getHighScoreRate(), 0);
		assertEquals(900, setting.getHighScoreTime());
		assertEquals(1, setting.getRetryCount());
	}
}
