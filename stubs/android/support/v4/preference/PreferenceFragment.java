// Stand-in for the support-v4 PreferenceFragment library (not served here): a support Fragment that
// inflates preference XML with the platform's PreferenceManager and shows it in a ListView.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class PreferenceFragment extends Fragment {

	private static final int FIRST_REQUEST_CODE = 100;
	private PreferenceScreen screen;

	public void addPreferencesFromResource(int preferencesResId) {
		PreferenceManager manager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
		screen = manager.inflateFromResource(getActivity(), preferencesResId, null);
	}

	public Preference findPreference(CharSequence key) {
		return screen == null ? null : screen.findPreference(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// bind sets the adapter and sends each click to the preference, which persists its
		// value and calls its OnPreferenceClickListener
		if (screen != null)
			screen.bind(list);
		return list;
	}
}
