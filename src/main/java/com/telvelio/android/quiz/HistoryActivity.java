/*
 * Shows quiz history: totals from the shared HistoryManager at the top and one list row per past
 * session below. Sorting asks the manager to sort, then tells the adapter to redraw. Setup runs in
 * one try block, so a failure is logged and the screen is left partly built. The list panel drops
 * in from above with a bounce when the screen opens.
 */
package com.telvelio.android.quiz;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelio.android.ad.ADUtility;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.contents.HistoryManager.History;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryActivity extends BaseActivity {

	private final static String TAG = "ResultActivity";
	
	private ListView mListView = null;
	private HistoryListAdapter mAdapter = null;

	/**
	 * Adapter over the given History list. mNow is read once at construction, so every row's
	 * choice between date and time compares against that same moment.
	 */
	private class HistoryListAdapter extends BaseAdapter {
		ArrayList<History> mHistories = null;
		Date mNow;

		public HistoryListAdapter(Context context, ArrayList<History> histories) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mHistories = histories;
			mNow = new Date();
		}

		@Override
		public int getCount() {
			return mHistories.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and all six fields are rewritten below, so no stale values
			// remain.
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.history_list, null);
			}

			History h = mHistories.get(position);
			String pattern = "MM/dd";
			// An entry from the same day as mNow shows HH:mm; any other shows MM/dd.
			if (h.mDate.getDate() == mNow.getDate() && h.mDate.getMonth() == mNow.getMonth()
					&& h.mDate.getYear() == mNow.getYear()) {
				pattern = "HH:mm";
			}

			setValue(view, R.id.IDHisDate, Color.BLACK, new SimpleDateFormat(
					pattern).format(h.mDate));
			setValue(view, R.id.IDHisMode, Color.BLACK, cnvModeToString(h.mMode));
			setValue(view, R.id.IDHisQuestionCount, Color.BLACK,
					Integer.toString(h.mQustionCount));
			setValue(view, R.id.IDHisCorrectCount, Color.BLACK,
					Integer.toString(h.mCorrectCount));
			// mRate is scaled by 100 with one decimal: 0.755 shows as 75.5.
			setValue(view, R.id.IDHisRate, Color.BLACK, String.format("%.1f",
					h.mRate*100));

			// mTime is divided by 1000 and shown with one decimal: 12340 shows as 12.3.
			double time = h.mTime;
			time = time / 1000.0;
			setValue(view, R.id.IDHisTime, Color.BLACK,
					String.format("%.1f", time));

			return view;
		}

		/**
		 * Sets one child's color and text. String.valueOf turns a null value into the text "null".
		 */
		private <T> void setValue(View view, int id, int color, T value) {
			TextView textView = (TextView) view.findViewById(id);
			textView.setTextColor(color);
			textView.setText(String.valueOf(value));
		}

		private LayoutInflater inflater;
	}

	/**
	 * コンストラクタ
	 */
	public HistoryActivity() {
	}

	/**
	 * Any mode other than FULL, RANDOM_N and RETRY gets an empty label.
	 */
	private String cnvModeToString(ContentsManager.MODE mode) {
		String s = "";
		if (mode == ContentsManager.MODE.FULL) {
			s = getString(R.string.mode_full);
		} else if (mode == ContentsManager.MODE.RANDOM_N) {
			s = getString(R.string.mode_random);
		} else if (mode == ContentsManager.MODE.RETRY) {
			s = getString(R.string.mode_retry);
		}
		return s;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// コンテント設定
			setContentView(R.layout.activity_history);

			// AD設定
			mADUtility = new ADUtility(this);
			mADUtility.showAD(R.id.adView);

			// 履歴マネージャ
			final HistoryManager mgr = HistoryManager.getInstance();
			mgr.calcTotal();

			// 集計データ表示
			setValue(R.id.TxtQuestionCount,
					mgr.getTotalQuestionCount());
			setValue(R.id.TxtCorrectCount, mgr.getTotalCorrectCount());
			setValue(R.id.TxtWrongCount, mgr.getTotalWrongCount());
			// The rate is scaled by 100 and followed by a literal percent sign: 0.8 shows as
			// 80.0%.
			setValue(R.id.TxtAccuracyRate, String.format("%.1f%%", mgr.getTotalAccuracyRate()*100));

			// リストビュー
			mListView = (ListView) findViewById(R.id.resultList);
			mAdapter = new HistoryListAdapter(this,
					mgr.getHistories());
			mListView.setAdapter(mAdapter);
			mListView.setScrollingCacheEnabled(false);
			mListView.setFadingEdgeLength(0);

			// 着地アニメーション
			View layout = findViewById(R.id.MainListView);
			// The panel starts 1500px above its place and moves down over 1000 ms. setFillAfter
			// keeps it at the end position.
			TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f,
					-1500.0f, 0.0f);
			animation.setDuration(1000);
			animation.setInterpolator(new BounceInterpolator());
			animation.setFillAfter(true);
			layout.startAnimation(animation);

		} catch (Exception e) {
			// Any exception during setup is only logged with its message, and the activity stays
			// open.
			QLog.e(this, e.getMessage());
		}
	}


	/**
	 * Writes String.valueOf(value) into the TextView with the given id, leaving its color
	 * unchanged.
	 */
	private <T> void setValue(int id, T value) {
		TextView textView = (TextView) findViewById(id);
		textView.setText(String.valueOf(value));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_SORT, 0, R.string.menu_sort).setIcon(android.R.drawable.ic_menu_sort_by_size);
		menu.add(0, MENU_ID_BACK, 0, R.string.menu_back).setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * These are declared after their use in onCreateOptionsMenu, but as constant instance fields
	 * they are set before any menu method runs.
	 */
	private final int MENU_ID_SORT = android.view.Menu.FIRST;
	private final int MENU_ID_BACK = android.view.Menu.FIRST + 1;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case MENU_ID_SORT:
			sort();
			break;
		case MENU_ID_BACK:
			finish();
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	/**
	 * 履歴のソート
	 */
	private void sort() {
		HistoryManager mgr = HistoryManager.getInstance();
		// After the manager sorts, notifyDataSetChanged makes the list redraw its rows from the
		// adapter's History list.
		mgr.sort();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the activity itself as its Context.
	 */
	public Context getContext() {
		return this;
	}

}
