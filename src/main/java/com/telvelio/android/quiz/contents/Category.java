/*
 * Holds one quiz category: a title, a per-question time limit in seconds and an ordered list of
 * questions. The parser constructor expects the parser to sit on the category start tag. It reads
 * the title and time attributes there, then steps through events, creating a Question for each
 * question start tag and returning at the first end tag it meets. shuffle and sort reorder the
 * same list that getQuestions hands out, so callers holding that list see the new order.
 */
package com.telvelio.android.quiz.contents;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Category {
	static final String CONTENTS_TAG = "category";
	static final String ATTR_TITLE = "title";
	static final String ATTR_TIME = "time";
	
	String title = null;
	/**
	 * Default of 5 seconds, kept when the time attribute is absent.
	 */
	int limitSec = 5;
	ArrayList<Question> questions = new ArrayList<Question>();
	
	public Category(String title) {
		this.title = title;
	}
	
	public Category(String title, int timeLimits) {
		this.title = title;
		this.limitSec = timeLimits;
	}

	public Category(XmlPullParser parser) throws ContentsException{
		try {
			int count = parser.getAttributeCount();
			for(int i = 0; i < count; i++){
				if(ATTR_TITLE.equals(parser.getAttributeName(i))){
					title = parser.getAttributeValue(i);
				}
				if(ATTR_TIME.equals(parser.getAttributeName(i))){
					// A non-numeric value throws NumberFormatException, which the catches below do
					// not convert.
					limitSec = Integer.parseInt(parser.getAttributeValue(i));
				}

			}
			
			//XMLPullParserの現在のEventTypeが文書の終わり(END_DOCUMENT)ではない場合
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT){
				// The first pass sees the category start tag itself, which falls through because
				// its name is not question.
				switch (parser.getEventType()) {
				
				//XMLPullParserの現在のEventTypeが開始タグだった場合
				case XmlPullParser.START_TAG:
					//XMLPullParserの現在のタグ名が"question"の場合
					if ("question".equals(parser.getName())) {
						// Numbers run 1, 2, 3 in document order, which sort restores after a
						// shuffle; every question gets the limit read above.
						questions.add(new Question(questions.size()+1, parser, limitSec));
					}
					break;
					
				//XMLPullParserの現在のEventTypeが終了タグだった場合	
				case XmlPullParser.END_TAG:
					return;//無事に終了タグまでたどり着けているはずなのでここで制御を返す。
				}
				parser.next();
			}
		}catch (XmlPullParserException e) {
			String msg = String.format("Category: XmlPullParserException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, msg);
		} catch (IOException e) {
			String msg = String.format("Category: IOException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, msg);			
		}catch (ContentsException e) {
			throw e;
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getLimitsSec() {
		return limitSec;
	}
	
	public int getQuestionsCount() {
		return questions.size();
	}
	
	public ArrayList<Question> getQuestions() {
		return questions;
	}
	
	public void shuffle() {
		Collections.shuffle(questions);
	}
	
	public void sort() {
		Collections.sort(questions, new Comparator<Question>(){
			@Override
			public int compare(Question lhs, Question rhs) {
				return lhs.getNo() - rhs.getNo();
			}
		});
	}
}
