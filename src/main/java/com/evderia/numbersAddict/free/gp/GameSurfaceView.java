package com.evderia.numbersAddict.free.gp;

import ui.board.BoardListener;
import ui.board.BoardView;

import game.scores.Difficulty;
import game.scores.GameListener;
import game.scores.SettingsStore;
import game.scores.StatsStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.evderia.numbersAddict.free.gp.model.GridCell;
import com.evderia.numbersAddict.free.gp.model.NaModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	private GameThread gameThread;
	private final Context context;
	Difficulty difficulty;
	Bundle savedState;
	boolean compact;
	
	class GameThread extends Thread implements BoardListener, GameListener
	{
		class FloatingLabel extends ElapsedTimer 
		{
			private final String s;
			private final int x;
			private final int y;
			private final int top;
			Paint textPaint = new Paint();
		    int red;
		    int green;
		    int blue;
			float textSize;
			
			public FloatingLabel(int score, int x, int y, int colorIndex) 
			{
				super(2000);
				s = score + "";
				this.x = x;
				this.y = y;
				// The label floats up by a third of the view height.
				top = y - GameSurfaceView.this.getHeight() / 3;
				
				if (NumbersAddictApplication.hasCustomBubbleColors())
				{
					int c = NumbersAddictApplication.getBubbleColor(colorIndex);
					// The grid color is a packed ARGB int, and these shifts take its red, green
					// and blue bytes. Indexes outside 1 to 9 leave all three at 0.
					red = (c >> 16) & 0xFF;
					green = (c >> 8) & 0xFF;
					blue = c & 0xFF;
				}
				else
				{
					switch (colorIndex)
					{
					case 1://yellow
						red = 255;
						green = 255;
						blue = 0;
						break;
					case 2://blue
						red = 51;
						green = 51;
						blue = 255;
						break;
					case 3://aqua
						red = 0;
						green = 255;
						blue = 255;
						break;
					case 4://green
						red = 0;
						green = 255;
						blue = 0;
						break;
					case 5://magenta
						red = 255;
						green = 0;
						blue = 255;
						break;
					case 6://red
						red = 255;
						green = 0;
						blue = 0;
						break;
					case 7://orange
						red = 255;
						green = 127;
						blue = 0;
						break;
					case 8://indigo
						red = 127;
						green = 0;
						blue = 255;
						break;
					case 9://black
						red = 0;
						green = 0;
						blue = 0;
						break;
					}
				}
				textSize = renderer.getCellSize() * 0.7f;
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setTextSize(textSize);
				textPaint.setStyle(Style.STROKE);
				// The outline is one twenty-fourth of a cell, but at least 2 px. For example, a 96
				// px cell gives 4 and a 30 px cell gives 2.
				textPaint.setStrokeWidth(Math.max(2, renderer.getCellSize() / 24));
				textPaint.setAntiAlias(true);

				restart();
			}
			
			//draws the label moving up and fading out as time passes
			void drawLabel(Canvas canvas, Paint paint) 
			{
				// The label rises from y to top and its fill alpha falls from 255 to 150 over the
				// 2000 ms duration. Halfway through, t = 255 - 52.5, truncated to 202, so the
				// outline alpha is 202 - 127 = 75.
				int y = (int)(this.y + (getElapsed() * 1.0 * (top - this.y) / duration));
				int t = (int)(255 + (getElapsed() * 1.0 * (-105) / duration));
				
				int transparency;
				transparency = t - 127 < 0 ? 0 : t - 127;
				textPaint.setARGB(transparency, 0, 0, 0);
				textPaint.setTypeface(paint.getTypeface());
				
				paint.setStyle(Style.FILL);
				paint.setTextAlign(Align.CENTER);
				paint.setTextSize(textSize);
				paint.setARGB(t, red, green, blue);
				// The stroked outline is drawn first so the filled text lands on top of it. Both
				// use the same position, size and alignment.
				canvas.drawText(s, x, y, textPaint);
				canvas.drawText(s, x, y, paint);
			}
		}
		
		//variant of elapsed timer whose duration is shortened while the flag is set
		class FlagTimer extends ElapsedTimer
		{
			private boolean flagged = false;

			public FlagTimer()
			{
				super(125);
			}
			
			boolean isFlagged() 
			{
				return flagged;
			}
			
			void setFlagged(boolean flagged) 
			{
				this.flagged = flagged;
				if (flagged)
				{
					// A flagged timer fades gap cells in 13 ms instead of 125. The change applies
					// to a run already in progress, because getElapsed reads duration each time.
					duration = 13;
				}
				else
				{
					duration = 125;
				}
			}		
		}
		
		class SelectionTimer extends ElapsedTimer
		{
			private int selectedValue = -1;
			
			public SelectionTimer()
			{
				super(300);
			}
			
			public void select(int value)
			{
				selectedValue = value;
				restart();
			}		
		}
		
		class ElapsedTimer
		{
			protected int duration;
			protected long startTime;
			
			public ElapsedTimer(int duration)
			{
				this.duration = duration;
				this.startTime = 0;
			}
			
			int getDuration() 
			{
				return duration;
			}						
			
			long getElapsed() 
			{
				// The result is clamped to duration, so interpolations never overshoot. A timer
				// never restarted has startTime 0, so it reads as already expired.
				return Math.min(System.currentTimeMillis() - startTime, duration);
			}						
			
			boolean isExpired() 
			{
				return getElapsed() >= duration;
			}						
			
			void restart() 
			{
				startTime = System.currentTimeMillis();
			}		
		}

		/** Whether the draw loop keeps running */
		private volatile boolean running = false;
		/** Indicate whether sounds have been loaded */
		private int soundsLoaded = 0;
		/** Used to figure out elapsed time between frames */
		private long lastUpdateTime;
		/** The state of the game, STATE_RUNNING or STATE_PAUSE */
		private int gameState;
		private final int initialLevel = 4;
		private float volume = 0;	
		private Set<GridCell> fadingCells = null;
		private Set<GridCell> highlightedCells = null;
		private Typeface font = null;
		private boolean endShown = false;
		private boolean restoring = false;
		private boolean sidebarOnLeft = true; 
		private boolean animationsEnabled = true;
		private int unlockLevel = 0;
		boolean sized = false;

		int surfaceWidth;
		int surfaceHeight;
		private final Paint paint = new Paint();
		private final FlagTimer fadeTimer = new FlagTimer();
		private final ElapsedTimer highlightTimer = new ElapsedTimer(200);
		private final ElapsedTimer revealTimer = new ElapsedTimer(500);
		private final SelectionTimer selectionTimer = new SelectionTimer();
		private final HashMap<String, FloatingLabel> labels = new HashMap<>();
		private long labelCounter = 0;
		private final GridCell probeCell = new GridCell(-1, -1);
		private boolean revealPending = false;
		private int autoCount = 0;
		private final Handler handler = new Handler();

		private final Runnable autoRunnable = new Runnable()
		{
			@Override
			public void run()
			{
                // This runs on the handler's thread, not the game thread, so it takes the same
                // lock the draw loop holds around update and draw.
                synchronized (GameThread.this.holder) 
                {
					// The runnable is posted every 1000 ms, so a number is auto-placed after five
					// idle seconds. After placing it does not repost itself. The next cycle starts
					// only when scheduleAutoPlay is called again.
					autoCount++;
					if (autoCount == 5)
					{
						autoCount = 0;
				        renderer.clearSelection();
				        
						// Picks a source index in the range [0, rowCount).
						int srcCell = (int)(Math.random() * model.getRowCount());
						int destCell = model.placeNumber(srcCell, animationsEnabled);
						
						if (!model.isBoardFull() && destCell != srcCell)
						{
							model.placeNumber(destCell, animationsEnabled);
						}
	
						onCellSelected(destCell);
						renderer.refreshState(true, false);
					}
					else
					{
						scheduleAutoPlay();
					}
                }
			}
		};
		
		private NaModel model;
		private final BoardView renderer;
		private final SurfaceHolder holder;
		private final Handler uiHandler;
		private final SoundPool soundPool;

		private final int soundPlace;
		private final int soundSelect;
		private final int soundError;
		private final int soundBonus;
		
		// constructor
		public GameThread(SurfaceHolder holder, Context context, Difficulty difficulty, int level, Bundle savedInstance, boolean compact, Handler uiHandler)
		{
			// The compact layout uses an 8-size model, otherwise 9. The second argument is passed
			// unchanged.
			int boardSize = compact ? 8 : 9;
			model = new NaModel(boardSize, 5);
			SettingsStore ss = new SettingsStore(context);
			this.volume = ss.getSoundFxVolume();
			this.sidebarOnLeft = ss.isRegular();
			this.animationsEnabled = ss.isSoftUiEffects();
			StatsStore stats = new StatsStore(context);
			try
			{
				this.unlockLevel = stats.getStats(difficulty).getMaxLevel();
			}
			
			catch (NullPointerException e)
			{
				//no stats available, fall back to a fixed level
				this.unlockLevel = 99;
			}
								
			if (savedInstance != null)
			{
				try
				{
					model = savedInstance.getParcelable("model");
					autoCount = savedInstance.getInt("autoCount");
					// This makes the first update() schedule auto play again. The keys "model" and
					// "autoCount" must match saveState.
					restoring = true;
				}

				catch (NullPointerException e)
				{
					model.setType(difficulty);
					model.setLevel(level);
				}
			}
			else
			{
				model.setType(difficulty);
				model.setLevel(level);
			}
			
			model.setListener(this);
			font = Typeface.createFromAsset(context.getAssets(), "fonts/verdanab.ttf");
			renderer = new BoardView(model, this, font, animationsEnabled);
			this.holder = holder;
			this.uiHandler = uiHandler;
			
			// Allows up to 10 simultaneous streams on the music stream.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			try
			{
				soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener()
					{
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
						{
							// This is called once per loaded sample. All four loads below must
							// finish before allSoundsLoaded() returns true.
							soundsLoaded++;
						}				
					});
			}

			catch (NoClassDefFoundError e)
			{
				//listener unavailable: treat all sounds as loaded
				soundsLoaded = 4;
			}
			
			soundPlace = soundPool.load(context, R.raw.place,1);
			soundSelect = soundPool.load(context, R.raw.select, 1);
			soundError = soundPool.load(context, R.raw.error, 1);
			soundBonus = soundPool.load(context, R.raw.bonus, 1);
		}

		//Draw the current frame.
		private void drawBoard(Canvas canvas) 
		{
			//refuse to draw if we have no board
			if (renderer.hasBoard())
			{
				paint.setAntiAlias(true);
				paint.setStyle(Style.FILL);
				paint.setAlpha(255);				
				renderer.drawBoard(canvas, paint);
				drawCells(canvas, paint);
				
				//and game stats
				renderer.drawScore(canvas, paint);
				renderer.drawSidebar(canvas, paint, autoCount);
				
				//compute and draw any floating labels (score and subscore)
				drawLabels(canvas, paint);
			}
		}

		//Processes expired timers and checks for the end of the game.
		private void update() 
		{
			boolean changed = false;
			long mNow = System.currentTimeMillis();

			// Do nothing if lastUpdateTime is in the future.
			if (this.lastUpdateTime > mNow)
			{
				return;
			}
			this.lastUpdateTime = mNow;

            // A restored game resumes its auto-play countdown from the saved autoCount on the
            // first update.
            if (restoring)
			{
				restoring = false;
				scheduleAutoPlay();
			}
			
            // With animations off, the column reveal ends when the reveal timer expires. Marking the
            // state changed lets the label chain continue.
            if (!animationsEnabled && revealPending && revealTimer.isExpired())
			{
				revealPending  = false;
				changed = true;
			}
            
            if (highlightedCells != null && highlightTimer.isExpired())
			{
    			if (highlightedCells != null && highlightedCells.size() != 0)
    			{
    				model.popFirstGroup();
    			}
				
				if (highlightedCells != null)
				{
					highlightedCells = null;
				}
				
				changed = true;
			}
            
			if (fadingCells != null && fadeTimer.isExpired())
			{
    			if (fadingCells != null && fadingCells.size() != 0)
    			{
    				model.collapseGaps();
    			}
				
				if (fadingCells != null)
				{
					fadingCells = null;
				}
				
				changed = true;
			}
			
			if (changed)
			{
				onBoardChanged();
			}
			
			//check for a losing board
			if (model.isBoardFull() && !endShown)
			{
				endShown = true;
				Message msg = Message.obtain(uiHandler);
				msg.arg1 = 2;
				Bundle b = new Bundle();
				b.putInt("level", model.getLevel());
				b.putInt("score", model.getScore());
				b.putInt("one_shot", model.getMaxOneShot());
				msg.setData(b);
				uiHandler.sendMessage(msg);
			}			
		} //end update
		
		public void release()
		{
			renderer.releaseBitmaps();
		}
		
		/**
		 * Delays the next update and marks the game as running.
		 */
		public void restartGame()
		{
			synchronized (this.holder) 
			{
                // delay updates by 100ms
                lastUpdateTime = System.currentTimeMillis() + 100;
                setState(STATE_RUNNING);
			}
		}

		/**
		 * Draws the cells and also paints feedback for gaps and complete groups.
		 * 
		 * @param canvas
		 * @param paint
		 */
		protected void drawCells(Canvas canvas, Paint paint)
		{
			long elapsed = fadingCells != null ? fadeTimer.getElapsed() : 0;
			long hlElapsed = highlightedCells != null ? highlightTimer.getElapsed() : 0;
			
			for (int ax = 0; ax < model.getColumnCount(); ax++)
			{
				for (int ay = 0; ay < model.getRowCount(); ay++)
				{
					int val = model.getValue(ax, ay);
					if (val != 0)
					{
						if (!renderer.isSelectedCell(ax, ay))
						{
							int x = renderer.getOriginX() + (renderer.getCellSize() * ay);
							// Column index ax maps to screen rows, counted from the bottom, and
							// row index ay maps to screen columns. With 9 columns, ax = 0 is drawn
							// 8 cells below originY.
							int y = (renderer.getOriginY()) + (renderer.getCellSize() * (model.getColumnCount() - ax - 1));
							
							// One probe cell is reused for every lookup instead of allocating one
							// per cell each frame.
							probeCell.setPosition(ax, ay);
							
							if (fadingCells != null && fadingCells.contains(probeCell))
							{
								// A fading cell slides down by a whole cell over the fade
								// duration.
								y = (int)(y + renderer.getCellSize() * elapsed * 1.0 / fadeTimer.getDuration());
							}
							else if (highlightedCells != null && highlightedCells.contains(probeCell))
							{
								// hlElapsed is at most 200, so the backdrop dims from white to
								// grey 155.
								int c = (int) (255 - hlElapsed / 2);
								paint.setColor(Color.rgb(c,c,c));
								canvas.drawRect(x, y, x + renderer.getCellSize(), y + renderer.getCellSize(), paint);
							}

							// With animations off and the reveal timer running, column 0 is revealed
							// one row at a time. Row ay shows once (ay + 1) <= fraction *
							// (rowCount + 1). For example, with 9 rows halfway through, 0.5 * 10 =
							// 5, so rows 0 to 4 are drawn.
							if (animationsEnabled || revealTimer.isExpired() || ax != 0 || !((ay + 1) > ((revealTimer.getElapsed() * 1.0 / revealTimer.getDuration()) * (model.getRowCount() + 1))))
							{
								renderer.drawCount(canvas, paint, val, x, y, false);
							}
						}
					}
				}
			}
			renderer.drawDraggedPiece(canvas, paint);
		}

		/**
		 * Draws the floating labels and drops the expired ones.
		 * 
		 * @param canvas
		 * @param paint
		 */
		protected void drawLabels(Canvas canvas, Paint paint)
		{
			if (!labels.isEmpty())
			{		
				// Removal goes through the iterator so the map is not changed mid-iteration. An
				// expired label is drawn once at its end position, then dropped.
				Iterator<Map.Entry<String, FloatingLabel>> i = labels.entrySet().iterator();
				while (i.hasNext())
				{
					Map.Entry<String, FloatingLabel> entry = i.next();
					entry.getValue().drawLabel(canvas, paint);
					if (entry.getValue().isExpired())
					{
						i.remove();
					}
				}
			}
		}	
		
		//Gets the volume parameter used for sound playback
		protected float getVolume()
		{
			return volume;
		}
		
		//Returns true if the game is potentially updating the UI.
		protected boolean isBusy() 
		{
			// While any of these effects is running, onBoardChanged does nothing. The effect's own
			// expiry in update() restarts the chain.
			return highlightedCells != null || fadingCells != null || (!animationsEnabled && !revealTimer.isExpired());
		}
		
		protected boolean allSoundsLoaded()
		{
			return soundsLoaded == 4;
		}
		
		public boolean onTouch(MotionEvent event)
		{
           synchronized (this.holder) 
           {
        	   if (renderer.onTouchEvent(event))
        	   {
        		   return true;
        	   }
        }      
       
			return false;
		}
		
		public void onFocusLost()
		{
            synchronized (this.holder) 
            {
                // Only a running game is paused. Pending auto play is cancelled either way.
                if (gameState == STATE_RUNNING)
                {
                    setState(STATE_PAUSE);
                }
                onBeginUpdate();
            }
		}		
		
		public void playPlaceSound()
		{
			if (canPlaySounds())
			{
				float volume = getVolume();
				soundPool.play(soundPlace, volume, volume, 1, 0, 1.0f);
			}
		}
		
		public void playBonusSound()
		{
			revealTimer.restart();
			revealPending = true;
			
			if (canPlaySounds())
			{
				float volume = getVolume();
				soundPool.play(soundBonus, volume, volume, 1, 0, 1.0f);
			}
		}
			
		public void sendEvent(String eventName)	
		{
			Message msg = Message.obtain(uiHandler);
			msg.arg1 = 3;
			msg.obj = eventName;
			uiHandler.sendMessage(msg);
		}
		
		public void sendBubble(int value)	
		{
			Message msg = Message.obtain(uiHandler);
			msg.arg1 = 5;
			msg.obj = value;
			uiHandler.sendMessage(msg);
		}

    	void resizeRenderer()
    	{
    		synchronized (this.holder) 
    		{
    			if (sized)
    			{
    				renderer.layoutBoard(surfaceWidth, surfaceHeight, sidebarOnLeft);
    			}
    		}
    	}    	
    	
    	public void saveState(Bundle map)
    	{
            synchronized (this.holder) 
            {
                map.putParcelable("model", model);
                map.putInt("autoCount", autoCount);
            }
    	}
    	
    	protected void scheduleAutoPlay()
    	{
    		if (renderer.usesMarkers())
    		{
    			// Auto play runs only when the renderer uses markers. onBeginUpdate cancels the
    			// same runnable under that condition.
    			handler.postDelayed(autoRunnable, 1000);
    		}
    	}
    	
    	/**
		 * Sets whether the draw loop keeps running.
		 */
		public void setRunning(boolean b) 
		{
			running = b;
		}

		/**
		 * Sets the state of the game.
		 */
		public void setState(int state) 
		{
            synchronized (holder) 
            {
				setGameState(state, null);
            }
		}

		/**
		 * Sets the state of the game,
		 * 
		 * @param state
		 *            STATE_RUNNING or STATE_PAUSE.
		 * @param message
		 *            not used.
		 */
		public void setGameState(int state, CharSequence message) 
		{
			synchronized (holder) 
			{
				this.gameState = state;
			}
		} //end setGameState
		
		public void onSurfaceChanged(int width, int height) 
		{
            synchronized (holder)
            {
                // only lay out the board the first time
                if (!sized)
                {
                	renderer.layoutBoard(width, height, sidebarOnLeft);
                    
                	sized = true;
    				surfaceWidth = width;
    				surfaceHeight = height;
                }
            }
		}
		
		protected void addLabel(int value, int x, int y, int color)
		{
			labelCounter++;
			// Keys come from a counter that only grows, so two labels never replace each other.
			labels.put("" + labelCounter, new FloatingLabel(value, x, y, color));
		}
		
		public void resumeRunning() 
		{
			synchronized (holder)
			{
				// delay updates by 100ms
				lastUpdateTime = System.currentTimeMillis() + 100;
			}
			this.setState(STATE_RUNNING);
		}

		/* Listener support */
		@Override
		public void onBoardFull()
		{
		}
		
		@Override
		public void onHandleTap()
		{
			Message msg = Message.obtain(uiHandler);
			msg.arg1 = 1;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void onOneShotOver100()
		{
			sendEvent("CggI0ZXIrV0QAhAQ");
		}

		@Override
		public void onFirstScoreReached(Difficulty difficulty)
		{
		}
		
		@Override
		public void onDragEnd()
		{
			onBoardChanged();		
		}

		@Override
		public void onThirdScoreReached(Difficulty difficulty)
		{
		}
		
		@Override
		public void unlockAchievement(int value, Difficulty difficulty)
		{
			if (difficulty == Difficulty.kEasy)
			{
				// On easy only, a bubble is offered for values 6, 7, 8 and 9 while unlockLevel is
				// below 10, 20, 50 and 100 respectively.
				if (value == 6 && unlockLevel < 10)
				{
					sendBubble(value);
				}
				else if (value == 7 && unlockLevel < 20)
				{
					sendBubble(value);	
				}
				else if (value == 8 && unlockLevel < 50)
				{
					sendBubble(value);	
				}
				else if (value == 9 && unlockLevel < 100)
				{
					sendBubble(value);	
				}
			}
		}

		@Override
		public void onOneShotOver10000()
		{
			sendEvent("CggI0ZXIrV0QAhAT");
		}

		@Override
		public void onCellSelected(int cell)
		{
			// The fade flag set here makes the following gap fade use the short duration.
			selectionTimer.select(cell);
			fadeTimer.setFlagged(true);
			
			if (canPlaySounds())
			{
				float volume = getVolume();
				soundPool.play(soundSelect, volume, volume, 1, 0, 1.0f);
			}
		}
		
		protected boolean canPlaySounds()
		{
			// A volume at or below 0.000001 counts as muted, so nothing is played.
			return allSoundsLoaded() && getVolume() > 0.000001;
		}

		@Override
		public void onOneShotOver500()
		{
			sendEvent("CggI0ZXIrV0QAhAR");
		}

		@Override
		public void onMoveMade()
		{
			if (canPlaySounds())
			{
				float volume = getVolume();
				soundPool.play(soundError, volume, volume, 1, 0, 1.0f);
			}
		}
		
		@Override
		public void onOneShotOver1000()
		{
			sendEvent("CggI0ZXIrV0QAhAS");
		}

		@Override
		public void onBoardSettled()
		{
			if (renderer.usesMarkers())
			{
				onBeginUpdate();
				autoCount = 0;
				scheduleAutoPlay();
			}
		}

		@Override
		public void onSecondScoreReached(Difficulty difficulty)
		{
		}

		@Override
		public void onBoardChanged()
		{
			// This runs as a chain that waits on a timer at each step, so only one effect runs at
			// a time. First, gaps fade and update() collapses them on expiry. Next, the first
			// complete group is highlighted and scored, and update() calls back here. Then the
			// bubble limit may add bubbles. Only when nothing is left does the renderer get its
			// final refresh.
			if (!isBusy())
			{
				boolean processed = true;
				fadingCells = model.findGapCells();
				
				if (fadingCells.size() == 0)
				{
					processed = true;
				}
				else
				{
					processed = false;
				}

				if (!processed)
				{
					fadeTimer.restart();
					renderer.refreshState(true, false);
					return;
				}
				
				fadingCells = null;
				
				// A selection shortens the fade to 13 ms. Once gaps are settled the flag is
				// cleared, so the next fade takes 125 ms again.
				if (fadeTimer.isFlagged())
				{
					fadeTimer.setFlagged(false);
				}

				if (processed)
				{
					processed = true;	
					highlightedCells = model.findFirstGroup();
					
					if (highlightedCells.size() == 0)
					{
						processed = true;
					}
					else
					{
						processed = false;
					}
					
					if (highlightedCells.size() != 0)
					{
						highlightTimer.restart();
						int sample = model.getValueAt(highlightedCells.iterator().next());
						int score = model.computeScore(sample, highlightedCells.size());
						Point center = renderer.computeCellCenter(highlightedCells);
	                    addLabel(score, center.x, center.y, sample);
	                    playPlaceSound();
						renderer.refreshState(true, false);
						return;
					}
					
					highlightedCells = null;
				}
				
				if (processed)
				{
					//bubble limit reached: add new bubbles
					if (model.hasReachedBubbleLimit())
					{
						model.addNewBubbles();
						processed = false;
						// This restarts the reveal timer. With animations off, isBusy() then stays
						// true, so the onDragEnd call below returns at once. The update loop
						// resumes the chain once revealPending is cleared.
						playBonusSound();
					}

					model.updateBoardFull();
				}
				
				if (processed) 
				{
					renderer.refreshState(false, true);
				}
				else if (!model.isBoardFull())
				{
					// This re-enters onBoardChanged to process whatever the new bubbles produced. It
					// is skipped once the board is full, which leaves update() to report game
					// over.
					onDragEnd();
				}
			}
		}

		@Override
		public void onBeginUpdate()
		{	    	
    		if (renderer.usesMarkers())
    		{
    			handler.removeCallbacks(autoRunnable);
    		}
		}

		@Override
		public void requestRedraw()
		{
		}
		

		/**
		 * The run loop: updates the game state and draws a frame while running,
		 * then stops auto play and releases sounds and bitmaps.
    	 * @see java.lang.Runnable#run()
    	 */
		@Override
    	public void run() 
		{
        	while (running) 
        	{
        		Canvas c = null;
        		try 
        		{
        			// If lockCanvas returns null, update() still runs and only drawing is skipped.
        			c = holder.lockCanvas(null);

					//This lock prevents the UI thread from touching the data in between atomic update and drawing.
        			synchronized (holder) 
        			{
        				update();
        				if(c != null) 
        				{
        					drawBoard(c);
        				}
        			}
                } 
        		
        		finally 
        		{
                    // Unlock only if there is a valid lock
                    if (c != null) 
                    {
                    	try
                    	{
                    		// An IllegalArgumentException from posting is ignored, and the loop
                    		// carries on.
                    		holder.unlockCanvasAndPost(c);
                    	}
                    	
                    	catch (IllegalArgumentException e)
                    	{
                    	}
                    }
                }
				
        		try
        		{
					// A short sleep between frames keeps the loop from spinning, and interruptions
					// are ignored.
					Thread.sleep(5);
        		} 
        		
        		catch(Exception e) 
        		{
        		}
        	}//while running
        	
        	// After the loop ends, pending auto play is cancelled and sounds and bitmaps are
        	// freed. This thread cannot be restarted, so surfaceCreated builds a new one.
        	onBeginUpdate();
			soundPool.release();
        	GameSurfaceView.this.gameThread.release();
        }//end run
    } // end GameThread class

	/** State-tracking constants indicating the game is running or paused */
	public final static int STATE_RUNNING = 4;
	public final static int STATE_PAUSE = 2;
	
    /**
	 * Constructor for this view. Sets up the holder and the game thread.
	 * 
	 * @param context
	 * @param attrs
	 * @param difficulty difficulty of the game
	 * @param level starting level
	 * @param savedInstance saved game state to restore, or null
	 * @param compact if true the model is created with size 8, otherwise 9
	 */
	public GameSurfaceView(Context context, AttributeSet attrs, Difficulty difficulty,
			int level, Bundle savedInstance, boolean compact) 
	{
		super(context, attrs);

		//register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		this.difficulty = difficulty;
		this.context = context;
		this.compact = compact;
		
		//create the game loop thread
		createGameThread(level, savedInstance);

		// make sure we get key and related events
		setFocusable(true);
	} //end constructor    
    
    protected void createGameThread(int level, Bundle savedInstance)
    {
		// The Handler is created on the thread calling this method. The message codes are 1 for
		// pause, 2 for game over, 3 for event, and 5 for bubble.
		gameThread = new GameThread(getHolder(), context, difficulty, level, savedInstance, compact, new Handler()
		{
			@Override
			public void handleMessage(Message m)
			{
				if (m.arg1 == 1)
				{	
					//show pause screen					
            		openPauseScreen();
				}
				if (m.arg1 == 2)
				{
					//game over
					stopGameThread();
					Intent i = new Intent(getContext(), GameOverActivity.class);
					i.putExtra("game_type", GameSurfaceView.this.difficulty);
					i.putExtra("level", m.getData().getInt("level"));
					i.putExtra("score", m.getData().getInt("score"));
					i.putExtra("one_shot", m.getData().getInt("one_shot"));
					getContext().startActivity(i);
				}
				if (m.arg1 == 5)
				{
					showBubbleDialog((Integer)m.obj);
				}
				if (m.arg1 == 3)
				{
					String gcBlob = (String)m.obj;
				}						
			}
		});
    }
    
    public void showBubbleDialog(int value)
    {
		String achievementId = "";		
		switch (difficulty)
		{
		case kEasy:
		{
			switch (value)
			{
			case 6:
				achievementId = "A_EASY_BUBBLE_6";
				break;
			case 7:
				achievementId = "A_EASY_BUBBLE_7";
				break;
			case 8:
				achievementId = "A_EASY_BUBBLE_8";
				break;
			case 9:
				achievementId = "A_EASY_BUBBLE_9";
				break;
			}
			
			break;
		}			
		case kMedium:
		{
			switch (value)
			{
			case 6:
				achievementId = "A_MEDIUM_BUBBLE_6";
				break;
			case 7:
				achievementId = "A_MEDIUM_BUBBLE_7";
				break;
			case 8:
				achievementId = "A_MEDIUM_BUBBLE_8";
				break;
			case 9:
				achievementId = "A_MEDIUM_BUBBLE_9";
				break;
			}
			
			break;
		}			
		case kExpert:
		{
			switch (value)
			{
			case 6:
				achievementId = "A_EXPERT_BUBBLE_6";
				break;
			case 7:
				achievementId = "A_EXPERT_BUBBLE_7";
				break;
			case 8:
				achievementId = "A_EXPERT_BUBBLE_8";
				break;
			case 9:
				achievementId = "A_EXPERT_BUBBLE_9";
				break;
			}
			
			break;
		}			
		}

		// No achievement is logged for values outside 6 to 9 or for other difficulties.
		if (!achievementId.isEmpty())
		{
			NumbersAddictApplication.logUnlockAchievement(this.getContext(), achievementId);
		}		
		
		if (new SettingsStore(this.context).isShowBubbleUnlockDlg())
		{
	        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
	        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.bubble_unlock, null);
	        // The dark glow is used for 6 and any other value. Values 7, 8 and 9 get red, green
	        // and yellow.
	        int id = R.drawable.bg_item_glow_dark;
	        switch (value)
	        {
				case 7:
				{
					id = R.drawable.bg_item_glow_red;
					break;
				}
				case 8:
				{
					id = R.drawable.bg_item_glow_green;
					break;
				}
				case 9:
				{
					id = R.drawable.bg_item_glow_yellow;
					break;
				}
	        }
	        
	        ImageView iv = layout.findViewById(R.id.image_fx);
	        iv.setImageResource(id);
	        builder.setView(layout).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
	        
	        AlertDialog fx = builder.create();
	        NumbersAddictApplication.applyDialogFlags(fx);
	        
	        try
	        {
	        	fx.getWindow().setBackgroundDrawableResource(R.drawable.dialog_client_holo_dark_extension);
	        	fx.show();
	        }
	        
	        //the dialog is skipped when it cannot be set up
	        catch (NullPointerException e)
	        {}
		}
    }
    
    public void openPauseScreen()
    {
    	stopGameThread();
		Intent i = new Intent(getContext(), GamePauseActivity.class);
		i.putExtra("game_type", difficulty);
		getContext().startActivity(i);
    }
	
	public GameThread getGameThread()
    {
    	return gameThread;
    }
	
    public void setSavedState(Bundle savedState)
    {
    	this.savedState = savedState;
    }

    public void saveState(Bundle bundle)
    {
    	gameThread.saveState(bundle);
    }
		
	protected void stopGameThread()
	{
		gameThread.setRunning(false);
		boolean retry = true;
		// The join is retried after each interrupt, so this returns only once the run loop has
		// exited.
		while (retry) 
		{
			try 
			{
				gameThread.join();
				retry = false;
			} 
			
			catch (InterruptedException ee) 
			{
			}
		}
	}
	
	/**
	 * Standard override to handle a touch event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return gameThread.onTouch(event);
	}
    
 
 
     @Override
     /**
      * Standard window-focus override. Notice focus lost so we can pause on
      * focus lost. e.g. user switches to take a call.
      */
     public void onWindowFocusChanged(boolean hasWindowFocus) 
     {
         if (!hasWindowFocus) 
         {
        	 gameThread.onFocusLost();
         }
     } //end onWindowFocusChanged
     
     @Override
     public void surfaceChanged(SurfaceHolder holder, int format, int width,
             int height)
     {
    	 gameThread.onSurfaceChanged(width, height);
     }

     @Override
     public void surfaceCreated(SurfaceHolder holder) 
     {
    	 // A Thread can be started only once. After the loop has ended, a new thread is built from
    	 // savedState at level 0, with updates held back 100 ms.
    	 if (gameThread.getState() == Thread.State.TERMINATED)
    	 {
    		 createGameThread(0, savedState);
    		 gameThread.restartGame();
    	 }
    	 
    	 try
    	 {
    		 gameThread.setRunning(true);
    		 gameThread.start();
    	 }
    	 
		// If the thread was already started, start a new thread with the saved state
    	 catch (IllegalThreadStateException e)
		{
    		 createGameThread(0, savedState);
    		 gameThread.restartGame();
    		 gameThread.setRunning(true);
    		 gameThread.start();
		}
     }
 
     @Override
     public void surfaceDestroyed(SurfaceHolder holder) 
     {
		 stopGameThread();
     }
} //end class
