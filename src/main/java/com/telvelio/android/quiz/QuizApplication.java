/*
 * Loads the quiz contents from an XML resource and selects the first category when the process
 * starts. It then reads settings from a named file and applies their sound and vibration switches
 * to the managers before the sounds are loaded, and restores history data. When the app terminates
 * it saves the settings. An exception at any step is only logged, and the steps after it are
 * skipped.
 */
package com.telvelio.android.quiz;

import android.app.Application;

import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.quiz.model.SoundManager;
import com.telvelio.android.quiz.model.VibeManager;

/**
 * Appクラス<br>
 * 下記コンポーネントのロード
 * <ol>
 * <li>ContentsManager
 * <li>SettingManager
 * <li>SoundManager
 * <li>HistoryManager
 * </ol>
 * 
 */
public class QuizApplication extends Application {

	/** 設定ファイル名 */
	private final String SETTING_FILE_NAME = "quiz_setting";
	
	/* (非 Javadoc) (super)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		// One try covers every step, so a failure while loading contents also leaves settings,
		// sound and history unloaded.
		try {
			// コンテンツを読み込み
			ContentsManager content = ContentsManager.getInstance();
			content.load(this.getResources(), "contents.xml");
			
			// デフォルトカテゴリを設定
			content.selectCategory(0);
			
			// 設定ファイルをロード
			SettingManager setting = SettingManager.getInstance(getApplicationContext());
			// The name has to be set before load(); SettingsActivity later reads it back through
			// getFileName() so that its preferences use the same file.
			setting.setFileName(SETTING_FILE_NAME);
			setting.load();
			
			// SoundManager設定
			SoundManager.getInstance().setEnable(setting.getEnableSound());
			// VibeManager設定
			VibeManager.getInstance().setEnable(setting.getEnableVibe());
			// Sound読み込み
			SoundManager.getInstance().load(this.getApplicationContext());

			// Historyデータ読み込み
			HistoryManager.getInstance().restoreAppDataFromFile(this.getApplicationContext());

		}
		catch (Exception e) {
			QLog.e(this, e.getMessage());
		}
	}
	
	
	/* (非 Javadoc) (super)
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		// Settings changed during the session reach storage only through this save.
		try {
			//アプリ終了時
			SettingManager.getInstance().save();
		}
		catch (Exception e) {
			QLog.e(this, e.getMessage());
		}
	}
}
