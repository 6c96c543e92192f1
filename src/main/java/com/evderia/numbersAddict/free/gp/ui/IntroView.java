package com.evderia.numbersAddict.free.gp.ui;

import app.bitmap.BitmapRenderer;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evderia.numbersAddict.free.gp.NumbersAddictApplication;
import com.evderia.numbersAddict.free.gp.R;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

@SuppressLint("DrawAllocation")
public class IntroView extends View
	{
	/**
	 * A null background switches onDraw's mode: ball columns and the studio name are drawn, and
	 * the logo sits four ball rows down.
	 */
	private Bitmap backgroundBitmap = null;

	private Bitmap logoBitmap = null;
	private Bitmap panelBitmap = null;

	private Rect fanLinkBounds = null;
	private Rect logoBounds = null;

	// easter egg for "force applying for rating the game"
	private int tapCount = 0;
	private long lastTapTime = 0l;

	private Handler tapHandler = new Handler();

	public IntroView(Context context, AttributeSet attrs)
		{
		super(context, attrs);

		panelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nameofauthor);

		// In the image theme, background and logo come from assets; otherwise only the logo is
		// loaded, from resources.
		if (NumbersAddictApplication.isImageTheme())
			{
			backgroundBitmap = BitmapRenderer.loadAssetBitmap(context, "BG-ipad-optim.jpg");
			logoBitmap = BitmapRenderer.loadAssetBitmap(context, "logov2-ipad.png");
			}
		else
			{
			logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logov2_ipad);
			}

		}

	private void requestReview()
		{

		// ask for review

		final ReviewManager manager = ReviewManagerFactory
				.create(getContext());

		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {

			// A failed request shows nothing and is not retried.
			if (task.isSuccessful())
				{
				// We can get the ReviewInfo object
				ReviewInfo reviewInfo = task.getResult();
				// The cast requires the view to be inflated with an Activity context.
				Task<Void> flow = manager.launchReviewFlow((Activity) getContext(), reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					// The flow has finished; nothing more to do.

				});
				}
		});

		}

	/**
	 * onDraw dereferences logoBitmap and panelBitmap, so call this only when the view will not be
	 * drawn again.
	 */
	public void recycleBitmaps()
		{
		if (logoBitmap != null)
			logoBitmap.recycle();
		if (panelBitmap != null)
			panelBitmap.recycle();
		if (backgroundBitmap != null)
			backgroundBitmap.recycle();

		logoBitmap = null;
		panelBitmap = null;
		backgroundBitmap = null;
		}

	@Override
	protected void onDraw(Canvas canvas)
		{
		super.onDraw(canvas);

		final int width = getWidth();
		final int height = getHeight();

		Paint paint = new Paint();
		paint.setColor(Color.rgb(60, 60, 60));
		canvas.drawPaint(paint);

		// draw background

		if (backgroundBitmap != null)
			{
			// The scaled copy is made and freed on every draw, so only the source stays held; at
			// the source's own size the source itself comes back and is kept.
			Bitmap bgScaledBmp = Bitmap.createScaledBitmap(backgroundBitmap, width, height, true);
			canvas.drawBitmap(bgScaledBmp, 0, 0, paint);
			if (bgScaledBmp != backgroundBitmap)
				bgScaledBmp.recycle();
			}

		// logo scaled to the full width, keeping its aspect ratio
		Bitmap logoScaledBmp = Bitmap.createScaledBitmap(logoBitmap, width,
				logoBitmap.getHeight() * width / logoBitmap.getWidth(), false);

		int balls = 0;

		// Ball size is a seventh of a quarter of the smaller side: 1080x1920 gives 270 and 38 px
		// balls, with 1920 / 38 - 2 = 48 rows.
		final int smallestDim = Math.min(width, height);

		// Four ball rows stay free above the logo when there is no background; with one, the logo
		// sits at the top.
		int marginBalls = (backgroundBitmap != null) ? 0 : 4;

		int maxHeightBalls = (int) (1d * smallestDim / 4);
		int ballSize = maxHeightBalls / 7;

		int numRows;
		// Below 12 px the size is clamped and fewer columns fit: smaller side 240 gives 60 and 8,
		// so 12 px, 5 columns and height / 12 - 1 rows. This branch yields at most 6 columns,
		// within ballBitmap's 7 slots.
		if (ballSize < 12)
			{
			// prevent balls from being too small
			ballSize = Math.max(ballSize, 12);

			// 7 is max
			balls = (int) (1d * maxHeightBalls / ballSize);

			numRows = height / ballSize - 1;
			}

		else
			{
			numRows = height / ballSize - 2;

			// 7 is max
			balls = 7;
			}

		int offSetX = (width - logoScaledBmp.getWidth()) / 2;

		Bitmap[] ballBitmap = new Bitmap[7];

		// cache bitmaps
		if (backgroundBitmap == null)
			{
			Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/verdanab.ttf");
			for (int i = 0; i < balls; i++)
				{
				ballBitmap[i] = BitmapRenderer.createBallIcon(i + 1, ballSize, typeface, false);
				}
			}

		int maxVerticalPos = 0;

		int startHorizontalPos = Math.max(offSetX, ballSize * 2);

		// With a background this loop only finds maxVerticalPos; nothing is drawn.
		for (int ball = 0; ball < balls; ball++)
			{
			for (int row = 0; row < numRows; row++)
				{
				int posY = row * ballSize;
				// Set before the skip, so afterwards this is the top of the last row, or 0 when
				// there are no columns or rows.
				maxVerticalPos = posY;

				// rows beside the logo get no balls
				if (row >= marginBalls &&
						posY <= marginBalls * ballSize + logoScaledBmp.getHeight())
					{
					continue;
					}

				int posX = startHorizontalPos + ball * ballSize;

				if (backgroundBitmap == null)
					{
					canvas.drawBitmap(ballBitmap[ball], posX, posY, paint);
					}

				}
			}

		// draw panel

		Bitmap panelRender = panelBitmap;

		// The panel must fit below the last ball row: the alternate resource is tried first, then
		// the original is scaled to the free height, keeping its aspect ratio.
		if (panelRender.getHeight() > height - maxVerticalPos)
			{
			panelRender = BitmapFactory.decodeResource(getResources(), R.drawable.nameofauthor_auth);
			if (panelRender.getHeight() > height - maxVerticalPos)
				{
				// "someone" wants to play with the graphics and this doesn't fit; resize
				int newHeight = height - maxVerticalPos;
				panelRender.recycle();
				panelRender = Bitmap.createScaledBitmap(panelBitmap, (int) (panelBitmap.getWidth() *
						(float) newHeight / panelBitmap.getHeight()), newHeight, false);
				}

			}

		int panelWidth = panelRender.getWidth();

		// Margins are 10% of the panel's width on the right and 20% of its height below; the tap
		// area matches the drawn panel.
		float posX = width - panelWidth * 1.1F;
		float posY = height - panelRender.getHeight() * 1.2F;

		fanLinkBounds = new Rect((int) posX, (int) posY, (int) posX +
				panelRender.getWidth(), (int) posY + panelRender.getHeight());

		canvas.drawBitmap(panelRender, posX, posY, paint);

		// studio name - dynamic text size

		if (backgroundBitmap == null)
			{
			float bpFontHeightPerc = 0.7F;

			int topspaceForTitle = maxVerticalPos + ballSize;

			// first determine height to figure out optimal font size

			paint.setTextSize(100);
			paint.setTextScaleX(1);

			Rect r = new Rect();

			paint.getTextBounds("Acme Games Co", 0, 13, r);

			// Text is measured at size 100 and scaled linearly. The height bound uses 70% of the
			// space under the balls, the width bound the width of the ball columns; the smaller
			// wins.
			int bpTextHeight = r.bottom - r.top;
			int bpTextWidth = r.width();

			int ballsWidth = balls * ballSize;

			// E.g. 300 px free and text 70 px tall at size 100 gives 300 * 0.7 / 70 * 100 = 300.
			float fontSizeByHeight = (height - topspaceForTitle) * bpFontHeightPerc /
					bpTextHeight * 100;
			float fontSizeByWidth = (float) ballsWidth / bpTextWidth * 100;

			final float fontSize = Math.min(fontSizeByHeight, fontSizeByWidth);

			paint.setTextSize(fontSize);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);

			paint.getTextBounds("Acme Games Co", 0, 13, r);

			// Centred over the ball columns, with the baseline one text height below the title
			// top.
			canvas.drawText("Acme Games Co", (float) (startHorizontalPos + ballsWidth * 1.0d / 2.0d),
					topspaceForTitle + r.height(), paint);
			}

		// draw logo

		final int logoTop = marginBalls * ballSize;

		logoBounds = new Rect(offSetX, logoTop, offSetX + logoScaledBmp.getWidth(), logoTop +
				logoScaledBmp.getHeight());
		canvas.drawBitmap(logoScaledBmp, offSetX, logoTop, paint);

		// createScaledBitmap may return its source when the size already matches, so only separate
		// copies are recycled.
		if (logoBitmap != logoScaledBmp)
			logoScaledBmp.recycle();
		if (panelBitmap != panelRender)
			panelRender.recycle();

		// cleanup

		if (backgroundBitmap == null)
			{
			for (int i = 0; i < balls; i++)
				{
				ballBitmap[i].recycle();
				}
			}

		}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
		// Takes whatever size the parent offers, ignoring the measure mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
		}

	/**
	 * Three releases, each within 600 ms of the previous, ask for a review. Each release also
	 * posts a reset 600 ms later, which can clear later taps' count, so in effect all three must
	 * land within 600 ms of the first.
	 */
	protected boolean handleTap(MotionEvent event)
		{
		if (event.getAction() == MotionEvent.ACTION_UP)
			{
			// tap "detector"

			final long currentTime = System.currentTimeMillis();

			final long tapTimeout = 600l;

			// if tapped again within the timeout, increase counter
			if (currentTime - lastTapTime <= tapTimeout)
				{
				tapCount++;
				}
			else
				{
				tapCount = 1;
				}

			lastTapTime = currentTime;

			// on exactly 3 taps, then ask user to rate the game
			if (tapCount == 3)
				{
				tapCount = 0;
				requestReview();
				}

			// reset after a set timeout
			tapHandler.postDelayed(new Runnable()
				{
				@Override
				public void run()
					{
					tapCount = 0;
					}
			}, tapTimeout);
			}

		// Returning true for every event, the down included, keeps the gesture coming so the
		// release is seen.
		return true;
		}

	@Override
	public boolean onTouchEvent(MotionEvent event)
		{
		boolean onPanel = false;
		boolean onLogo = false;

		// The panel is checked first; a touch on it never counts as a logo tap. The page opens on
		// the release only. A missing browser is swallowed.
		if (fanLinkBounds != null && fanLinkBounds.contains((int) event.getX(),
				(int) event.getY()))
			{

			try
				{
				Intent launchBrowser1 = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.app.example/fan.html"));
				if (event.getAction() == MotionEvent.ACTION_UP)
					getContext().startActivity(launchBrowser1);
				}
			catch (NullPointerException z)
				{
				}
			catch (ActivityNotFoundException r)
				{
				}
			onPanel = true;

			}

		if (!onPanel && logoBounds != null && logoBounds.contains((int) event.getX(),
				(int) event.getY()))
			{
			onLogo = handleTap(event);
			}

		return (onPanel || onLogo);
		}
	}
