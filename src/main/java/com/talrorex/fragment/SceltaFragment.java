/*
 * Shows the app's main menu of four image buttons. onCreateView inflates the layout, wires every
 * button to onClick, loads each button image with Picasso, and prepares a click sound. Each click
 * swaps the content of R.id.container for another screen and adds the swap to the back stack, so
 * Back returns to this menu. The sound plays for three of the buttons, and only when the player
 * could be created.
 */
package com.talrorex.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrorex.cocmap.R;
import com.talrorex.preference.FragmentPref;
import com.squareup.picasso.Picasso;

public class SceltaFragment extends Fragment implements View.OnClickListener{
	private ImageView visualizzaButton, uploadButton , settingsButton , calculatorButton;
	private View rootView;
	private FragmentPref prefFragment;
	private MediaPlayer mp;
	/**
	 * Read by newInstance; when it is null, each call builds a new fragment.
	 */
	private static SceltaFragment instance = null;
	public SceltaFragment(){}
	public static SceltaFragment newInstance(){
		return instance!=null? instance: new SceltaFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.scelta_fragment, container, false);
		visualizzaButton = (ImageView)rootView.findViewById(R.id.visualizzaMappa);
		uploadButton = (ImageView)rootView.findViewById(R.id.uploadMappa);
		settingsButton = (ImageView)rootView.findViewById(R.id.settings);
		calculatorButton = (ImageView)rootView.findViewById(R.id.calculator);
		visualizzaButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		calculatorButton.setOnClickListener(this);
		// One preferences fragment per created view; the settings button shows this same object on
		// every press until the view is built again.
		prefFragment = new FragmentPref();
		// create returns null when the sound cannot be loaded, so every later use of mp checks for
		// null first. The player of the previous view is released before the new one is made.
		if(mp!=null) mp.release();
		mp = MediaPlayer.create(getActivity(), R.raw.click);
		if(mp!=null)
			try {
				mp.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		// Each button gets its drawable through Picasso. fit sizes it to the view's bounds and
		// centerInside scales it without cropping; the loading icon shows meanwhile and the error
		// icon shows if the load fails.
		Picasso.with(getActivity())
        .load(R.drawable.search)
        .fit()
        .centerInside()
        .error(R.drawable.iconclashmaperror)
        .placeholder(R.drawable.iconclashmaploading)
        .into(visualizzaButton);
		Picasso.with(getActivity())
        .load(R.drawable.uploadfinal)
        .fit()
        .centerInside()
        .error(R.drawable.iconclashmaperror)
        .placeholder(R.drawable.iconclashmaploading)
        .into(uploadButton);
		Picasso.with(getActivity())
        .load(R.drawable.setting)
        .fit()
        .centerInside()
        .error(R.drawable.iconclashmaperror)
        .placeholder(R.drawable.iconclashmaploading)
        .into(settingsButton);
		Picasso.with(getActivity())
        .load(R.drawable.calculator)
        .fit()
        .centerInside()
        .error(R.drawable.iconclashmaperror)
        .placeholder(R.drawable.iconclashmaploading)
        .into(calculatorButton);
		return rootView;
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
	public void onClick(View v) {
		// View.equals is identity here, so buttons are told apart by the exact objects stored in
		// onCreateView.
		if(v.equals(visualizzaButton)){
			// The tag "current" lets the shown screen be found with findFragmentByTag. The back
			// stack entry makes Back return to this menu.
			getActivity().getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.container, MunicipioFragment.newInstance() , "current")
			.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK)
			.addToBackStack(null)
			.commit();
			// commit only schedules the transaction, so the sound starts while the new screen is
			// being shown.
			if(mp!=null){
				mp.start();
			}
		}   else if(v.equals(uploadButton)){
			getActivity().getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.container, CropFragment.newInstance()  , "current")
			.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK)
			.addToBackStack(null)
			.commit();
			
			if(mp!=null){
				mp.start();
			}
		}  else if(v.equals(settingsButton))
		{ 
			// Unlike the first two branches, this replace sets no tag, so this screen is not found
			// under "current".
			getActivity().getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.container, prefFragment)
			.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK)
			.addToBackStack(null)
			.commit();
			if(mp!=null){
				mp.start();
			}
		} else 	if(v.equals(calculatorButton)){
			
			// This branch commits the screen without starting the click sound.
			getActivity().getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.container, CalcolatoreFragment.newInstance())
			.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK)
			.addToBackStack(null)
			.commit();
		}
	}
}
