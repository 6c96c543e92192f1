/*
 * Second instruction page. Besides the shared title, background and Next/Back wiring, it draws
 * three example pictures at run time. Each picture is a new ARGB bitmap measured in whole cells
 * from getCellSize, and BitmapLoader tile bitmaps are drawn onto it at cell positions before it
 * goes into its ImageView. The typeface field has to be loaded before the build methods run,
 * because each one passes it to every tile it creates.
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

public class InstructionPage2 extends Activity {
	/**
	 * Stays null until onCreate loads the bold font from assets; the build methods read it.
	 */
	private Typeface typeface = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(LayoutIds.instructions2);
		
		TextView tv = (TextView)findViewById(ViewIds.navBarTitle);
		tv.setText(getResources().getText(StringIds.Instructions) + " 2/6");
		
		/*
		 * Set the background color
		 */
		View v = findViewById(ViewIds.inst2NavBar);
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
		
		b1next.setOnClickListener(new Page2NextListener(this));
		b1back.setOnClickListener(new Page2BackListener(this));
			
		// Loaded before the three build calls below; any build run earlier would pass null.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");

		ImageView imageView1 = (ImageView)findViewById(ViewIds.inst2ImageView1);
		ImageView imageView2 = (ImageView)findViewById(ViewIds.inst2ImageView2);
		ImageView imageView3 = (ImageView)findViewById(ViewIds.inst2ImageView3);
		
		imageView1.setImageBitmap(buildRowOne());
		imageView2.setImageBitmap(buildRowTwo());
		imageView3.setImageBitmap(buildRowThree());
	}
	
	/**
	 * Reads the display size on each call, and each build method calls it, so all three pictures
	 * get the same cell size on the same display.
	 */
	private int getCellSize() {
		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth(); int height = d.getHeight();
		return BitmapLoader.computeCellSize(width, height, 9, 5);
	}
	
	private Bitmap buildRowOne() {
		int xSize = getCellSize();
		// Three cells wide and one and a half high, so a cell of 80 gives 240 by 120.
		int ySize = (int)(xSize * 1.5);
		Bitmap bitmap = Bitmap.createBitmap(xSize*3, ySize, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		
		// A quarter cell of top margin. With a cell of 80 the tiles span y 20 to 100, leaving 20
		// below.
		int yOffset = xSize / 4;
		// Three tiles made with the same arguments sit side by side at x 0, one cell and two
		// cells.
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(3, xSize, typeface, false),
				0, yOffset, p);
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(3, xSize, typeface, false),
				xSize, yOffset, p);
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(3, xSize, typeface, false),
				xSize*2, yOffset, p);
		
		return bitmap;
	}

	private Bitmap buildRowTwo() {
		int xSize = getCellSize();
		// Two and a half cells high to hold two tile rows plus margins. A cell of 80 gives 240 by
		// 200, with the second row from y 100 to 180.
		int ySize = (int)(xSize * 2.5);
		Bitmap bitmap = Bitmap.createBitmap(xSize*3, ySize, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		
		int yOffset = xSize / 4;
		// A single tile in the middle column on top; the three calls after it fill the second row.
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(4, xSize, typeface, false),
				xSize, yOffset, p);
		
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(4, xSize, typeface, false),
				0, xSize + yOffset, p);
		
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(4, xSize, typeface, false),
				xSize, xSize + yOffset, p);
		
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(4, xSize, typeface, false),
				xSize*2, xSize + yOffset, p);
		
		return bitmap;
	}
	
	private Bitmap buildRowThree() {
		int xSize = getCellSize();
		int ySize = (int)(xSize * 2.5);
		Bitmap bitmap = Bitmap.createBitmap(xSize*3, ySize, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		
		int yOffset = xSize / 4;
		// The top row uses only the outer columns, leaving the middle cell transparent. The second
		// row starts with a tile built from a different first argument than the others.
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(4, xSize, typeface, false),
				0, yOffset, p);
		
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(4, xSize, typeface, false),
				xSize*2, yOffset, p);
		
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(2, xSize, typeface, false),
				0, xSize + yOffset, p);
		
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(4, xSize, typeface, false),
				xSize, xSize + yOffset, p);
		
		canvas.drawBitmap(
				BitmapLoader.createTileBitmap(4, xSize, typeface, false),
				xSize*2, xSize + yOffset, p);
		
		return bitmap;
	}
}
