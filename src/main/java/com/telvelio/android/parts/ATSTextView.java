package com.telvelio.android.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Adjust TextSize (ATS) TextView クラス
 */
public class ATSTextView extends TextView implements AdjustTextSizeViewInfetface {

	private AdjustTextSizeView mAdjustTextSizeView = new AdjustTextSizeView();

	/**
	 * コンストラクタ
	 * @param context
	 */
	public ATSTextView(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public ATSTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The base layout runs first so getWidth() is set before the text is fitted; the fit
		// happens only once per instance, and a changed size is laid out again after this pass.
		super.onLayout(changed, left, top, right, bottom);

		// テキスト調整
		float size = getTextSize();
		mAdjustTextSizeView.adjustTextSize(this);
		if(size != getTextSize()){
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}

	}
	
	/**
	 * 行数を設定
	 * @param value
	 */
	public void setViewLines(int value) {
		// Sets the shrink floor: with 3 lines, the text never goes below a third of its starting
		// size.
		mAdjustTextSizeView.setViewLines(value);
	}
	
	/* (non-Javadoc)
	 * @see com.telvelio.android.parts.AdjustTextSizeViewInfetface#adjustTextSize()
	 */
	public void adjustTextSize() {
		mAdjustTextSizeView.adjustTextSize(this);
	}
}
