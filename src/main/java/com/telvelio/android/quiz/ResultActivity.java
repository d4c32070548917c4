/*
 * Shows the result of the quiz round held in the ContentsManager singleton: question, correct and
 * wrong counts, accuracy, and a colored row for each question. On creation it adds the round to
 * the history and writes the history to file. In FULL mode it compares the round with the stored
 * best time or best accuracy and, on a new record, stores the record and opens a dialog for
 * uploading the score. The upload goes through UploadTask, which reports back through
 * OnUploadDone, and that callback closes the dialog. The Back key, the restart button and the
 * retry menu item all return to TopActivity and finish this screen.
 */
package com.telvelio.android.quiz;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.android.ad.ADUtility;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.common.StringUtil;
import com.telvelio.android.quiz.contents.ContentsException;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.contents.Question;
import com.telvelio.android.quiz.contents.Result;
import com.telvelio.android.quiz.contents.ResultManager;
import com.telvelio.android.quiz.model.ScoreManager;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.quiz.model.SoundManager;
import com.telvelio.android.quiz.task.UploadTask;

import java.util.ArrayList;

/**
 * 結果表示画面<br>
 * 問題の回答結果とスコアを表示し、問題の復習、再チャレンジ、スコアのアップロードが可能です。<br>
 * 
 */
public class ResultActivity extends BaseActivity
	implements View.OnClickListener, UploadTask.IUploadSource {
	
	/** ログ出力用タグ */
	private static final String TAG = "ResultActivity";
	
	/** スコアアップロードダイアログ */
	Dialog uploadDlg = null;
	
	/** 「次へ」ボタン */
	Button btnCancel = null;
	
	/** 「アップロード」ボタン */
	Button btnUpload = null;

	/** ユーザ名を入力するのに使用 */
	EditText edUserName = null;
	
	/** 結果出力のモード<br>全問か復習モードか */
	private ContentsManager.MODE mMode = ContentsManager.MODE.FULL;

	/** 復習サービスクラス*/
	private CorrectOptionSrvc mOptionSrvc = null;
	
	/** 出題サービスクラス */
	ContentsManager contents = null;

	/** プログレスダイアログ */
	ProgressDialog progressDialog = null;

	/** リストの描画設定 */
	private Drawable mListItemBackground = null;
	
	/** リストのViewアイテム */
	private View mListItemView = null;

	/** メニューアイテム */
	private final int MENU_ID_RETRY = Menu.FIRST;
	/**
	 * The IDs are consecutive from Menu.FIRST, and onOptionsItemSelected switches on these values.
	 */
	private final int MENU_ID_RANKING = Menu.FIRST + 1;
	private final int MENU_ID_HISTORY = Menu.FIRST + 2;
	private final int MENU_ID_QUIT = Menu.FIRST + 3;

	/* (非 Javadoc)
	 * @see com.telvelio.android.quiz.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.activity_result);

			/* AD表示 */
			mADUtility = new ADUtility(this);			
			mADUtility.showAD(R.id.adView);

			// 問題を読み込み
			contents = ContentsManager.getInstance();
			
			// 回答結果を取得
			mMode = contents.getMode();
			// These values describe the round that just ended, as ContentsManager still holds it.
			int resultCount = contents.getQuestionsCount();
			int correctCount = contents.getCorrectCount();
			int wrongCount = contents.getWrongCount();
			long time = contents.getTime();
			double accuracyRate = contents.getAccuracyRate();
			
			// データがロストした場合、その時点でスタート画面に移動。
			if((correctCount == 0) && (wrongCount == 0)) {
				// Zero correct and zero wrong answers means no round is held, so the screen
				// returns to the start screen without recording history or checking high scores.
				Log.i(TAG, "LostData");

				Intent intent = new Intent(this, TopActivity.class);
				startActivity(intent);
				finish();
				// Returning keeps the rest of onCreate from running on an activity that is already
				// finishing.
				return;
			}
			
			// 履歴データを更新
			HistoryManager.getInstance().addHistory(
				mMode, resultCount, correctCount, time);

			// 履歴データを書き込み
			HistoryManager.getInstance().saveAppDataToFile(this);

			// スコアデータを表示
			setValue(R.id.TxtQuestionCount, resultCount);
			setValue(R.id.TxtCorrectCount, correctCount);
			setValue(R.id.TxtWrongCount, wrongCount);
			// The rate is a fraction scaled to percent, so 0.875 shows as "87.5 %"; %% prints a
			// literal percent sign.
			setValue(R.id.TxtAccuracyRate, String.format("%.1f %%", accuracyRate * 100));

			// 問題カテゴリ
			ListView list = (ListView)findViewById(R.id.resultList);
			// Row positions follow the order of the result list returned by contents.getResult().
			list.setAdapter(new ResultListAdapter(this, contents.getResult()));
			
			list.setScrollingCacheEnabled(false);
			list.setFadingEdgeLength(0);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					try {
						// The same position indexes both the current category's questions and the
						// results, so the two lists are assumed to line up one to one.
						Question question = contents.getCurrentCategory().getQuestions().get(position);
						String text = question.getText();

						Result result = contents.getResult().getResults().get(position);
						String answer = result.getCorrect();

						ArrayList<String> correct = contents.getCurrentCategory().getQuestions().get(position).getCorrectOptions();

						view.setSelected(true);
						
						// mOptionSrvc is assigned at the end of onCreate, before any item click
						// can arrive.
						mOptionSrvc.showIntentMenu(position, text, answer, correct);
					} 
					catch (ContentsException e) {
						// On a ContentsException the trace is printed and no review is shown.
						e.printStackTrace();
					}							
				}
			});
			
			registerForContextMenu(list);

			// 全問制覇の場合は、ハイスコア更新
			if (contents.getMode() == ContentsManager.MODE.FULL)
			{
				// A perfect run competes on time. It sets a record when it is faster than the
				// stored time, or when the stored time is 0 or less, which means no time has been
				// recorded yet. For example, a stored time of 0 and a round of 42000 sets the
				// record.
				if (contents.isPerfect()) {
					// 全問制覇でクリアタイム更新
					if (contents.getTime() < SettingManager.getInstance().getHighScoreTime()
						|| SettingManager.getInstance().getHighScoreTime() <= 0) {
						SettingManager.getInstance().setHighScoreRate(contents.getAccuracyRate());
						SettingManager.getInstance().setHighScoreTime(contents.getTime());
						
						showUpload();
					}
				}
				else if (!contents.isCanceled()) {
					// スコア更新時
					if (contents.getAccuracyRate() > SettingManager.getInstance().getHighScoreRate()) {
						// A run that is neither perfect nor canceled competes on accuracy and must
						// be strictly higher: 0.8 beats 0.75, but an equal rate does not. Modes
						// other than FULL never offer an upload.
						SettingManager.getInstance().setHighScoreRate(contents.getAccuracyRate());					
						showUpload();
					}
				}
			}
			
			// アニメーション
			{
				View mainListView = findViewById(R.id.MainListView);
				// The list slides down from 1500 pixels above its place over 1000 ms and bounces
				// at the end; fillAfter keeps it at the final position.
				TranslateAnimation anim = new TranslateAnimation(0, 0, -1500, 0);
				anim.setDuration(1000);
				/* バウンス指定 */
				anim.setInterpolator(new BounceInterpolator());
				anim.setFillAfter(true);
				mainListView.startAnimation(anim);
			}

			((Button)findViewById(R.id.btnRestart)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Any exception from retry is swallowed here.
						retry();
					} catch (Exception e) {}
				}
			});
			
			((Button)findViewById(R.id.btnQuit)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			
			// Built with this activity and used by the list click handler above to show the review
			// for a tapped question.
			mOptionSrvc = new CorrectOptionSrvc(this);
		} catch (Exception e) {
			QLog.e(this, e.getMessage());
		}
	}
	
	/**
	 * スコアアップロードダイアログ表示
	 */
	private void showUpload() {
		// Only one upload dialog exists at a time. The field is cleared by Cancel and by
		// OnUploadDone.
		if (uploadDlg != null) {
			return;
		}
		
		try {
			SettingManager setting = SettingManager.getInstance();
			
			uploadDlg = new Dialog(this, R.style.Theme_BounceDialog);
			uploadDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touches outside the dialog do not close it, so only Cancel or a finished upload
			// clears uploadDlg.
			uploadDlg.setCanceledOnTouchOutside(false);
			uploadDlg.setContentView(R.layout.popup_upload);
			uploadDlg.getWindow().setBackgroundDrawable(
					this.getResources().getDrawable(
							R.drawable.upload_background));
	
			// タイム
			TextView textView = (TextView) uploadDlg.findViewById(R.id.TxtClearTime);
			{
				// The time is in milliseconds and is shown in seconds: 42350 becomes "42.4"
				// followed by the unit string.
				double sec = contents.getTime();
				sec = sec / 1000;
				textView.setText(String.format("%.1f %s",
						sec, this.getResources().getString(R.string.second)));
			}
			
			// ハイスコア表示
			ImageView imageView = (ImageView) uploadDlg.findViewById(R.id.HighScoreImg);
			imageView.setVisibility(View.INVISIBLE);
			
			setting.getHighScore();
			// The round's time is stored through setHighScore before the record image is shown.
			setting.setHighScore(contents.getTime());
			imageView.setVisibility(View.VISIBLE);
			
			// アニメーション
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
			// The image fades between full and half opacity, reversing every 300 ms and repeating
			// forever.
			anim.setDuration(300);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			imageView.startAnimation(anim);
			
			// ユーザ名入力テキスト
			edUserName = (EditText) uploadDlg.findViewById(R.id.TxtUserName);
			{
				// The field is prefilled with the saved name so that a returning user only has to
				// confirm it.
				edUserName.setText(setting.getUserName());
			}
			
			btnCancel = (Button) uploadDlg.findViewById(R.id.btnCancel);
			// Both buttons report to this activity's onClick, which tells them apart by object
			// reference.
			btnCancel.setOnClickListener(this);
	
			btnUpload = (Button) uploadDlg.findViewById(R.id.btnUpload);
			btnUpload.setOnClickListener(this);
	
			uploadDlg.show();
	
			// 効果音再生
			SoundManager.getInstance().play(this,  SoundManager.SoundType.Congrats);
		}
		catch (Exception e) {
			e.printStackTrace();
			QLog.e(this, e.getMessage());
		}
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The cancel branch clears the field so that a later showUpload can build a new dialog and
		// OnUploadDone skips the dismiss.
		if (v == btnCancel) {
			uploadDlg.dismiss();
			uploadDlg = null;
		} else if (v == btnUpload) {
			String userName = edUserName.getText().toString();
			
			// A blank or whitespace-only name is rejected with a toast, and the dialog stays open.
			if (StringUtil.isNullOrWhiteSpace(userName)) {
				Toast.makeText(this, R.string.error_name_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				SettingManager setting = SettingManager.getInstance();
				
				// ユーザ名保存
				setting.setUserName(userName);
				
				// スコア送信
				String userID = setting.getUserID();
				String contentVersion = ContentsManager.getInstance().getVersion();
				// 正解率（百分率、小数点以下1桁で切り捨て）
				float accuracyRate = (int)(contents.getAccuracyRate() * 1000) / 10.0f;
				
				// The rate computed above is truncated, not rounded: 0.8765 * 1000 gives 876, then
				// 87.6, whereas onCreate would display 87.7.
				String packageID = ScoreManager.getPackageID(this);
				String appName = ScoreManager.getAppName(this);
				
				// スコアアップロード
				ScoreManager.ScoreInfo data = new ScoreManager.ScoreInfo(
					packageID	// 問題ID
					,contentVersion		// 問題バージョン
					,userName	// ユーザ名
					,userID		// ユーザID
					,accuracyRate		// 正解率
					,contents.getTime()				// かかった時間
					,setting.getRetryCount()		// リトライ数
					,appName	// アプリ名
				);
	
				UploadTask task = new UploadTask();
				// This activity is passed as the IUploadSource, and its OnUploadDone receives the
				// resulting status code.
				task.Upload(this, data);
				
			} catch (Exception e) {
				QLog.e(this, e.getMessage());
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is caught on key down and goes to TopActivity instead of the previous screen.
		// Returning true consumes the event, so the default back handling does not run.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent(this, TopActivity.class);
				startActivity(intent);
				finish();
				
				return true;
			}
		}
		
		// Keys other than Back keep their default handling.
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Viewに値を設定
	 * @param id View ID
	 * @param data Value
	 */
	private <T> void setValue(int id, T data) {
		((TextView)findViewById(id)).setText(String.valueOf(data));
	}
	
	/* (非 Javadoc)
	 * @see com.telvelio.android.quiz.task.UploadTask.IUploadSource#OnUploadDone(int)
	 */
	@Override
	public void OnUploadDone(int statusCode) {
		// The dialog is closed whatever the result, unless a cancel or an earlier upload closed it;
		// only status 200 counts as success and opens the ranking page.
		if (uploadDlg != null) {
			uploadDlg.dismiss();
			uploadDlg = null;
		}

		if (statusCode != 200) {
			// The message includes the code, for example "<error text> [500]".
			Toast.makeText(this, 
				String.format("%s [%d]", 
					this.getResources().getString(R.string.error_upload_score), 
					statusCode),
				Toast.LENGTH_LONG).show();
		}
		else {
			ScoreManager.getInstance().showHighScorePage(this, false);
		}
	}
	
	/**
	 * リトライ用
	 */
	private void retry() {
		try {
			// Retry does the same as the Back key: it opens the start screen and finishes this
			// one.
			Intent intent = new Intent(this, TopActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With no group and no explicit order, the items appear in the order they are added.
		int groupID = Menu.NONE;

		menu.add(groupID, MENU_ID_RETRY, Menu.NONE, R.string.menu_restart).setIcon(
				android.R.drawable.ic_menu_revert);
		menu.add(groupID, MENU_ID_RANKING, Menu.NONE, R.string.menu_ranking)
				.setIcon(android.R.drawable.ic_menu_sort_by_size);
		menu.add(groupID, MENU_ID_HISTORY, Menu.NONE, R.string.menu_history).setIcon(
				android.R.drawable.ic_menu_recent_history);
		menu.add(groupID, MENU_ID_QUIT, Menu.NONE, R.string.menu_quit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);

		return super.onCreateOptionsMenu(menu);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any ID handled below returns true, and unknown IDs fall through to the superclass.
		boolean ret = true;
		
		switch (item.getItemId()) {
		case MENU_ID_RETRY:
			retry();
			break;
			
		case MENU_ID_RANKING:
			ScoreManager.getInstance().showHighScorePage(this, false);
			break;
			
		case MENU_ID_HISTORY:
			Intent intent = new Intent(this, HistoryActivity.class); 
			startActivity(intent);
			break;
			
		case MENU_ID_QUIT:
			finish();
			break;
			
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret ;
	}
	
	/**
	 * 出題一覧表示Adapter
	 */
	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ResultManager.CategoryResult results = null;
		
		public ResultListAdapter(Context context, ResultManager.CategoryResult results) {
			inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
			
			this.results = results;
		}
		
		/* (非 Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// There is one row for each stored result.
			return results.getResults().size();
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return results.getResults().get(position);
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The position doubles as the row ID.
			return position;
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused, and a new one is inflated only when none is passed
			// in.
			if (v == null) {
				v = inflater.inflate(R.layout.result_list, null);
			}

			Result result = results.getResults().get(position);

			int color;

			// Correct answers are blue and the rest red.
			if (result.getValue() == Result.ResultType.Correct) {
				color = Color.BLUE;
			}
			else {
				color = Color.RED;
			}
			
			// In RETRY mode, rows that were not part of the retry are grey whatever their outcome.
			if (mMode == ContentsManager.MODE.RETRY) {
				if (!result.isRetry()) {
					color = Color.GRAY;
				}
			}
			
			// 問題No.
			setValue(v, R.id.QuestionNo, color, Integer.toString(position + 1)); 

			// 回答
			String answer = result.getAnswer();
			// Null is mapped to "", because String.valueOf on a null object would print "null".
			setValue(v, R.id.Answer, color, StringUtil.isNullOrEmpty(answer)? "": answer);

			// 正答
			String correct = result.getCorrect();
			setValue(v, R.id.Correct, color, StringUtil.isNullOrEmpty(correct)? "": correct);

			// 正答／不正解
			String correctOrNot = (result.getValue() == Result.ResultType.Correct)? "○" : "×";
			// The mark is ○ for a correct answer and × otherwise, in the row's color.
			setValue(v, R.id.CorrectOrNot, color, correctOrNot);

			return v;
		}
		
		/**
		 * Viewに値を設定
		 * @param convertView IDを含むView
		 * @param viewID View ID
		 * @param color Color
		 * @param data Value
		 */
		private <T> void setValue(View convertView, int viewID, int color, T data) {
			// This adapter's setValue hides the activity's method of the same name, so the calls
			// in getView reach this one.
			TextView text = (TextView)convertView.findViewById(viewID);
			text.setTextColor(color);
			text.setText(String.valueOf(data));
		}
	}

	/* (非 Javadoc)
	 * @see com.telvelio.android.quiz.BaseActivity#getContext()
	 */
	@Override
	public Context getContext() {
		// Returns the outer activity, not the adapter or an anonymous listener.
		return ResultActivity.this;
	}
}
