/*
 * A view that fills its whole measured size with a rounded panel and, when a non-zero number is
 * set, draws a numbered ball inside it. The number is read from the bubbleNumber layout attribute
 * at construction and can be changed later with the setter. The setter does not request a redraw
 * itself.
 */
package com.evderia.numbersAddict.free.gp.ui;

import app.bitmap.BitmapRenderer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evderia.numbersAddict.free.gp.R;

public class RoundPanelView extends View
	{
	private int bubbleNumber = 0;

	public RoundPanelView(Context context, AttributeSet attrs)
		{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundPanelView);

		// The attribute is read as text and parsed; a non-numeric value throws
		// NumberFormatException, and a missing one leaves 0.
		CharSequence s = a.getString(R.styleable.RoundPanelView_bubbleNumber);

		if (s != null)
			{
			bubbleNumber = Integer.parseInt(s.toString());
			}

		a.recycle();
		}

	public int getBubbleNumber()
		{
		return bubbleNumber;
		}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
		{
		}

	@Override
	protected void onDraw(Canvas canvas)
		{
		super.onDraw(canvas);

		BitmapRenderer.drawRoundedPanel(canvas, 0, 0, getWidth(), getHeight(), 15, 2);

		if (bubbleNumber != 0)
			{

			// The ball is 80% of the height and vertically centred. Example: height 50 gives
			// ballSize 40, drawn at x 20, y 5, half a ball in from the left edge.
			int ballSize = (int) (getHeight() * 0.8d);

			int ix = ballSize / 2;
			int iy = (getHeight() - ballSize) / 2;

			Paint paint = new Paint();

			// The typeface and ball bitmap are created anew on every draw.
			Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/verdanab.ttf");

			Bitmap ball = BitmapRenderer
					.createBallIcon(bubbleNumber, ballSize, typeface, false);

			canvas.drawBitmap(ball, ix, iy, paint);
			}

		}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
		// The spec sizes are taken whatever the mode, so the view fills the space the parent
		// offers.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);

		}

	public void setBubbleNumber(int bubbleNumber)
		{
		this.bubbleNumber = bubbleNumber;
		}

	}
