package com.talrorex.cocmap;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talrorex.async.InstallAsync;
import com.talrorex.db.DBAdapter;
import com.talrorex.fragment.SceltaFragment;
import com.talrorex.model.Mappa;

/**
 * Hosts every screen in R.id.container. On a fresh start it shows the main menu and syncs the
 * maps with the web service.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Set by VisualizzaFragment before it opens the floating window, which reads it back.
	 */
	public static Mappa mapSelectedFloat_Windows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, SceltaFragment.newInstance()).commit();
			new InstallAsync(new ProgressDialog(this), new DBAdapter(this), this).execute();
		}
	}
}
