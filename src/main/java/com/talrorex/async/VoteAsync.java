/*
 * Sends a rating for one map to the web service as a form POST and reports the outcome with a
 * toast. onPreExecute builds the HTTP client, the parameter list, the response buffer and a
 * progress dialog on the UI thread. doInBackground then posts, reads the whole reply and succeeds
 * only when its JSON code is 0, and onPostExecute closes the dialog and shows the matching
 * message.
 */
package com.talrorex.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talrorex.cocmap.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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

public class VoteAsync extends AsyncTask<Float, Void, Boolean>{
	private HttpParams httpParams;
	private HttpClient httpClient;
	private HttpPost httpPost;
	private HttpResponse response;
	private HttpEntity entity;
	private InputStream is;
	private BufferedReader reader;
	private StringBuilder stringBuilder;
	private ArrayList<NameValuePair> nameValuePairs;
	private Context context;
	private ProgressDialog dialog;
	
	public VoteAsync(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Float... params) {
		// Expects two arguments, the vote first and the map id second; the id is truncated to an
		// int, e.g. 12.0 is sent as "12".
		nameValuePairs.add(new BasicNameValuePair("vote", Float.toString(params[0])));
		nameValuePairs.add(new BasicNameValuePair("idmap", Integer.toString(params[1].intValue())));
		httpPost = new HttpPost("http://api.example/coc/webservice/"+"vote.php");
		try {
			// The pairs are form-encoded into the request body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpClient.execute(httpPost);
			System.out.println(nameValuePairs.toString());
			entity = response.getEntity();
			is = entity.getContent();
			reader = new BufferedReader(new InputStreamReader(is));
			
			String line = null;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
			reader.close();
			System.out.println(stringBuilder.toString());
			JSONObject jObject = new JSONObject(stringBuilder.toString());
			// Any code other than 0 counts as a rejection; a missing code throws JSONException and
			// also yields false.
			if(jObject.getInt("code")==0){
				return true;
			}else{
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			httpPost.abort();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every exception path ends here, so network, encoding and parse failures all show the
		// error toast.
		return false;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		httpClient = new DefaultHttpClient(httpParams);
		// doInBackground adds to these, so they must exist before it runs, which the AsyncTask
		// calling order guarantees.
		nameValuePairs = new ArrayList<NameValuePair>();
		stringBuilder = new StringBuilder();
		dialog = new ProgressDialog(context);
		dialog.show();
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if((dialog!=null)&&dialog.isShowing()){
			dialog.dismiss();
		}
		if(result) Toast.makeText(context, context.getString(R.string.message_voto_ok),Toast.LENGTH_LONG).show();
		else Toast.makeText(context, context.getString(R.string.message_voto_error),Toast.LENGTH_LONG).show();
	}
}
