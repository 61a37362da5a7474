/*
 * Shows maps in a swipeable pager, either filtered by town hall level and strategy or limited to
 * favourites. The LoadMaps task queries the database off the main thread, then installs a new
 * pager adapter and moves to a given page. Touches on the page buttons arrive in onTouch, which
 * toggles favourites, opens the vote dialog, offers to save or delete an offline copy, or asks to
 * launch the game with a floating window. The download and delete tasks update the database and
 * then rerun LoadMaps at the current page. The statusPage field decides the mode for the title,
 * the menu icon, the query and the favourite button.
 */
package com.talrorex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.talrorex.async.VoteAsync;
import com.talrorex.cocmap.DepthPageTransformer;
import com.talrorex.cocmap.MainActivity;
import com.talrorex.cocmap.R;
import com.talrorex.cocmap.ScrollerImage;
import com.talrorex.db.DBAdapter;
import com.talrorex.floating.FloatWindow;
import com.talrorex.model.Mappa;
import com.talrorex.util.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import wei.mark.standout.StandOutWindow;

public class VisualizzaFragment extends Fragment implements View.OnTouchListener,
		DialogInterface.OnClickListener {

	/**
	 * Holds this fragment as the touch listener given to each ScrollerImage; onTouch handles the
	 * page button ids it receives.
	 */
	private View.OnTouchListener onTouchListener;
	
	private View rootView;
	private ViewPager pager;
	
	public static VisualizzaFragment instance = null;
	
	private ProgressDialog progress;
	private AlertDialog alertDialog,alertVote;

	/**
	 * Level and 1-based strategy from the arguments, reused on every reload of the filtered list.
	 */
	private int mun, strat;
	
	private ArrayList<Mappa> maps;
	
	private DBAdapter dbAdapter;
	
	private RatingBar rate;
	
	/**
	 * 1 means the filtered list and 2 means favourites. The field belongs to the shared instance,
	 * so the mode survives when the view is built again.
	 */
	private int statusPage = 1;
	
	private View viewVote;
	
	public VisualizzaFragment() {
		onTouchListener = this;
	}

	public static VisualizzaFragment newInstance() {
		if (instance == null)
			instance = new VisualizzaFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.visualizzafragment, container, false);
		setHasOptionsMenu(true);
		AdRequest adRequest = new AdRequest.Builder().build();
	    AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
	    mAdView.loadAd(adRequest);
	    pager = (ViewPager) rootView.findViewById(R.id.view_pager);
		pager.setPageTransformer(true, new DepthPageTransformer());
		if(statusPage == 1)
		getActivity().setTitle(
				getResources().getString(R.string.title_visualizzafragment));
		else getActivity().setTitle(
				getResources().getString(R.string.title_preferitifragment));
		maps = new ArrayList<Mappa>();
		progress = new ProgressDialog(getActivity());
		progress.setMessage(getActivity().getString(R.string.caricamento));
		dbAdapter = new DBAdapter(getActivity());
		
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertVote = new AlertDialog.Builder(getActivity()).create();
		
		mun = getArguments().getInt(MunicipioFragment.KEY_MUNICIPIO);
		strat = getArguments().getInt(StrategiaFragment.KEY_STRATEGIA);
		LayoutInflater inflaterVote = getActivity().getLayoutInflater();
		// The vote layout is inflated once per view and reused by the vote dialog each time it
		// opens; rate lives inside it.
		viewVote = inflaterVote.inflate(R.layout.layout_vote_dialog,null );
		rate = (RatingBar) viewVote.findViewById(R.id.ratingBar1);
		//Carico i dati
		new LoadMaps().execute(mun,strat == 4 && mun < 7 ? strat+1 : strat,0);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Only ACTION_UP acts, and only for the four button ids. The method always returns false, so
	 * the event is not consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.buttonPref) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The index of the current page is used directly on maps, so maps must match the
				// pager's pages.
				int pref = maps.get(pager.getCurrentItem()).getPreferito();
				int idmap = maps.get(pager.getCurrentItem()).getIdmap();
				dbAdapter.open();
				if(statusPage == 1){
					// The flag toggles between 0 and 1 in both the database and the in-memory map,
					// and the button icon switches to the opposite action.
					if(pref == 0){
						dbAdapter.addToPreferiti(idmap);
						maps.get(pager.getCurrentItem()).setPreferito(1);
						Toast.makeText(getActivity(),getResources().getString(R.string.added_pref), Toast.LENGTH_SHORT).show();
						((Button)v).setBackgroundResource(R.drawable.ic_delpref);
					}else if( pref == 1){
						dbAdapter.removeToPreferiti(idmap);
						maps.get(pager.getCurrentItem()).setPreferito(0);
						Toast.makeText(getActivity(),getResources().getString(R.string.deleted_pref), Toast.LENGTH_SHORT).show();
						((Button)v).setBackgroundResource(R.drawable.ic_addpref);
					}	
				} else if(statusPage == 2){
					dbAdapter.open();
					dbAdapter.removeToPreferiti(idmap);
					Toast.makeText(getActivity(),getResources().getString(R.string.deleted_pref), Toast.LENGTH_SHORT).show();
					((ScrollerImage)pager.getAdapter()).maps.remove(pager.getCurrentItem());
					pager.getAdapter().notifyDataSetChanged();
				}
				
				// One close serves both branches.
				dbAdapter.close();
				break;
			}
		} else if (v.getId() == R.id.btn_float_window) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				try {
					// The game's logo becomes the dialog icon; if the package is not found, the
					// dialog shows without one.
					Drawable d = getActivity().getPackageManager().getApplicationLogo("com.supercell.clashofclans");
					alertDialog.setIcon(d);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				alertDialog.setTitle(getResources().getString(com.example.touch.R.string.app_name));
				alertDialog.setMessage(getResources().getString(R.string.start_clash_message));
				// Both buttons lead to onClick below, which acts only on the positive button of
				// this dialog.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
						.getString(R.string.button_positive), this);
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
						.getString(R.string.button_negative), this);
				alertDialog.show();
				break;
			}
		} else if(v.getId() == R.id.vote_button){
			switch(event.getAction()){
				case MotionEvent.ACTION_UP:
				alertVote.setTitle(getResources().getString(R.string.title_vote));
				// The bar is reset to zero stars, with a maximum of five, each time the dialog
				// opens.
				rate.setRating(0);
				rate.setMax(5);
				alertVote.setView(viewVote);
				alertVote.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_confirm),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						float rating = rate.getRating();
						// The map id is cast to float so it goes in the same execute call as the
						// rating.
						new VoteAsync(getActivity()).execute(rating,(float) maps.get(pager.getCurrentItem()).getIdmap());
					}
				});
				// The cancel button falls through to onClick, which ignores any dialog other than
				// alertDialog.
				alertVote.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.button_annulla), this);
				alertVote.show();
				break;
			}
		} else if(v.getId() == R.id.save_offline) {
			switch(event.getAction()){
			case MotionEvent.ACTION_UP:
			AlertDialog d = new AlertDialog.Builder(getActivity()).create();
			// A null local path means no offline copy exists, so the dialog offers a download;
			// otherwise it offers to delete the saved copy.
			if(maps.get(pager.getCurrentItem()).getLocalpath() == null){
				d.setMessage(getString(R.string.message_download));
				d.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The values are read at confirmation time, from the page shown then.
						String originalPath = maps.get(pager.getCurrentItem()).getPath();
						String name = maps.get(pager.getCurrentItem()).getNome();
						String idmap = Integer.toString(maps.get(pager.getCurrentItem()).getIdmap());
						new DownloadImageOffline().execute(originalPath,name,idmap);
					}
				});
			} else {
				d.setMessage(getString(R.string.message_delete));
				d.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String localPath = maps.get(pager.getCurrentItem()).getLocalpath();
						String idmap = Integer.toString(maps.get(pager.getCurrentItem()).getIdmap());
						new DeleteImageOffline().execute(localPath,idmap);
					}
				});
			}
			d.show();
			}
			
		}
		return false;
	}

	/**
	 * Loads maps off the main thread. In filter mode it is called with level, strategy and page
	 * index; for favourites it is called with no parameters. The returned index is the page the
	 * pager moves to.
	 */
	private class LoadMaps extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			dbAdapter.open();
			// A new list is filled on the worker thread; the shown pager keeps the old one until
			// onPostExecute hands it the new.
			maps = new ArrayList<Mappa>();
			Cursor c;
			if(statusPage == 1){
				c = dbAdapter.getMapByFilter(params[0], params[1]);
			} else {
				c = dbAdapter.getFavouriteMappa();
			}
			
			// The network check runs for every row. Offline, rows with a null tenth column are
			// skipped.
			if (c.moveToFirst())
				while (!c.isAfterLast()) {
					if(Utility.isNetworkAvailable(getActivity())){
					maps.add(new Mappa(c.getInt(0), c.getString(1), c
							.getString(2), c.getString(3), c.getInt(4), c
							.getInt(5), c.getInt(6), c.getFloat(7),c.getString(8),c.getString(9)));
					} else {
						// Offline: only maps saved locally
						if(c.getString(9) != null){
							maps.add(new Mappa(c.getInt(0), c.getString(1), c
									.getString(2), c.getString(3), c.getInt(4), c
									.getInt(5), c.getInt(6), c.getFloat(7),c.getString(8),c.getString(9)));
						}
					}
					c.moveToNext();
				}
			c.close();
			dbAdapter.close();
			       //Faccio controllo su numero di params     
			return params.length == 3 ? params[2] : 0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progress.dismiss();
			// An empty result shows one placeholder page instead of none. POSITION_NONE makes the
			// pager drop and rebuild that page whenever the data set changes.
			if(maps.size()==0){
				pager.setAdapter(new PagerAdapter() {
					
					@Override
					public boolean isViewFromObject(View view, Object object) {
						return view == object;
					}
				
					@Override
					public int getCount() {
						return 1;
					}
					 @Override
			            public int getItemPosition(Object object)
			            {
			                return POSITION_NONE;
			            }
					@Override
		            public void destroyItem(ViewGroup container, int position, Object object) {
		                container.removeView((View)object);
		            }
					@Override
		            public Object instantiateItem(ViewGroup container, int position) 
		            {
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.void_pager_layout, container, false);
						container.addView(view, 0);
						return view;
					}
				});
			} else {
				
				// Each load builds a new adapter around the freshly filled list.
				pager.setAdapter(new ScrollerImage(maps,getActivity(),onTouchListener));
			}
			pager.getAdapter().notifyDataSetChanged();
			// The pager moves to the index returned by doInBackground, so the user keeps their
			// place after a download or delete.
			pager.setCurrentItem(result);
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the launch dialog is handled here; the negative buttons of both dialogs also land
		// here and do nothing.
		if (dialog.equals(alertDialog)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				try{
					// The chosen map is kept in a static field of MainActivity, so it outlives
					// this activity, which finishes below.
					MainActivity.mapSelectedFloat_Windows = maps.get(pager.getCurrentItem());
					// getLaunchIntentForPackage returns null when the game has no launch intent.
					// startActivity then throws the NullPointerException caught below, and a toast
					// reports it.
					startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.supercell.clashofclans"));
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					// Open float windows are closed before one is shown with the default id, so
					// only one stays open.
					StandOutWindow.closeAll(getActivity(), FloatWindow.class);
					StandOutWindow.show(getActivity(), FloatWindow.class,StandOutWindow.DEFAULT_ID);
					getActivity().finish();
				}catch(NullPointerException e){
				Toast.makeText(getActivity(), getResources().getString(R.string.error_start_clash), Toast.LENGTH_SHORT).show();
				}	
			}
		} 
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_visulizzafragment, menu);
		// The toggle's icon follows statusPage; invalidateOptionsMenu in onOptionsItemSelected
		// rebuilds the menu after each switch.
		if (statusPage == 2) {
			menu.findItem(R.id.preferiti).setIcon(R.drawable.ic_mapactionbar);
		} else if (statusPage == 1) {
			menu.findItem(R.id.preferiti).setIcon(R.drawable.ic_pref);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.preferiti:
			if(statusPage==1){
			statusPage = 2;
			getActivity().setTitle(
					getResources().getString(R.string.title_preferitifragment));
			// The favourites load takes no parameters, so the pager opens on page 0.
			new LoadMaps().execute();
			} else if(statusPage==2) {
			statusPage = 1;
			getActivity().setTitle(
					getResources().getString(R.string.title_visualizzafragment));
			new LoadMaps().execute(mun,strat == 4 && mun < 7 ? strat+1 : strat,0);
			}
			getActivity().invalidateOptionsMenu();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private class DownloadImageOffline extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog dialog;
		
		public DownloadImageOffline(){
			dialog = new ProgressDialog(getActivity());
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean res = false;
			// The file name is the current time to the second, as 14 digits, followed by
			// "maps.png".
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date();
			// The path is written to the database only when downloadBitmapAndSave returns
			// non-null; otherwise the task reports failure.
			String finalPath = Utility.downloadBitmapAndSave(params[0], 500, 500, Utility.getDiskDir(getActivity(), df.format(date) + "maps.png"));
			if(finalPath != null){
				dbAdapter.open();
				dbAdapter.modifyLocalpath(Integer.parseInt(params[2]), DBAdapter.TYPE_UPDATE, finalPath);
				dbAdapter.close();
				res = true;
			}
			return res;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.download_message));
			dialog.setMax(1);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result){
				Toast.makeText(getActivity(), getString(R.string.downloaded_ok_message), Toast.LENGTH_SHORT).show();
			} else Toast.makeText(getActivity(), getString(R.string.downloaded_error_message), Toast.LENGTH_SHORT).show();
			
			// The reload at the current page brings in the new local path, so the save button then
			// offers deletion. In favourites mode the level and strategy are ignored, but the page
			// index still applies.
			new LoadMaps().execute(mun,strat == 4 && mun < 7 ? strat+1 : strat,pager.getCurrentItem());
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			dialog.setProgress(values[0]);
		}
	}
	
private class DeleteImageOffline extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog dialog;
		
		public DeleteImageOffline(){
			dialog = new ProgressDialog(getActivity());
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			File file = new File(params[0]);
			// The database row is cleared only if the file is actually removed.
			if(file.delete()){
				dbAdapter.open();
				int id = Integer.parseInt(params[1]);
				dbAdapter.modifyLocalpath(id, DBAdapter.TYPE_DELETE, null);
				dbAdapter.close();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage(getString(R.string.delete_message));
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// The list is reloaded at the same page whether or not the delete succeeded.
			new LoadMaps().execute(mun,strat == 4 && mun < 7 ? strat+1 : strat,pager.getCurrentItem());
		}
	}
}
