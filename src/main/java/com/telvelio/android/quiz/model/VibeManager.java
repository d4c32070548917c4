/*
 * Vibrates the device in a fixed pattern per answer type unless disabled; the patterns are built
 * once in the constructor and looked up by type in vibrate.
 */
package com.telvelio.android.quiz.model;

import android.app.Activity;
import android.os.Vibrator;

import java.util.EnumMap;

public class VibeManager {

	private static VibeManager instance=new VibeManager();
	
	boolean enable=true;
	private EnumMap<VibeType,long[]> vibeMap;
	
	public enum VibeType {
		Correct,
		Wrong,
		NSound,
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


	public static VibeManager getInstance() {
		 return instance;
	 }
	
	private VibeManager() {
		// Patterns alternate off and on times in milliseconds: correct starts at once and buzzes
		// 100 ms; wrong buzzes 100 ms, pauses 70 ms, then buzzes 100 ms.
		long correct[]=new long[] {0,100};
		long wrong[]=new long[] {0,100,70,100};
		
		vibeMap=new EnumMap<VibeType, long[]>(VibeType.class);
		vibeMap.put(VibeType.Correct,correct);
		vibeMap.put(VibeType.Wrong, wrong);

	}
	 
	public void vibrate(Activity ac,VibeType type) {
		if(!enable) return;
		
		Vibrator vib=(Vibrator)ac.getSystemService(Activity.VIBRATOR_SERVICE);
        // Repeat index -1 plays the pattern once.
        vib.vibrate(vibeMap.get(type), -1);

	}
	
	 
}
