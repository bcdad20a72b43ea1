package com.brivevik.mydialogint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void tapOnSplashAsksForWelcome() {
		MMR_DemoActivity a = Robolectric.buildActivity(MMR_DemoActivity.class).setup().get();
		a.findViewById(R.id.ImageView_main).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(a.getString(R.string.ToWelcome), next.getAction());
	}
}
