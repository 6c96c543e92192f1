/*
 * Third instruction page. Like the other pages, it sets the "3/6" title, the background colour and
 * the Next/Back listeners, then draws one grid picture. buildGrid makes a new bitmap five cells
 * wide and draws one tile bitmap into nine of its cells, leaving the other cells transparent. The
 * typeface is loaded before buildGrid runs, because the tile is built with it.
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

public class InstructionPage3 extends Activity {
	private Typeface typeface = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(LayoutIds.instructions3);
		
		TextView tv = (TextView)findViewById(ViewIds.navBarTitle);
		tv.setText(getResources().getText(StringIds.Instructions) + " 3/6");
		
		/*
		 * Set the background color
		 */
		View v = findViewById(ViewIds.inst3NavBar);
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
		
		b1next.setOnClickListener(new Page3NextListener(this));
		b1back.setOnClickListener(new Page3BackListener(this));
			
		// Must stay ahead of buildGrid below, which passes this field to the tile it builds.
		typeface = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");

		ImageView imageView1 = (ImageView)findViewById(ViewIds.inst3ImageView1);
		
		imageView1.setImageBitmap(buildGrid());
	}
	
	/**
	 * Computed from the current display size with the same arguments the other instruction pages
	 * use, so tiles match in size across pages.
	 */
	private int getCellSize() {
		Display d = getWindowManager().getDefaultDisplay();
		int width = d.getWidth(); int height = d.getHeight();
		return BitmapLoader.computeCellSize(width, height, 9, 5);
	}
	
	private Bitmap buildGrid() {
		int tileSize = getCellSize();
		// Five cells wide and three and a half high, so a cell of 60 gives 300 by 210.
		int xSize = tileSize*5;
		int ySize = (int)(tileSize * 3.5);
		Bitmap bitmap = Bitmap.createBitmap(xSize, ySize, Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		
		// Quarter-cell top margin. With a cell of 60 the rows start at y 15, 75 and 135, and the
		// last row ends at 195.
		int yOffset = tileSize / 4;
		// Built once and drawn nine times, so only one tile bitmap is created.
		Bitmap blankSquare = BitmapLoader.createTileBitmap(6, tileSize, typeface, false);
		// In the trailing notes, the first number is the column and the second the row. Row 0 has
		// only column 0, row 1 has columns 0, 2 and 3, and row 2 fills all five.
		canvas.drawBitmap(blankSquare, 0, 0+yOffset, p); // 0,0
		canvas.drawBitmap(blankSquare, 0, tileSize+yOffset, p); // 0,1
		canvas.drawBitmap(blankSquare, tileSize*2, tileSize+yOffset, p); // 2,1
		canvas.drawBitmap(blankSquare, tileSize*3, tileSize+yOffset, p); // 3,1
		canvas.drawBitmap(blankSquare, 0, tileSize*2+yOffset, p); // 0,2
		canvas.drawBitmap(blankSquare, tileSize, tileSize*2+yOffset, p); // 1,2
		canvas.drawBitmap(blankSquare, tileSize*2, tileSize*2+yOffset, p); // 2,2
		canvas.drawBitmap(blankSquare, tileSize*3, tileSize*2+yOffset, p); // 3,2
		canvas.drawBitmap(blankSquare, tileSize*4, tileSize*2+yOffset, p); // 4,2

		return bitmap;
	}
}
