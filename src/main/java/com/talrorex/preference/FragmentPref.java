package com.talrorex.preference;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrorex.cocmap.R;

/**
 * This a fragment for preference.
 */
public class FragmentPref extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	private View rootView;
	private Preference infoThirdPart,	news;
	private WebView webView;
	private AlertDialog dialogInfoThirdPart, dialogNews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// specifico l'xml che definisce la struttura della pagina e la funzione
		// delle voci
		addPreferencesFromResource(R.xml.preference);
		// Creo la view
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// associo alla variabile infoThirdPart il Preference per le
		// informazioni sulle librerie di terze parti
		infoThirdPart = findPreference(getString(R.string.key_setting_info_thirdpart));
		// findPreference only finds keys after addPreferencesFromResource has run above. The
		// auto-update option is disabled and shows a fixed summary.
		CheckBoxPreference autoupdate =(CheckBoxPreference)findPreference(getString(R.string.key_autoupdate));
		autoupdate.setEnabled(false);
		autoupdate.setSummary("Coming soon");
		// seleziono questo elemento come proveniete dal click
		infoThirdPart.setOnPreferenceClickListener(this);
		// seleziono questo elemento come proveniete dal click
		news = findPreference(getString(R.string.key_setting_news));
		news.setOnPreferenceClickListener(this);
		// in questo modo ricavo le informazioni salvata nel array e le passo
		// alla view di dialog
		String[] list = getResources().getStringArray(R.array.news);
		// Each array entry becomes one HTML bullet line, e.g. "a" becomes "&#8226;a<br>", which
		// Html.fromHtml renders as a bullet.
		StringBuilder builder = new StringBuilder();
		for (String string : list) {
			builder.append("&#8226;" + string + "<br>");
		}
		// Both dialogs are built each time the view is created and only shown on click.
		dialogInfoThirdPart = new AlertDialog.Builder(getActivity()).create();
		dialogNews = new AlertDialog.Builder(getActivity()).create();
		dialogNews.setTitle(getString(R.string.coming_soon));
		dialogNews.setMessage(Html.fromHtml(builder.toString()));
		dialogInfoThirdPart.setTitle(getString(R.string.title_dialog_thirdpart));
		dialogInfoThirdPart.setMessage("Picasso Library for loading all ImageView");
		// The WebView is set as the dialog's view and loads an HTML file from the app's raw
		// resources. It appears below the plain message.
		webView = new WebView(getActivity());
		webView.loadUrl("file:///android_res/raw/thirdpart.html");
		dialogInfoThirdPart.setView(webView);

		return rootView;

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Compares against the Preference objects looked up in onCreateView.
		if (preference.equals(infoThirdPart)) {
			dialogInfoThirdPart.show();
		} else if (preference.equals(news)) {
			dialogNews.show();
		}
		// Returning false does not mark the click as handled, so the preference's default handling
		// still runs.
		return false;
	}

}
