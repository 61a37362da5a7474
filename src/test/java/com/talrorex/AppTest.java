/*
 * Base for the app's Robolectric tests. Each test builds MainActivity through an
 * ActivityController and drives it with clicks and touches, and after each step it idles the main
 * looper so that posted work and dialogs appear before the next check. AsyncTasks run on the
 * calling thread, so a step's background work is done by the time its call returns. Before each
 * test the cached fragment singletons are cleared, and after it the activity and the service are
 * shut down.
 */
package com.talrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talrorex.cocmap.MainActivity;
import com.talrorex.cocmap.R;
import com.talrorex.cocmap.ScrollerImage;
import com.talrorex.fragment.MunicipioFragment;
import com.talrorex.fragment.StrategiaFragment;
import com.talrorex.fragment.VisualizzaFragment;
import com.talrorex.model.Mappa;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.MapService;

/** Runs the app from MainActivity as a user would, against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MapService service;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void freshApp() {
		// tasks run in line so that each step is finished when the next one starts
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These static caches outlive a single test; clearing them keeps a new activity from
		// getting the fragment objects a previous test used.
		VisualizzaFragment.instance = null;
		MunicipioFragment.instance = null;
		StrategiaFragment.instance = null;
	}

	@After
	public void closeApp() {
		// Pause, stop and destroy follow the activity lifecycle in that order.
		if (controller != null)
			controller.pause().stop().destroy();
		if (service != null)
			service.stop();
	}

	protected void startService() throws Exception {
		// A new temporary directory is passed on each call, so nothing carries over between tests.
		service = new MapService(new File("stubs/webservice"), Files.createTempDirectory("maps").toFile()).start();
	}

	protected MainActivity launch() {
		// A second launch in the same test destroys the first activity. The new one runs onCreate
		// with no saved state, so it shows the menu and starts a sync again.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Launches the app and accepts the sync it offers. */
	protected void launchAndSync() {
		launch();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling after the click lets the tasks and dialogs it posts finish before the caller
		// checks anything.
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected View find(int id) {
		return current().getView().findViewById(id);
	}

	protected void tap(int id) {
		find(id).performClick();
		idle();
	}

	protected void touch(View v) {
		// Dispatches a single ACTION_UP event at 0,0 rather than a click, so views that act on
		// touch events receive it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	protected void pickRow(int position) {
		ListView list = (ListView) find(R.id.listMun);
		// The row view is built from the adapter so the item click gets a real view; the position
		// also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Main menu, town hall level, strategy row: the map pager. */
	protected void browse(int level, int strategyRow) {
		tap(R.id.visualizzaMappa);
		// level is 1-based and rows are 0-based, so level 3 picks row 2.
		pickRow(level - 1);
		pickRow(strategyRow);
	}

	protected ViewPager pager() {
		return (ViewPager) find(R.id.view_pager);
	}

	/** The names of the maps that the pager pages through. */
	protected List<String> shownMaps() {
		List<String> names = new ArrayList<String>();
		// Any adapter other than ScrollerImage yields an empty list.
		if (pager().getAdapter() instanceof ScrollerImage)
			for (Mappa m : ((ScrollerImage) pager().getAdapter()).maps)
				names.add(m.getNome());
		return names;
	}

	protected String string(int id) {
		return activity.getString(id);
	}
}
