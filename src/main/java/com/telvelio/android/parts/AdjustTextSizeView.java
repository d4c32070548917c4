/*
 * Shrinks a TextView's text in 1px steps until the single-line text fits the view width, less
 * compound drawables and padding. The size never drops below the starting size divided by
 * mViewLines. Each instance fits only once.
 */
package com.telvelio.android.parts;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 親ViewサイズにText文字列を合わせるクラス
 */
class AdjustTextSizeView {

	private int mTextOffset = 0;
	private boolean mAdjusted = false;
	private int mViewLines = 2;

	/**
	 * 行数設定
	 * @param value
	 */
	public void setViewLines(int value) {
		mViewLines = value;
	}

	/**
	 * 親ViewサイズにText文字列を合わせる。
	 * @param textView
	 */
	public void adjustTextSize(TextView textView) {
		// After the first fit every call returns here, so later text or size changes are not
		// refitted.
		if(mAdjusted) return;

		// テキスト調整
		Drawable[] drawables = textView.getCompoundDrawables();
		mTextOffset = 0;
		for(Drawable d: drawables){
			if(d != null) mTextOffset += d.getBounds().width() + textView.getCompoundDrawablePadding() * 2;
		}
		mTextOffset += textView.getPaddingLeft() + textView.getPaddingRight();

		Paint tpaint = new Paint();
		int max = textView.getWidth() - mTextOffset;
		float fontSize = textView.getTextSize();	// px
		// Lower bound: a 30px font with mViewLines 2 gives 15px.
		float min = fontSize / mViewLines;
		tpaint.setTextSize(fontSize);

		String item = textView.getText().toString();
		float w = tpaint.measureText(item);
		// Once fontSize is no longer above min it snaps to min and stops, even if the text still
		// overflows.
		while(max < w){
			if(min < fontSize){
				fontSize = fontSize - 1;
				tpaint.setTextSize(fontSize);
				w = tpaint.measureText(item);
			}
			else{
				fontSize = min;
				break;
			}
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		mAdjusted = true;
	}

}
