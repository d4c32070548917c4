/*
 * Forwards messages to Android's Log at five levels, tagging each with the caller object's simple
 * class name and writing "(null)" in place of a null object or message.
 */
package com.telvelio.android.quiz.common;

import android.util.Log;

public class QLog {
	/**
	 * Fixed switch: when true every method returns without logging, and because it is a final
	 * constant the branch is settled at compile time.
	 */
	private final static boolean IS_PRODUCT = false;
	
	public static void d(Object obj, String msg) {
		if(!IS_PRODUCT) {
			String tag = obj==null ? "(null)" : obj.getClass().getSimpleName();
			msg = msg==null ? "(null)" : msg;
			Log.d(tag, msg);
		}
	}
	
	public static void v(Object obj, String msg) {
		if(!IS_PRODUCT) {
			String tag = obj==null ? "(null)" : obj.getClass().getSimpleName();
			msg = msg==null ? "(null)" : msg;
			Log.v(tag, msg);
		}
	}
	
	public static void i(Object obj, String msg) {
		if(!IS_PRODUCT) {
			String tag = obj==null ? "(null)" : obj.getClass().getSimpleName();
			msg = msg==null ? "(null)" : msg;
			Log.i(tag, msg);
		}
	}
	
	public static void w(Object obj, String msg) {
		if(!IS_PRODUCT) {
			String tag = obj==null ? "(null)" : obj.getClass().getSimpleName();
			msg = msg==null ? "(null)" : msg;
			Log.w(tag, msg);
		}
	}
	
	public static void e(Object obj, String msg) {
		if(!IS_PRODUCT) {
			String tag = obj==null ? "(null)" : obj.getClass().getSimpleName();
			msg = msg==null ? "(null)" : msg;
			Log.e(tag, msg);
		}
	}
}
