/*
 * Shows the first page of a three-page instruction sequence. onCreate sets up a full-screen layout
 * and themed background, draws two illustrations from ball icons onto bitmaps, and wires the
 * buttons. The typeface field is filled in onCreate before the two image builders run, because
 * both pass it to BitmapRenderer. Next opens InstructionPage4 directly, carrying the
 * instruction_then_play flag and, when it is set, the game_type extra. Close just finishes this
 * activity.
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderia.numbersAddict.free.gp.NumbersAddictApplication;
import com.evderia.numbersAddict.free.gp.R;

public class FastInstructionPage1 extends Activity {
	private Typeface typeface = null;

	/**
	 * Draws three icons built with the same arguments side by side, one tile apart and shifted
	 * down a quarter tile. With a 100 px tile the bitmap is 300×150 and the icons start at x 0,
	 * 100 and 200, y 25.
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
	 * Draws one icon over a row of three: the top one at x = size, and the row one tile lower at x
	 * 0, size and 2×size. With a 100 px tile the bitmap is 300×250, the top icon sits at y 25 and
	 * the row at y 125.
	 */
	private Bitmap buildGridImage() {
		final int size = getTileSize();
		final Bitmap bitmap = Bitmap.createBitmap(size * 3, (int)(size * 2.5), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		final int yOffset = size / 4;
		final Bitmap ball = BitmapRenderer.createBallIcon(4, size, typeface, false);
		canvas.drawBitmap(ball, size, yOffset, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(4, size, typeface, false), 0, yOffset + size, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(4, size, typeface, false), size, yOffset + size, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(4, size, typeface, false), size * 2, yOffset + size, paint);
		return bitmap;
	}

	/**
	 * Tile size comes from BitmapRenderer.computeCellSize, using the default display's width and
	 * height with the fixed arguments 9 and 5, so both images scale with the screen.
	 */
	private int getTileSize() {
		Display display = getWindowManager().getDefaultDisplay();
		return BitmapRenderer.computeCellSize(display.getWidth(), display.getHeight(), 9, 5);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NumbersAddictApplication.enableImmersiveMode(this);
		setContentView(R.layout.instruction_page_fast_1);
		((TextView)findViewById(R.id.instructionHeading)).setText(getResources().getText(R.string.howToPlay) + " 1/3");
		final View main = findViewById(R.id.instructionPage1);
		int backgroundColor = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isImageTheme()) {
			backgroundColor = NumbersAddictApplication.getBackgroundColor();
		}
		main.getRootView().setBackgroundColor(backgroundColor);
		// Must run before the two build calls below, which read the typeface field.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");
		final ImageView imageView1 = findViewById(R.id.instructionImage);
		final ImageView imageView2 = findViewById(R.id.instructionImage2);
		imageView1.setImageBitmap(buildRowImage());
		imageView2.setImageBitmap(buildGridImage());
		final Bundle extras = getIntent().getExtras();
		// Captured once here and reused by the Next listener; only a true value logs the start of
		// the tutorial.
		final boolean instructionThenPlay = extras.getBoolean("instruction_then_play", false);
		if (instructionThenPlay) {
			NumbersAddictApplication.logTutorialBegin(this);
		}
		final Button nextButton = main.findViewById(R.id.nextButton);
		final Button closeButton = main.findViewById(R.id.closeButton);
		nextButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			final Intent intent = new Intent(view.getContext(), InstructionPage4.class);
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
	}
}
