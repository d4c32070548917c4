/*
 * Builds quiz data from an XML stream and then post-processes it. load walks pull-parser events,
 * taking version, title and the random flag from the contents tag and handing each category tag to
 * the Category parser constructor. When the random flag is set it shuffles every category. It then
 * fills each "*" answer option with a value drawn from the other options of the same category.
 * Parse and I/O failures surface as ContentsException with E_LOAD_CONTENTS, and a contents tag
 * without a version raises E_INVALID_CONTENTS_VERSION.
 */
package com.telvelio.android.quiz.contents;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Contents {
	public final static int DEFAULT_TIME_LIMITS = 5;
	
	static final String CONTENTS_TAG = "contents";
	static final String CONTENTS_VERSION = "1.0";
	static final String ATTR_VER = "version";
	static final String ATTR_TITLE = "title";
	static final String ATTR_RANDOM = "random";
	/**
	 * Defaults to true; Boolean.valueOf turns any attribute text other than a case-insensitive
	 * "true" into false.
	 */
	boolean bRandom = true;
	String title = null;
	String version = null;
	ArrayList<Category> categorys = new ArrayList<Category>();
	
	public Contents() {
	}
	
	public boolean isRandom() {
		return bRandom;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getVersion() {
		return version;
	}
	
	public ArrayList<Category> getCategorys(){
		return categorys;
	}
	
	public int getCategoryCount() {
		return categorys.size();
	}
	
	public Category getCategorys(int index) {
		return categorys.get(index);
	}
	
	public int getQuestionCount(int categoryindex) {
		return getCategorys(categoryindex).getQuestionsCount();
	}
	
	public void clear() {
		// Only categories and title are reset; version and the random flag keep their values.
		categorys.clear();
		title = null;
	}
	
	public void load(InputStream is) throws ContentsException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			Reader r = null;
			// The reader decodes with the platform default charset; ContentsManager.load strips a
			// leading marker from the raw stream before calling here.
			r = new InputStreamReader(is);
			parser.setInput(r);
			
			//XMLPullParserの現在のEventTypeが文書の終わり(END_DOCUMENT)ではない場合
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT){
				switch (parser.getEventType()) {
				//XMLPullParserの現在のEventTypeが開始タグだった場合
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					//XMLPullParserの現在のタグ名が"contents"の場合
					if (CONTENTS_TAG.equals(tag)) {
						// Only the attributes of the contents tag are read here; its child tags
						// are reached by this same loop.
						LoadContentsTag(parser);
					}else
						//XMLPullParserの現在のタグ名が"category"の場合
						if (Category.CONTENTS_TAG.equals(tag)) {
							// The Category constructor returns with the parser on an end tag, and
							// the next() below moves past it.
							categorys.add(new Category(parser));
						}
					break;
					
				//XMLPullParserの現在のEventTypeが終了タグだった場合	
				case XmlPullParser.END_TAG:
					break;
				}
				parser.next();
			}
			if (bRandom) {
				//各カテゴリーの問題をシャッフルする。
				for (Category category : categorys) {
					category.shuffle();
				}
			}
			//ワイルドカード処理 
			for (Category category : categorys) {
				replaceWildcard(category);
			}			
		} catch (XmlPullParserException e) {
			String msg = String.format("Contents: XmlPullParserException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, msg);
		} catch (IOException e) {
			String msg = String.format("Contents: IOException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, msg);			
		}catch (ContentsException e) {
			throw e;
		}
	}

	/**
	 * カテゴリの全問題から実際の選択肢をかき集めて自動置換する。
	 * @param category カテゴリ
	 */
	private void replaceWildcard(Category category) {
		// The pool is every non-wildcard option value of every question in this category.
		ArrayList<Question> questions = category.getQuestions();
		ArrayList<String> items = new ArrayList<String>();
		for (Question question : questions) {
			for (Question.AnswerOption  option : question.getOptions()) {
				String val = option.Value;
				if (!val.equals("*")) {
					items.add(val);
				}
			}
		}
		//重複項目は間引く
		for (int i=items.size()-2; i >= 0; i--) {
			for (int j=items.size()-1; j > i; j--) {
				if (items.get(i).replace(" ", "").replace("　", "")
						.equals(items.get(j).replace(" ", "").replace("　", ""))) {
					items.remove(j);
				}
			}
		}
		//実際の置換処理
		for (Question question : questions) {
			ArrayList<Question.AnswerOption> options = question.getOptions();
			// The pool is reshuffled per question, and idx restarts at 0 for each question but is
			// shared by that question's wildcards, so two wildcards in one question never take the
			// same entry.
			Collections.shuffle(items);
			int idx=0;
			for (Question.AnswerOption option : options) {
				if (option.Value.equals("*")) {
					boolean bValid = false;
					// If every remaining pool entry collides with this question's options, the
					// wildcard stays as it is.
					while (bValid == false && idx < items.size()) {
						String str = items.get(idx++);
						bValid = true;
						for (Question.AnswerOption option2 : options) {
							// The check covers all options, including already replaced ones, and
							// is case-insensitive but, unlike the duplicate step, keeps spaces.
							if (str.equalsIgnoreCase(option2.Value)) {
								bValid = false;
							}
						}
						if (bValid) {
							//すべての回答項目に重複しないのでここで置換してループ脱出
							option.Value = str;
						}
					}
				}
			}
		}
	}
	
	/**
	 * contentsタグを読み込む。
	 * @param parser パーサー
	 * @throws ContentsException 
	 */
	private void LoadContentsTag(XmlPullParser parser) throws ContentsException {
		int count = parser.getAttributeCount();
		for(int i = 0; i < count; i++){
			if(ATTR_VER.equals(parser.getAttributeName(i))){
				version = parser.getAttributeValue(i);
			}
			if(ATTR_TITLE.equals(parser.getAttributeName(i))){
				title = parser.getAttributeValue(i);
			}
			if(ATTR_RANDOM.equals(parser.getAttributeName(i))){
				bRandom = Boolean.valueOf(parser.getAttributeValue(i));
			}
		}
		String error = null;
		// A missing version attribute aborts the whole load.
		if (version == null) {
			error = "version null";
		}
		
		if (error != null) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CONTENTS_VERSION, error);
		}
	}
}
