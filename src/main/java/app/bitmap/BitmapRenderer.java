/*
 * Draws the game's bitmaps onto Android canvases: numbered balls, the full board screen with side
 * panels and labels, rounded panels, and rows of level diamonds or dots. Each drawing path first
 * checks NumbersAddictApplication.isImageTheme(). When it is true, art comes from asset images and
 * theme colors; otherwise shapes are painted in fixed colors. Asset images go through
 * decodeSampledAsset, which reads the image size, picks a sample factor with
 * calculateInSampleSize, then decodes and scales. createBoardBitmap calls drawRoundedPanel for the
 * board outline and for each side panel.
 */
package app.bitmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.evderia.numbersAddict.free.gp.NumbersAddictApplication;

import java.io.IOException;
import java.io.InputStream;

/** Ball, board, diamond and dot bitmap drawing. */
public abstract class BitmapRenderer {

  /**
   * In the image theme the ball comes from an asset via loadBallBitmap and typeface is not used.
   * Otherwise a cellWidth-square ARGB bitmap is painted with a radial gradient, a half-transparent
   * outline and the number centred on top.
   */
  public static Bitmap createBallIcon(int value, int cellWidth, Typeface typeface, boolean hilighted) {
    if (NumbersAddictApplication.isImageTheme()) {
      return loadBallBitmap(value, cellWidth, hilighted);
    }
    Bitmap bitmap = Bitmap.createBitmap(cellWidth, cellWidth, Bitmap.Config.ARGB_8888);
    Canvas canvas =  new Canvas(bitmap);

    // The stroke scales with a 46-pixel reference cell but is never below 2: cellWidth 46 gives 2,
    // 92 gives 4 and 30 gives 2.
    int strokeWidth = Math.max((int)(cellWidth * 2 * 1.0 / 46.0),2);
    int r,g,b,rText,gText,bText;
    // Values 1 to 9 each get their own ball color with black text. Any other value, including 0,
    // negatives and 10 or more, falls to a black ball with white text.
    switch (value) {
    case 1:
      // Yellow
      r = 255; g=255;b=0;
      rText = gText = bText = 0;
      break;
    case 2:
      // Blue
      r = 51; g=51;b=255;
      rText = gText = bText = 0;
      break;
    case 3:
      // Cyan
      r = 0; g=255;b=255;
      rText = gText = bText = 0;
      break;
    case 4:
      // Green
      r = 0; g=255;b=0;
      rText = gText = bText = 0;
      break;
    case 5:
      // Magenta
      r = 255; g=0;b=255;
      rText = gText = bText = 0;
      break;
    case 6:
      // Red
      r = 255; g=0;b=0;
      rText = gText = bText = 0;
      break;
    case 7:
      // Orange
      r = 255; g=127;b=0;
      rText=gText=bText=0;
      break;
    case 8:
      // Purple
      r = 127; g=0;b=255;
      rText = gText = bText = 0;
      break;
    case 9:
      // Black
      r = 0; g=0;b=0;
      rText = gText = bText = 0;
      break;
    default:
      // Black with white text
      r = 0; g=0;b=0;
      rText = gText = bText = 255;
      break;
    }
    // Highlighting lightens the ball by adding 178 to each channel, and the sums are clamped to
    // 255 when the color is built: blue (51, 51, 255) becomes (229, 229, 255). The text turns mid
    // grey.
    if (hilighted) {
      r += 178;
      g += 178;
      b += 178;
      rText = gText = bText = 102;
    }
  
    // Large ovals
  
    int[] colors = {Color.WHITE, Color.rgb(Math.min(r,255),Math.min(g,255),Math.min(b,255))};
    GradientDrawable polishDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    polishDraw.setBounds(new Rect(strokeWidth, strokeWidth, cellWidth - strokeWidth, cellWidth - strokeWidth));
    polishDraw.setShape(GradientDrawable.OVAL);
    polishDraw.setGradientType(GradientDrawable.RADIAL_GRADIENT);
    polishDraw.setGradientCenter(0.35F, 0.35F);
    polishDraw.setGradientRadius(cellWidth / 2 - strokeWidth);
    polishDraw.draw(canvas);
  
    // Outline
  
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.argb(127,0,0,0));
    paint.setStyle(Paint.Style.STROKE);
    // The outline's radius is one pixel larger than the gradient oval's, so it sits on the oval's
    // rim.
    canvas.drawCircle(cellWidth/2, cellWidth/2, cellWidth /2 - strokeWidth + 1, paint);
  
    // Values of zero or below get no number, which leaves a plain ball.
    if (value > 0) {
  
      String txt = value+"";
  
      paint.setColor(Color.rgb(rText,gText,bText));
      paint.setTextSize(cellWidth * 26.0F / 46.0F);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setStyle(Paint.Style.FILL);
  
  
      if (typeface != null) {
        try {
          paint.setTypeface(typeface);
        } catch (NullPointerException e) {
          // keep the default font
        }
      }
  
      Rect rectText = new Rect();
      paint.getTextBounds(txt, 0, txt.length(), rectText);
      // The baseline centres the measured text height in the cell: with cellWidth 46 and a text
      // height of 20, y = 46 - 13 = 33.
      canvas.drawText(txt, cellWidth/2, cellWidth - ((cellWidth - rectText.height()) / 2), paint);
    }
    return bitmap;
  }

  public static Bitmap loadBallBitmap(int value, int cellWidth, boolean hilighted) {
    // The asset name is built from the value, so 3 gives "ball_03_196.png". Zero and negative
    // values use the expert ball image. The image is decoded and scaled to cellWidth square.
    String fName = "ball_0"+value+"_196.png";
    if (value <= 0) {
      fName = "ball_expert_196.png";
    }
    return decodeSampledAsset(NumbersAddictApplication.getAppContext(), fName, cellWidth, cellWidth);
  }

  /**
   * Returns an opaque RGB_565 bitmap of the whole screen: background, board, three side panels, a
   * pause icon in handleBounds, and the sidebar labels. Later layers paint over earlier ones, so
   * the order of steps matters.
   */
  public static Bitmap createBoardBitmap(int width, int height, int columns, int rows, int tileSize, Rect boardBounds, Rect scoreBounds, Rect sidebarBounds, Rect handleBounds, boolean showDrop, Typeface typeFaceIcons) {

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

    // Background

    Canvas canvas = new Canvas(bitmap);

    Paint bitmapPaint = new Paint();
    bitmapPaint.setAntiAlias(true);
    bitmapPaint.setStyle(Paint.Style.FILL);

    // The image theme decodes the background asset scaled to the full bitmap and recycles it once
    // it is drawn. If decoding runs out of memory, the theme's background color fills the bitmap
    // instead.
    if (NumbersAddictApplication.isImageTheme()) {
      try {
        Bitmap backgroundBitmap = decodeSampledAsset(NumbersAddictApplication.getAppContext(), "BG-ipad-optim.jpg", width, height);
        canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        backgroundBitmap.recycle();
      } catch (java.lang.OutOfMemoryError e) {
        bitmapPaint.setColor(NumbersAddictApplication.getBackgroundColor());
        canvas.drawPaint(bitmapPaint);
      }
    } else {
      bitmapPaint.setColor(Color.rgb(25, 25, 25));
      canvas.drawPaint(bitmapPaint);
    }


    int startX = boardBounds.left;
    int startY = boardBounds.top;

    // The corner radius is a third of a tile and later also serves as the label text size.
    // strokeWidth is 1 for tiles under 50 pixels and 2 from 50 up.
    int cornerRadius = tileSize / 3;
    int strokeWidth = (tileSize < 50)? 1 : 2;

    boolean boardDrawn = false;

    // Only a 5 by 9 board uses the grid image. The image reaches past the board by a margin of
    // columns * tileSize * ratio on each side: with tileSize 100 and a ratio of 0.1, the margin is
    // 50 and a 600 by 1000 image is drawn 50 pixels up and left of the board. If the decode runs
    // out of memory, boardDrawn stays false and the board is painted instead.
    if ((columns == 5) && (rows == 9) && NumbersAddictApplication.hasGridImage()) {
      int width2 = (int)(columns * tileSize * NumbersAddictApplication.getGridMarginRatio());
      int x2 = boardBounds.left - width2;
      int y2 = boardBounds.top - width2;
      int width3 = columns * tileSize + width2 * 2;
      int height3 = rows * tileSize + width2 * 2;

      try {
        Bitmap backgroundBitmap = decodeSampledAsset(NumbersAddictApplication.getAppContext(), "grid.png", width3, height3);
        canvas.drawBitmap(backgroundBitmap, x2, y2, bitmapPaint);
        backgroundBitmap.recycle();
        boardDrawn = true;
      } catch (java.lang.OutOfMemoryError e) {
        // fall back to drawing the board
      }

    }

    if (!boardDrawn) {
      int color1;
      int color2;
      boolean drawOutline;
      // A theme board with a partly transparent gradient color skips the outline panel, whose
      // filled middle would otherwise show through the board.
      if (NumbersAddictApplication.isImageTheme()) {
        color1 = NumbersAddictApplication.getBoardStartColor();
        color2 = NumbersAddictApplication.getBoardEndColor();
        drawOutline = (Color.alpha(color1) == 255) && (Color.alpha(color2) == 255);
      } else {
        color1 = Color.rgb(229, 229, 229);
        color2 = Color.rgb(25, 25, 25);
        drawOutline = true;
      }

      // The outline is a rounded panel grown by strokeWidth on each side of the board, so only
      // that strip stays visible once the board gradient covers the middle.
      if (drawOutline) {

        // Board outline
        drawRoundedPanel(canvas, (boardBounds.left - strokeWidth), (boardBounds.top - strokeWidth), (columns * tileSize + 2 * strokeWidth), (rows * tileSize + 2 * strokeWidth), cornerRadius, strokeWidth);
      }

      // Board background
      GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color1, color2});
      drawable.setBounds(boardBounds);
      drawable.setShape(GradientDrawable.RECTANGLE);
      drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
      drawable.draw(canvas);

      // Drawing border lines
      for (int i = 1; i < columns; i++) {
        // Only the inner lines, 1 to columns-1 and 1 to rows-1, are drawn, because the outline
        // forms the outer edge. They use whatever color bitmapPaint still holds from the
        // background step.
        canvas.drawLine(startX + i * tileSize, startY, startX + i * tileSize, startY + rows * tileSize, bitmapPaint);
      }
      for (int i = 1; i < rows; i++) {
        canvas.drawLine(startX, startY + i * tileSize, startX + columns * tileSize, startY + i * tileSize, bitmapPaint);
      }
    }

    // Right panels

    drawRoundedPanel(canvas, sidebarBounds.left, sidebarBounds.top,sidebarBounds.width(),sidebarBounds.height(), cornerRadius, strokeWidth);

    drawRoundedPanel(canvas, scoreBounds.left, scoreBounds.top,scoreBounds.width(),scoreBounds.height(), cornerRadius, strokeWidth);

    drawRoundedPanel(canvas, handleBounds.left, handleBounds.top, handleBounds.width(), handleBounds.height(), cornerRadius, strokeWidth);

    // Pause icon

    int pauseWidth = strokeWidth * 3;
    // Two white bars, each pauseWidth wide, stand either side of the handle's centre with 2 *
    // pauseWidth between them, and 30% of the height is left clear above and below. strokeWidth 2
    // gives bars from centre-12 to centre-6 and from centre+6 to centre+12.
    int topMargin = (int)(handleBounds.height() * .3);
    bitmapPaint.setColor(Color.WHITE);
    canvas.drawRect(handleBounds.centerX() - 2 * pauseWidth, handleBounds.top + topMargin, handleBounds.centerX() - pauseWidth, handleBounds.bottom - topMargin, bitmapPaint);
    canvas.drawRect(handleBounds.centerX() + pauseWidth, handleBounds.top + topMargin, handleBounds.centerX() + 2 * pauseWidth, handleBounds.bottom - topMargin, bitmapPaint);

    // text for panels

    bitmapPaint.setTextSize(cornerRadius);
    bitmapPaint.setTextAlign(Paint.Align.CENTER);
    if (typeFaceIcons != null) {
      bitmapPaint.setTypeface(typeFaceIcons);
    }


    // Drawing panel text
    Rect textBounds = new Rect();
    bitmapPaint.getTextBounds("Level", 0, 5, textBounds);
    // Labels are centred on sidebarBounds and placed by board row counted from the bottom: Level on
    // the last row, then Max, Up and Drop above it, with Next near the top.
    canvas.drawText("Level", sidebarBounds.left + sidebarBounds.width() / 2, startY + (rows - 1) * tileSize + textBounds.height(), bitmapPaint);
    bitmapPaint.getTextBounds("Max", 0, 3, textBounds);
    canvas.drawText("Max", sidebarBounds.left + sidebarBounds.width() / 2, startY + (rows - 2) * tileSize + textBounds.height(), bitmapPaint);
    bitmapPaint.getTextBounds("Up", 0, 2, textBounds);
    canvas.drawText("Up", sidebarBounds.left + sidebarBounds.width() / 2, startY + (rows - 3) * tileSize + textBounds.height(), bitmapPaint);
    bitmapPaint.getTextBounds("Next", 0, 4, textBounds);
    // Next is placed one and a half text heights below the board top, not on a row.
    canvas.drawText("Next", sidebarBounds.left + sidebarBounds.width() / 2, (float) (startY + textBounds.height() * 1.5), bitmapPaint);
    // Drop is drawn only when showDrop is set, on the fourth row from the bottom.
    if (showDrop) {
      bitmapPaint.getTextBounds("Drop", 0, 4, textBounds);
      canvas.drawText("Drop", sidebarBounds.left + sidebarBounds.width() / 2, startY + (rows - 4) * tileSize + textBounds.height(), bitmapPaint);
    }

    return bitmap;
  }

  /**
   * Draws a rounded rectangle with a grey top-to-bottom gradient, then fills the area inset by
   * borderWidth with the panel color. The inner corners use cornerRadius - borderWidth, so the
   * border keeps the same thickness around the curves.
   */
  public static void drawRoundedPanel(Canvas canvas, int x, int y, int width, int height, float cornerRadius, int borderWidth) {

    int x2 = width + x;
    int y2 = height + y;

    Rect outerBounds = new Rect(x, y, x2, y2);
    Rect innerBounds = new Rect(x + borderWidth, y + borderWidth, x2 - borderWidth, y2 - borderWidth);


    // Panel outline
    GradientDrawable drawable = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{Color.rgb(178, 178, 178),
                    Color.rgb(127, 127, 127)});
    drawable.setBounds(outerBounds);
    drawable.setShape(GradientDrawable.RECTANGLE);
    drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
    drawable.draw(canvas);

    // Panel background
    ShapeDrawable panelDrawable = new ShapeDrawable(
              new RoundRectShape(
                      new float[]{
                              cornerRadius - borderWidth, cornerRadius - borderWidth,
                              cornerRadius - borderWidth, cornerRadius - borderWidth,
                              cornerRadius - borderWidth, cornerRadius - borderWidth,
                              cornerRadius - borderWidth, cornerRadius - borderWidth
                      }, null, null));
    panelDrawable.setBounds(innerBounds);

    int panelColor = Color.rgb(51, 51, 51);
    if (NumbersAddictApplication.isImageTheme()) {
      panelColor = NumbersAddictApplication.getPanelColor();
    }
    panelDrawable.getPaint().setColor(panelColor);
    panelDrawable.draw(canvas);
  }


  /**
   * Takes the size found by a bounds-only decode and returns the smaller of the rounded height and
   * width ratios, so both decoded sides stay near or above the request. An image that already fits
   * returns 1. For example, a 1000 by 800 image requested at 100 by 100 gives ratios 8 and 10, so
   * the result is 8.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    int height = options.outHeight;
    int width = options.outWidth;
    if (height > reqHeight || width > reqWidth) {
      final int heightRatio = Math.round((float) height
              / (float) reqHeight);
      final int widthRatio = Math.round((float) width / (float) reqWidth);
      return (heightRatio < widthRatio) ? heightRatio : widthRatio;
    }
    return 1;

  }

  public static void drawDiamonds(Canvas canvas, Paint diamondPaint, int bottomX, int bottomY, int bottomDrawableWidth, int level) {
    // Level 3 gets (255, 51, 0) in the image theme and (255, 127, 0) otherwise. Levels of 4 and up
    // get (255, 51, 0), and anything lower is white.
    if (level == 3) {
      if (NumbersAddictApplication.isImageTheme()) {
        diamondPaint.setColor(Color.rgb(255, 51, 0));
      } else {
        diamondPaint.setColor(Color.rgb(255, 127, 0));
      }
    } else if (level >= 4) {
      diamondPaint.setColor(Color.rgb(255, 51, 0));
    } else {
      diamondPaint.setColor(Color.WHITE);
    }

    // The width is split into sevenths. The five marks sit at 1.5 to 5.5 sevenths, with a radius
    // of 0.4 of a seventh, three radii below bottomY. For a width of 700, the centres are at
    // bottomX + 150, 250, 350, 450 and 550, y is bottomY + 120, and the radius is 40.
    double xSeparator = bottomDrawableWidth * 1.0 / 7.0;
    int radius = (int) (xSeparator * 0.4);
    for (int i = 0; i < 5; i++) {

      float x = (float) (bottomX + (0.5 + i + 1) * xSeparator);
      float y = bottomY + radius * 3;

      Path path = new Path();

      path.moveTo(x, y - radius);
      path.lineTo(x + radius, y);
      path.lineTo(x, y + radius);
      path.lineTo(x - radius, y);
      path.lineTo(x, y - radius);


      // Marks up to index level are filled and later ones are outlined: level 2 fills the first
      // three of five, and a negative level fills none.
      if (i > level) {
        diamondPaint.setStyle(Paint.Style.STROKE);
      } else {
        diamondPaint.setStyle(Paint.Style.FILL);
      }

      canvas.drawPath(path, diamondPaint);

    }

    // The image theme redraws all five shapes as white outlines over the colored ones. The
    // caller's paint is left in the color and style set last.
    if (NumbersAddictApplication.isImageTheme()) {
      // add strokes
      diamondPaint.setColor(Color.WHITE);
      diamondPaint.setStyle(Paint.Style.STROKE);
      for (int i = 0; i < 5; i++) {

        float x = (float) (bottomX + (0.5 + i + 1) * xSeparator);
        float y = bottomY + radius * 3;

        Path path = new Path();

        path.moveTo(x, y - radius);
        path.lineTo(x + radius, y);
        path.lineTo(x, y + radius);
        path.lineTo(x - radius, y);
        path.lineTo(x, y - radius);

        canvas.drawPath(path, diamondPaint);

      }
    }
  }

  /**
   * Uses the same layout, colors, fill rule and theme outlines as drawDiamonds, with each mark
   * drawn as a circle of the same radius.
   */
  public static void drawDots(Canvas canvas, Paint dotPaint, int bottomX, int bottomY, int bottomDrawableWidth, int level) {
    if (level == 3) {
      if (NumbersAddictApplication.isImageTheme()) {
        dotPaint.setColor(Color.rgb(255, 51, 0));
      } else {
        dotPaint.setColor(Color.rgb(255, 127, 0));
      }
    } else if (level >= 4) {
      dotPaint.setColor(Color.rgb(255, 51, 0));
    } else {
      dotPaint.setColor(Color.WHITE);
    }

    double xSeparator = bottomDrawableWidth * 1.0 / 7.0;
    int radius = (int) (xSeparator * 0.4);
    for (int i = 0; i < 5; i++) {

      if (i > level) {
        dotPaint.setStyle(Paint.Style.STROKE);
      } else {
        dotPaint.setStyle(Paint.Style.FILL);
      }

      canvas.drawCircle((float) (bottomX + (0.5 + i + 1) * xSeparator), bottomY + radius * 3, radius, dotPaint);
    }

    if (NumbersAddictApplication.isImageTheme()) {
      // add strokes
      dotPaint.setColor(Color.WHITE);
      dotPaint.setStyle(Paint.Style.STROKE);
      for (int i = 0; i < 5; i++) {
        canvas.drawCircle((float) (bottomX + (0.5 + i + 1) * xSeparator), bottomY + radius * 3, radius, dotPaint);
      }
    }
  }

  /**
   * Decodes an asset at full size. An IOException while opening or reading it yields null.
   */
  public static Bitmap loadAssetBitmap(Context context, String fileName) {
    AssetManager assetManager = context.getAssets();
    Bitmap bitmap = null;
    try (InputStream istr = assetManager.open(fileName)) {
      bitmap = BitmapFactory.decodeStream(istr);
    } catch (IOException e) {
    }

    return bitmap;
  }


  /**
   * Decodes the image twice from the same stream, rewound with reset between passes. The first
   * pass reads only the bounds to pick a sample factor, and the second decodes with that factor.
   * When both requested sides are non-zero, the result is then scaled to exactly reqWidth by
   * reqHeight, so the aspect ratio is not kept.
   */
  public static Bitmap decodeSampledAsset(Context context, String fileName, int reqWidth, int reqHeight) {

    AssetManager assetManager = context.getAssets();

    final BitmapFactory.Options options = new BitmapFactory.Options();
    // inJustDecodeBounds makes the first decode fill only outWidth and outHeight, without
    // allocating pixels.
    options.inJustDecodeBounds = true;

    Bitmap bm = null;
    try (InputStream istr = assetManager.open(fileName)) {
      BitmapFactory.decodeStream(istr, null, options);

      options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

      options.inJustDecodeBounds = false;

      // Go back to the start of the asset for the real decode.
      istr.reset();

      if ((reqWidth == 0) || (reqHeight == 0)) {
        // no scaling
        bm = BitmapFactory.decodeStream(istr, null, options);
      } else {
        // scale to requested size
        bm = BitmapFactory.decodeStream(istr, null, options);
        bm = Bitmap.createScaledBitmap(bm, reqWidth, reqHeight, true);
      }


    } catch (IOException e) {
      e.toString();
    }
    return bm;
  }

  /**
   * Decodes at full size, then scales to exactly the requested size, with no sampling step.
   */
  public static Bitmap loadAssetBitmapScaled(Context context, String fileName, int reqWidth, int reqHeight) {
    Bitmap bm = loadAssetBitmap(context, fileName);
    bm = Bitmap.createScaledBitmap(bm, reqWidth, reqHeight, true);
    return bm;
  }

  /**
   * Returns the tile size that fits rows + 1.6 tiles across the width and columns + 1 tiles down
   * the height, taking the smaller of the two. For width 1000, height 600, 5 columns and 9 rows:
   * 1000 / 10.6 gives 94 and 600 / 6 gives 100, so the result is 94.
   */
  public static int computeCellSize(int width, int height, int columns, int rows) {
    // reserve extra space on both axes

    double nbColsWithKeepout = rows+1.6;
    int nbRowsWithKeepout = columns+1;

    // fill the whole width = > find the tile size
    int tileSize1 = (int) (width * 1.0 / (nbColsWithKeepout));
    int tileSize2 = (int) (height * 1.0 / (nbRowsWithKeepout));

    return Math.min(tileSize1, tileSize2);
  }
}
