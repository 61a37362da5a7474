/*
 * Lists ten municipio entries, each built from a string in the municipi array and its own
 * drawable. Tapping one opens StrategiaFragment in the container, passing the one-based position
 * under KEY_MUNICIPIO, and adds the change to the back stack. Each time the view is created, an
 * interstitial ad is requested and shown as soon as it loads. The fragment is kept in a static
 * field that onDestroy clears.
 */
package com.talrorex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrorex.cocmap.R;
import com.talrorex.listview.AdapterListView;
import com.talrorex.listview.Item;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MunicipioFragment extends Fragment implements AdapterView.OnItemClickListener{

	private View rootView;
	/**
	 * The value stored under this key runs from 1 for the first entry to 10 for the tenth.
	 */
	public static final String KEY_MUNICIPIO = "com.talrorex.municipio";
	private ListView listMun;
	/**
	 * Public and static, set by newInstance and cleared in onDestroy.
	 */
	public static MunicipioFragment instance = null;
	private InterstitialAd mInterstitialAd;
	public MunicipioFragment(){

	}
	/**
	 * Lazily created singleton, kept alive across configuration changes by setRetainInstance and
	 * dropped once it is destroyed.
	 */
	public static MunicipioFragment newInstance(){
		if(instance == null){
			instance = new MunicipioFragment();
		}
		return instance;
	}
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	      rootView = inflater.inflate(R.layout.municipiofragment, container,false);
	      listMun = (ListView) rootView.findViewById(R.id.listMun);
	      // The fragment instance is kept across configuration changes, so instance stays valid
	      // until a real destroy.
	      setRetainInstance(true);
	      mInterstitialAd = new InterstitialAd(getActivity());
		    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		    // The listener shows the ad the moment it loads, so each view creation displays one
		    // interstitial once loading succeeds.
		    mInterstitialAd.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					mInterstitialAd.show();
				}
			});
		   // This is called after the listener is set so the load result reaches onAdLoaded.
		   showInterstitial();
	      
	      String[] municipio = getResources().getStringArray(R.array.municipi);
			ArrayList<Item> items = new ArrayList<Item>();
			items.add(new Item(municipio[0],R.drawable.mun1));
			items.add(new Item(municipio[1],R.drawable.mun2));
			items.add(new Item(municipio[2],R.drawable.mun3));
			items.add(new Item(municipio[3],R.drawable.mun4));
			items.add(new Item(municipio[4],R.drawable.mun5));
			items.add(new Item(municipio[5],R.drawable.mun6));
			items.add(new Item(municipio[6],R.drawable.mun7));
			items.add(new Item(municipio[7],R.drawable.mun8));
			items.add(new Item(municipio[8],R.drawable.mun9));
			items.add(new Item(municipio[9],R.drawable.mun10));
			AdapterListView adapterMunicipio = new AdapterListView(getActivity(), items);
			
			listMun.setAdapter(adapterMunicipio);
			listMun.setOnItemClickListener(this);
	      return rootView;
	    }
	  @Override
	public void onDestroyView(){
		  super.onDestroyView();
	  }
	  @Override
	public void onDestroy(){
		  super.onDestroy();
		  // Cleared so the next newInstance call builds a fresh fragment instead of one already
		  // destroyed.
		  instance = null;
	  }
	  @Override
	public void onResume(){
		super.onResume();
	  }
	  
	  
	  @Override
	public void onStart(){
		  super.onStart();
	  }
	  
	  
	  @Override
	public void onStop(){
		  super.onStop();
	  
	  }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle b = new Bundle();
		// Position is zero-based, so tapping the first row stores 1 and the tenth stores 10.
		b.putInt(KEY_MUNICIPIO, position + 1);
		StrategiaFragment s = StrategiaFragment.newInstance();
		s.setArguments(b);
		// The transaction replaces the container's fragment under the tag "current"; with
		// addToBackStack, Back returns to this list.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, s, "current").addToBackStack(null).commit();		
	
	}
    /**
     * This only starts loading the ad; showing it is left to onAdLoaded in the listener.
     */
    public void showInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
