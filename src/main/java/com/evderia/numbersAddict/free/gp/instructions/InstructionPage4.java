/*
 * Shows the fourth instruction page, reached both from InstructionPage3 and directly from
 * FastInstructionPage1. Its heading reads 2/3 when instruction_then_play is set and 4/6 otherwise,
 * so the same activity serves both the short and the full sequence. onCreate wires Next to
 * InstructionPage5 and Close to finish, then loads the typeface and builds three two-tile-wide
 * illustrations from ball icons. The flag is captured once at creation and forwarded with
 * game_type on Next.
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

public class InstructionPage4 extends Activity {
	private Typeface typeface = null;

	/**
	 * Two different icons side by side: argument 2 in the left tile and argument 3 in the right. A
	 * 100 px tile gives a 200×150 bitmap with both icons at y 25.
	 */
	private Bitmap buildPairRowImage() {
		final int size = getTileSize();
		final Bitmap bitmap = Bitmap.createBitmap(size * 2, (int)(size * 1.5), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		final int yOffset = size / 4;
		canvas.drawBitmap(BitmapRenderer.createBallIcon(2, size, typeface, false), 0, yOffset, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(3, size, typeface, false), size, yOffset, paint);
		return bitmap;
	}

	/**
	 * The argument 3 icon goes at x = size, then the argument 2 icon at x = size/2 is drawn after
	 * it, so it paints over wherever they overlap; swapping the two calls would put the 3 icon on
	 * top. For a 100 px tile they start at x 100 and 50.
	 */
	private Bitmap buildOffsetPairImage() {
		final int size = getTileSize();
		final Bitmap bitmap = Bitmap.createBitmap(size * 2, (int)(size * 1.5), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		final int yOffset = size / 4;
		canvas.drawBitmap(BitmapRenderer.createBallIcon(3, size, typeface, false), size, yOffset, paint);
		canvas.drawBitmap(BitmapRenderer.createBallIcon(2, size, typeface, false), size / 2, yOffset, paint);
		return bitmap;
	}

	/**
	 * Only one icon, made with argument 5, in the right tile. Nothing is drawn on the left, so the
	 * bitmap keeps the same 2×1.5 tile shape as the other two images.
	 */
	private Bitmap buildSingleImage() {
		final int size = getTileSize();
		final Bitmap bitmap = Bitmap.createBitmap(size * 2, (int)(size * 1.5), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		final int yOffset = size / 4;
		canvas.drawBitmap(BitmapRenderer.createBallIcon(5, size, typeface, false), size, yOffset, paint);
		return bitmap;
	}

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
		setContentView(R.layout.instruction_page_4);
		// The flag is read once here and used both for the heading below and by the Next listener.
		final Bundle extras = getIntent().getExtras();
		final boolean instructionThenPlay = extras.getBoolean("instruction_then_play", false);
		String instructionPageText = getResources().getText(R.string.howToPlay).toString();
		if (instructionThenPlay) {
			instructionPageText += " 2/3";
		} else {
			instructionPageText += " 4/6";
		}
		((TextView)findViewById(R.id.instructionHeading)).setText(instructionPageText);
		final View main = findViewById(R.id.instructionPage4);
		int backgroundColor = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isImageTheme()) {
			backgroundColor = NumbersAddictApplication.getBackgroundColor();
		}
		main.getRootView().setBackgroundColor(backgroundColor);
		final Button nextButton = main.findViewById(R.id.nextButton);
		final Button closeButton = main.findViewById(R.id.closeButton);
		nextButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			final Intent intent = new Intent(view.getContext(), InstructionPage5.class);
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
		final ImageView imageView1 = findViewById(R.id.instructionPage4Image1);
		final ImageView imageView2 = findViewById(R.id.instructionPage4Image2);
		final ImageView imageView3 = findViewById(R.id.instructionPage4Image3);
		imageView1.setImageBitmap(buildPairRowImage());
		imageView2.setImageBitmap(buildOffsetPairImage());
		imageView3.setImageBitmap(buildSingleImage());
	}
}
