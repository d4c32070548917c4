/*
 * Holds one quiz question: its text, an optional resource name, a time limit, the answer options
 * and the correct-option strings. It is built either from values passed in or by reading events
 * from an XmlPullParser positioned inside a question element. The parsing constructor remembers
 * the last start tag name and routes each non-blank text node by that name, stopping at the
 * closing question tag. getCorrect returns the first answer option, and comment text is carried
 * inside the correct-option list.
 */
package com.telvelio.android.quiz.contents;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * コンテンツ内の質問情報
 */
public class Question {
	
    // 問題・選択肢・正解の答え
    String text= null;
    String Resource = null;    
    ArrayList<String> correct_options = new ArrayList<String>();
    int limitSec = -1;
    
    public ArrayList<AnswerOption> Answers = new ArrayList<AnswerOption>();
    int questionNo = -1;
	
    public static class AnswerOption
    {
        public String Value=null;
        public AnswerOption(String value) { Value=value; }
    }
	
    static final String CONTENTS_TAG ="question";
    static final String QUESTION_TAG="question.text";
    static final String QUESTION_RES="question.resource";
    static final String QUESTION_CORRECT_OPTION="question.correct_option";
    static final String QUESTION_CORRECT_OPTIONS="question.correct_options";
    static final String QUESTION_OPTION="option";
    static final String QUESTION_LIMIT="question.limit";

    //
    // コンストラクタ
    //
    public Question(int sCount, String question, String sResource, int sLimitSec, ArrayList<String>sCorrect_options)
    {
        text = question;
        Resource = sResource;
        limitSec = sLimitSec;
        questionNo = sCount;
        // Stores the caller's list itself; Answers stays empty with this constructor.
        correct_options = sCorrect_options;
    }

    //
    // コンストラクタ(直接選択肢付き)
    //
    public Question(int sCount, String question, String sResource, int sLimitSec, ArrayList<String> sOptions, ArrayList<String>sCorrect_options)
    {
        text = question;
        Resource = sResource;
        limitSec = sLimitSec;
        questionNo = sCount;
        correct_options = sCorrect_options;
        for(String opt : sOptions)
        {
        	Answers.add(new AnswerOption(opt));
        }
    }
    
	/**
	 * Reading starts at the parser's current event without advancing first, so the caller may pass
	 * the parser on the question start tag; sLimitSec is kept unless a question.limit element
	 * overrides it.
	 */
	public Question(int sCount, XmlPullParser xpp, int sLimitSec) throws ContentsException
	{
	    String currentTag = null;
	
	    try
	    {
	    	limitSec = sLimitSec;
	        questionNo = sCount;
	        int eventType = xpp.getEventType();
	        boolean done=false;
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	    	    switch (eventType) {
	    	    case XmlPullParser.START_DOCUMENT:
	    	        break;
	    	    case XmlPullParser.START_TAG:
	    		    // 新しい要素が始まると、現在読み込んでいる要素名を変数 currentTag に保存しておく
	    		    currentTag = xpp.getName();
	    		    break;
	    	    case XmlPullParser.END_TAG:
	    	    	if (CONTENTS_TAG.equals(xpp.getName()))
	    	    	{
	    	    		// The loop exits right after this end tag without calling next, so the
	    	    		// parser is left on the closing question tag for the caller.
	    	    		done=true;
	    	    	}
	    	        break;
	    	    case XmlPullParser.TEXT:
	    		    // 要素内のテキストが出現した場合、現在読み込んでいる要素名に応じた
	    		    // 処理を行う。
	    		    String text = xpp.getText();
	    		    // ただしスペース文字だけの場合化を除き、タグ内のテキストだけ処理するようにする
	    		    if (text.trim().length() != 0) {
		    		    if (QUESTION_TAG.equals(currentTag)) {
		    		       this.text = text;
		    		    } else if (QUESTION_RES.equals(currentTag)) {
		     		       Resource = text;
		    		    } else if (QUESTION_LIMIT.equals(currentTag)) {
		     		       // Integer.valueOf throws NumberFormatException on non-numeric text,
		     		       // which is not caught here and reaches the caller unwrapped.
		     		       limitSec = Integer.valueOf(text);
		    		    } else if (QUESTION_CORRECT_OPTION.equals(currentTag)) {
		    		       correct_options.add(text);
		    		    } else if (QUESTION_CORRECT_OPTIONS.equals(currentTag)) {
		    		        // 正解選択肢グループ直下のテキストは無視する
		    		    } else if (QUESTION_OPTION.equals(currentTag)) {
		    		       Answers.add(new AnswerOption(text));
		    		    }
	    		    }
	    		    break;
	    	    }
	
	    	    if (done == true)
	    	    {
	    	    	break;
	    	    }
	    	    eventType = xpp.next();
	        }
	    }
	    catch (XmlPullParserException e)
	    {
			String fmt = String.format("Question: XmlPullParserException(%s)", e.getMessage());
			// Parser errors and I/O errors both become a ContentsException with code
			// E_LOAD_CONTENTS that keeps only the cause's message.
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, fmt);
	    }
	    catch (IOException e)
	    {
			String fmt = String.format("Question: IOException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, fmt);
	    }	
	}

	//
	// 問題文の取得
	//
    public String getText()
    {
        return text;
    }
    
	//
	// リソースの取得
	//
    public String getResource()
    {
        return Resource;
    }

	//
	// リソースの有無
	//
    public boolean hasResource()
    {
        // Null and the empty string both count as no resource.
        return (Resource != null && Resource.length() != 0);
    }

	//
	// 正解の選択肢の取得
	//
    public ArrayList<String> getCorrectOptions()
    {
        return correct_options;
    }

	//
	// 制限時間の取得
	//
    public int getLimitSec()
    {
        return limitSec;
    }

	//
	// 選択肢の取得
	//
    public ArrayList<AnswerOption> getOptions()
    {
        return Answers;
    }

	//
	// 質問番号の取得
	//
    public int getNo()
    {
        return questionNo;
    }

	//
	// 時間制限の有無
	//
    public boolean HasTimeLimits()
    {
        // The default -1, zero and 1 all count as no limit.
        return (limitSec > 1);
    }

	//
    // 正解の取得(先頭の選択肢)
    //
    public String getCorrect() throws ContentsException
    {
    	if (Answers.size() == 0)
    	{
            throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, "Option size is zero");
    	}
    	
        // The first option is taken as the correct one.
        return Answers.get(0).Value;
    }

	//
    // 解説の取得
    //
    public String getComment()
    {
    	for(String s: correct_options)
    	{
        	final String comment="COMMENT:";
    		// Returns the full matching entry with its COMMENT: prefix still on, or null when no
    		// entry starts with it.
    		if (s.startsWith(comment))
    		{
    			return s;
    		}
    	}
    	
        return null;
    }
}
