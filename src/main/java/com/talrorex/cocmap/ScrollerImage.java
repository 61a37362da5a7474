/*
 * Feeds a ViewPager with one page per Mappa in maps. Each page is inflated from item_pager and
 * shows the map image, author, average vote and four buttons. instantiateItem fills a page from
 * the map at its position and returns the page View itself as the key, which isViewFromObject and
 * destroyItem rely on. Favourite and offline icons are chosen from the map's current state. All
 * the buttons share the listener given to the constructor.
 */
package com.talrorex.cocmap;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView.ScaleType;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrorex.model.Mappa;
import com.ortiz.touch.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ScrollerImage extends PagerAdapter
{
	private Context context;
	private OnTouchListener onTouchListener;
	public ArrayList<Mappa> maps;


	public ScrollerImage(ArrayList<Mappa> data, Context context, OnTouchListener listener)
	{
		super();
		this.maps = data;
		this.context = context;
		onTouchListener=listener;
	}

	@Override
	public int getCount()
	{
		return maps.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// changed favourite or offline state shows up in the icons.
		return POSITION_NONE;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
	
	/**
	 * Returns a square whose side is the smaller of the layout-param width and height. For
	 * example, 300x200 gives (200,200), and equal sides come back unchanged.
	 */
	public static Point getResize(View v)
	{
		int w;
		int h;
		int w_new;
		int h_new;
		h = v.getLayoutParams().height;
		w = v.getLayoutParams().width;
		if (h > w)
		{
			w_new = w;
			h_new = w;
		}
		else if (w > h)
		{
			w_new = h;
			h_new = h;
		}
		else
		{
			w_new = w;
			h_new = h;
		}
		return new Point(w_new, h_new);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View v = LayoutInflater.from(context).inflate(R.layout.item_pager, container, false);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_padding_material);

		TouchImageView im= (TouchImageView)v.findViewById(R.id.imageView2);
		RatingBar ratingb=(RatingBar)v.findViewById(R.id.ratingBar1);
		Button buttonpref=(Button)v.findViewById(R.id.buttonPref);
		Button buttonwin=(Button)v.findViewById(R.id.btn_float_window);
		Button voteButton=(Button) v.findViewById(R.id.vote_button);
		Button download_button=(Button) v.findViewById(R.id.save_offline);
		
		// A non-null local path means the map is saved offline, so this button offers deletion
		// instead of download.
		if(maps.get(position).getLocalpath() != null) {
			download_button.setBackgroundResource(R.drawable.ic_ic_delete_offline);
		}
		else download_button.setBackgroundResource(R.drawable.ic_oxygen_icons);
		

		TextView author=(TextView)v.findViewById(R.id.author);
		if(maps.get(position).getPreferito()==1)
		{
			buttonpref.setBackgroundResource(R.drawable.ic_delpref);
		}
		else
		{
			buttonpref.setBackgroundResource(R.drawable.ic_addpref);
		    
		}
		
		// One listener serves all four buttons, so it must tell them apart by the touched view.
		buttonpref.setOnTouchListener(onTouchListener);
		voteButton.setOnTouchListener(onTouchListener);
		buttonwin.setOnTouchListener(onTouchListener);
		download_button.setOnTouchListener(onTouchListener);
		
		author.setText(context.getResources().getString(R.string.author)+" "+maps.get(position).getUsername());
		ratingb.setRating(maps.get(position).getVotom());

        im.setPadding(padding, padding, padding, padding);
		im.setZoom(1f);
		im.setScaleType(ScaleType.CENTER_INSIDE);
		// The saved local file takes precedence over the remote path. fit() scales the image to
		// the view's measured size, and the placeholder and error drawables cover loading and
		// failure.
		if(maps.get(position).getLocalpath() != null)
			Picasso.with(context).load(new File(maps.get(position).getLocalpath()))
			.placeholder(R.drawable.iconclashmaploading).error(R.drawable.iconclashmaperror).fit().centerInside().into(im);
		else
			Picasso.with(context).load(maps.get(position).getPath())
			.placeholder(R.drawable.iconclashmaploading).error(R.drawable.iconclashmaperror).fit().centerInside().into(im);


		container.addView(v, 0);
		return v;
	}
}
