/*
 * Records the outcome of one question: correct, wrong or not yet answered, plus the elapsed
 * milliseconds, the correct answer, the user's answer and a retry flag.
 */
package com.telvelio.android.quiz.contents;

/**
 * 問題ごとの回答結果
 */
public class Result {

	public enum ResultType{None,Correct,Wrong};
	ResultType value = ResultType.None;    
	private boolean mRetry = false;
	long milliSec = 0;
	String correct = null;	// 正解を保存
	String answer  = null;	// ユーザが選択した回答を保存(選択していない場合null)

	public Result()
	{
		value = ResultType.None;
		milliSec = 0;
	}
    public Result(String answer, String correct, ResultType value, long milliSec, boolean retry)
    {
        this.value = value;
        this.milliSec = milliSec;
        this.correct = correct;
        this.answer = answer;
        this.mRetry = retry;
    }

    public ResultType getValue()
    {
        return value;
    }
    
    public boolean isRetry(){
    	return mRetry;
    }
    public void setRetry(boolean retry){
    	mRetry = retry;
    }

    public long getMilliSec()
    {
        return milliSec;
    }

    public String getCorrect()
    {
        return correct;
    }

    /**
     * ユーザが選択した回答を取得。
     * @return　ユーザが選択した回答。選択していない場合は空文字
     */
    public String getAnswer(){
    	// Null, meaning no choice was made, is returned as an empty string.
    	if ( answer == null ){
    		return "";
    	}else{
    		return answer;
    	}
    }

    /**
     * Clears the outcome back to None but leaves the retry flag unchanged.
     */
    public void reset()
    {
		value = ResultType.None;
		milliSec = 0;
		correct  = null;
		answer   = null;
    }
}
