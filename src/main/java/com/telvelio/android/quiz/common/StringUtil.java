/*
 * Static null-safe emptiness checks. Only isNullOrWhiteSpace trims first, so "  " passes it but
 * fails isNullOrEmpty.
 */
package com.telvelio.android.quiz.common;

public class StringUtil {
	/**
	 * True for null or "".
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True for null, "" or text made only of whitespace.
	 */
	public static boolean isNullOrWhiteSpace(String s) {
		return s == null || s.trim().length() == 0;
	}
}
