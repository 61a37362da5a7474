/*
 * Works out the cost of an army in a list of 24 entries: 16 troop entries and 8 spell entries,
 * each a Troop built from resource cost arrays. When a row's spinner changes, AdapterCalcolatore
 * calls onChange. refreshText then feeds that Troop to the shared Calcolatore on a background
 * thread and shows the four totals calcola returns: elixir, dark elixir, troop count out of 240
 * and spell count out of 11. The Calcolatore totals are cleared when the view is destroyed and
 * from the reset menu item, and the list and labels are redrawn after each reset.
 */
package com.talrorex.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrorex.cocmap.R;
import com.talrorex.listview.calcolatore.AdapterCalcolatore;
import com.talrorex.listview.calcolatore.OnChangeSpinner;
import com.talrorex.listview.calcolatore.Troop;
import com.talrorex.util.Calcolatore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CalcolatoreFragment  extends Fragment implements OnChangeSpinner{

	private View rootView;
	private ListView listViewTroop;
	private Calcolatore calcolatore;
	private TextView textElixir,textDarkElixir,textNumberTroop,textNumberIncantesimi,textTime;
	/**
	 * Cached by newInstance so every call returns the same fragment; nothing in this class clears
	 * it.
	 */
	private static CalcolatoreFragment instance = null;
	private ProgressBar progressDark,progressElixir;
	private AdapterCalcolatore adapterCalcolatore;
	
	public static CalcolatoreFragment newInstance(){
		if(instance!=null){
			return instance;
		}else{
			instance = new CalcolatoreFragment();
			return instance;
		}
	}
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	      rootView = inflater.inflate(R.layout.calcolatore_fragment, container,false);
	      // Builds a default ad request and loads the banner ad in this layout.
	      AdRequest adRequest = new AdRequest.Builder().build();
	      AdView mAdView = (AdView) rootView.findViewById(R.id.adView3);			    
		  mAdView.loadAd(adRequest);

		  listViewTroop = (ListView) rootView.findViewById(R.id.troopList);
		  textElixir = (TextView) rootView.findViewById(R.id.textElixir1);
		  textNumberTroop = (TextView) rootView.findViewById(R.id.textNumero);
		  textDarkElixir = (TextView) rootView.findViewById(R.id.textDarkelixir);
		  textNumberIncantesimi = (TextView) rootView.findViewById(R.id.textIncantesimi);
		  progressDark = (ProgressBar) rootView.findViewById(R.id.progressDark);
		  progressElixir = (ProgressBar) rootView.findViewById(R.id.progressElixir);
		  // Picasso loads the three resource icons (dark elixir, elixir, camp) with a loading
		  // placeholder shown until each is ready.
		  Picasso.with(getActivity())
	      .load(R.drawable.darkelixir)
			.placeholder(R.drawable.iconclashmaploading)
			.fit().centerInside()
		
			.into((ImageView)rootView.findViewById(R.id.imageDarkelixir));
		  
		  Picasso.with(getActivity())
	      .load(R.drawable.normalelixir)
			.placeholder(R.drawable.iconclashmaploading)
			.fit().centerInside()
		
			.into((ImageView)rootView.findViewById(R.id.imageElixir));
		  
		  Picasso.with(getActivity())
	      .load(R.drawable.accampamento)
			.placeholder(R.drawable.iconclashmaploading)
			.fit().centerInside()
		
			.into((ImageView)rootView.findViewById(R.id.imageNumero));
		 // Every later insertTroop and calcola call, and both resets, go through this instance.
		 calcolatore = Calcolatore.newInstance();
		 
		  List<Troop> troops = new ArrayList<Troop>();
		  // The trupperisorse array must hold at least 24 names, because indexes 0 to 23 are read
		  // below.
		  String[] value = getResources().getStringArray(R.array.trupperisorse);
		  // Each Troop takes a name, an icon, exactly one non-null cost array (elixir third, dark
		  // elixir fourth), an int, that array's length, another int, and 1 for these troop rows.
		  troops.add(new Troop(value[0],R.drawable.troop_03, getResources().getIntArray(R.array.costoBarbaro) ,null, 20,getResources().getIntArray(R.array.costoBarbaro).length, 1, 1) );
		  troops.add(new Troop(value[1],R.drawable.troop_01, getResources().getIntArray(R.array.costoArcere) ,null, 25,getResources().getIntArray(R.array.costoArcere).length, 1, 1) );
		  troops.add(new Troop(value[2],R.drawable.troop_05, getResources().getIntArray(R.array.costoGigante) ,null, 120,getResources().getIntArray(R.array.costoGigante).length, 5, 1) );
		  troops.add(new Troop(value[3],R.drawable.troop_07, getResources().getIntArray(R.array.costoGoblin) ,null, 30,getResources().getIntArray(R.array.costoGoblin).length, 1, 1) );
		  troops.add(new Troop(value[4],R.drawable.troop_10, getResources().getIntArray(R.array.costoSpaccamura) ,null,120,getResources().getIntArray(R.array.costoSpaccamura).length, 2, 1) );
		  troops.add(new Troop(value[5],R.drawable.troop_02, getResources().getIntArray(R.array.costoMongolfiere) ,null,480,getResources().getIntArray(R.array.costoMongolfiere).length, 5, 1) );
		  troops.add(new Troop(value[6],R.drawable.troop_11, getResources().getIntArray(R.array.costoStregone) ,null,480,getResources().getIntArray(R.array.costoStregone).length, 4, 1) );
		  troops.add(new Troop(value[7],R.drawable.troop_08, getResources().getIntArray(R.array.costoCuratore) ,null,900,getResources().getIntArray(R.array.costoCuratore).length, 14, 1) );
		  troops.add(new Troop(value[8],R.drawable.troop_04, getResources().getIntArray(R.array.costoDrago) ,null,1800,getResources().getIntArray(R.array.costoDrago).length, 20, 1) );
		  troops.add(new Troop(value[9],R.drawable.troop_09, getResources().getIntArray(R.array.costoPekka) ,null,2700,getResources().getIntArray(R.array.costoPekka).length, 25, 1) );
		  
		  // Dark elixir troops pass null for the elixir array and give their cost as the fourth
		  // argument.
		  troops.add(new Troop(value[10],R.drawable.dark_03,null ,getResources().getIntArray(R.array.costoSgherro), 45,getResources().getIntArray(R.array.costoSgherro).length, 2, 1) );
		  troops.add(new Troop(value[11],R.drawable.dark_02,null ,getResources().getIntArray(R.array.costoDomatore),45,getResources().getIntArray(R.array.costoDomatore).length, 5, 1) );
		  troops.add(new Troop(value[12],R.drawable.dark_04,null, getResources().getIntArray(R.array.costoValchiria),45,getResources().getIntArray(R.array.costoValchiria).length, 8, 1) );
		  troops.add(new Troop(value[13],R.drawable.dark_01,null,  getResources().getIntArray(R.array.costoGolem),45,getResources().getIntArray(R.array.costoGolem).length, 30, 1) );
		  troops.add(new Troop(value[14],R.drawable.dark_05,null,  getResources().getIntArray(R.array.costoStrega),45,getResources().getIntArray(R.array.costoStrega).length, 12, 1) );
		  troops.add(new Troop(value[15],R.drawable.dark_06,null,  getResources().getIntArray(R.array.costoMastino),45,getResources().getIntArray(R.array.costoMastino).length, 30, 1) );
		  
		  // Spell rows pass 2 as the last argument, unlike the 1 used by the troop rows above.
		  troops.add(new Troop(value[16],R.drawable.spell_04,getResources().getIntArray(R.array.costoFulmine), null,45, getResources().getIntArray(R.array.costoFulmine).length, 2, 2) );
		  troops.add(new Troop(value[17],R.drawable.spell_02,getResources().getIntArray(R.array.costoCura), null,45, getResources().getIntArray(R.array.costoCura).length, 2, 2) );
		  troops.add(new Troop(value[18],R.drawable.spell_06,getResources().getIntArray(R.array.costoFuria), null,45, getResources().getIntArray(R.array.costoFuria).length, 2, 2) );
		  troops.add(new Troop(value[19],R.drawable.spell_03,getResources().getIntArray(R.array.costoSalto), null,45, getResources().getIntArray(R.array.costoSalto).length, 2, 2) );
		  troops.add(new Troop(value[20],R.drawable.spell_01,getResources().getIntArray(R.array.costoGelo), null,45, getResources().getIntArray(R.array.costoGelo).length, 2, 2) );
		  // The last three spells are paid in dark elixir, so their elixir array is null.
		  troops.add(new Troop(value[21],R.drawable.spell_07, null,getResources().getIntArray(R.array.costoVeleno),45, getResources().getIntArray(R.array.costoVeleno).length, 1, 2) );
		  troops.add(new Troop(value[22],R.drawable.spell_08,null, getResources().getIntArray(R.array.costoTerremoto),45, getResources().getIntArray(R.array.costoTerremoto).length, 1, 2) );
		  troops.add(new Troop(value[23],R.drawable.spell_09,null, getResources().getIntArray(R.array.costoRapidita),45, getResources().getIntArray(R.array.costoRapidita).length, 1, 2) );

		  adapterCalcolatore = new AdapterCalcolatore(getActivity(), 0, 0, troops);
		  // The adapter reports spinner changes back through onChange.
		  adapterCalcolatore.setOnChangeSpinner(this);
		  listViewTroop.setAdapter(adapterCalcolatore);
		  // This is needed for onCreateOptionsMenu to add the reset item handled in
		  // onOptionsItemSelected.
		  setHasOptionsMenu(true);
	      return rootView;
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
	public void onChange(Troop item) {
		refreshText(item);
	}

	  @Override
	public void onDestroyView(){
		  super.onDestroyView();
		  // Clears the accumulated totals so a recreated view does not start from the old army.
		  if(calcolatore != null)
		  calcolatore.reset();
			((AdapterCalcolatore) listViewTroop.getAdapter()).notifyDataSetChanged();
	  }

	@Override
	public void onCreateOptionsMenu(Menu menu , MenuInflater inflater){
		
		inflater.inflate(R.menu.menu_calcolatore,menu);
	}
	
	  private void refreshText(final Troop item){
			 // onPreExecute runs on the UI thread and swaps the cost labels for progress bars.
			 // doInBackground then updates calcolatore off the UI thread, and onPostExecute writes
			 // the results back on the UI thread.
			 new AsyncTask<Void, Void, String[]>() {
				 
				  @Override
				  protected String[] doInBackground(Void... params) {
					  // A null item only recalculates; the reset menu item uses this to show the
					  // cleared totals.
					  if(item!=null)
					  calcolatore.insertTroop(item);
					  // Only the first four values are used: [0] elixir, [1] dark elixir, [2]
					  // troop count, [3] spell count.
					  Integer[] num = calcolatore.calcola();
					  
					  return new String[]{Integer.toString(num[0]),Integer.toString(num[1]),Integer.toString(num[2]),Integer.toString(num[3])};

				  }
				  @Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDark.setVisibility(View.VISIBLE);
					progressElixir.setVisibility(View.VISIBLE);
					textElixir.setVisibility(View.GONE);
					textDarkElixir.setVisibility(View.GONE);
				}
				  
				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					// The fragment may have been detached while the task ran; getString and the
					// views need it attached.
					if(!isAdded()) return;
					textElixir.setText(getString(R.string.costoString) + " " + result[0] );
					textDarkElixir.setText(getString(R.string.costoString) + " " + result[1]);
					// The limit is 240: a count of 241 turns red and 240 stays black.
					if(Integer.parseInt(result[2]) > 240){
						textNumberTroop.setTextColor(Color.RED);
					}else{
						textNumberTroop.setTextColor(Color.BLACK);
					}
					
					// The limit is 11 spells: 12 turns red and 11 stays black.
					if(Integer.parseInt(result[3]) > 11){
						textNumberIncantesimi.setTextColor(Color.RED);
					}else{
						textNumberIncantesimi.setTextColor(Color.BLACK);
					}
					
					// With 120 troops this reads as the troop label, a space, and "120/240".
					textNumberTroop.setText(getString(R.string.truppeString) + " " + result[2] + "/240");
					textNumberIncantesimi.setText(getString(R.string.incantesimiString) + " " + result[3] + "/11");
					// Reverses onPreExecute; the troop and spell labels were never hidden, so they
					// are only updated.
					progressDark.setVisibility(View.GONE);
					progressElixir.setVisibility(View.GONE);
					textElixir.setVisibility(View.VISIBLE);
					textDarkElixir.setVisibility(View.VISIBLE);
				}
			  }.execute();
	  }
	  
	  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Resets the totals, redraws the rows, then runs refreshText(null) so the labels show the
		// cleared values.
		if(item.getItemId() == R.id.resetcalcolatore){
			if(calcolatore != null)
				  calcolatore.reset();
			((AdapterCalcolatore) listViewTroop.getAdapter()).notifyDataSetChanged();
			refreshText(null);

		}
		return super.onOptionsItemSelected(item);
	}
}
