/*
 * Shows the last instruction screen: it sets the layout and the "6/6" title, tints the root
 * background dark grey or the custom colour when custom use is on, and connects the nav bar's Next
 * and Back buttons to their page-6 listeners.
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

public class InstructionPage6 extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.instructions6);
        
        final TextView title = (TextView) findViewById(ViewIds.navBarTitle);
        title.setText(getResources().getText(StringIds.Instructions) + " 6/6");

        final View titleBar = findViewById(ViewIds.inst6NavBar);
        int colorRgb = Color.rgb(60, 60, 60);
		if (NumbersAddictApplication.isCustomUse()) {
			colorRgb = NumbersAddictApplication.getBackgroundColor();
		}
        // Set on the root view, so the colour fills the whole screen rather than just the bar.
        titleBar.getRootView().setBackgroundColor(colorRgb);
        
        // Both buttons are looked up inside the nav bar, so the shared button ids resolve within
        // that bar.
        Button b = (Button) titleBar.findViewById(ViewIds.buttonNext);
        Button c = (Button) titleBar.findViewById(ViewIds.buttonBack);
        b.setOnClickListener(new Page6NextListener(this));
        c.setOnClickListener(new Page6BackListener(this));
    }
}
