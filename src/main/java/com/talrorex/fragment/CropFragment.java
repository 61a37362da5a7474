/*
 * Drives the upload flow through three steps linked by request codes. A tap on the pick button
 * asks for any image, and doCrop sends the returned URI to a crop activity. The crop result opens
 * the upload dialog, and confirming it reads both spinners and starts UploadMappa. UploadMappa
 * compresses the cropped bitmap to PNG and posts it Base64-encoded with the two numbers, and it
 * counts as a success when the reply's JSON code is 0. The cropped bitmap and the dialog are
 * fields shared by onActivityResult, the dialog's click handler and the background task, so the
 * task can only run after a crop result has set them.
 */
package com.talrorex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorex.cocmap.R;
import com.talrorex.dialog.DialogBeforeUpload;
import com.talrorex.model.CropingOption;
import com.talrorex.util.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload screen: the user picks an image, crops it with a crop app, chooses the town hall level
 * and the strategy in DialogBeforeUpload, and the map is posted to the web service.
 */
public class CropFragment extends Fragment implements View.OnClickListener,
		DialogInterface.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a picked image from a cropped one, so the two
	 * values must differ.
	 */
	private static final int PICK_FROM_FILE = 1;
	private static final int CROP_FROM_FILE = 2;
	/**
	 * Intent action that doCrop matches against installed activities to find apps that can crop.
	 */
	private static final String CROP_ACTION = "com.android.camera.action.CROP";

	/**
	 * Static cache kept by newInstance, so it lives as long as the process does.
	 */
	private static CropFragment instance = null;
	private View rootView;
	private ImageView imageCrop;
	/**
	 * Set only when a crop result arrives; UploadMappa reads it later on a background thread.
	 */
	private Bitmap cropped;
	private DialogBeforeUpload dialogUpload;

	/**
	 * Creates the fragment on the first call only; every later call returns that same object, so
	 * its fields keep their last values.
	 */
	public static CropFragment newInstance() {
		if (instance == null)
			instance = new CropFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.crop_fragment, container, false);
		imageCrop = (ImageView) rootView.findViewById(R.id.imageCrop);
		// Only the pick button is given this listener, so onClick(View) does not check which view
		// was clicked.
		rootView.findViewById(R.id.pickImage).setOnClickListener(this);
		getActivity().setTitle(getString(R.string.upload));
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The chosen image comes back to this fragment's onActivityResult under PICK_FROM_FILE.
		startActivityForResult(intent, PICK_FROM_FILE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop, or one with no result intent, ends the flow and changes
		// nothing.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		if (requestCode == PICK_FROM_FILE) {
			doCrop(data.getData());
		} else if (requestCode == CROP_FROM_FILE && data.getExtras() != null) {
			// the crop app hands the cropped image back as a bitmap, since return-data is set
			cropped = data.getExtras().getParcelable("data");
			imageCrop.setImageBitmap(cropped);
			// A new dialog is built for each crop, and the field keeps it so the upload handler
			// can reach its spinners.
			dialogUpload = new DialogBeforeUpload(getActivity());
			dialogUpload.setTitle(getString(R.string.upload));
			dialogUpload.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.upload), this);
			// A null listener makes the cancel button only close the dialog.
			dialogUpload.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_annulla),
					(DialogInterface.OnClickListener) null);
			dialogUpload.show();
		}
	}

	/**
	 * Starts the only crop app there is, or lets the user choose one when there are several.
	 */
	private void doCrop(Uri image) {
		final Intent intent = new Intent(CROP_ACTION);
		intent.setDataAndType(image, "image/*");
		final PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		// When no activity answers the crop action, a toast is shown and nothing is started.
		if (apps.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.no_crop_app), Toast.LENGTH_SHORT).show();
			return;
		}
		// These extras ask for a square crop scaled to 500 by 500 pixels and returned inline,
		// which is the bitmap the CROP_FROM_FILE branch reads from the extras.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		final ArrayList<CropingOption> options = new ArrayList<CropingOption>();
		for (ResolveInfo app : apps) {
			CropingOption option = new CropingOption();
			option.title = pm.getApplicationLabel(app.activityInfo.applicationInfo);
			option.icon = pm.getApplicationIcon(app.activityInfo.applicationInfo);
			// Each option copies the intent with its extras and pins it to one app's activity, so
			// a choice in the list launches exactly that app.
			option.appIntent = new Intent(intent);
			option.appIntent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
			options.add(option);
		}
		// With a single match no chooser is shown and its explicit intent starts at once.
		if (options.size() == 1) {
			startActivityForResult(options.get(0).appIntent, CROP_FROM_FILE);
			return;
		}
		// The resource id 0 is never used, because getView is overridden and builds each row from
		// item_municipio.
		ArrayAdapter<CropingOption> adapter = new ArrayAdapter<CropingOption>(getActivity(), 0, options) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView : LayoutInflater.from(getContext())
						.inflate(R.layout.item_municipio, parent, false);
				((TextView) row.findViewById(R.id.titleItemDrawer)).setText(getItem(position).title);
				((ImageView) row.findViewById(R.id.imageItemDrawer)).setImageDrawable(getItem(position).icon);
				return row;
			}
		};
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.choose_crop_app))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's index, and it is also the option's position in
						// options.
						startActivityForResult(options.get(which).appIntent, CROP_FROM_FILE);
					}
				}).show();
	}

	/**
	 * The upload button of DialogBeforeUpload: the level and strategy are read from its spinners.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Spinner positions are 0-based, so 1 is added and the first entry sends 1.
		int idm = ((Spinner) dialogUpload.findViewById(R.id.spinnerMunicipio)).getSelectedItemPosition() + 1;
		// For example, position 3 gives ids 4; with idm 5 the check below turns it into 5, while
		// with idm 8 it stays 4.
		int ids = ((Spinner) dialogUpload.findViewById(R.id.spinner_strategia)).getSelectedItemPosition() + 1;
		// below level 7 the dark elixir strategy is missing, so the clan row sits at 4
		if (ids == 4 && idm < 7)
			ids = 5;
		// The two values reach doInBackground as params[0] and params[1].
		new UploadMappa().execute(idm, ids);
	}

	private class UploadMappa extends AsyncTask<Integer, Void, Boolean> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created and shown on the UI thread before doInBackground runs; onPostExecute
			// dismisses it.
			progress = new ProgressDialog(getActivity());
			progress.setMessage(getString(R.string.upload_message));
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// PNG is lossless, so the quality of 100 does not change the output; the bytes are
			// then Base64-encoded with no line breaks for the form field.
			cropped.compress(Bitmap.CompressFormat.PNG, 100, png);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
			nameValuePairs.add(new BasicNameValuePair("idm", Integer.toString(params[0])));
			nameValuePairs.add(new BasicNameValuePair("ids", Integer.toString(params[1])));
			HttpParams httpParams = new BasicHttpParams();
			// Connecting gives up after 6 seconds and reading after 10 seconds without data; a
			// timeout throws an IOException that is caught below, so the task reports failure.
			HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(Utility.INSERT_MAPPA_URL);
			try {
				// The three pairs are sent URL-encoded as the body of the POST.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httpPost);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuilder stringBuilder = new StringBuilder();
				String line;
				// Gathers the whole reply into one string for the JSON parser; the added newlines
				// are only whitespace to it.
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line + "\n");
				}
				reader.close();
				// Any code other than 0 gives false, and a body that is not JSON or has no code
				// field throws a JSONException.
				return new JSONObject(stringBuilder.toString()).getInt("code") == 0;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached only after an I/O or JSON error, and either counts as a failed upload.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread, closes the progress dialog, and picks the toast text from the
			// result.
			progress.dismiss();
			Toast.makeText(getActivity(), getString(result ? R.string.upload_ok : R.string.upload_error),
					Toast.LENGTH_LONG).show();
		}
	}
}
