/*
 * Button that shrinks its text to fit its own width through a per-instance AdjustTextSizeView. The
 * fit runs in onLayout or on an adjustTextSize() call, and only the first call changes anything.
 */
package com.telvelio.android.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Adjust TextSize (ATS) Button クラス
 */
public class ATSButton extends Button implements AdjustTextSizeViewInfetface {

	private AdjustTextSizeView mAdjustTextSizeView = new AdjustTextSizeView();

	/**
	 * コンストラクタ
	 * @param context
	 */
	public ATSButton(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public ATSButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The base layout runs first so that getWidth() holds the width the helper measures
		// against.
		super.onLayout(changed, left, top, right, bottom);

		// テキスト調整
		mAdjustTextSizeView.adjustTextSize(this);

	}
	
	public void adjustTextSize() {
		mAdjustTextSizeView.adjustTextSize(this);
	}

}
