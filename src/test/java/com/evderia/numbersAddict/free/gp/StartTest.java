package com.evderia.numbersAddict.free.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsMenu() {
		NumbersAddictActivity menu = Robolectric.setupActivity(NumbersAddictActivity.class);
		assertNotNull(menu.findViewById(R.id.intro_view));
		assertEquals("Easy", ((Button) menu.findViewById(R.id.button_easy)).getText().toString());
	}
}
