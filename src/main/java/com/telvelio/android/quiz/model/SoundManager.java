/*
 * Plays short effect sounds for quiz answers through one shared SoundPool. load builds the pool
 * and maps each SoundType before NSound to a raw resource by position, and play looks the type up
 * in that map. release empties the map, so play logs an error and returns until load runs again.
 */
package com.telvelio.android.quiz.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.telvelio.android.quiz.R;

import java.util.HashMap;

public class SoundManager {

	private static SoundManager instance=new SoundManager();
	
	SoundPool sp;
	float volume=15;
	boolean enable=true;
	HashMap<SoundType, Integer> soundIDMap=new HashMap<SoundType, Integer>();
	
	public enum SoundType {
		Correct,
		Wrong,
		Congrats,
		NSound,
	}
	
	
	/**
	 * @return the volume
	 */
	public float getVolume() {
		return volume;
	}


	/**
	 * @param volume the volume to set
	 */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	/**
	 * @return the enable
	 */
	public boolean isEnable() {
		return enable;
	}


	/**
	 * @param enable the enable to set
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}


	public static SoundManager getInstance() {
		 return instance;
	 }
	
	 
	 private SoundManager() {
		 
	 }
	 
	 public void load(Context c) {
		 release();
		 
		 // Order must match the SoundType constants before NSound, since index i is loaded for
		 // typeArray[i]; a new type needs its resource at the same position.
		 int resIDArray[]=new int[] {R.raw.correct,R.raw.wrong,R.raw.congrats};
		 SoundType typeArray[]=SoundType.values();
		 final int N=SoundType.NSound.ordinal();
		 
		 // At most one stream plays at a time, on the music stream.
		 sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		 for( int i=0;i<N;i++) {
			 int id = sp.load(c, resIDArray[i], 1);
			 soundIDMap.put(typeArray[i], new Integer(id));
		 }
	 }
	 
	 public void release() {
		 if(sp != null) {
        	sp.release();
		 }
		 sp = null;
		 soundIDMap.clear();
	 }
	 
	 public void play(Context c,SoundType type) {
		 if(!enable) return;
		 
		 AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		 int mode=am.getRingerMode();
		 if(mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE) {
			 return;
		 }
		 
		 if(!soundIDMap.containsKey(type)) {
			 Log.e("SoundManager", "sound id error");
			 return;
		 }
		 int ID=soundIDMap.get(type);
		 sp.play(ID, volume, volume, 0, 0, 1.0f);
	 }
	 
}
