/*
 * Draws a start screen made of a grey fill, an optional full-size background image, a logo fitted
 * to the view width, columns of digit bitmaps around the logo, a title line and a tappable
 * fbk-like button in the lower right. The constructor loads the source bitmaps once. Each onDraw
 * call recomputes every layout value and scaled copy, then recycles the copies before returning.
 * onDraw stores the button rectangle in fbkLikeBounds, which onTouchEvent hit-tests, so touches
 * are ignored until the first draw.
 */
package com.evderia.numbersAddict.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evderia.numbersAddict.BitmapLoader;
import com.evderia.numbersAddict.DrawableIds;
import com.evderia.numbersAddict.NumbersAddictApplication;

@SuppressLint("DrawAllocation")
public class IntroView extends View {
	private Bitmap backgroundBitmap = null;
	private Bitmap logoBitmap = null;
	private Bitmap fbkLikeBitmap = null;
	/**
	 * Rebuilt by every onDraw from the button's drawn position and size; null until the view has
	 * been drawn once.
	 */
	private Rect fbkLikeBounds = null;
	
	public IntroView(Context context, AttributeSet attrs) {
		super(context, attrs);

		System.out.println("IntroView.IntroView - BEGIN");
		fbkLikeBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.fbklike);
		// In custom use, the background and logo come from asset files. Otherwise there is no
		// background, and that null background is what makes onDraw draw the digit columns and the
		// title.
		if (NumbersAddictApplication.isCustomUse()) {
			backgroundBitmap = BitmapLoader.loadAssetBitmap(context, "BG-ipad-optim.jpg");
			logoBitmap = BitmapLoader.loadAssetBitmap(context, "logov2-ipad.png");
		} else {
			logoBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.logo);
		}
		System.out.println("IntroView.IntroView - END");
	}

	/**
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers and ignores the spec mode.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/**
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (fbkLikeBounds != null) {
			// Any touch inside the button returns true, so the rest of the gesture keeps arriving
			// here; the link opens only on the up event.
			result = fbkLikeBounds.contains((int)event.getX(), (int)event.getY());
			if (result && event.getAction() == MotionEvent.ACTION_UP) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://puzzle-site.example/fbkfan.html"));
	        getContext().startActivity(i);
				} catch (NullPointerException npe) {
					System.out.println("Click on fbk : NullPointerException");
				} catch (ActivityNotFoundException e) {
					System.out.println("Click on fbk : ActivityNotFoundException");
				}
			}
		}
		return result;
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		System.out.println("IntroView.onDraw - w=" + w + ", h=" + h);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(60, 60, 60));
		// The grey fill shows wherever the background and digits leave gaps.
		canvas.drawPaint(paint);

		if (backgroundBitmap != null) {
			// The background is stretched to exactly w by h, ignoring its aspect ratio.
			Bitmap bi = Bitmap.createScaledBitmap(backgroundBitmap, w, h, true);
			canvas.drawBitmap(bi, 0, 0, paint);
			// createScaledBitmap can return the source itself, so only a distinct copy is
			// recycled.
			if (backgroundBitmap != bi) bi.recycle();
		}

		int logoWidth, logoHeight;
		
		System.out.println("IntroView.onDraw - scaling - BEGIN");
		
		/*
		 * Precompute the logo size
		 */
		logoWidth = w;
		// The height keeps the logo's aspect ratio at full width: a 400x100 logo on w=800 becomes
		// 800x200.
		logoHeight = w * logoBitmap.getHeight() / logoBitmap.getWidth();
		Bitmap bitmapSamplingLogo = Bitmap.createScaledBitmap(logoBitmap, logoWidth, logoHeight, false);
		
		System.out.println("IntroView.onDraw - scaling - END");
		
		/*
		 * The shape is : maxRows of nRows and nCols
		 */
		int maxRows = 4;
		int nRows = 7;
		int nCols = 7;

		// With a background, no digit rows are reserved and the logo sits at y=0; otherwise four
		// rows are kept above it.
		int maxRowOffset = (backgroundBitmap!=null)?0:maxRows;

		int minside = (Math.min(w, h));
		// Cell side is a quarter of the shorter side split into nCols cells: minside=840 gives
		// 840/4/7=30 pixels.
		int pixelsPerCol = (int) (minside * 1.0 / (double)maxRows / (double)nCols);
		int digitCols;

		// Cells under 12 pixels are raised to 12, so fewer columns fit: minside=280 gives 10, then
		// 12 and 280/4/12=5 columns. This branch keeps digitCols at most 6, within the 7-slot
		// bitmapNumbers array.
		if (pixelsPerCol < 12) {
			pixelsPerCol = Math.max(pixelsPerCol, 12);
			digitCols = (int) (minside * 1.0 / (double)maxRows / (double)pixelsPerCol);
			nRows = h / pixelsPerCol - 1;
		} else {
			digitCols = nCols;
			nRows = h / pixelsPerCol - 2;
		}
		nCols = digitCols;

		int logoX = (w - bitmapSamplingLogo.getWidth()) / 2;
		int xOffset;
		int digitRowEnd;

		Bitmap[] bitmapNumbers = new Bitmap[7];

		int maxY = 0;

		/*
		 * Create all the numbers bitmaps
		 */
		if (backgroundBitmap == null) {
			// One digit bitmap per column, holding the values 1 to nCols and sized by
			// pixelsPerCol.
			for (int itmp = 0; itmp < nCols; itmp++) {
				Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/verdanab.ttf");
				bitmapNumbers[itmp] = BitmapLoader.createNumberBitmap(itmp + 1, pixelsPerCol, font, false);
			}
		}

		// The digit block starts at the logo's left edge, but at least two cells in from the left
		// border.
		if (logoX < 2 * pixelsPerCol) {
			xOffset = 2 * pixelsPerCol;
		} else {
			xOffset = logoX;
		}
		/*
		 * Draw the digits in the rows above and below the logo
		 */
		for (int col = 0; col < nCols; col++) {
			for (int row = 0; row < nRows; row++) {
				int x = (col) * pixelsPerCol + xOffset;
				int y = (row) * pixelsPerCol;
				// Ends as the top of the last row, which positions the button and title.
				maxY = y;
				digitRowEnd = pixelsPerCol * maxRowOffset + bitmapSamplingLogo.getHeight();
				// Digits go only in the reserved rows above the logo and in rows starting below
				// its bottom; with a background nothing is drawn, but maxY still advances.
				if (row < maxRowOffset || y > digitRowEnd) {
					if (backgroundBitmap == null) {
						canvas.drawBitmap(bitmapNumbers[col], x, y, paint);
					}
				}
			}
		}

		Bitmap fbkLikeTmp;

		// If the button is taller than the space below maxY, the small resource is tried. If that
		// is still too tall, the full button is scaled to the space with its aspect kept: 200x80
		// into 40 pixels gives 100x40.
		if (fbkLikeBitmap.getHeight() > h - maxY) {
			fbkLikeTmp = BitmapFactory.decodeResource(getResources(), DrawableIds.fbklikesmall);
			if (fbkLikeTmp.getHeight() > h - maxY) {
				float availableHeight = h - maxY;
				fbkLikeTmp.recycle();
				fbkLikeTmp = Bitmap.createScaledBitmap(fbkLikeBitmap, (int)(fbkLikeBitmap.getWidth()*availableHeight/fbkLikeBitmap.getHeight()), (int)availableHeight, false);
			}
		} else {
			fbkLikeTmp = fbkLikeBitmap;
		}

		// Margins are a tenth of the button's width from the right and a fifth of its height from
		// the bottom.
		float fbkLikeX = w - (float) (fbkLikeTmp.getWidth()) * 1.1F;
		float fbkLikeY = h - (float) (fbkLikeTmp.getHeight()) * 1.2F;

		fbkLikeBounds = new Rect((int)fbkLikeX, (int)fbkLikeY, (int)fbkLikeX + fbkLikeTmp.getWidth(), (int)fbkLikeY + fbkLikeTmp.getHeight());
		
		canvas.drawBitmap(fbkLikeTmp, fbkLikeX, fbkLikeY, paint);
		if (backgroundBitmap == null) {
			int underLogoY = (int)(maxY + pixelsPerCol);
			String title = "Sample Studio";
			paint.setTextSize(100);
			paint.setTextScaleX(1.0F);
			Rect textBounds = new Rect();
			paint.getTextBounds(title, 0, title.length(), textBounds);
			/*
			 * Title should take a total of 70% of the height under the last row
			 */
			float textSizeH = ((float) (h - underLogoY)) * 0.70F / (float) (textBounds.bottom - textBounds.top);
			// Both ratios are measured against text size 100, so multiplying by 100 fits the title
			// in 70% of the height below underLogoY and in the digit block width, whichever is
			// smaller.
			float textSizeW = (float) (nCols * pixelsPerCol) / (float) (textBounds.width());
			paint.setTextSize(Math.min(textSizeH * 100, textSizeW * 100));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.getTextBounds(title, 0, title.length(), textBounds);
			// Centred over the digit block, with the baseline one text height below underLogoY.
			canvas.drawText(title, (float)(xOffset + (double)nCols * (double) pixelsPerCol * 1.0D / 2.0D), (float)
					(underLogoY + textBounds.height()), paint);
		}
		// Drawn last so it covers digits and title, just below the reserved rows.
		canvas.drawBitmap(bitmapSamplingLogo, logoX, maxRowOffset*pixelsPerCol, paint);
		
		// Only the per-frame scaled copies are recycled; the sources in the fields are kept for
		// the next draw.
		if (logoBitmap != bitmapSamplingLogo) bitmapSamplingLogo.recycle();
		if (fbkLikeBitmap != fbkLikeTmp) fbkLikeTmp.recycle();
		/*
		 * Clean up all the number bitmap
		 */
		if (backgroundBitmap == null) {
			for (int i = 0; i < nCols; i++) {
				bitmapNumbers[i].recycle();
			}
		}
		System.out.println("IntroView.onDraw - END");
	}
	
	/**
	 * onDraw reads the logo and button sizes, so the view must not draw after this call.
	 */
	public void recycle2() {
		if (logoBitmap != null)
			logoBitmap.recycle();
		if (fbkLikeBitmap != null)
			fbkLikeBitmap.recycle();
		if (backgroundBitmap != null)
			backgroundBitmap.recycle();
		logoBitmap = null;
		fbkLikeBitmap = null;
		backgroundBitmap = null;
	}
}
