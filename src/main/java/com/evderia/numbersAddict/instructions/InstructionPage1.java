/*
 * Shows the first of six instruction pages: it titles the nav bar "1/6", applies the default or
 * custom background colour, and attaches page 1 listeners to Next and Back.
 */
package com.evderia.numbersAddict.instructions;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evderia.numbersAddict.LayoutIds;
import com.evderia.numbersAddict.NumbersAddictApplication;
import com.evderia.numbersAddict.StringIds;
import com.evderia.numbersAddict.ViewIds;

public class InstructionPage1 extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(LayoutIds.instructions1);
		
		TextView tv = (TextView)findViewById(ViewIds.navBarTitle);
		tv.setText(getResources().getText(StringIds.Instructions) + " 1/6");
		
		/*
		 * Set the background color
		 */
		View v = findViewById(ViewIds.inst1NavBar);
		// Dark grey unless the application reports custom use.
		int color = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isCustomUse()) {
			color = NumbersAddictApplication.getBackgroundColor();
		}
		// Set on the root view so the colour fills the whole window, not just the nav bar.
		v.getRootView().setBackgroundColor(color);

		/*
		 * Get a reference to each interesting widget.
		 */
		Button b1next = (Button)v.findViewById(ViewIds.buttonNext);
		// Both buttons are looked up under the nav bar view v rather than across the whole window.
		Button b1back = (Button)v.findViewById(ViewIds.buttonBack);
		
		b1next.setOnClickListener(new Page1NextListener(this));
		b1back.setOnClickListener(new Page1BackListener(this));
	}
}
