/*
 * Builds the fifth of six instruction screens. It shows the layout, puts the page counter in the
 * nav bar, tints the background and wires the Back and Next buttons, then fills five image views
 * with bitmaps drawn at run time. Every bitmap is sized from a cell size that BitmapLoader derives
 * from the display dimensions, so the pictures scale with the screen. The four label pictures
 * share one recipe: a caption in the bold asset font centred near the top, with an indicator, a
 * small number card or a second line of text under it. The typeface field must be loaded before
 * any of the create methods run, because they all read it.
 */
package com.evderia.numbersAddict.instructions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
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

public class InstructionPage5  extends Activity {

	/**
	 * Shared by every bitmap builder below; it stays null until onCreate loads it from assets.
	 */
	private Typeface typeface = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws when the
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.instructions5);
        
        final TextView title = (TextView) findViewById(ViewIds.navBarTitle);
        // The page position is appended as a fixed suffix to the localized title text.
        title.setText(getResources().getText(StringIds.Instructions) + " 5/6");

        final View titleBar = findViewById(ViewIds.inst5NavBar);
        // Dark grey is the default, replaced by the application's background colour when custom
        // use is on. It is set on the root view so the whole screen takes the colour, not only the
        // bar.
        int color = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isCustomUse()) {
			color = NumbersAddictApplication.getBackgroundColor();
		}
        titleBar.getRootView().setBackgroundColor(color);
        
        // The buttons are looked up inside the nav bar view, so their ids only need to be unique
        // within that bar.
        Button b = (Button) titleBar.findViewById(ViewIds.buttonNext);
        Button c = (Button) titleBar.findViewById(ViewIds.buttonBack);
        b.setOnClickListener(new Page5NextListener(this));
        c.setOnClickListener(new Page5BackListener(this));

        // Loaded before the images are built, since each builder passes this typeface to Paint or
        // BitmapLoader.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");

        final ImageView img1 = (ImageView) findViewById(ViewIds.inst5ImageView1);
        final ImageView img2 = (ImageView) findViewById(ViewIds.inst5ImageView2);
        final ImageView img3 = (ImageView) findViewById(ViewIds.inst5ImageView3);
        final ImageView img4 = (ImageView) findViewById(ViewIds.inst5ImageView4);
        final ImageView img5 = (ImageView) findViewById(ViewIds.inst5ImageView5);
        // Each builder recomputes the cell size, so the display is queried once per picture.
        img1.setImageBitmap(createCardStackBitmap());
        img2.setImageBitmap(createDropLabelBitmap());
        img3.setImageBitmap(createUpLabelBitmap());
        img4.setImageBitmap(createMaxLabelBitmap());
        img5.setImageBitmap(createLevelLabelBitmap());
    }
    
    /**
     * Reads the current display width and height on every call and lets BitmapLoader turn them
     * into a square cell size, passing 9 and 5 as its last two arguments.
     */
    private int getCellSize() {
    	final Display d = getWindowManager().getDefaultDisplay();
    	return BitmapLoader.computeCellSize(d.getWidth(), d.getHeight(), 9, 5);
    }

    private int getLabelWidth(int cellSize) {
    	// Labels are a quarter wider than a cell, truncated: a cell of 80 gives 100, and a cell of
    	// 75 gives 93.
    	return (int) (cellSize * 1.25);
    }

    private Bitmap createCardStackBitmap() {
    	final int cellSize = getCellSize();
    	
    	// One cell wide and three cells tall. Cards 4, 2 and 6 are drawn at y = 0, cellSize and 2
    	// × cellSize, the first with the flag false and the lower two with it true.
    	final Bitmap cardStack = Bitmap.createBitmap(cellSize, cellSize * 3, Config.ARGB_8888);
    	final Canvas canvas = new Canvas(cardStack);
    	final Paint paint = new Paint();
    	
    	final Bitmap card1 = BitmapLoader.createNumberBitmap(4, cellSize, typeface, false);
    	canvas.drawBitmap(card1, 0, 0, paint);
    	final Bitmap card2 = BitmapLoader.createNumberBitmap(2, cellSize, typeface, true);
    	canvas.drawBitmap(card2, 0, cellSize, paint);
    	final Bitmap card3 = BitmapLoader.createNumberBitmap(6, cellSize, typeface, true);
    	canvas.drawBitmap(card3, 0, cellSize * 2, paint);
    	
    	return cardStack;
    }
    
    private Bitmap createDropLabelBitmap() {
    	final int cellSize = getCellSize();
    	final int labelWidth = getLabelWidth(cellSize);
    	final Rect textRect = new Rect();
    	final Paint paint = new Paint();
		paint.setTypeface(typeface);
        paint.setAntiAlias(true);
		// Uses the page-5 font colour setting when one is stored, otherwise white; all four label
		// builders share this choice.
		if (NumbersAddictApplication.isSettingPage5FontColorSet()) {
			paint.setColor(NumbersAddictApplication.getSettingPage5FontColor());
		}
		else {
	        paint.setColor(Color.WHITE);
		}
        // Integer division, so a cell of 80 gives a text size of 26.
        paint.setTextSize(cellSize / 3);
        paint.setTextAlign(Align.CENTER);
        // The measured caption bounds set the vertical layout below. With centre alignment,
        // drawing at labelWidth / 2 centres the caption horizontally.
        paint.getTextBounds("Drop", 0, "Drop".length(), textRect);
        
        // A quarter-cell top margin; the bitmap is taller than a cell by exactly this margin.
        final int imageTopOffset = cellSize / 4;
        final Bitmap dropLabel = Bitmap.createBitmap(labelWidth, cellSize + imageTopOffset, Config.ARGB_8888);
        final Canvas canvas = new Canvas(dropLabel);
        
        // drawText takes a baseline y, so adding the text height puts the top of the caption at
        // about the margin.
        canvas.drawText("Drop", labelWidth / 2, imageTopOffset + textRect.height(), paint);
        // The indicator starts 1.3 text heights below the margin, leaving a small gap under the
        // caption, and spans the full label width.
        BitmapLoader.drawDropIndicator(canvas, paint, 0, imageTopOffset + (int) (1.3 * textRect.height()), labelWidth, 3);
        
        return dropLabel;
    }

    private Bitmap createUpLabelBitmap() {
    	final int cellSize = getCellSize();
    	final int labelWidth = getLabelWidth(cellSize);
    	final Rect textRect = new Rect();
    	final Paint paint = new Paint();
		paint.setTypeface(typeface);
        paint.setAntiAlias(true);
		if (NumbersAddictApplication.isSettingPage5FontColorSet()) {
			paint.setColor(NumbersAddictApplication.getSettingPage5FontColor());
		}
		else {
	        paint.setColor(Color.WHITE);
		}
        paint.setTextSize(cellSize / 3);
        paint.setTextAlign(Align.CENTER);
        paint.getTextBounds("Up", 0, "Up".length(), textRect);
        
        final int imageTopOffset = cellSize / 4;
        final Bitmap upLabel = Bitmap.createBitmap(labelWidth, cellSize + imageTopOffset, Config.ARGB_8888);
        final Canvas canvas = new Canvas(upLabel);
        
        canvas.drawText("Up", labelWidth / 2, imageTopOffset + textRect.height(), paint);
        // Same layout as the Drop label, with the up indicator and 2 as the final argument.
        BitmapLoader.drawUpIndicator(canvas, paint, 0, imageTopOffset + (int) (1.3 * textRect.height()), labelWidth, 2);
        
        return upLabel;
    }
    
    private Bitmap createMaxLabelBitmap() {
    	final int cellSize = getCellSize();
    	final int labelWidth = getLabelWidth(cellSize);
    	final Rect textRect = new Rect();
    	final Paint paint = new Paint();
		paint.setTypeface(typeface);
        paint.setAntiAlias(true);
		if (NumbersAddictApplication.isSettingPage5FontColorSet()) {
			paint.setColor(NumbersAddictApplication.getSettingPage5FontColor());
		}
		else {
	        paint.setColor(Color.WHITE);
		}
        paint.setTextSize(cellSize / 3);
        paint.setTextAlign(Align.CENTER);
        paint.getTextBounds("Max", 0, "Max".length(), textRect);
        
        final int imageTopOffset = cellSize / 4;
        final Bitmap maxLabel = Bitmap.createBitmap(labelWidth, cellSize + imageTopOffset, Config.ARGB_8888);
        final Canvas canvas = new Canvas(maxLabel);
        
        canvas.drawText("Max", labelWidth / 2, imageTopOffset + textRect.height(), paint);
        
        // A half-cell card showing 5, centred horizontally: for a cell of 80, the label is 100
        // wide and the card 40, so the card's x is 30.
        final Bitmap image = BitmapLoader.createNumberBitmap(5, cellSize / 2, typeface, false);
        canvas.drawBitmap(image, (labelWidth - (cellSize / 2)) / 2, (float) (imageTopOffset + 1.3 * textRect.height()), paint);
        
        return maxLabel;
    }

    private Bitmap createLevelLabelBitmap() {
    	final int cellSize = getCellSize();
    	final int labelWidth = getLabelWidth(cellSize);
    	final Rect textRect = new Rect();
    	final Paint paint = new Paint();
		paint.setTypeface(typeface);
        paint.setAntiAlias(true);
		if (NumbersAddictApplication.isSettingPage5FontColorSet()) {
			paint.setColor(NumbersAddictApplication.getSettingPage5FontColor());
		}
		else {
	        paint.setColor(Color.WHITE);
		}
        paint.setTextSize(cellSize / 3);
        paint.setTextAlign(Align.CENTER);
        paint.getTextBounds("Level", 0, "Level".length(), textRect);
        
        final int imageTopOffset = cellSize / 4;
        final Bitmap levelLabel = Bitmap.createBitmap(labelWidth, cellSize + imageTopOffset, Config.ARGB_8888);
        final Canvas canvas = new Canvas(levelLabel);
        
        canvas.drawText("Level", labelWidth / 2, imageTopOffset + textRect.height(), paint);
        
        // A second centred line whose baseline is 2.5 caption heights below the margin, so it sits
        // clearly under the caption.
        canvas.drawText("10", labelWidth / 2, imageTopOffset + 2.5f * textRect.height(), paint);
        
        return levelLabel;
    }
}
