package com.talrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrorex.cocmap.R;
import com.talrorex.fragment.SceltaFragment;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void startShowsTheMainMenuAndSyncs() {
		launch();
		assertTrue(current() instanceof SceltaFragment);
		for (int id : new int[] { R.id.visualizzaMappa, R.id.uploadMappa, R.id.settings, R.id.calculator })
			assertEquals(View.VISIBLE, find(id).getVisibility());
		// with no service to reach, the sync that the launch started says so
		assertEquals(string(R.string.error_message), message(dialog()));
	}
}
