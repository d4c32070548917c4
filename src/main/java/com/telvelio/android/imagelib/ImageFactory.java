/*
 * Turns a drawable into an ARGB_8888 bitmap at its intrinsic size, draws one bitmap centred on a
 * copy of another, and wraps a bitmap back into a drawable. The context is kept only so the
 * wrapped drawable uses its resources.
 */
package com.telvelio.android.imagelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Turns drawables into bitmaps, lays one bitmap over another and wraps the result as a drawable.
 */
public class ImageFactory {

	private Context mContext = null;

	public ImageFactory(Context context) {
		mContext = context;
	}

	/**
	 * Draws the drawable at its intrinsic size.
	 */
	public Bitmap toBitmap(Drawable drawable) {
		// Needs positive intrinsic width and height, because createBitmap rejects zero or negative
		// sizes.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns a copy of base with over drawn on it, centred.
	 */
	public Bitmap marge(Bitmap base, Bitmap over) {
		// The copy must be mutable for a Canvas to draw on it, and copying leaves base unchanged.
		Bitmap bitmap = base.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		// Offsets centre over on base. For example, a base 100 wide and an over 40 wide give a
		// left edge of 30; an over larger than base gets a negative offset and is clipped.
		canvas.drawBitmap(over, (base.getWidth() - over.getWidth()) / 2f,
				(base.getHeight() - over.getHeight()) / 2f, null);
		return bitmap;
	}

	public Drawable toDrawable(Bitmap bitmap) {
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}
}
