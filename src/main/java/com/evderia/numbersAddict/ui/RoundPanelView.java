/*
 * Draws a rounded panel over the whole view and, when bubbleNumber is nonzero, a number bitmap
 * inside it. The number comes from the first styled attribute in the layout or from
 * setBubbleNumber. The setter does not invalidate the view, so a new value shows only on the next
 * redraw.
 */
package com.evderia.numbersAddict.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evderia.numbersAddict.BitmapLoader;
import com.evderia.numbersAddict.StyleableIds;

public class RoundPanelView extends View {
	
	private int bubbleNumber = 0;
	
	public RoundPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.RoundPanelView);
		// A missing attribute leaves the number at 0, which draws no digits; a non-numeric value
		// makes parseInt throw from the constructor.
		CharSequence s = a.getString(0);
		if (s != null) {
			bubbleNumber = Integer.parseInt(s.toString());
			System.out.println("bubbleNumber_=" + bubbleNumber);
		}
		a.recycle();
	}

	/**
	 * Call invalidate afterwards to see the change.
	 */
	public void setBubbleNumber(int number) {
		bubbleNumber = number;
	}
	
	public int getBubbleNumber() {
		return bubbleNumber;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		
		setMeasuredDimension(w, h);
	}


	/**
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		BitmapLoader.drawRoundPanel(canvas, 0, 0, getWidth(), getHeight(), 15, 2);

		int number = bubbleNumber;

		if (number != 0) {
			Paint paint = new Paint();
			// Glyph side is 80% of the height, centred vertically: h=100 gives size 80, y1=10 and
			// x1=40.
			int size = (int) (getHeight() * 0.80);
			int x1 = size / 2;
			int y1 = (getHeight() - size) / 2;
			/* create the bitmap for the number and draw it vertically centered */
			Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/verdanab.ttf");
			Bitmap bmp0 = BitmapLoader.createNumberBitmap(number, size, font, false);
			canvas.drawBitmap(bmp0, x1, y1, paint);

		}
	}
}
