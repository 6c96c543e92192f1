/*
 * Shows page 3 of the six-page instructions with one illustration: a grid of identical icons on a
 * five-by-three tile bitmap. onCreate sets up the layout, heading and background, wires Next to
 * InstructionPage4 and Close to finish, then loads the typeface before building the image that
 * needs it. The instruction_then_play flag and game_type are read from this activity's intent when
 * Next is pressed. game_type is forwarded only when the flag is true.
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

public class InstructionPage3 extends Activity {
	private Typeface typeface = null;

	/**
	 * One icon is built and drawn nine times, since drawing does not alter the source bitmap. Rows
	 * hold 1, 3 and 5 icons: row 0 at column 0, row 1 at columns 0, 2 and 3, and row 2 at columns
	 * 0 to 4. With a 100 px tile the bitmap is 500×350 and the rows start at y 25, 125 and 225.
	 */
	private Bitmap buildGridImage() {
		final int size = getTileSize();
		final Bitmap bitmap = Bitmap.createBitmap(size * 5, (int)(size * 3.5), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		final int yOffset = size / 4;
		final Bitmap circle = BitmapRenderer.createBallIcon(6, size, typeface, false);
		canvas.drawBitmap(circle, 0, yOffset, paint);
		canvas.drawBitmap(circle, 0, yOffset + size, paint);
		canvas.drawBitmap(circle, size * 2, yOffset + size, paint);
		canvas.drawBitmap(circle, size * 3, yOffset + size, paint);
		canvas.drawBitmap(circle, 0, yOffset + size * 2, paint);
		canvas.drawBitmap(circle, size, yOffset + size * 2, paint);
		canvas.drawBitmap(circle, size * 2, yOffset + size * 2, paint);
		canvas.drawBitmap(circle, size * 3, yOffset + size * 2, paint);
		canvas.drawBitmap(circle, size * 4, yOffset + size * 2, paint);
		return bitmap;
	}

	/**
	 * Tile size comes from the screen size in pixels via computeCellSize with 9 and 5, matching
	 * the other pages.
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
		setContentView(R.layout.instruction_page_3);
		((TextView)findViewById(R.id.instructionHeading)).setText(getResources().getText(R.string.howToPlay) + " 3/6");
		final View main = findViewById(R.id.instructionPage3);
		int backgroundColor = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isImageTheme()) {
			backgroundColor = NumbersAddictApplication.getBackgroundColor();
		}
		main.getRootView().setBackgroundColor(backgroundColor);
		final Button nextButton = main.findViewById(R.id.nextButton);
		final Button closeButton = main.findViewById(R.id.closeButton);
		nextButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			final Intent intent = new Intent(view.getContext(), InstructionPage4.class);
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
		final ImageView imageView1 = findViewById(R.id.instructionPage3Image);
		imageView1.setImageBitmap(buildGridImage());
	}
}
