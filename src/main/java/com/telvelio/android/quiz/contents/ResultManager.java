/*
 * Tracks per-question results for each category, one CategoryResult per category in the order
 * returned by contents.getCategorys(), each pre-filled with None results sized to that category's
 * question count. Callers overwrite slots with setResult and query counts, perfection, unanswered
 * slots and accuracy by category index, where -1 in isPerfect and isCanceled means all categories.
 * newResult swaps in a single category at index 0.
 */
package com.telvelio.android.quiz.contents;

import java.util.ArrayList;

public class ResultManager{
    ArrayList<CategoryResult> Results = new ArrayList<CategoryResult>();

    public ResultManager(Contents contents) {
    	for(Category c : contents.getCategorys())
    	{
    		CategoryResult cr = new CategoryResult(c.getQuestionsCount());
    		Results.add(cr);
    	}
    }
    
	//
	// パーフェクトであるかを問い合わせる
	//
    public boolean isPerfect(int categoryIndex)
    {
    	// 全カテゴリの問い合わせ
    	if (categoryIndex == -1)
    	{
    		for (CategoryResult r : Results)
    		{
    			if (!r.isPerfect())
    			{
    				return false;
    			}
    		}
    		// With no categories this returns true, since no category fails the check.
    		return true;
    	}

    	// 個別カテゴリ
        return Results.get(categoryIndex).isPerfect();
    }

	//
	// 未回答があるかを問い合わせる
	//
    public boolean isCanceled(int categoryIndex)
    {
    	// 全カテゴリの問い合わせ
    	if (categoryIndex == -1)
    	{
    		for (CategoryResult r : Results)
    		{
    			if (r.isCanceled())
    			{
    				return true;
    			}
    		}
    		return false;
    	}

    	// 個別カテゴリ
    	return Results.get(categoryIndex).isCanceled();
    }

	//
	// 新規問題で結果作成(単一カテゴリ)
	//
    public void newResult(int question_count)
    {
    	// Discards every category, so after this only index 0 is valid.
    	Results.clear();
    	CategoryResult cr = new CategoryResult(question_count);
    	Results.add(cr);
    }
    
	//
	// 正解数を取得
	//
    public int getCorrectCount(int categoryIndex)
    {
        return Results.get(categoryIndex).getCorrectCount();
    }
    
	//
	// 不正解数を取得
	//
    public int getWrongCount(int categoryIndex)
    {
        return Results.get(categoryIndex).getWrongCount();
    }
    
	//
	// 正解率を取得
	//
    public double getAccuracyRate(int categoryIndex)
    {
    	return getResult(categoryIndex).getAccuracyRate();
    }
    
	//
	// 統計の設定（これを使う場合は問題数分だけセットすること）
	//
    public void setResult(int categoryIndex, int qno, Result r)
    {
    	// set replaces an existing slot, so qno must be below the question count given when the
    	// category was created; a higher value throws IndexOutOfBoundsException.
    	Results.get(categoryIndex).Results.set(qno, r);
    }

	//
	// カテゴリのデータをクリア
	//
    public void reset(int categoryIndex)
    {
    	CategoryResult r = getResult(categoryIndex);
    	r.reset();
    }

	//
	// 全データをクリア(複数カテゴリ用）
	//
    public void clearAll()
    {
    	// After this every index lookup fails until newResult adds a category again.
    	Results.clear();
    }

	//
	// カテゴリの結果を取得
	//
    CategoryResult getResult(int categoryIndex)
    {
        return Results.get(categoryIndex);
    }

    public class CategoryResult {
    	ArrayList<Result> Results = new ArrayList<Result>();
    	
    	public CategoryResult(int size)
    	{
    		for(int i=0; i<size; ++i)
    		{
    			Results.add(new Result());
    		}
    	}

    	public ArrayList<Result> getResults()
    	{
    		return Results;
    	}

    	public void reset()
    	{
    		for(Result r: Results)
    		{
    			r.reset();
    		}
    	}

    	public boolean isPerfect()
    	{
    		for(Result r: Results)
    		{
    			if (r.value == Result.ResultType.Correct)
    			{
    				continue;
    			}
    			return false;
    		}
    		// An empty category counts as perfect.
    		return true;
    	}

    	public boolean isCanceled()
    	{
    		for(Result r: Results)
    		{
    			// A None slot is one never set or since reset, and it counts as unanswered.
    			if (r.value == Result.ResultType.None)
    			{
    				return true;
    			}
    		}
    		return false;
    	}
    	
    	public int getCorrectCount()
    	{
    		int correct=0;
    		for(Result r: Results)
    		{
    			if (r.value == Result.ResultType.Correct)
    			{
    				correct++;
    			}
    		}
    		return correct;
    	}
    	
    	public int getWrongCount()
    	{
    		int wrong=0;
    		for(Result r: Results)
    		{
    			if (r.value == Result.ResultType.Wrong)
    			{
    				wrong++;
    			}
    		}
    		return wrong;
    	}
    	
    	public long getTotalmillSec()
    	{
    		long total_msec=0;
    		for(Result r: Results)
    		{
    			total_msec += r.getMilliSec();
    		}
    		return total_msec;
    	}
    	
    	public double getAccuracyRate()
    	{
    		// Divides by all slots, answered or not: 3 correct out of 5 slots gives 0.6 even if
    		// only those 3 were answered, and zero slots gives 0.0/0, which is NaN.
    		return (double)getCorrectCount()/Results.size();
    	}
    }
}
