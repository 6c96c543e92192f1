/*
 * Final tutorial page, always titled 6/6. It picks the background the same way page 5 does and
 * wires two buttons. Next goes on to level choice when the intent carries instruction_then_play
 * true; otherwise it returns to NumbersAddictActivity. Exit only finishes this page.
 * InstructionPage5 opens this page with the flag false, so that route always reaches the second
 * branch.
 */
package com.evderia.numbersAddict.free.gp.instructions;

import game.scores.Difficulty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evderia.numbersAddict.free.gp.NumbersAddictActivity;
import com.evderia.numbersAddict.free.gp.NumbersAddictApplication;
import com.evderia.numbersAddict.free.gp.R;
import com.evderia.numbersAddict.free.gp.StartLevelChoiceActivity;

public class InstructionPage6 extends Activity {
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        NumbersAddictApplication.enableImmersiveMode(this);
        
        setContentView(R.layout.instruction_page_6);
        
        String titleText = getResources().getText(R.string.tutorial_title).toString() + " 6/6";
        TextView titleBar = findViewById(R.id.instruction_page_title);
        titleBar.setText(titleText);
        
        View container = findViewById(R.id.instruction_page_6_container);
        // Grey is the default; in the image theme the application's background colour replaces it.
        // The colour is set on the root view so it fills the whole window.
        int color = Color.rgb(60, 60, 60);
        if (NumbersAddictApplication.isImageTheme()) {
            color = NumbersAddictApplication.getBackgroundColor();
        }
        container.getRootView().setBackgroundColor(color);
        
        Button buttonNext = container.findViewById(R.id.buttonNext);
        Button buttonExit = container.findViewById(R.id.buttonExit);

        buttonNext.setOnClickListener(view -> {
            // Extras are read from the launching intent at click time; nothing is cached in
            // onCreate.
            Bundle extras = getIntent().getExtras();
            if (extras.getBoolean("instruction_then_play", false)) {
                NumbersAddictApplication.logTutorialComplete(this);
                Difficulty gameType = (Difficulty)getIntent().getExtras().getSerializable("game_type");
                Intent intent = new Intent(view.getContext(), StartLevelChoiceActivity.class);
                intent.putExtra("game_type", gameType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 0);
            } else {
                // CLEAR_TOP closes the tutorial pages sitting above an existing
                // NumbersAddictActivity in the task rather than stacking a new one.
                Intent intent = new Intent(view.getContext(), NumbersAddictActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 0);
            }
        });

        buttonExit.setOnClickListener(view -> finish());
    }
}
