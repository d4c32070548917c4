/*
 * Keeps the quiz settings and the player's record in one shared instance backed by a
 * SharedPreferences file named by fileName. getInstance(Context) must run first: it stores the
 * context and resolves the sound, vibration and auto-transition keys from string resources, which
 * save and load then use. setFileName must come before load, save or any persisting setter. The
 * setters for user name, user ID, random count, high score, rate, time and retry count commit
 * their value at once. Sound, vibration, server, auto-transition and time limit change only memory
 * until save, and the user ID is created on first read and persisted.
 */
package com.telvelio.android.quiz.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telvelio.android.quiz.R;
import com.telvelio.android.quiz.common.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class SettingManager {
    
    /**
     * Default of the server setting; the ranking page appends "select.php" to the setting and the
     * upload appends UPLOAD_PATH.
     */
    public static final String RANKING_SERVER="https://ranking.example/ranking/";
    public static final String UPLOAD_PATH="insert.php";
    
    private final String PREF_USERID="userID";
    private final String PREF_RANDOMNCOUNT="randomCount";
    private final String PREF_HIGHSCORE_RATE="highScoreRate";
    private final String PREF_HIGHSCORE_TIME="highScoreTime";
    
    /**
     * Starting values until load runs; load replaces all of these except the file name, context
     * and time limit, and its defaults for highScore and mHighScoreTime are 0 rather than -1.
     */
    String userName=null;
    private String userID=null;
    String serverAddr=null;
    private int mRandomNCount=10;
    long highScore=-1;
    double mHighScoreRate=0.0;
    long mHighScoreTime=-1;
    boolean enableSound=true;
    boolean enableVibe=true;
    long retryCount=0;
    String fileName=null;
    /**
     * Replaced on each getInstance(Context) call; the persisting setters dereference it, so
     * calling them before any context is set throws NullPointerException.
     */
    Context context=null;
    private boolean mAutoTransition=true;
    private int mTimeLimit=0;
    
    /**
     * Preference keys read from string resources by getInstance(Context); they stay null until
     * that call.
     */
    private static String mPrefKeySound=null;
    private static String mPrefKeyVibrator=null;
    private static String mPrefKeyAutoTransition=null;
    private static String mPrefKeyTimeLimit=null;
    
    public String getUserName() {
        return userName;
    }

    /**
     * Commits immediately under the key userName, independent of save.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        SharedPreferences pref=context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("userName", getUserName());
        editor.commit();
    }

    /**
     * Acts only when no ID is held. Math.log10(100000) is 5.0, so the random number below 100000
     * is written in radix 5; e.g. a draw of 12 becomes "22" and is appended to the 17-digit
     * yyyyMMddHHmmssSSS timestamp.
     */
    private String generateUserID() {
        if(StringUtil.isNullOrEmpty(userID)) {
            Date date=new Date();
            SimpleDateFormat ftDate=new SimpleDateFormat("yyyyMMddHHmmssSSS"); 
            Random rand=new Random();
            int base=(int)Math.log10(100000);
            String s10base=Integer.toString(rand.nextInt(100000),base);
            setUserID(String.format("%s%s", ftDate.format(date),s10base));
        }
        return userID;
    }

    /**
     * Never returns an empty ID: a null or empty value, such as the empty default from load,
     * triggers generation and a commit.
     */
    public String getUserID() {
        if(StringUtil.isNullOrEmpty(userID)) {
            generateUserID();
        }
        return userID;
    }

    private void setUserID(String userID) {
        this.userID = userID;
        SharedPreferences pref=context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putString("userID", getUserID());
        editor.commit();
    }

    public String getServer() {
        return serverAddr;
    }

    /**
     * Memory only; save persists it under serverAddr.
     */
    public void setServer(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public int getRandomNCount() {
        return mRandomNCount;
    }

    public void setRandomNCount(int randomNCount) {
        this.mRandomNCount = randomNCount;
        SharedPreferences pref=context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putInt("randomCount", getRandomNCount());
        editor.commit();        
    }

    public long getHighScore() {
        return highScore;
    }

    public void setHighScore(long highScore) {
        this.highScore = highScore;
        SharedPreferences pref=context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putLong("highScore", getHighScore());
        editor.commit();
    }
    
    public double getHighScoreRate() {
        return mHighScoreRate;
    }

    public void setHighScoreRate(double highScoreRate) {
        this.mHighScoreRate = highScoreRate;
        SharedPreferences pref=context.getSharedPreferences(fileName,Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        // Stored as a float, so precision beyond float is lost after a reload.
        editor.putFloat("highScoreRate", (float)getHighScoreRate());
        editor.commit();        
    }

    public long getHighScoreTime() {
        return mHighScoreTime;
    }

    public void setHighScoreTime(long highScoreTime) {
        this.mHighScoreTime = highScoreTime;
        SharedPreferences pref=context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putLong("highScoreTime", getHighScoreTime());
        editor.commit();        
   }

    public boolean getEnableSound() {
        return enableSound;
    }

    /**
     * Memory only; save writes it under the resource key resolved by getInstance(Context).
     */
    public void setEnableSound(boolean enableSound) {
        this.enableSound = enableSound;
    }

    public boolean getEnableVibe() {
        return enableVibe;
    }

    public void setEnableVibe(boolean enableVibe) {
        this.enableVibe = enableVibe;
    }

    public long getRetryCount() {
        return retryCount;
    }
    
    /**
     * Commits at once; save does not write retryCount, so this setter is its only path to disk.
     */
    public void setRetryCount(long retryCount) {
        this.retryCount = retryCount;
        SharedPreferences pref=context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putLong("retryCount", getRetryCount());
        editor.commit();        
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    /**
     * Each call overwrites the shared context, so the last caller's context is the one later
     * saves, loads and setters use.
     */
    public static SettingManager getInstance(Context c) {
        instance.context=c;
        mPrefKeySound=c.getString(R.string.pref_key_sound);
        mPrefKeyVibrator=c.getString(R.string.pref_key_vibrator);
        mPrefKeyAutoTransition=c.getString(R.string.pref_key_auto_transition);
        mPrefKeyTimeLimit=c.getString(R.string.pref_key_time_limit);
        
        return instance;
    }

	public static SettingManager getInstance() {
		 return instance;
	 }
	 
	 private static SettingManager instance=new SettingManager();
	 
	 private SettingManager() {
	     
	 }
	 
	 /**
	  * Writes every setting except retryCount and the time limit in one commit; throws if fileName
	  * is null or empty or no context has been set.
	  */
	 public void save() throws Exception {
	     if(StringUtil.isNullOrEmpty(fileName)) throw new Exception("setting file name is null or empty");
         if(context==null) throw new IllegalArgumentException("Context is null");
         SharedPreferences pref=context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
	     SharedPreferences.Editor editor=pref.edit();
	     
         editor.putString("userName", getUserName());
         // Reading through getUserID first generates and commits an ID if none is held.
         editor.putString("userID", getUserID());
         editor.putString("serverAddr", getServer());
         editor.putLong("highScore", getHighScore());
         editor.putFloat("highScoreRate", (float)getHighScoreRate());
         editor.putLong("highScoreTime", getHighScoreTime());
         editor.putBoolean(mPrefKeySound, getEnableSound());
         editor.putBoolean(mPrefKeyVibrator, getEnableVibe());
         editor.putBoolean(mPrefKeyAutoTransition,getAutoTransition());
         editor.putInt("randomCount",getRandomNCount());
         
	     editor.commit();
	 }
	 
	 /**
	  * Adds one and commits, returning the new value, e.g. 3 becomes 4.
	  */
	 public long countUpRetryCount() {
        long count=getRetryCount()+1;
        setRetryCount(count);
	     return count;
	 }
     
	 /**
	  * Overwrites the in-memory values with those on disk; an empty stored user ID stays empty
	  * until the next getUserID generates one.
	  */
	 public void load() throws Exception {
         if(StringUtil.isNullOrEmpty(fileName)) throw new Exception("setting file name is null or empty");
         if(context==null) throw new IllegalArgumentException("Context is null");
         
         SharedPreferences pref=context.getSharedPreferences(fileName,Activity.MODE_PRIVATE);
         
         // Missing keys give these defaults: empty strings, RANKING_SERVER as the server, zero
         // scores, sound, vibration and auto-transition on, and 10 random questions.
         userName=pref.getString("userName", "");
         userID=pref.getString("userID", "");
         serverAddr=pref.getString("serverAddr", RANKING_SERVER);
         highScore=pref.getLong("highScore", 0);
         mHighScoreRate=pref.getFloat("highScoreRate", 0.0f);
         mHighScoreTime=pref.getLong("highScoreTime", 0);
         enableSound=pref.getBoolean(mPrefKeySound, true);
         enableVibe=pref.getBoolean(mPrefKeyVibrator, true);
         mAutoTransition=pref.getBoolean(mPrefKeyAutoTransition,true);
         retryCount=pref.getLong("retryCount", 0);
         mRandomNCount=pref.getInt("randomCount", 10);
         
	}
	 
	
	/**
	 * Three-letter ISO country code of the default locale, e.g. JPN for Japan; an empty string
	 * when the locale has no country.
	 */
	public static String getCountry() {
	    final Locale defaultLocale=Locale.getDefault();
	    String country=defaultLocale.getISO3Country();
	    
	    return country;
	}

    public boolean getAutoTransition() {
        return mAutoTransition;
    }

    /**
     * Memory only; save persists it.
     */
    public void setAutoTransition(boolean autoTransition) {
        this.mAutoTransition = autoTransition;
    }

    public int getTimeLimit() {
        return mTimeLimit;
    }

    /**
     * Neither save nor load touches the time limit, so it starts at 0 in each new process.
     */
    public void setTimeLimit(int timeLimit) {
        this.mTimeLimit = timeLimit;
    }
}
