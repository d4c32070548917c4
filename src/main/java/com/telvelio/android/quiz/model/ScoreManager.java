/*
 * Sends a quiz result to a ranking server and opens the server's ranking page. A ScoreInfo
 * captures one result and adds the device country and a ticket when it is built. Its getParams
 * turns it into form fields, which upload posts in UTF-8 before returning the HTTP status.
 * showHighScorePage builds a query from the package ID and from the user ID and country read from
 * the SettingManager singleton. It appends that query to the singleton's server address and hands
 * the URL to WebViewActivity, while upload takes its URL from the caller.
 */
package com.telvelio.android.quiz.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.telvelio.android.quiz.WebViewActivity;
import com.telvelio.android.quiz.common.QLog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no state of its own; getInstance returns one eagerly built instance, and the static
 * helpers can be called without it.
 */
public class ScoreManager {
	
	/**
	 * Charset used for the form-encoded body built in upload.
	 */
	public static final String ENCODE="UTF-8";
	/**
	 * Field and query names shared by ScoreInfo.getParams and showHighScorePage; renaming one
	 * changes what the server receives.
	 */
	public static final String CGI_PARM_PACKAGEID="packageID";
	public static final String CGI_PARM_USERNAME="userName";
	public static final String CGI_PARM_USERID="userID";
	public static final String CGI_PARM_COUNTRY="country";
	public static final String CGI_PARM_VERSION="version";
	public static final String CGI_PARM_TIME="time";
	public static final String CGI_PARM_COUNT="count";
	public static final String CGI_PARM_ACCURACYRATE="accuracyRate";
	public static final String CGI_PARM_APPNAME="appName";
	public static final String CGI_PARM_TICKET="ticket";
	
	/**
	 * Immutable record of one finished quiz run; country and ticket are filled in by the
	 * constructor rather than passed in.
	 */
	public static class ScoreInfo {
		public final String packageID;
		public final String version;
		public final String userName;
		public final String userID;
		public final float ratio;
		public final long time;
		public final long retryCount;
		public final String country;
		public final String appName;
		public final String ticket;
		public ScoreInfo(String packageID,String version,String userName,String userID,float ratio,long time,long cnt,String appName) {
			this.packageID=packageID;
			this.version=version;
			this.userName=userName;
			this.userID=userID;
			this.ratio=ratio;
			this.time=time;
			this.retryCount=cnt;
			// Taken from the default locale at construction time, so a later locale change does
			// not alter an existing ScoreInfo.
			this.country=SettingManager.getCountry();
			this.appName=appName;
			this.ticket=genTicket();
			// The log line covers every field except appName and ticket.
			QLog.i(this,String.format("packageName:%s, version:%s, userName:%s, userID:%s, ratio:%f, time:%d, retry:%d country:%s", packageID,version,userName,userID,ratio,time,retryCount,country));
		}
		
		/**
		 * Builds a new list of ten pairs on each call, in a fixed order; numbers become decimal
		 * text, e.g. ratio 0.75f gives "0.75" and time 5230 gives "5230".
		 */
		public ArrayList<NameValuePair> getParams() {
			ArrayList<NameValuePair> nParams=new ArrayList<NameValuePair>();
			nParams.add(new BasicNameValuePair(CGI_PARM_PACKAGEID,packageID));
			nParams.add(new BasicNameValuePair(CGI_PARM_VERSION,version));
			nParams.add(new BasicNameValuePair(CGI_PARM_USERNAME,userName));
			nParams.add(new BasicNameValuePair(CGI_PARM_USERID,userID));
			nParams.add(new BasicNameValuePair(CGI_PARM_ACCURACYRATE,Float.toString(ratio)));
			nParams.add(new BasicNameValuePair(CGI_PARM_TIME,Long.toString(time)));
			nParams.add(new BasicNameValuePair(CGI_PARM_COUNT,Long.toString(retryCount)));
			nParams.add(new BasicNameValuePair(CGI_PARM_COUNTRY,country));
			nParams.add(new BasicNameValuePair(CGI_PARM_APPNAME,appName));
			nParams.add(new BasicNameValuePair(CGI_PARM_TICKET,ticket));
			return nParams;
		}
		
		private String genTicket() {
			// 固定のチケット
			return "TICKET_PLACEHOLDER";
		}
	}
	
	public static ScoreManager getInstance() {
		return instance;
	}

	 /**
	  * Created when the class loads, so getInstance never returns null.
	  */
	 private static ScoreManager instance=new ScoreManager();
	 
	 private ScoreManager() {
	     
	 }
	
	/**
	 * Any package other than the base one yields its text from index 26 onward. The base name is
	 * 25 characters, so this skips it and one separator, e.g. "com.telvelio.android.quiz.X123"
	 * gives "X123". Names shorter than 26 characters throw StringIndexOutOfBoundsException.
	 */
	public static String getPackageID(Context context) {
		String packageName=context.getPackageName();
		String tag="D000000";
		if(!packageName.equals("com.telvelio.android.quiz")) {
			tag=packageName.substring(26);
		}
		return tag;
	}
	
	/**
	 * Reads the app label from the package manager; returns null, after printing the stack trace,
	 * when the package lookup fails.
	 */
	public static String getAppName(Context c) {
		String appName=null;
		try {
			PackageManager pm=c.getPackageManager();
			ApplicationInfo ap=pm.getApplicationInfo(c.getPackageName(), 0);
			appName=pm.getApplicationLabel(ap).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}
	
	public void showHighScorePage(Context context,boolean force) {
		String packageID=getPackageID(context);
		getAppName(context);
		// Values are inserted as they are, not URL-encoded. Example: package ID D000000, user ID
		// U1 and country JPN give ?packageID=D000000&userID=U1&country=JPN&ad= with an empty ad
		// value.
		String query=String.format("?%s=%s&%s=%s&%s=%s&%s=%s", CGI_PARM_PACKAGEID,packageID,CGI_PARM_USERID,SettingManager.getInstance().getUserID(),CGI_PARM_COUNTRY,SettingManager.getCountry(),"ad",""); 
		// select.php is appended with no separator, so the server setting must end in a slash, as
		// SettingManager's default does.
		String url=SettingManager.getInstance().getServer() + "select.php" + query;
        // The page opens in the app's own WebViewActivity, which receives the address under the
        // extra key URL.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL",url);
        context.startActivity(intent);
	}
	
	
	/**
	 * サーバーに送信情報を送信
	 * @param url　送信した先URL
	 * @param info　情報
	 * @return　HTTPステータスコード（失敗時は-1）
	 */
	public int upload(String url,ScoreInfo info) {
		// Stays -1 only when something throws; any status, including error codes such as 404 or
		// 500, is returned as is, and the response body is never read.
		int code=-1;
		QLog.i(this,url);
		// A new client on each call, so no connection state carries over between uploads.
		DefaultHttpClient httpClient=new DefaultHttpClient();
		try {
			HttpPost postRequest=new HttpPost(url);
			
			// Fields are sent in the order getParams builds them, form-encoded with ENCODE.
			postRequest.setEntity(new UrlEncodedFormEntity(info.getParams(),ScoreManager.ENCODE));
			HttpResponse response = httpClient.execute(postRequest);
			
			code=response.getStatusLine().getStatusCode();
			
		} catch (Exception e) {
			QLog.e(this, e.getMessage());
		} finally {
			// The connections are released whether the post succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
		return code;
	}
}
