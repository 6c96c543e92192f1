/*
 * Builds one tutorial page. onCreate inflates the layout, sets the title and background, wires the
 * Next and Exit buttons, then draws five icon bitmaps at runtime and puts them into the layout's
 * ImageViews. The boolean extra "instruction_then_play" picks one of two flows. In the play flow
 * the page is numbered 3/3, the drop and level items are hidden and Next goes to level choice;
 * otherwise the page is 5/6 and Next opens InstructionPage6. Each icon builder sizes itself
 * through getIconSize and draws with the typeface field, so that field has to be loaded before any
 * builder runs.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderia.numbersAddict.free.gp.NumbersAddictApplication;
import com.evderia.numbersAddict.free.gp.R;
import com.evderia.numbersAddict.free.gp.StartLevelChoiceActivity;

public class InstructionPage5 extends Activity {

    /**
     * Null until onCreate loads the font asset. The icon builders hand whatever it holds to Paint
     * and BitmapRenderer, so they must run only after that load.
     */
    private Typeface typeface = null;

    /**
     * Used only in the play flow, where it overrides the layout's own text styling with the medium
     * appearance in white.
     */
    private void applyLabelStyle(TextView textView) {
        setTextAppearance(textView, android.R.style.TextAppearance_Medium);
        textView.setTextColor(Color.WHITE);
    }

    /**
     * Stacks three ball icons in one column that is one cell wide and three cells tall. With
     * cellSize 100 the bitmap is 100x300 and the icons sit at y 0, 100 and 200. The numbers and
     * flags are passed unchanged to BitmapRenderer.
     */
    private Bitmap createArrowsBitmap() {
        int cellSize = getIconSize();
        int bitmapHeight = cellSize * 3;
        Bitmap result = Bitmap.createBitmap(cellSize, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        Bitmap iconBitmap = BitmapRenderer.createBallIcon(4, cellSize, typeface, false);
        canvas.drawBitmap(iconBitmap, 0, 0, paint);

        iconBitmap = BitmapRenderer.createBallIcon(2, cellSize, typeface, true);
        canvas.drawBitmap(iconBitmap, 0, cellSize, paint);

        iconBitmap = BitmapRenderer.createBallIcon(6, cellSize, typeface, true);
        canvas.drawBitmap(iconBitmap, 0, cellSize * 2, paint);

        return result;
    }

    /**
     * Draws the "Drop" caption in the accent colour, or white, with a row of three diamonds under
     * it. With cellSize 100 the icon is 125 wide and 125 tall, the margin is 25 and the text size
     * is 33. If the caption measures 24 px, its baseline is at y 49 and the diamonds start at 25 +
     * (int)(24 * 1.3) = 56.
     */
    private Bitmap createDropIcon() {
        int cellSize = getIconSize();
        int bitmapWidth = getScaledWidth(cellSize);
        Rect textBounds = new Rect();
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        if (NumbersAddictApplication.hasAccentColor()) {
            paint.setColor(NumbersAddictApplication.getAccentColor());
        } else {
            paint.setColor(Color.WHITE);
        }
        // Integer division, so a 100 px cell gives text size 33, not 33.3.
        paint.setTextSize(cellSize / 3);
        paint.setTextAlign(Paint.Align.CENTER);

        String iconLabel = "Drop";
        paint.getTextBounds(iconLabel, 0, iconLabel.length(), textBounds);

        int margin = cellSize / 4;
        int bitmapHeight = cellSize + margin;
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int cx = bitmapWidth / 2;
        // drawText takes the baseline as its y. Adding the measured caption height to the margin
        // keeps the text below the top margin.
        int textCentreY = textBounds.height() + margin;
        canvas.drawText(iconLabel, cx, textCentreY, paint);

        int diamondsTop = margin + (int) (textBounds.height() * 1.3);
        BitmapRenderer.drawDiamonds(canvas, paint, 0, diamondsTop, bitmapWidth, 3);

        return result;
    }

    /**
     * Same layout as createDropIcon, but the caption is "Up" and BitmapRenderer.drawDots is asked
     * for two dots in place of the diamonds.
     */
    private Bitmap createUpIcon() {
        int cellSize = getIconSize();
        int bitmapWidth = getScaledWidth(cellSize);
        Rect textBounds = new Rect();
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        if (NumbersAddictApplication.hasAccentColor()) {
            paint.setColor(NumbersAddictApplication.getAccentColor());
        } else {
            paint.setColor(Color.WHITE);
        }
        paint.setTextSize(cellSize / 3);
        paint.setTextAlign(Paint.Align.CENTER);

        String iconLabel = "Up";
        paint.getTextBounds(iconLabel, 0, iconLabel.length(), textBounds);

        int margin = cellSize / 4;
        int bitmapHeight = cellSize + margin;
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int cx = bitmapWidth / 2;
        int textCentreY = textBounds.height() + margin;
        canvas.drawText(iconLabel, cx, textCentreY, paint);

        int dotsTop = margin + (int)(textBounds.height() * 1.3);
        BitmapRenderer.drawDots(canvas, paint, 0, dotsTop, bitmapWidth, 2);

        return result;
    }

    /**
     * Same caption layout, labelled "Max", with one ball icon at half the cell size centred under
     * it. With cellSize 100 the ball is 50 px and left = (125 - 50) / 2 = 37.
     */
    private Bitmap createMaxIcon() {
        int cellSize = getIconSize();
        int bitmapWidth = getScaledWidth(cellSize);
        Rect textBounds = new Rect();
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        if (NumbersAddictApplication.hasAccentColor()) {
            paint.setColor(NumbersAddictApplication.getAccentColor());
        } else {
            paint.setColor(Color.WHITE);
        }
        paint.setTextSize(cellSize / 3);
        paint.setTextAlign(Paint.Align.CENTER);

        String iconLabel = "Max";
        paint.getTextBounds(iconLabel, 0, iconLabel.length(), textBounds);

        int margin = cellSize / 4;
        int bitmapHeight = cellSize + margin;
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int cx = bitmapWidth / 2;
        int textCentreY = textBounds.height() + margin;
        canvas.drawText(iconLabel, cx, textCentreY, paint);

        int ballSize = cellSize / 2;
        Bitmap ball = BitmapRenderer.createBallIcon(5, ballSize, typeface, false);
        int left = (bitmapWidth - ballSize) / 2;
        float top = (float) (margin + textBounds.height() * 1.3);
        canvas.drawBitmap(ball, left, top, paint);

        return result;
    }

    /**
     * Draws the caption "Level" and then the value "10" with the same paint, both centred at cx.
     * The second baseline is set from the bounds measured for "Level", at margin + 2.5 caption
     * heights; for a 24 px caption that is 25 + 60 = 85.
     */
    private Bitmap createLevelIcon() {
        int cellSize = getIconSize();
        int bitmapWidth = getScaledWidth(cellSize);
        Rect textBounds = new Rect();
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        if (NumbersAddictApplication.hasAccentColor()) {
            paint.setColor(NumbersAddictApplication.getAccentColor());
        } else {
            paint.setColor(Color.WHITE);
        }
        paint.setTextSize(cellSize / 3);
        paint.setTextAlign(Paint.Align.CENTER);

        String iconLabel = "Level";
        paint.getTextBounds(iconLabel, 0, iconLabel.length(), textBounds);

        int margin = cellSize / 4;
        int bitmapHeight = cellSize + margin;
        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int cx = bitmapWidth / 2;
        int textCentreY = textBounds.height() + margin;
        canvas.drawText(iconLabel, cx, textCentreY, paint);

        iconLabel = "10";
        float valueY = (float) (margin + textBounds.height() * 2.5);
        canvas.drawText(iconLabel, cx, valueY, paint);

        return result;
    }

    /**
     * Icons are a quarter wider than a cell. The cast truncates, so 100 gives 125 and 30 gives 37.
     */
    private int getScaledWidth(int cellSize) {

        return (int)(cellSize * 1.25);
    }

    /**
     * Reads the current display size in pixels and lets BitmapRenderer derive the cell size from
     * it. Every icon builder calls this, so the display is queried once per icon.
     */
    private int getIconSize() {
        Point size = new Point();

        getWindowManager().getDefaultDisplay().getSize(size);

        return BitmapRenderer.computeCellSize(size.x, size.y, 9, 5);
    }

    /**
     * Forwards to the one-argument TextView.setTextAppearance, which takes only the style
     * resource.
     */
    public void setTextAppearance(TextView textView, int appearance) {
        textView.setTextAppearance(appearance);
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        NumbersAddictApplication.enableImmersiveMode(this);

        setContentView(R.layout.instruction_page_5);

        Bundle extras = getIntent().getExtras();
        // A missing key reads as false, which selects the 5/6 flow.
        final boolean instructionThenPlay = extras.getBoolean("instruction_then_play", false);

        String titleText = getResources().getText(R.string.tutorial_title).toString();
        if (instructionThenPlay) {
            titleText += " 3/3";
        } else {
            titleText += " 5/6";
        }
        TextView titleBar = findViewById(R.id.instruction_page_title);
        titleBar.setText(titleText);
        
        View container = findViewById(R.id.instruction_page_container);
        // Dark grey outside the image theme. It is set on the root view so the whole window takes
        // the colour.
        int color = Color.rgb(60, 60, 60);
        if (NumbersAddictApplication.isImageTheme()) {
            color = NumbersAddictApplication.getBackgroundColor();
        }
        container.getRootView().setBackgroundColor(color);
        
        Button buttonNext = container.findViewById(R.id.buttonNext);
        Button buttonExit = container.findViewById(R.id.buttonExit);

        // The click handler reads the flag captured above. Only the play flow forwards the
        // "game_type" extra and logs tutorial completion.
        buttonNext.setOnClickListener(view -> {
            if (instructionThenPlay) {
                NumbersAddictApplication.logTutorialComplete(this);
                Difficulty gameType = (Difficulty)getIntent().getExtras().getSerializable("game_type");
                Intent intent = new Intent(view.getContext(), StartLevelChoiceActivity.class);
                intent.putExtra("game_type", gameType);
                // If StartLevelChoiceActivity is already in the task, the activities above it are
                // closed, including these tutorial pages, instead of a new copy being stacked on
                // top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 0);
            } else {
                Intent intent = new Intent(view.getContext(), InstructionPage6.class);
                // Page 6 checks this flag on Next, so false sends it down its return-to-main
                // route.
                intent.putExtra("instruction_then_play", false);
                startActivityForResult(intent, 0);
            }
        });
        
        // Closes only this page and returns to whichever activity launched it.
        buttonExit.setOnClickListener(view -> finish());

        // Loaded before any icon is built below, because every builder reads this field.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/verdanab.ttf");

        ImageView iconView = findViewById(R.id.image_view_win_tutorial);
        ImageView dropImageView = findViewById(R.id.win_drop_image);
        ImageView upImageView = findViewById(R.id.win_up_image_view);
        ImageView maxImageView = findViewById(R.id.win_max_image_view);
        ImageView levelImageView = findViewById(R.id.win_level_image_view);
        
        iconView.setImageBitmap(createArrowsBitmap());
        dropImageView.setImageBitmap(createDropIcon());
        upImageView.setImageBitmap(createUpIcon());
        maxImageView.setImageBitmap(createMaxIcon());
        levelImageView.setImageBitmap(createLevelIcon());

        // INVISIBLE rather than GONE keeps the hidden views' space in the layout, so the remaining
        // items stay in place.
        if (instructionThenPlay) {
            dropImageView.setVisibility(View.INVISIBLE);
            levelImageView.setVisibility(View.INVISIBLE);
            findViewById(R.id.win_drop_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.win_level_text).setVisibility(View.INVISIBLE);

            TextView upTextView = findViewById(R.id.win_up_text);
            applyLabelStyle(upTextView);

            TextView maxTextView = findViewById(R.id.win_max_text);
            applyLabelStyle(maxTextView);

            TextView summaryTextView = findViewById(R.id.win_summary_text);
            applyLabelStyle(summaryTextView);

        }
    }
}
