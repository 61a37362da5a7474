package com.talrorex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.talrorex.cocmap.R;
import com.talrorex.db.DBAdapter;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends AppTest {

	private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

	/** Crop apps on the device, as the package manager finds them for the picked image. */
	private static void cropApps(String... names) {
		for (String name : names) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = "org.crop." + name.toLowerCase();
			app.activityInfo.name = app.activityInfo.packageName + ".Crop";
			app.activityInfo.applicationInfo = new ApplicationInfo();
			app.activityInfo.applicationInfo.packageName = app.activityInfo.packageName;
			app.activityInfo.applicationInfo.nonLocalizedLabel = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
					new Intent("com.android.camera.action.CROP").setDataAndType(PICKED, "image/*"), app);
		}
	}

	/** Main menu, upload, and the gallery hands back the picked image. */
	private void pickImage() {
		tap(R.id.uploadMappa);
		tap(R.id.pickImage);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
		idle();
	}

	/** The crop app hands back the cropped image; the user chooses level and strategy row and uploads. */
	private void cropAndUpload(int level, int strategyRow) {
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		idle();
		AlertDialog before = dialog();
		Spinner municipio = (Spinner) before.findViewById(R.id.spinnerMunicipio);
		municipio.setSelection(level - 1);
		AdapterView.OnItemSelectedListener listener = municipio.getOnItemSelectedListener();
		listener.onItemSelected(municipio, null, level - 1, level - 1);
		((Spinner) before.findViewById(R.id.spinner_strategia)).setSelection(strategyRow);
		click(before, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void anUploadedMapComesBackInTheNextSync() throws Exception {
		startService();
		launchAndSync();
		cropApps("Crop");
		pickImage();
		cropAndUpload(8, 3);
		assertEquals(string(R.string.upload_ok), ShadowToast.getTextOfLatestToast());

		launch();
		assertEquals("Download 1 new map?", message(dialog()));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		browse(8, 3);
		assertEquals(List.of("Dark vault", "Map 7"), shownMaps());
	}

	@Test
	public void theClanRowBelowLevelSevenIsStrategyFive() throws Exception {
		startService();
		launchAndSync();
		cropApps("Crop");
		pickImage();
		cropAndUpload(5, 3);
		launchAndSync();
		assertEquals(2, new DBAdapter(activity).open().getMapByFilter(5, 5).getCount());
	}

	@Test
	public void withSeveralCropAppsTheUserChooses() {
		launch();
		cropApps("First", "Second");
		pickImage();
		assertEquals(2, dialog().getListView().getCount());
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals("org.crop.second.Crop",
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void withNoCropAppTheUserIsTold() {
		launch();
		pickImage();
		assertEquals(string(R.string.no_crop_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUploadTheServiceCannotTakeIsReported() {
		launch();
		cropApps("Crop");
		pickImage();
		cropAndUpload(3, 0);
		assertEquals(string(R.string.upload_error), ShadowToast.getTextOfLatestToast());
	}
}
