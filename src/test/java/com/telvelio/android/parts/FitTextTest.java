/*
 * Checks how ATSTextView fits text inside a 200×50 pixel layout, starting from a 30 px size. Short
 * text keeps 30 px. A longer line shrinks but stays above 15 px. Text too long for any size stops
 * at a 10 px floor.
 */
package com.telvelio.android.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics gives real text measurements, which the shrinking depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FitTextTest {

	private static float fit(String text, int lines) {
		ATSTextView view = new ATSTextView(RuntimeEnvironment.getApplication());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		view.setViewLines(lines);
		view.setText(text);
		// The size is read only after layout, which is where the fitted size is expected to be
		// set.
		view.layout(0, 0, 200, 50);
		return view.getTextSize();
	}

	@Test
	public void textShrinksToTheWidthButNotBelowItsFloor() {
		assertEquals(30f, fit("Hi", 2), 0f);
		float shrunk = fit("Which is the largest", 2);
		assertTrue(shrunk < 30f && shrunk > 15f);
		assertEquals(10f, fit("A question text far too long to fit in two hundred pixels at all", 3), 0f);
	}
}
