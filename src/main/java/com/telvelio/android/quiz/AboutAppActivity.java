/*
 * Shows two about pages in WebViews. HTML templates are read from assets and their placeholders
 * filled in: the app label and version name in one, the contents version in the other. Each page
 * is then loaded with the asset folder as its base. Ads are created here, and the base class
 * drives their lifecycle. The options menu offers a back item that finishes the activity.
 */
package com.telvelio.android.quiz;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.telvelio.android.ad.ADUtility;
import com.telvelio.android.quiz.contents.ContentsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 著作情報画面
 * 
 */
public class AboutAppActivity extends BaseActivity {

	private String mUrl = null;
	private WebView mWebViewAboutApp = null;
	private WebView mWebViewAboutQuiz = null;
	/**
	 * Menu.FIRST is the first usable item id, and this is the single item this screen adds.
	 */
	private final int MENU_ID_BACK = android.view.Menu.FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// コンテント設定
		setContentView(R.layout.activity_about_app);

		// AD設定
		mADUtility = new ADUtility(this);
		mADUtility.showAD(R.id.adView);

		mWebViewAboutApp = (WebView) findViewById(R.id.IDWebViewAboutApp);
		mWebViewAboutQuiz = (WebView) findViewById(R.id.IDWebViewAboutQuiz);

		// ロードアプリ情報
		String data = loadFromAssets("about/app.html");
		data = setAppInfo(data);
		// The base URL lets relative links and images in the page resolve against assets/about/.
		mWebViewAboutApp.loadDataWithBaseURL("file:///android_asset/about/", data, "text/html", "utf-8", null);

		// ロードクイズ情報
		data = loadFromAssets("about/quiz.html");
		data = setQuizInfo(data);
		mWebViewAboutQuiz.loadDataWithBaseURL("file:///android_asset/about/", data, "text/html", "utf-8", null);
	}

	/**
	 * アプリ情報設定
	 * @param data
	 * @return
	 */
	private String setAppInfo(String data) {
        try {

            PackageManager pm = getPackageManager();

            ApplicationInfo info = pm.getApplicationInfo(getPackageName(), 0);
            CharSequence name = pm.getApplicationLabel(info);
            PackageInfo packageinfo = pm.getPackageInfo(getPackageName(), 0);
            String versionName = packageinfo.versionName;

            // String.replace swaps every occurrence of a placeholder, not just the first.
            data = data.replace("$title", name.toString());
           	data = data.replace("$versionname", versionName);

        } catch (PackageManager.NameNotFoundException e) {
            // If either package lookup fails, no replacement has run yet, so the template comes
            // back with its placeholders untouched.
            e.printStackTrace();
        }

		return data;
	}

	private String setQuizInfo(String data) {
        data = data.replace("$versionname", ContentsManager.getInstance().getVersion());
        // $info is replaced with nothing, so that spot on the page stays blank.
        data = data.replace("$info", "");
		return data;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_BACK, 0, R.string.menu_back).setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case MENU_ID_BACK:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			;
		}
		return ret;
	}

    /**
     * Reads an asset as text with the platform default charset, appending a newline after each
     * line. On an I/O error it returns the lines read so far, or an empty string if the open
     * itself failed.
     */
    private String loadFromAssets(String filename) {

    	String ret = "";

    	AssetManager as = getResources().getAssets();
        InputStream is;
		try {
			is = as.open(filename);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

	        String line;
            while ((line = reader.readLine()) != null) {
                ret += line + "\n";
            }
            reader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
    	return ret;
    }

}
