/*
 * Keeps one shared list of at most 100 quiz play records and saves or loads it as a single
 * serialized object in app-private storage. addHistory forces newest-first order, inserts the new
 * record at the front and drops the oldest past the cap, while sort can switch to ordering by
 * mode, accuracy and time. The sort flag is stored inside HistoryData, so it travels to and from
 * the file with the list. The totals are cached and change only when calcTotal runs.
 */
package com.telvelio.android.quiz.contents;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/*
 * 履歴の管理
 */
public class HistoryManager implements Serializable {
	/**
	 * HistoryData and History are non-static inner classes, so serializing them also writes their
	 * hidden reference to this manager, which therefore has to be Serializable too; a changed ID
	 * makes a saved file fail to load, and restoreAppDataFromFile then deletes it.
	 */
	private static final long serialVersionUID = 74830903398318680L;
	
	/**
	 * 最大履歴保存数
	 */
	public static final int MAX_HIST=100;
	
	// ソート種別
	private enum ESortType {
		DATE,	/* 日時順(新しい順)
		 */
		RESULT	/* ゲームモード順
				  ゲームモードが同じ場合は正解率が高い順
				  正解率もゲームモードも同じ場合は時間が速い順
				*/
		}
	
	/*
	 * 1履歴情報
	 */
	public class History implements Serializable {
		private static final long serialVersionUID = -4489588920655213582L;
		public Date mDate = new Date();		// 実行日時
		public ContentsManager.MODE mMode;	// ゲームモード
		public int mQustionCount;			// 出題数 
		public int mCorrectCount;			// 正解数
		public double mRate;				// 正解率
		public long mTime;					// 所要時間
		
		public History(ContentsManager.MODE mode, int qustionCount, int corecCount, long time) {
			mMode = mode;
			mQustionCount = qustionCount;
			mCorrectCount = corecCount;
			// 3 correct of 4 gives 0.75, and zero questions gives 0 rather than dividing by zero.
			mRate = mQustionCount==0 ? 0: (double)mCorrectCount/mQustionCount;
			mTime = time;
		}
	}
	
	// 履歴毎比較
	//
	// ソート順: ゲームモード>正解率(高い順)>時間(速い順)
	//		
	class ComparatorResult implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			 History h1 = (History)o1;
			 History h2 = (History)o2;
			 int cmp = h1.mMode.ordinal() - h2.mMode.ordinal();
			 if (cmp==0) {
				 // The rate difference is scaled to hundredths, truncated and negated so that
				 // higher rates come first: 0.80 against 0.75 gives -5, while 0.805 against 0.80
				 // truncates to 0 and falls through to comparing time.
				 cmp = (int)((h1.mRate - h2.mRate) * 100.0) * -1; 
				 if (cmp==0)
					 cmp = (int)(h1.mTime - h2.mTime);
			 }
			 return cmp;
		}
	}
	
	class ComparatorDate implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			 History h1 = (History)o1;
			 History h2 = (History)o2;
			 // Negating Date.compareTo puts later dates first.
			 int cmp = h1.mDate.compareTo(h2.mDate) * -1;
			 return cmp;
		}
	}
	
	/*
	 * ファイルに保存する履歴情報
	 */
	public class HistoryData implements Serializable {
		private static final long serialVersionUID = 1302353984239614015L;
		public ArrayList<History> mHistories = new ArrayList<History>();
		
		// 履歴の比較種別を選択
		private ESortType mESortType = ESortType.DATE;
	}
	
	private HistoryData mHistoryData = new HistoryData();				// 保存する履歴情報
	private int mTotalQuestionCount = 0;	// 履歴の合計問題数
	private int mTotalCorrectCount = 0;		// 履歴の合計正解数
	private int mTotalWrongCount = 0;		// 履歴の合計不正解数
	private double mTotalAccuracyRate = 0.0;	// 履歴の合計正解率	
	
	/*
	 * 履歴保存先ファイル名設定
	 */
	private static final String FILENAME = "histories";
		
	// for singleton
	private HistoryManager() {		
	}
	private static HistoryManager instance = new HistoryManager();
	
	private final String TAG = "HistoryManager";

	/*
	 * HistoryDataの取得
	 * 
	 * 戻り値
	 * 	HistoryData
	 */
	public HistoryData getHistoryData() {
		return mHistoryData;
	}
	/*
	 * HistoryManagerインスタンスの取得
	 * 
	 * 戻り値
	 * 	HistoryManager
	 */
	public static HistoryManager getInstance() {
		return instance;
	}
	
	/*
	 * 履歴の追加
	 * 
	 * 引数：
	 * 	mode ゲームモード
	 * 	qustionCount 出題数 
	 *  correct 正解数
	 * 	time 所要時間
	 */
	public void addHistory(ContentsManager.MODE mode, int qustionCount, int correct, long time){
		History hist = new History(mode, qustionCount, correct, time);
		// Puts the list in newest-first order so that inserting at index 0 keeps it sorted;
		// afterwards the flag stays DATE even if it was RESULT before.
		sort(ESortType.DATE);
		mHistoryData.mHistories.add(0, hist);
		if (mHistoryData.mHistories.size() > MAX_HIST) {
			mHistoryData.mHistories.remove(mHistoryData.mHistories.size()-1);
		}
	}
	
	/*
	 * 履歴のソート
	 * 
	 * 引数：
	 *  type ソート種別
	 */
	public void sort(ESortType type) {
		// The early return relies on the list already being in that order whenever the flag
		// matches, which addHistory keeps by inserting the newest record at the front.
		if (mHistoryData.mESortType == type)
			return;
		mHistoryData.mESortType = type;
		if (mHistoryData.mESortType == ESortType.DATE) {
			Collections.sort(mHistoryData.mHistories, new ComparatorDate());
		} else {
			Collections.sort(mHistoryData.mHistories, new ComparatorResult());
		}
	}
	
	/*
	 * 履歴のソート
	 */
	public void sort() {
		// Toggles between the orders: DATE becomes RESULT and RESULT becomes DATE.
		sort(mHistoryData.mESortType == ESortType.DATE ? ESortType.RESULT : ESortType.DATE);
	}
	
	/*
	 * 履歴の合計問題数を取得
	 * 
	 * 戻り値
	 * 	合計問題数
	 */	
	public int getTotalQuestionCount() {
		return mTotalQuestionCount;
	}
	
	/*
	 * 履歴の合計正解数を取得
	 * 
	 * 戻り値
	 * 	合計正解数
	 */	
	public int getTotalCorrectCount() {
		return mTotalCorrectCount ;
	}
	
	/*
	 * 履歴の合計誤答数を取得
	 * 
	 * 戻り値
	 * 	合計誤答数
	 */	
	public int getTotalWrongCount() {
		return mTotalWrongCount;
	}
	
	/*
	 * 履歴の合計正解率を取得
	 * 
	 * 戻り値
	 * 	合計正解率
	 */	
	public double getTotalAccuracyRate() {
		return mTotalAccuracyRate;
	}
	
	/*
	 * 履歴の合計を算出
	 */
	public void calcTotal() {
		// Example: records of 10 questions with 7 correct and 5 with 5 correct give 15 questions,
		// 12 correct, 3 wrong and a rate of 0.8.
		mTotalQuestionCount = 0;
		mTotalCorrectCount = 0;
		for (History history: mHistoryData.mHistories) {
			mTotalQuestionCount += history.mQustionCount;
			mTotalCorrectCount += history.mCorrectCount;
		}
		mTotalWrongCount = mTotalQuestionCount - mTotalCorrectCount;
		mTotalAccuracyRate = mTotalQuestionCount==0 ? 0 : ((double)mTotalCorrectCount) / mTotalQuestionCount;
	}

	/*
	 * 履歴情報の取得
	 * 
	 * 戻り値
	 *         履歴情報
	 */
	public ArrayList<History> getHistories(){
		return mHistoryData.mHistories;
	}
	
	/*
	 * 履歴のファイル書き込み
	 *
	 * 引数:
	 * 		context コンテキスト
	 * 
	 * 戻り値:
	 * 		なし
	 */	
	public synchronized void saveAppDataToFile(Context context) {
		try{
			FileOutputStream fos = context.openFileOutput(HistoryManager.FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(mHistoryData);
				os.close();
			} finally {
				fos.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	/*
	 * 履歴のファイル読み込み
	 *
	 * 引数:
	 * 		context コンテキスト
	 * 
	 * 戻り値:
	 * 		なし
	 */
	public synchronized void restoreAppDataFromFile(Context context) {

		try{
			FileInputStream fis = context.openFileInput(HistoryManager.FILENAME);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				// Replaces the whole HistoryData, including its sort flag; the totals keep their
				// old values until calcTotal runs.
				mHistoryData = (HistoryData)is.readObject();
				is.close();
			} finally {
				fis.close();
			}
		}catch(Exception e){
			try {
				// Any failure, including a missing file or an unreadable or incompatible object,
				// deletes the file and leaves the in-memory data as it was; errors from the delete
				// itself are ignored.
				context.deleteFile(HistoryManager.FILENAME);
			} catch (Exception ignore) {}
		}
	}	
}
