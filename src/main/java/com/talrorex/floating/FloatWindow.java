/*
 * Runs a floating window through the StandOut library that shows the map held in
 * MainActivity.mapSelectedFloat_Windows in a zoomable TouchImageView. createAndAttachView inflates
 * the floatmap layout into the window frame and loads the image with Picasso. It loads from the
 * map's local file when a local path is set and from getPath otherwise. The other overrides set
 * the window size, behaviour flags, notification text and intents, and show/hide animations. The
 * static map is read only when the view is created, so it must be set before the window is shown.
 */
package com.talrorex.floating;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.talrorex.cocmap.MainActivity;
import com.example.touch.R;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class FloatWindow extends StandOutWindow{
	
	@Override
	public String getAppName() {
		// The app name comes from com.example.touch.R, while every other resource here uses
		// com.talrorex.cocmap.R.
		return getString(R.string.app_name);
	}

	@Override
	public int getAppIcon() {
		return com.talrorex.cocmap.R.drawable.ic_launcher;
	}

	@Override
	public String getTitle(int id) {
		// For window id 2 the title is the app name followed by " 2".
		return  getAppName() + " " + id;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout is added straight into the StandOut frame and the
        // image view is searched for from there.
        View f = inflater.inflate(com.talrorex.cocmap.R.layout.floatmap, frame, true);
		final TouchImageView image = (TouchImageView) f.findViewById(com.talrorex.cocmap.R.id.imageView3);
		// A local file is preferred; the remote path is used only when no local path is set.
		if(MainActivity.mapSelectedFloat_Windows.getLocalpath() != null){
			 Picasso.with(getApplicationContext())
		      .load(new File(MainActivity.mapSelectedFloat_Windows.getLocalpath()))
				.placeholder(com.talrorex.cocmap.R.drawable.iconclashmaploading)
				.error(com.talrorex.cocmap.R.drawable.iconclashmaperror)
				.fit().centerInside()
			
				.into(image);
		}else{
			 Picasso.with(getApplicationContext())
		      .load(MainActivity.mapSelectedFloat_Windows.getPath())
				.placeholder(com.talrorex.cocmap.R.drawable.iconclashmaploading)
				.error(com.talrorex.cocmap.R.drawable.iconclashmaperror)
				.fit().centerInside()
			
				.into(image);
		}
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		// Asks for a window 600 wide and 500 tall, passing the largest int for both position
		// arguments.
		return new StandOutLayoutParams(id, 600, 500,Integer.MAX_VALUE,Integer.MAX_VALUE);
	}
	
	@Override
	public int getFlags(int id) {
		// The flags are combined with bitwise OR: system decoration, dragging by the body, hiding,
		// coming to the front on tap, and staying within the screen edges.
		return StandOutFlags.FLAG_DECORATION_SYSTEM
		        | StandOutFlags.FLAG_BODY_MOVE_ENABLE
		        | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
		        | StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP
		        | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
	}
	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// getUniqueId() gives a fresh window id, so the persistent notification opens a new
		// window.
		return StandOutWindow.getShowIntent(this, getClass(), getUniqueId());
	}
	@Override
	public int getHiddenIcon() {
		return android.R.drawable.ic_menu_info_details;
	}
	@Override
	public String getHiddenNotificationTitle(int id) {
		return getAppName() + getString(com.talrorex.cocmap.R.string.hidden_window_message);
	}
	@Override
	public String getHiddenNotificationMessage(int id) {
		return getString(com.talrorex.cocmap.R.string.restore_window_message);
	}
	@Override
	public Intent getHiddenNotificationIntent(int id) {
		// This reuses the hidden window's own id, so tapping the notification restores that same
		// window.
		return StandOutWindow.getShowIntent(this, getClass(), id);
	}
	@Override
	public Animation getShowAnimation(int id) {
		// Existing ids are windows being restored and slide in from the left; new windows fall
		// back to the library's default animation.
		if (isExistingId(id)) {
			return AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		} else {
			return super.getShowAnimation(id);
		}
	}
	@Override
	public Animation getHideAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
	}

}
