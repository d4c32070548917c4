/*
 * Shows a dialog of follow-up actions for a quiz answer: web search, a page built from an http
 * option, a map, a comment page or rechecking the question. showIntentMenu finds option strings by
 * prefix and builds Items. Each Item's title fills the dialog list, and its type and parameter
 * pick the Intent launched on a tap.
 */
package com.telvelio.android.quiz;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telvelio.android.quiz.common.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * オプションチェックサービスコンテナ
 * 
 */
public class CorrectOptionSrvc {

	private Context mContext = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public CorrectOptionSrvc(Context context) {
		mContext = context;
	}

	/**
	 * True when the text parses as a double, such as "12" or "3.5".
	 */
	private boolean isNumber(String n){   
	    try{
	        Double.parseDouble(n);
	    }catch(NumberFormatException e){
	        return false;
	    }
	    return true;
	}

	enum EFunc {
		QUERY, HTTP, HTTP_GOOGLEMAPS, GEO, COMMENT, CHECK
	}

	private final String OPTION_TYPE_QUERY = "QUERY:";
	private final String OPTION_TYPE_HTTP = "http://";
	private final String OPTION_TYPE_GOOGLEMAPS = "http://maps.google.com/maps";
	private final String OPTION_TYPE_GEO = "geo:";
	private final String OPTION_TYPE_COMMENT = "COMMENT:";
	private class Item {
		EFunc mEFunc;
		String mTitle;
		String mParam;

		public Item(EFunc func, String title, String param) {
			mEFunc = func;
			mTitle = title;
			mParam = param;
		}
	}

	/**
	 * Returns the index of the first option at or after start that begins with key, or -1 when
	 * none does.
	 */
	private int checkOption(ArrayList<String> options, String key, int start) {
		String option;
		int i = 0;

		for (i=start; i < options.size(); i++) {
			option = options.get(i);
			if (option.startsWith(key)) {
				break;
			}
		}
		if (i >= options.size()) {
			i = -1;
		}
		return i;
	}

	/**
	 * IntentメニューDialog表示
	 * 
	 * @param no
	 * @param question
	 * @param correctOption
	 * @param options
	 */
	public void showIntentMenu(int no, String question, String correctOption, ArrayList<String> options) {
		if (options == null) {
			options = new ArrayList<String>();
		}
		if (StringUtil.isNullOrEmpty(correctOption)) {
			return;
		}
		
		// 問題本文、外部参照URL作成
		if (isNumber(correctOption)) {
		} else {
			// A numeric correct option keeps the question as the search subject. Any other correct
			// option becomes the subject and the dialog title.
			question = correctOption;
		}

		final ArrayList<Item> itemList = new ArrayList<Item>();

		// オプション生成
		int indexQuery;
		int indexHttp;
		int indexHttpGeo;
		int indexGoogleMaps;
		int indexComment;
		indexQuery = checkOption(options, OPTION_TYPE_QUERY, 0);
		indexHttp = checkOption(options, OPTION_TYPE_HTTP, 0);
		indexHttpGeo = checkOption(options, OPTION_TYPE_GEO, 0);
		indexGoogleMaps = checkOption(options, OPTION_TYPE_GOOGLEMAPS, 0);
		indexComment = checkOption(options, OPTION_TYPE_COMMENT, 0);
		if (indexHttp == indexGoogleMaps) {
			indexHttp = checkOption(options, OPTION_TYPE_HTTP, indexGoogleMaps + 1);
		}
		if (indexQuery >= 0) {
			// Takes the text between the first and second colon: "QUERY:Tokyo" gives "Tokyo".
			question = options.get(indexQuery).split(":")[1];
		}
		if (indexHttp >= 0) {
			try {
				// Every $ in the URL becomes the UTF-8 form-encoded subject, so New York is
				// inserted as New+York.
				String url = options.get(indexHttp).replace("$", URLEncoder.encode(question, "UTF-8"));
				itemList.add(new Item(EFunc.HTTP, mContext.getString(R.string.menu_showhomepage), url));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The search entry is always added, so the dialog list is never empty.
		itemList.add(new Item(EFunc.QUERY, mContext.getString(R.string.menu_search), question));
		// A number of -1 means there is no question to check, so that entry is left out.
		if (no != -1) {
			itemList.add(new Item(EFunc.CHECK, mContext.getString(R.string.menu_check), null));
		}
		if (indexHttpGeo >= 0) {
			itemList.add(new Item(EFunc.HTTP, mContext.getString(R.string.menu_showmap), options.get(indexHttpGeo)));
		}
		if (indexGoogleMaps >= 0) {
			itemList.add(new Item(EFunc.HTTP, mContext.getString(R.string.menu_showmap), options.get(indexGoogleMaps)));
		}
		if (indexComment >= 0) {
			itemList.add(new Item(EFunc.COMMENT, mContext.getString(R.string.menu_showcomment), options.get(indexComment)));
		}

		// 選択肢用の配列に変換
		String[] items = new String[itemList.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = itemList.get(i).mTitle;
		}
		final int fno = no;

		// 選択Dialog
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(question);
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row, and it matches itemList because items was filled from
				// it in the same order.
				EFunc func = itemList.get(which).mEFunc;
				String param = itemList.get(which).mParam;
				Intent intent;
				switch (func) {
				case QUERY:
					intent = new Intent(Intent.ACTION_WEB_SEARCH);
					intent.putExtra(SearchManager.QUERY, param);
					mContext.startActivity(intent);
					break;
				case CHECK:
					intent = new Intent(mContext, QuestionActivity.class);
					intent.putExtra(QuestionActivity.INTENT_KEY_MODE, QuestionActivity.INTENT_VAL_MODE_CHECK);
					intent.putExtra(QuestionActivity.INTENT_KEY_NO, fno);
					mContext.startActivity(intent);
					break;
				case COMMENT:
					showComment(mContext, param);
					break;
				default:
					// HTTP entries, map links included, open their parameter as a URI with
					// ACTION_VIEW.
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(param));
					mContext.startActivity(intent);
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * コメント表示
	 * 
	 * @param context
	 *            呼び出し元Context
	 * @param data
	 *            コメントデータ
	 */
	public static void showComment(Context context, String data) {
		// Drops the prefix through the first colon: "COMMENT:text" becomes "text".
		if (data.startsWith("COMMENT:")) {
			data = data.substring(data.indexOf(":")+1);
		}
		String p;
		// Web and file addresses go in the URL extra, and anything else goes in as DATA.
		if (data.startsWith("http://") || data.startsWith("https://") || data.startsWith("file://")) {
			p = "URL";
		} else {
			p = "DATA";
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(p, data);
		context.startActivity(intent);
	}

}
