/*
 * Contract for a view that refits its text size when asked.
 */
package com.telvelio.android.parts;

/**
 * A view that shrinks its text to fit its width.
 */
public interface AdjustTextSizeViewInfetface {
	void adjustTextSize();
}
