/*
 * Process-wide singleton that owns the loaded Contents and a ResultManager and tracks the current
 * category and question. load comes first, then selectCategory, then one of resetNormal,
 * resetRandomN or resetRetry. After that, getNext is called until it returns null, with setResult
 * recording each answer. The mode set by the reset call decides how getNext, isLast, the counts
 * and the accuracy rate read currentQuestion. FULL walks the whole category, RANDOM_N stops after
 * a fixed count, and RETRY visits only questions previously answered Wrong.
 */
package com.telvelio.android.quiz.contents;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.telvelio.android.quiz.common.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ContentsManager {
	private static ContentsManager instance = new ContentsManager();
	private MODE mMode = MODE.FULL;
	public  enum MODE {
		FULL,
		RETRY,
		RANDOM_N
	}
	/**
	 * Position within mRetryQuestions; -1 before the first getNext of a retry run.
	 */
	private int mRetryIndex = 0;
	private int mRandomNCount = 0;
	/**
	 * Indices into the current category's results whose value was Wrong, collected by resetRetry.
	 */
	private ArrayList<Integer> mRetryQuestions = new ArrayList<Integer>();
	Contents Contents = null;
	/**
	 * Index into the current category's question list; -1 means nothing fetched yet, and getNext
	 * pre-increments it.
	 */
	int currentQuestion = -1;
	int curretnCategory = -1;
	ResultManager Results = null;
	
	private ContentsManager() {}	
	
	public MODE getMode() {
		return mMode;
	}
	
	public void initMode() {
		this.mMode = MODE.FULL;
	}
	
	public static ContentsManager getInstance(){
		return instance;
	}

	public void selectCategory(int idx) throws ContentsException{
		if (Contents == null) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, "Contents is null");
		}
		int cnt = Contents.getCategoryCount();
		if (cnt == 0 || idx >= cnt) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, 
					String.format("Category count is %d", cnt));
		}
		// Changing category drops the question position but keeps the mode and the stored results.
		curretnCategory = idx;
		currentQuestion = -1;
	}
	
	public void resetNormal() throws ContentsException {
		mMode=MODE.FULL;
		// Replaces the ResultManager, so results held for other categories are no longer reachable
		// from here.
		Results = new ResultManager(Contents);
		reset();
	}
	
	private void reset() throws ContentsException {
		if (curretnCategory == -1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, "curretnCategory is -1");
		}
		Results.reset(curretnCategory);
		currentQuestion = -1;
		// The question order changes on every FULL or RANDOM_N restart; RETRY does not come
		// through here, so its indices still match the order of the previous run.
		if (Contents.isRandom()) {
			getCurrentCategory().shuffle();
		}
	}

	public void resetRetry() throws ContentsException {
		// The mode is set before the category check, so a call that throws still leaves RETRY in
		// effect.
		mMode=MODE.RETRY;
		if (curretnCategory == -1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, "curretnCategory is -1");
		}
		currentQuestion = -1;
		mRetryQuestions.clear();
		// Every result gets its retry flag set or cleared; only those equal to Wrong are added to
		// the retry list.
		for(int i=0; i<getResult().getResults().size(); i++) {
			if (getResult().getResults().get(i).getValue() == Result.ResultType.Wrong) {
				getResult().getResults().get(i).setRetry(true);
				mRetryQuestions.add(i);
			}
			else {
				getResult().getResults().get(i).setRetry(false);
			}
		}
		// Starts at -1 so the first getNext moves it to 0.
		mRetryIndex = -1;
	}	
	
	public void resetRandomN(int count) throws ContentsException {
		mRandomNCount = count;
		mMode=MODE.RANDOM_N;
		// The count is not checked against the category size; getNext also stops at the category
		// end, so a larger count ends the run early.
		Results.newResult(mRandomNCount);
		reset();
	}	
	
	public boolean isPerfect() throws ContentsException {
		if (Results == null) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_RESULT_OP, "Result is null");
		}
		// Only FULL runs can be perfect; RETRY and RANDOM_N always report false.
		if (mMode==MODE.FULL) {
			return Results.isPerfect(curretnCategory);
		}
		else {
			return false;
		}
	}

	public boolean isCanceled() throws ContentsException {
		if (Results == null) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_RESULT_OP, "Result is null");
		}
		return Results.isCanceled(curretnCategory);
	}

	/**
	 * Empties the data but keeps the Contents and Results objects and the selected indices.
	 */
	public void clear() {
		if (Contents != null) {
			Contents.clear();
		}
		if (Results !=null) {
			Results.clearAll();
		}
	}
	
	public void load(Resources r, String resource) throws ContentsException {
		try {
			// Contents is replaced before the asset is opened, so after a failed load Results
			// still refers to the previous data.
			Contents = new Contents();
			
			AssetManager am = r.getAssets();
			InputStream is = am.open(getLocalizedFilename(am, resource));
			try {
				// The marker is skipped on the raw stream because Contents.load wraps this same
				// stream in a reader.
				FileUtil.eatBom(is);
				Contents.load(is);
			} finally {
				is.close();
			}
			
			//Resultオブジェクトも作成する。
			Results = new ResultManager(Contents);
		} catch (IOException e) {
			String msg = String.format("ContentsManager load: IOException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, msg);			
		}catch (ContentsException e) {
			throw e;
		}
	}
	
	public void setResult(Result r) {
		// In RETRY mode currentQuestion holds the original question index, so a retry answer
		// overwrites the earlier result for that question.
		Results.setResult(curretnCategory, currentQuestion, r);
	}
	
	public Category getCurrentCategory() throws ContentsException{
		if (curretnCategory == -1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, "curretnCategory is -1");
		}
		return Contents.getCategorys(curretnCategory);
	}
	
	public boolean isLast() throws ContentsException {
		// Valid only after at least one getNext since the last reset.
		if (currentQuestion==-1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_QUESTION_INDEX, 
					"currentQuestion is -1");
		}
		if (mMode == MODE.RANDOM_N) {
			// With a count of 3 this is true when currentQuestion is 2.
			return (currentQuestion==(mRandomNCount-1));
		}
		else if (mMode == MODE.RETRY) {
			return (mRetryIndex == (mRetryQuestions.size()-1));
		}
		else {
			return (currentQuestion==(getCurrentCategory().getQuestionsCount()-1));
		}
	}
	
	public Question getNext() throws ContentsException {
		// Pre-increments, so the first call after a reset gives index 0. In RETRY mode
		// currentQuestion is overwritten with the stored index each time. Example: Wrong at [0, 2]
		// in five questions gives question 0, then question 2, and the third call returns null
		// when mRetryIndex reaches 2.
		currentQuestion++;
		if (mMode == MODE.RANDOM_N && currentQuestion == mRandomNCount) {
			return null;
		}
		if (currentQuestion==getCurrentCategory().getQuestionsCount()) {
			return null;
		}
		if (mMode == MODE.RETRY) {
			mRetryIndex++;
			if (mRetryIndex == mRetryQuestions.size()) {
				return null;
			}
			currentQuestion = mRetryQuestions.get(mRetryIndex);
			
			return getCurrentCategory().getQuestions().get(currentQuestion);
		}
		else {
			return getCurrentCategory().getQuestions().get(currentQuestion);
		}
	}
	
	public int getCurrentQuestionIndex() throws ContentsException {
		if (currentQuestion==-1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_QUESTION_INDEX, 
					"currentQuestion is -1");
		}
		// The result is a 1-based position in the run: the retry position in RETRY mode, otherwise
		// the question index plus one.
		if (mMode == MODE.RETRY) {
			return mRetryIndex+1;
		}
		else {
			return currentQuestion+1;
		}
	}
	
	public int getQuestionsCount() throws ContentsException {
		if (curretnCategory == -1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, 
					"curretnCategory is -1");
		}
		if (mMode == MODE.RETRY) {
			return mRetryQuestions.size();
		}
		else if (mMode == MODE.RANDOM_N) {
			return mRandomNCount;
		}
		else {
			return getCurrentCategory().getQuestionsCount();
		}
	}
	
	public int getCorrectCount() throws ContentsException {
		if (curretnCategory == -1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, 
					"curretnCategory is -1");
		}
		if (mMode == MODE.RETRY) {
			return checkRetryResultCount(Result.ResultType.Correct);
		}
		else {
			return Results.getCorrectCount(curretnCategory);
		}
	}

	private int checkRetryResultCount(Result.ResultType type) throws ContentsException {
		int cnt = 0;
		for(int i=0; i < mRetryQuestions.size(); i++) {
			// j indexes the category's results, not the position in the retry run.
			int j = mRetryQuestions.get(i);
			cnt += (getResult().getResults().get(j).getValue() == type)?1:0;
		}
		return cnt;
	}
	
	public int getWrongCount() throws ContentsException {
		if (curretnCategory == -1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, 
					"curretnCategory is -1");
		}
		if (mMode == MODE.RETRY) {
			return checkRetryResultCount(Result.ResultType.Wrong);
		}
		else {
			return Results.getWrongCount(curretnCategory);
		}
		
	}
	
	public double getAccuracyRate() throws ContentsException {
		if (curretnCategory == -1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, 
					"curretnCategory is -1");
		}
		if (mMode == MODE.RETRY) {
			// With an empty retry list this is 0.0/0.0, which yields NaN; 2 correct of 3 retried
			// gives about 0.667.
			return (double)getCorrectCount() / (double)mRetryQuestions.size();
		}
		else if (mMode == MODE.RANDOM_N) {
			// The requested count is the denominator, e.g. 3 correct with a count of 5 gives 0.6.
			return (double)Results.getCorrectCount(curretnCategory) / (double)mRandomNCount;			
		}
		else {
			return Results.getAccuracyRate(curretnCategory);
		}
	}

	public ResultManager.CategoryResult getResult() throws ContentsException {
		if (curretnCategory == -1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, 
					"curretnCategory is -1");
		}
		return Results.getResult(curretnCategory);
	}
	
	public long getTime() throws ContentsException {
		if (curretnCategory == -1) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, 
					"curretnCategory is -1");
		}
		return Results.getResult(curretnCategory).getTotalmillSec();
	}
	
	public String getVersion() {
		return Contents.getVersion();
	}
	
	//ローカライズされたファイルがあればそのファイル名を返す。
	private String getLocalizedFilename(AssetManager assets, String fn) {
		// replace substitutes every dot: quiz.xml with language ja gives quiz-ja.xml, but a.b.xml
		// gives a-ja.b-ja.xml.
		String fn2 = fn.replace(".", "-" + Locale.getDefault().getLanguage() + ".");
		try {
			// Opening and at once closing the candidate is the existence test; any IOException
			// falls back to the original name.
			assets.open(fn2).close();
			return fn2;
		}
		catch(java.io.IOException e) {
			return fn;
		}
	}	
}
