/*
 * Fourth instruction page. It does the same title ("4/6"), background and Next/Back setup as the
 * other pages, plus three small pictures built from tiles. Each picture bitmap is two cells wide
 * and one and a half cells high, with tiles drawn a quarter cell down. The typeface has to be
 * loaded before the build methods run, because they pass it to every tile.
 */
package com.evderia.numbersAddict.instructions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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

import com.evderia.numbersAddict.BitmapLoader;
import com.evderia.numbersAddict.LayoutIds;
import com.evderia.numbersAddict.NumbersAddictApplication;
import com.evderia.numbersAddict.StringIds;
import com.evderia.numbersAddict.ViewIds;

public class InstructionPage4 extends Activity {
	private Typeface typeface = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(LayoutIds.instructions4);
		
		TextView tv = (TextView)findViewById(ViewIds.navBarTitle);
		tv.setText(getResources().getText(StringIds.Instructions) + " 4/6");
		
		/*
		 * Set the background color
		 */
		View v = findViewById(ViewIds.inst4NavBar);
		int color = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isCustomUse()) {
			color = NumbersAddictApplication.getBackgroundColor();
		}
		v.getRootView().setBackgroundColor(color);

		/*
		 * Get a reference to each interesting widget.
		 */
		Button b1next = (Button)v.findViewById(ViewIds.buttonNext);
		Button b1back = (Button)v.findViewById(ViewIds.buttonBack);
		
		b1next.setOnClickListener(new Page4NextListener(this));
		b1back.setOnClickListener(new Page4BackListener(this));
			
		// Must precede the three build calls below, which read this field.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");

		ImageView imageView1 = (ImageView)findViewById(ViewIds.inst4ImageView1);
		ImageView imageView2 = (ImageView)findViewById(ViewIds.inst4ImageView2);
		ImageView imageView3 = (ImageView)findViewById(ViewIds.inst4ImageView3);
		
		imageView1.setImageBitmap(buildRowOne());
		imageView2.setImageBitmap(buildRowTwo());
		imageView3.setImageBitmap(buildRowThree());
	}
	
	/**
	 * Same display-based cell size as the other instruction pages, computed again on each call.
	 */
	private int getCellSize() {
		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth(); int height = d.getHeight();
		return BitmapLoader.computeCellSize(width, height, 9, 5);
	}
	
	private Bitmap buildRowOne() {
		int xSize = getCellSize();
		int ySize = (int)(xSize * 1.5);
		// Two cells wide, so a cell of 80 gives a bitmap of 160 by 120.
		Bitmap bitmap = Bitmap.createBitmap(xSize*2, ySize, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		
		int yOffset = xSize / 4;
		// The left cell gets the tile built with 2 and the right cell the one built with 3, both
		// at the quarter-cell offset.
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(2, xSize, typeface, false),
				0, yOffset, p);
		
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(3, xSize, typeface, false),
				xSize, yOffset, p);
		
		return bitmap;
	}

	private Bitmap buildRowTwo() {
		int xSize = getCellSize();
		int ySize = (int)(xSize * 1.5);
		Bitmap bitmap = Bitmap.createBitmap(xSize*2, ySize, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		
		int yOffset = xSize / 4;
		// The right tile is drawn first and the second tile half a cell in, so the later draw
		// covers the overlap. With a cell of 80 the first spans x 80 to 160 and the second 40 to
		// 120, hiding 80 to 120 of the first. Swapping the two calls changes which tile shows
		// there.
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(3, xSize, typeface, false),
				xSize, yOffset, p);

		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(2, xSize, typeface, false),
				xSize / 2, yOffset, p);

		return bitmap;
	}

	private Bitmap buildRowThree() {
		int xSize = getCellSize();
		int ySize = (int)(xSize * 1.5);
		Bitmap bitmap = Bitmap.createBitmap(xSize*2, ySize, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		
		int yOffset = xSize / 4;
		// Only the right cell gets a tile. The left cell stays transparent, since a new ARGB_8888
		// bitmap starts with every pixel transparent.
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(5, xSize, typeface, false),
				xSize, yOffset, p);
		
		return bitmap;
	}
}
