/*
 * Shows a dialog with two spinners: one lists ten municipio entries, each pairing a string from
 * the municipi array with its own drawable, and one lists strategy entries. Picking a municipio in
 * the seventh position or later adds an extra strategy entry at index 3 and pushes the old fourth
 * entry to index 4. Picking an earlier position takes the list back to four entries. onCreate
 * builds strategieItems and onItemSelected then changes that same list in place, so onCreate must
 * run before any selection arrives.
 */
package com.talrorex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.talrorex.cocmap.R;
import com.talrorex.listview.AdapterListView;
import com.talrorex.listview.Item;

import java.util.ArrayList;

public class DialogBeforeUpload extends AlertDialog implements AdapterView.OnItemSelectedListener {

	/**
	 * Both are looked up in onCreate; only the municipio spinner gets a selection listener.
	 */
	private Spinner municipioSpinner,strategiaSpinner;
	private AdapterListView adapterStrategie;
	/**
	 * Shared by onCreate and onItemSelected; it holds four entries at first and five while the
	 * extra entry is shown.
	 */
	private ArrayList<Item> strategieItems = new ArrayList<Item>();
	private Context context;
	/**
	 * Kept as a field so onItemSelected can build the entries at strategie[3] and strategie[4]
	 * later.
	 */
	private String[] strategie;
	public DialogBeforeUpload(Context context) {
		super(context);
		this.context = context;
	}
	public DialogBeforeUpload(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public DialogBeforeUpload(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_dialogbeforeupload);
		municipioSpinner = (Spinner) findViewById(R.id.spinnerMunicipio);
		strategiaSpinner = (Spinner) findViewById(R.id.spinner_strategia);
		String[] municipio = context.getResources().getStringArray(R.array.municipi);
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
		AdapterListView adapterMunicipio = new AdapterListView(context, items);
		strategie = context.getResources().getStringArray(R.array.strategie);
		strategieItems.add(new Item(strategie[0], R.drawable.trophy));
		strategieItems.add(new Item(strategie[1], R.drawable.farm));
		strategieItems.add(new Item(strategie[2], R.drawable.ibrido));
		// strategie[3] is skipped here and only inserted by onItemSelected, so index 3 of the list
		// starts as strategie[4].
		strategieItems.add(new Item(strategie[4], R.drawable.clan));
		adapterStrategie = new AdapterListView(context, strategieItems);
		municipioSpinner.setAdapter(adapterMunicipio);
		strategiaSpinner.setAdapter(adapterStrategie);
		municipioSpinner.setOnItemSelectedListener(this);
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is zero-based, so this holds for positions 6 to 9, the seventh to tenth
		// entries.
		if(position + 1 >= 7){
			// insert the dark elixir strategy only once
			if(strategieItems.size() <= 4){
				Item oldItem = strategieItems.get(3);
				strategieItems.remove(3);
				strategieItems.add(3,new Item(strategie[3], R.drawable.darkelisir));
				strategieItems.add(4, oldItem);
			}
		}else{
			// Undoes the insertion: [s0,s1,s2,s3,s4] drops index 3, gains a new s4 at 3, then
			// drops the old s4 at 4, leaving [s0,s1,s2,s4].
			if(strategieItems.size()>4){
				System.out.println("aaa");
				strategieItems.remove(3);
				strategieItems.add(3,new Item(strategie[4], R.drawable.clan));
				strategieItems.remove(4);
			}
		}
		System.out.println(strategieItems.size());
		// The list was changed in place, so the spinner's adapter is told to redraw.
		adapterStrategie.notifyDataSetChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
