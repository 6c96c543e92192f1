/*
 * An EditText that reports a Back key release seen before the input method to an optional
 * listener, passing itself and its current text.
 */
package com.evderia.numbersAddict.free.gp.ui;

import input.EditTextListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText
	{
	private EditTextListener imeBackListener;

	public EditTextBackEvent(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
		{
		// Only ACTION_UP notifies, so one press fires once. The event is still passed to
		// dispatchKeyEvent, and its result is returned.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
			if (event.getAction() == KeyEvent.ACTION_UP)
				{
				if (imeBackListener != null)
					{
					imeBackListener.onEditTextImeBack(this, this.getText().toString());
					}
				}

			}
		return super.dispatchKeyEvent(event);
		}

	public void setOnEditTextImeBackListener(EditTextListener listener)
		{
		imeBackListener = listener;
		}
	}
