/*
 * Covers the screens that need no maps, and the floating window. These are the troop calculator,
 * the settings list and its auto-update preference, and opening a map over the game. Calculator
 * steps work through row views built by its adapter: select imitates a touch and a choice in a
 * spinner, and choose also idles so the totals are redrawn. The floating window tests register or
 * leave out a launcher activity for GAME in the package manager, then check whether the app starts
 * it, finishes itself and starts the FloatWindow service intents.
 */
package com.talrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorex.cocmap.MainActivity;
import com.talrorex.cocmap.R;
import com.talrorex.floating.FloatWindow;
import com.talrorex.preference.FragmentPref;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ToolsTest extends AppTest {

	/**
	 * The package that the floating window tests register as the game's launcher activity.
	 */
	private static final String GAME = "com.supercell.clashofclans";

	private ListView troops() {
		return (ListView) find(R.id.troopList);
	}

	/** The row of a troop or spell, with its spinners filled. */
	private View row(int position) {
		// Each call builds a new row view rather than reading one that the list holds.
		View row = troops().getAdapter().getView(position, null, troops());
		idle();
		return row;
	}

	/** A user's choice in one of a row's spinners, before the totals are redrawn. */
	private void select(View row, int spinnerId, int position) {
		Spinner spinner = (Spinner) row.findViewById(spinnerId);
		// A touch down reaches the spinner first, as when a user opens it.
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		spinner.setSelection(position);
		// The listener is called directly with the same position instead of waiting for the
		// spinner to report the change.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	private void choose(View row, int spinnerId, int position) {
		select(row, spinnerId, position);
		idle();
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	@Test
	public void theCalculatorAddsUpCostsAndSpaceAndResets() {
		launch();
		tap(R.id.calculator);
		// The list holds 24 rows of troops and spells.
		assertEquals(24, troops().getCount());
		View barbarian = row(0);
		assertEquals(7, ((Spinner) barbarian.findViewById(R.id.spinnerLivello)).getCount());
		choose(barbarian, R.id.spinnerLivello, 2);
		choose(barbarian, R.id.spinnerNumero, 10);
		choose(row(10), R.id.spinnerNumero, 5);
		choose(row(16), R.id.spinnerNumero, 2);
		// 10 level-3 barbarians at 60 and 2 lightning spells at 15000; 5 minions at 6 dark elixir
		assertEquals("Cost: 30600", text(R.id.textElixir1));
		// 600 for the barbarians plus 30000 for the spells makes 30600; the minions' 30 is counted
		// apart, in dark elixir.
		assertEquals("Cost: 30", text(R.id.textDarkelixir));
		// Housing counts per unit: 10 barbarians plus 5 minions at 2 each give 20; the 2 spells at
		// 2 each give 4.
		assertEquals("Troops: 20/240", text(R.id.textNumero));
		assertEquals("Spells: 4/11", text(R.id.textIncantesimi));

		// The reset menu item zeroes every row's level and number, so the totals go back to 0.
		shadowOf(activity).clickMenuItem(R.id.resetcalcolatore);
		idle();
		assertEquals("Cost: 0", text(R.id.textElixir1));
		assertEquals("Troops: 0/240", text(R.id.textNumero));

		// select does not idle, so the choice is made but the totals are not redrawn before the
		// screen is left.
		select(row(0), R.id.spinnerNumero, 4);
		activity.getSupportFragmentManager().popBackStackImmediate();
		idle();
		tap(R.id.calculator);
		// leaving the screen forgot the barbarians
		choose(row(1), R.id.spinnerNumero, 1);
		// Only the row 1 troop is counted, one unit at 50 elixir; the 4 barbarians chosen before
		// leaving are gone.
		assertEquals("Cost: 50", text(R.id.textElixir1));
	}

	@Test
	public void theCalculatorCapsAndItsSpellRows() {
		launch();
		tap(R.id.calculator);
		// Row 15's number spinner offers 0 to 240, which is 241 entries and the troop cap; row 16,
		// a spell row, offers 0 to 11.
		assertEquals(241, ((Spinner) row(15).findViewById(R.id.spinnerNumero)).getCount());
		assertEquals(12, ((Spinner) row(16).findViewById(R.id.spinnerNumero)).getCount());

		// 240 barbarians fill the troop space, and 11 of row 21's spell at one housing each fill
		// the spell space.
		choose(row(0), R.id.spinnerNumero, 240);
		choose(row(21), R.id.spinnerNumero, 11);
		assertEquals("Troops: 240/240", text(R.id.textNumero));
		// At exactly the cap the text stays black.
		assertEquals(Color.BLACK, ((TextView) find(R.id.textNumero)).getCurrentTextColor());
		assertEquals("Spells: 11/11", text(R.id.textIncantesimi));
		assertEquals(Color.BLACK, ((TextView) find(R.id.textIncantesimi)).getCurrentTextColor());

		choose(row(1), R.id.spinnerNumero, 1);
		choose(row(16), R.id.spinnerNumero, 1);
		// One more troop from row 1 makes 241, and one spell from row 16 at 2 makes 13; going over
		// either cap turns that text red.
		assertEquals("Troops: 241/240", text(R.id.textNumero));
		assertEquals(Color.RED, ((TextView) find(R.id.textNumero)).getCurrentTextColor());
		assertEquals("Spells: 13/11", text(R.id.textIncantesimi));
		assertEquals(Color.RED, ((TextView) find(R.id.textIncantesimi)).getCurrentTextColor());
	}

	@Test
	public void settingsShowTheThirdPartiesAndTheNews() {
		launch();
		tap(R.id.settings);
		// The list is the first child of the settings fragment's view and has three entries.
		ListView list = (ListView) ((ViewGroup) current().getView()).getChildAt(0);
		assertEquals(3, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertEquals(string(R.string.title_dialog_thirdpart), shadowOf(dialog()).getTitle().toString());
		WebView web = (WebView) shadowOf(dialog()).getView();
		// The first entry opens a WebView dialog showing the bundled third-party page.
		assertEquals("file:///android_res/raw/thirdpart.html", shadowOf(web).getLastLoadedUrl());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle();
		assertEquals(string(R.string.coming_soon), shadowOf(dialog()).getTitle().toString());
		// The second entry's message starts with a bullet and then the first string of the news
		// array.
		assertTrue(message(dialog()).startsWith("\u2022" + activity.getResources().getStringArray(R.array.news)[0]));
	}

	@Test
	public void autoUpdateIsNotOfferedYet() {
		launch();
		tap(R.id.settings);
		// The auto-update preference is looked up by its key string and must be disabled with a
		// fixed summary.
		Preference autoupdate = ((FragmentPref) current()).findPreference(string(R.string.key_autoupdate));
		assertFalse(autoupdate.isEnabled());
		assertEquals("Coming soon", autoupdate.getSummary());
	}

	private void startFloatingWindow() throws Exception {
		startService();
		launchAndSync();
		browse(3, 0);
		// The button is searched for in the whole pager, so the button of any page already built
		// will do.
		touch(((View) find(R.id.view_pager)).findViewById(R.id.btn_float_window));
		assertEquals(string(R.string.start_clash_message), message(dialog()));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void aMapOpensInAFloatingWindowOverTheGame() throws Exception {
		ResolveInfo game = new ResolveInfo();
		game.activityInfo = new ActivityInfo();
		game.activityInfo.packageName = GAME;
		game.activityInfo.name = GAME + ".GameApp";
		// Makes the package manager resolve the game's launcher intent to this activity, as if the
		// game were installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), game);
		startFloatingWindow();
		// The app starts the game and finishes itself, and the chosen map stays in the static
		// field for the window to read.
		assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(activity.isFinishing());
		assertEquals("Ring of walls", MainActivity.mapSelectedFloat_Windows.getNome());

		// The app starts two service intents in this order. Running them in new FloatWindow
		// instances with start ids 1 and 2 leaves the map view as the last window added.
		Intent closeAll = shadowOf(activity).getNextStartedService();
		Intent show = shadowOf(activity).getNextStartedService();
		assertEquals(FloatWindow.class.getName(), show.getComponent().getClassName());
		Robolectric.buildService(FloatWindow.class, closeAll).create().startCommand(0, 1);
		Robolectric.buildService(FloatWindow.class, show).create().startCommand(0, 2);
		WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
		// The last view the window manager holds must contain the map image.
		assertNotNull(shown.get(shown.size() - 1).findViewById(R.id.imageView3));
	}

	@Test
	public void withoutTheGameNoWindowOpens() throws Exception {
		startFloatingWindow();
		// With no launcher for the game an error toast is shown, the activity stays open, and no
		// service is started.
		assertEquals(string(R.string.error_start_clash), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedService());
	}
}
