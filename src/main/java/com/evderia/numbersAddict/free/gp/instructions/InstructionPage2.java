/*
 * Shows page 2 of the six-page instructions with three illustrations drawn onto bitmaps from ball
 * icons. onCreate wires the buttons first, then loads the typeface into the field, and only
 * afterwards builds the images, since every builder passes that field to BitmapRenderer. Next
 * opens InstructionPage3, re-reading instruction_then_play from this activity's own intent at
 * click time and forwarding it together with game_type when it is true. Unlike page 1, it does not
 * log the tutorial start.
 */
package com.evderia.numbersAddict.free.gp.instructions;

import app.bitmap.BitmapRenderer;

import game.scores.Difficulty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderia.numbersAddict.free.gp.NumbersAddictApplication;
import com.evderia.numbersAddict.free.gp.R;

public class InstructionPage2 extends Activity {
	private Typeface typeface = null;

	/**
	 * Three icons made with the same arguments in one row, one tile apart and a quarter tile from
	 * the top; for a 100 px tile the bitmap is 300×150.
	 */
	private Bitmap buildRowImage() {
		final int size = getTileSize();
		final Bitmap bitmap = Bitmap.createBitmap(size * 3, (int)(size * 1.5), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		final int yOffset = size / 4;
		final Bitmap ball = BitmapRenderer.createBallIcon(3, size, typeface, false);
		canvas.drawBitmap(ball, 0, yOffset, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(3, size, typeface, false), size, yOffset, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(3, size, typeface, false), size * 2, yOffset, paint);
		return bitmap;
	}

	/**
	 * A single icon over a row of three, all made with argument 4: the top icon at x = size, and
	 * the lower row one tile down at x 0, size and 2×size. For a 100 px tile the rows sit at y 25
	 * and 125 in a 300×250 bitmap.
	 */
	private Bitmap buildWideGridImage() {
		final int size = getTileSize();
		final Bitmap bitmap = Bitmap.createBitmap(size * 3, (int)(size * 2.5), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		final int yOffset = size / 4;
		final Bitmap circle = BitmapRenderer.createBallIcon(4, size, typeface, false);
		canvas.drawBitmap(circle, size, yOffset, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(4, size, typeface, false), 0, yOffset + size, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(4, size, typeface, false), size, yOffset + size, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(4, size, typeface, false), size * 2, yOffset + size, paint);
		return bitmap;
	}

	/**
	 * Uses the same 3×2.5 tile bitmap with two rows. The top row has icons only in the outer
	 * columns (x 0 and 2×size), leaving the middle empty. The lower row is full, and its left icon
	 * is made with argument 2 instead of 4.
	 */
	private Bitmap buildPyramidImage() {
		final int size = getTileSize();
		final Bitmap bitmap = Bitmap.createBitmap(size * 3, (int)(size * 2.5), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		final int yOffset = size / 4;
		final Bitmap circle = BitmapRenderer.createBallIcon(4, size, typeface, false);
		canvas.drawBitmap(circle, 0, yOffset, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(4, size, typeface, false), size * 2, yOffset, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(2, size, typeface, false), 0, yOffset + size, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(4, size, typeface, false), size, yOffset + size, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(4, size, typeface, false), size * 2, yOffset + size, paint);
		return bitmap;
	}

	/**
	 * Uses Display.getSize to get the screen width and height in pixels, then the same
	 * computeCellSize call with 9 and 5 as the other instruction pages, so tiles match across
	 * pages.
	 */
	private int getTileSize() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		return BitmapRenderer.computeCellSize(size.x, size.y, 9, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NumbersAddictApplication.enableImmersiveMode(this);
		setContentView(R.layout.instruction_page_2);
		((TextView)findViewById(R.id.instructionHeading)).setText(getResources().getText(R.string.howToPlay) + " 2/6");
		final View main = findViewById(R.id.instructionPage2);
		int backgroundColor = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isImageTheme()) {
			backgroundColor = NumbersAddictApplication.getBackgroundColor();
		}
		main.getRootView().setBackgroundColor(backgroundColor);
		final Button nextButton = main.findViewById(R.id.nextButton);
		final Button closeButton = main.findViewById(R.id.closeButton);
		nextButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			final Intent intent = new Intent(view.getContext(), InstructionPage3.class);
			final boolean instructionThenPlay = getIntent().getExtras().getBoolean("instruction_then_play", false);
			if (instructionThenPlay) {
				final Difficulty gameType = (Difficulty)getIntent().getExtras().getSerializable("game_type");
				intent.putExtra("instruction_then_play", true);
				intent.putExtra("game_type", gameType);
			}
			else {
				intent.putExtra("instruction_then_play", false);
			}
			startActivityForResult(intent, 0);
		} });
		closeButton.setOnClickListener(view -> finish());
		typeface = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
		final ImageView imageView1 = findViewById(R.id.instructionImage);
		final ImageView imageView2 = findViewById(R.id.instructionImage2);
		final ImageView imageView3 = findViewById(R.id.instructionImage3);
		imageView1.setImageBitmap(buildRowImage());
		imageView2.setImageBitmap(buildWideGridImage());
		imageView3.setImageBitmap(buildPyramidImage());
	}
}
