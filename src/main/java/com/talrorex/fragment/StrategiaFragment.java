/*
 * Lists the strategies available for a chosen town hall level and opens the matching maps screen
 * when one is tapped. onCreateView reads the level from its arguments and builds the list rows.
 * The fourth strategy is offered only from level 7 up. onItemClick passes the level and a 1-based
 * position to VisualizzaFragment, which turns that position back into a strategy id.
 */
package com.talrorex.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrorex.cocmap.R;
import com.talrorex.db.DBAdapter;
import com.talrorex.listview.AdapterListView;
import com.talrorex.listview.Item;

import java.util.ArrayList;

public class StrategiaFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private View rootView;
	/**
	 * Public and static, so the shared instance stays reachable until onDestroy clears it; the
	 * next newInstance call then builds a fresh one.
	 */
	public static StrategiaFragment instance = null;
	private ProgressDialog progress;
	private ListView listStrat;
	/**
	 * Bundle key for the 1-based list position chosen here; VisualizzaFragment reads it under this
	 * key.
	 */
	public final static String KEY_STRATEGIA = "com.talrorex.strategia";
	private DBAdapter dbAdapter;

	/**
	 * Returns the same shared instance on every call after the first, until it is destroyed.
	 */
	public static StrategiaFragment newInstance() {
		if (instance == null)
			instance = new StrategiaFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        System.out.println("Strat");
		rootView = inflater.inflate(R.layout.municipiofragment, container,
				false);
		listStrat = (ListView) rootView.findViewById(R.id.listMun);
		// The array needs at least five entries, because index 4 is always read and index 3 is
		// read from level 7.
		String[] strategie = getResources().getStringArray(R.array.strategie);
		final ArrayList<Item> items = new ArrayList<Item>();
		items.add(new Item(strategie[0], R.drawable.trophy));
		items.add(new Item(strategie[1], R.drawable.farm));
		items.add(new Item(strategie[2], R.drawable.ibrido));
		
		// The arguments must hold KEY_MUNICIPIO; below level 7 the fourth strategy is
		// left out, so list positions shift down by one after it.
		if(getArguments().getInt(MunicipioFragment.KEY_MUNICIPIO) >= 7)
			items.add(new Item(strategie[3], R.drawable.darkelisir));
		
		items.add(new Item(strategie[4], R.drawable.clan));
		
		final AdapterListView adapterStrategie = new AdapterListView(
				getActivity(), items);
		listStrat.setAdapter(adapterStrategie);
		listStrat.setOnItemClickListener(this);
		
		progress = new ProgressDialog(getActivity());
		dbAdapter = new DBAdapter(getActivity());
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		VisualizzaFragment v = VisualizzaFragment.newInstance();
		Bundle b = new Bundle();
		b.putInt(MunicipioFragment.KEY_MUNICIPIO,
				getArguments().getInt(MunicipioFragment.KEY_MUNICIPIO));
		// The position is sent 1-based. Below level 7 the list has four rows, so tapping the clan
		// row (position 3) sends 4, not 5. VisualizzaFragment maps strategy 4 to 5 when the level
		// is under 7.
		b.putInt(KEY_STRATEGIA, position + 1);
		v.setArguments(b);
		// The target is tagged with its class's simple name so findFragmentByTag can find it. The
		// back stack entry makes Back return to this list.
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, v, VisualizzaFragment.class.getSimpleName())
				.addToBackStack(null).commit();
	}
}
