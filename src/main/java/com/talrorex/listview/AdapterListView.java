/*
 * Shows a list of Item objects as rows, each with the item's title and an image that Picasso loads
 * from the item's resource id. A newly inflated row keeps a ViewHolder of its two child views in
 * its tag. A recycled row reads that holder back instead of looking the views up again.
 */
package com.talrorex.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrorex.cocmap.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterListView extends ArrayAdapter<Item> {

	private LayoutInflater inflater;

	public static class ViewHolder {
		public TextView textHolder;
		public ImageView imageHolder;
	}

	public AdapterListView(Context context, ArrayList<Item> list) {
		super(context, 0, list);
		this.inflater = LayoutInflater.from(context);
	}

	public void addItem(String message, int icon) {
		Item item = new Item(message, icon);
		add(item);
	}

	public void addItem(Item item) {
		add(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		View view = convertView;
		// The holder made here is kept only for a new row; for a recycled row it is replaced by
		// the one stored in the row's tag.
		AdapterListView.ViewHolder holder = new ViewHolder();
		if (view == null) {
			view = inflater.inflate(R.layout.item_municipio, parent, false);

			holder.textHolder = (TextView) view
					.findViewById(R.id.titleItemDrawer);
			holder.imageHolder = (ImageView) view
					.findViewById(R.id.imageItemDrawer);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		// Controllo se il recycle non dia delle view getta una
		// NullPointException
		if (holder != null && view != null) {

			// Each child view is checked on its own, so a layout without one of the two ids still
			// shows the other.
			if (holder.textHolder != null)
				holder.textHolder.setText(item.getTitolo());
			if (holder.imageHolder != null)
				Picasso.with(getContext()).load(item.getRes())
						.into(holder.imageHolder);
		}

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down entries use the same layout and binding as the main rows.
		return getView(position, convertView, parent);

	}

}
