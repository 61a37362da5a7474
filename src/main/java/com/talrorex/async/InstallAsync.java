/*
 * Checks a remote web service for map, vote, municipio and strategia records added since the last
 * sync and, if any exist, offers to store them in the local database. doInBackground fetches JSON
 * with a GET that carries the two stored sync timestamps and keeps the four arrays in fields.
 * onPostExecute builds a confirmation dialog from the array sizes. The positive button starts the
 * inner DownloadDefinition task, which writes those same arrays through DBAdapter, publishes
 * progress and then stores the current time as both sync timestamps. onPreExecute must run first
 * because it creates the HTTP client and the response buffer.
 */
package com.talrorex.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Message;
import android.preference.PreferenceManager;

import com.talrorex.cocmap.R;
import com.talrorex.db.DBAdapter;
import com.talrorex.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallAsync extends AsyncTask<Void, Integer, Boolean> implements DialogInterface.OnClickListener {
	private Context context;
	private HttpParams httpParams;
	private HttpClient httpClient;
	private HttpGet httpGet;
	private HttpResponse response;
	private StringBuilder stringBuilder;
	private InputStream is;
	private BufferedReader reader;
	private JSONObject jsonObject;
	private DBAdapter dbadapter;
	private AlertDialog alertDialog;
	private ProgressDialog dialog;
	/**
	 * These start as empty arrays, so the length checks later still work when the server omits a
	 * key; a missing key leaves its array empty rather than null.
	 */
	private JSONArray mun = new JSONArray(),strat = new JSONArray(),maps= new JSONArray(),voti = new JSONArray();

	public InstallAsync(ProgressDialog dialog, DBAdapter dbadapter,
			Context context) {
		this.dialog = dialog;
		this.dialog.setCanceledOnTouchOutside(false);
		this.dbadapter = dbadapter;
		this.context = context;
		// The alert is created once and reused for every outcome shown by onPostExecute.
		this.alertDialog = new AlertDialog.Builder(context).create();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		int code =-1;
		try {

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);

				// Both timestamps come from the default shared preferences and are written by
				// DownloadDefinition after an import; before the first import the fixed default
				// string is sent. The values are appended raw, so they must already be
				// URL-encoded.
				httpGet = new HttpGet(
						"http://api.example/coc/webservice/"
								+ "installazione.php?act=install&lastSync="
								+ pref.getString("date", "0000-00-00%2000:00:00")+"&lastSyncVoti="+pref.getString("datevoti", "0000-00-00%2000:00:00"));
				System.out.println(httpGet.getURI().toString());
				Thread.sleep(1000);
			// httpClient and stringBuilder are built in onPreExecute, so this relies on the
			// AsyncTask calling order.
			response = httpClient.execute(httpGet);
			is = response.getEntity().getContent();
			System.out.println("quii");
			reader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}

			is.close();

		} catch (SQLiteConstraintException sqle) {
			sqle.printStackTrace();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Aborts the request so its connection is not left in use after a read failure.
			httpGet.abort();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		try {
			// A body that is not valid JSON leaves jsonObject null, which the check below turns
			// into a false result.
			jsonObject = new JSONObject(stringBuilder.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		dbadapter.open();
		if (jsonObject == null) {
			dbadapter.close();
			return false;
		}
		try {
			// If code is missing it stays -1, so the task reports failure just as for any nonzero
			// server code.
			code = jsonObject.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (code == 0) {

			// Each array is read on its own, so a missing key only leaves that array empty instead
			// of dropping the others.
			try {
				mun = jsonObject.getJSONArray("municipio");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				strat = jsonObject.getJSONArray("strategia");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				voti = jsonObject.getJSONArray("voto");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				maps = jsonObject.getJSONArray("mappa");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			dbadapter.close();
			return false;
		}
		
		dbadapter.close();
		return true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setMessage(context.getResources().getString(
				R.string.update_message));
		dialog.show();
		stringBuilder = new StringBuilder();
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		httpClient = new DefaultHttpClient(httpParams);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// cancel hides the progress dialog, so the branch below normally runs right after.
		if ((dialog != null) && dialog.isShowing()) {
			dialog.cancel();
		}
		if (!dialog.isShowing()) {
			if (result) {
				
				// The download is offered only when at least one array has entries; otherwise the
				// empty-update message is shown with a close button that has no listener.
				if( ((maps!= null && maps.length()>0) || (voti!=null && voti.length()>0) || (mun!=null && mun.length()>0) || (strat != null && strat.length()>0))
						){
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context
							.getResources().getString(R.string.button_positive),
							this);
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context
						.getResources().getString(R.string.button_negative),
						this);
				// The suffix looks only at maps and votes: votes without maps gives a vote phrase,
				// maps without votes a map phrase (singular when exactly one), and both or neither
				// gives the generic database phrase, e.g. 2 maps and 0 votes picks mappa_multiple.
				boolean mappe=false,votes=false;
				if(maps.length()>0)	mappe=true;
				if(voti.length()>0) votes=true; 
			String appoggio;
			if(!mappe && votes){				
				if(voti.length() == 1){
					appoggio =context.getString(R.string.voto_single);
				}else{
					appoggio=context.getString(R.string.voti_multiple);
				}
			}else{
				if(mappe && !votes){
					if(maps.length() == 1){
						appoggio = context.getString(R.string.mappa_single);
					}else{
						appoggio = context.getString(R.string.mappa_multiple);
					}
					
				}else{
					appoggio=context.getString(R.string.new_definition_db);
				}
			}
				// The number shown is the total across all four arrays, e.g. 2 maps, 1 vote, 0
				// municipio and 3 strategia give 6.
				alertDialog.setMessage(context.getString(R.string.can_you_download )+" "+(maps.length()+voti.length()+mun.length()+strat.length())+" "+appoggio);
				alertDialog.show();
				}else{
					alertDialog.setMessage(context
							.getString(R.string.empty_update));
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context
							.getString(R.string.close_button_message),(Message)null);
					alertDialog.show();
				}
				
			} else {
				alertDialog.setMessage(context.getResources().getString(
						R.string.error_message));
				// The neutral button routes to onClick, which dismisses the dialog.
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context
						.getResources().getString(R.string.button_cancel),
						this);
				alertDialog.show();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button starts the import; the negative one needs no handling because
		// an AlertDialog closes itself when any of its buttons is pressed.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			
		DownloadDefinition deff = new DownloadDefinition();
		deff.execute();
		} else {
			if (which == DialogInterface.BUTTON_NEUTRAL) {
				dialog.dismiss();
			}
		}
		
	}

	/**
	 * Imports the rows fetched by the outer task, reading its maps, mun, strat and voti fields
	 * directly, so it must start after the outer doInBackground has filled them.
	 */
	public class DownloadDefinition extends AsyncTask<Void, Integer, Boolean> {
		private ProgressDialog progress;
		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				dbadapter.open();
				// One counter spans all four loops, so progress climbs steadily up to the maximum
				// set in onPreExecute.
				int counter = 0;
				for(int i=0;i<maps.length();i++){
					// VotoM arrives as a string and is parsed to a float, and Path is turned into
					// a URL by Utility.getUrlMappa before insertion.
					dbadapter.insertMappa(maps.getJSONObject(i).getInt("Idmap"), maps.getJSONObject(i).getString("Nome"), Utility.getUrlMappa(maps.getJSONObject(i).getString("Path")), maps.getJSONObject(i).getString("Time"), maps.getJSONObject(i).getInt("Idm"), maps.getJSONObject(i).getInt("Ids"), Float.parseFloat(maps.getJSONObject(i).getString("VotoM")), maps.getJSONObject(i).getString("Username"), null);
					counter++;
					publishProgress(counter);
				}
				for(int i=0;i<mun.length();i++){
					dbadapter.insertMunicipio(mun.getJSONObject(i).getInt("Idm"), mun.getJSONObject(i).getInt("Livello"));
					counter++;
					publishProgress(counter);
				}
				for(int i=0;i<strat.length();i++){
					dbadapter.insertStrategia(strat.getJSONObject(i).getInt("Ids"), strat.getJSONObject(i).getString("Nome"));
					counter++;
					publishProgress(counter);
				}
				for(int i=0;i<voti.length();i++){
					// Votes are not inserted as rows; each one is passed to updateVoteM with its
					// map id and parsed rating.
					dbadapter.updateVoteM(voti.getJSONObject(i).getInt("Idmap"), Float.parseFloat(voti.getJSONObject(i).getString("VotoM")));
					counter++;
					publishProgress(counter);
				}
		// the space is stored URL-encoded, as the value goes straight into the sync query string
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
		// Reached only when every row was written, since a JSONException jumps to the catch and
		// keeps the old timestamps. Both keys get the same moment, so the next check sends this
		// import time for both.
		Date date = new Date();
		String currentDateandTime = dateFormat.format(date);
		SharedPreferences.Editor pref = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		pref.putString("datevoti", currentDateandTime);
		pref.commit();
		pref = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		pref.putString("date", currentDateandTime);
		pref.commit();
				dbadapter.close();
			} catch (JSONException e) {
				e.printStackTrace();
				dbadapter.close();
			}
		
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			progress.setCanceledOnTouchOutside(false);
			progress.setMessage(context.getResources().getString(
					R.string.download_message));
			// The maximum equals the total row count, matching the final value of the counter in
			// doInBackground.
			progress.setMax(maps.length()+voti.length()+strat.length()+mun.length());
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if ((progress != null) && progress.isShowing()) {
				progress.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// values[0] is the running counter passed to publishProgress.
				progress.setProgress(values[0]);
			}
			
	}

}
