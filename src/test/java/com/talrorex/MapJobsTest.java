/*
 * Checks the map features end to end against the service started before each test: the first sync,
 * browsing by level and strategy, favourites, votes, and saving maps offline. Each test starts
 * with launchAndSync or launch and walks the screens through the AppTest helpers. Results are
 * checked in three places: the pager's widgets, the toasts and dialogs, and the local database
 * rows read through stored. Pages are found by the author name at the end of their author text,
 * which works whichever pages the pager currently holds as children.
 */
package com.talrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrorex.cocmap.R;
import com.talrorex.db.DBAdapter;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class MapJobsTest extends AppTest {

	@Before
	public void service() throws Exception {
		startService();
	}

	/** The pager's page that shows the map of this author. */
	private View page(String author) {
		// Only pages the pager has already created are its children, so the wanted map must be at
		// or next to the current item.
		for (int i = 0; i < pager().getChildCount(); i++) {
			View page = pager().getChildAt(i);
			TextView text = (TextView) page.findViewById(R.id.author);
			// The space before the name keeps one author from matching a longer name that ends the
			// same way.
			if (text != null && text.getText().toString().endsWith(" " + author))
				return page;
		}
		throw new AssertionError("no page of " + author);
	}

	/** The stored map, as the pager reads it: Idmap, Nome, Path, Time, ..., VotoM, Username, LocalPath. */
	private Cursor stored(int idm, int ids) {
		// Each call opens a new DBAdapter, so it sees what the app wrote last; the cursor is left
		// on its first row for reading by column index.
		DBAdapter db = new DBAdapter(activity).open();
		Cursor c = db.getMapByFilter(idm, ids);
		c.moveToFirst();
		return c;
	}

	@Test
	public void syncOffersTheNewMapsStoresThemAndThenHasNothingNew() {
		launch();
		// The launch itself offers the sync, and accepting it stores the maps the service lists.
		assertEquals("Download 21 new maps?", message(dialog()));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		Cursor c = stored(3, 1);
		// Level 3 with the first strategy holds two of the synced maps.
		assertEquals(2, c.getCount());
		assertEquals("Ring of walls", c.getString(1));
		assertEquals("http://www.maps.example/coc/maps/1.png", c.getString(2));
		assertEquals("2026-01-10 12:00:00", c.getString(3));
		// Column 7 is the average vote, and the delta of 0 requires the exact value.
		assertEquals(4.5f, c.getFloat(7), 0);

		// an update of the app raises the database version: the maps stay
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("CocDB.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// The version is written straight into the file and the database is closed, so the next
		// open through DBAdapter sees the changed number.
		db.setVersion(9);
		db.close();
		assertEquals(2, stored(3, 1).getCount());

		launch();
		// The second launch finds nothing new because every map is already stored.
		assertEquals(string(R.string.empty_update), message(dialog()));
	}

	@Test
	public void browseShowsALevelAndStrategyBestVoteFirst() {
		launchAndSync();
		// Row 0 is the first strategy, so this shows level 3, strategy 1, the same pair that
		// stored(3, 1) reads.
		browse(3, 0);
		assertEquals(string(R.string.title_visualizzafragment), activity.getTitle());
		// Ring of walls at 4.5 comes before Split core at 3; the vote test's (3 + 4) / 2 shows
		// that second value.
		assertEquals(List.of("Ring of walls", "Split core"), shownMaps());
		assertEquals(4.5f, ((RatingBar) page("alice").findViewById(R.id.ratingBar1)).getRating(), 0);
	}

	@Test
	public void browseRules() {
		launchAndSync();
		// below level 7 there is no dark elixir row, and the clan row (4th) shows strategy 5
		tap(R.id.visualizzaMappa);
		// Row 4 is level 5, which is below 7, so only four strategy rows are listed; row 3 there
		// is the clan row.
		pickRow(4);
		assertEquals(4, ((ListView) find(R.id.listMun)).getCount());
		pickRow(3);
		assertEquals(List.of("War anti-3"), shownMaps());
		// from level 7 on all five strategies are listed
		activity.getSupportFragmentManager().popBackStackImmediate();
		activity.getSupportFragmentManager().popBackStackImmediate();
		// Row 7 is level 8, where the fifth row exists and row 3 stands for strategy 4.
		pickRow(7);
		assertEquals(5, ((ListView) find(R.id.listMun)).getCount());
		pickRow(3);
		assertEquals(List.of("Dark vault"), shownMaps());
		// no maps: the void page
		activity.getSupportFragmentManager().popBackStackImmediate();
		// Strategy 1 at level 8 has no maps, so the pager holds a single page and no map names.
		pickRow(0);
		assertEquals(1, pager().getAdapter().getCount());
		assertTrue(shownMaps().isEmpty());
		// offline only the maps saved offline are shown
		new DBAdapter(activity).open().modifyLocalpath(2, DBAdapter.TYPE_UPDATE, "/saved/2.png");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Two pops return to the level list, and level 3, strategy 1 is opened again without a
		// network.
		activity.getSupportFragmentManager().popBackStackImmediate();
		activity.getSupportFragmentManager().popBackStackImmediate();
		pickRow(2);
		pickRow(0);
		assertEquals(List.of("Split core"), shownMaps());
	}

	@Test
	public void favouritesAreAddedListedAndRemoved() {
		launchAndSync();
		browse(3, 0);
		View button = page("alice").findViewById(R.id.buttonPref);
		// Touching the favourite button adds the map and swaps its icon to the remove drawable.
		touch(button);
		assertEquals(string(R.string.added_pref), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_delpref, shadowOf(button.getBackground()).getCreatedFromResId());

		shadowOf(activity).clickMenuItem(R.id.preferiti);
		// the pager lays out while the favourites load
		pager().measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		idle();
		assertEquals(string(R.string.title_preferitifragment), activity.getTitle());
		assertEquals(List.of("Ring of walls"), shownMaps());
		touch(page("alice").findViewById(R.id.buttonPref));
		assertEquals(string(R.string.deleted_pref), ShadowToast.getTextOfLatestToast());
		// Removing the only favourite leaves the favourites pager with no pages.
		assertEquals(0, pager().getAdapter().getCount());

		// After the second click the pager again lists both maps of level 3, strategy 1 in vote
		// order.
		shadowOf(activity).clickMenuItem(R.id.preferiti);
		idle();
		assertEquals(List.of("Ring of walls", "Split core"), shownMaps());
	}

	@Test
	public void aVoteIsSentAndTheNextSyncBringsTheNewAverage() {
		launchAndSync();
		browse(3, 0);
		// Making the second page current ensures the pager has built that map's page.
		pager().setCurrentItem(1);
		touch(page("bob").findViewById(R.id.vote_button));
		((RatingBar) dialog().findViewById(R.id.ratingBar1)).setRating(4);
		// The rating bar was set to 4 just before, so confirming sends a vote of 4.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.message_voto_ok), ShadowToast.getTextOfLatestToast());

		launch();
		// The service now counts that vote, so the next launch offers it as new.
		assertEquals("Download 1 new vote?", message(dialog()));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		browse(3, 0);
		// (3 + 4) / 2
		assertEquals(3.5f, ((RatingBar) page("bob").findViewById(R.id.ratingBar1)).getRating(), 0);
	}

	@Test
	public void aVoteTheServiceRefusesIsReported() {
		launchAndSync();
		// a map the service does not know
		new DBAdapter(activity).open().insertMappa(99, "Gone", "http://www.maps.example/coc/maps/99.png",
				"2026-01-01 00:00:00", 1, 1, 0, "zed", null);
		// Map 99 was added only to the local database, so the service refuses a vote for it.
		browse(1, 0);
		touch(page("zed").findViewById(R.id.vote_button));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.message_voto_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMapIsSavedOfflineAndDeleted() {
		launchAndSync();
		browse(3, 0);
		// The save button asks first; confirming downloads the image and stores its file path in
		// column 9.
		touch(page("alice").findViewById(R.id.save_offline));
		assertEquals(string(R.string.message_download), message(dialog()));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.downloaded_ok_message), ShadowToast.getTextOfLatestToast());
		File saved = new File(stored(3, 1).getString(9));
		assertTrue(saved.isFile());
		View button = page("alice").findViewById(R.id.save_offline);
		assertEquals(R.drawable.ic_ic_delete_offline, shadowOf(button.getBackground()).getCreatedFromResId());

		// A second touch on the same button now offers deletion, which removes the file and clears
		// the path.
		touch(button);
		assertEquals(string(R.string.message_delete), message(dialog()));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(saved.exists());
		assertNull(stored(3, 1).getString(9));
	}

	@Test
	public void aFailedDownloadChangesNothing() {
		launchAndSync();
		// a page that is not an image, which a device's decoder refuses
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Map 98 points at a service page that is not an image.
		new DBAdapter(activity).open().insertMappa(98, "Page", "http://www.maps.example/coc/webservice/installazione.php",
				"2026-01-01 00:00:00", 1, 1, 0, "zed", null);
		browse(1, 0);
		touch(page("zed").findViewById(R.id.save_offline));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.downloaded_error_message), ShadowToast.getTextOfLatestToast());
		assertNull(stored(1, 1).getString(9));

		// no service
		activity.getSupportFragmentManager().popBackStackImmediate();
		activity.getSupportFragmentManager().popBackStackImmediate();
		// Level 3, strategy 1 is opened again, whose map comes from the service.
		pickRow(2);
		pickRow(0);
		// Setting the field to null keeps closeApp from stopping the service a second time; the
		// download then cannot connect.
		service.stop();
		service = null;
		touch(page("alice").findViewById(R.id.save_offline));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.downloaded_error_message), ShadowToast.getTextOfLatestToast());
		assertNull(stored(3, 1).getString(9));
	}
}
