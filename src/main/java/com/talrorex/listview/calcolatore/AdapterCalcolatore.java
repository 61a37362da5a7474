/*
 * Binds Troop objects to rows that show a title, an image, a level spinner and a count spinner. On
 * each bind a LoadSpinner task builds the spinner choices in the background. It then installs
 * them, hides the progress bars and selects the troop's stored level and count. Listeners are
 * created once per inflated row and find their troop through the spinner's tag, which is reset on
 * every bind. Touch flags make sure only selections made by the user update the troop and reach
 * the OnChangeSpinner callback.
 */
package com.talrorex.listview.calcolatore;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorex.cocmap.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterCalcolatore extends ArrayAdapter<Troop> {

    /**
     * Receives each user-made spinner change; it is called without a null check, so set it through
     * setOnChangeSpinner before rows can be touched.
     */
    private OnChangeSpinner onChangeSpinner;

    /**
     * A touch on a spinner sets its flag, and handling the matching selection clears it; one pair
     * is shared by all rows.
     */
    private boolean userClickLivello = false, userClickNumero = false;

    private List<Troop> list;

    private LayoutInflater inflater;

 
    public static class ViewHolder {
        public TextView textHolder;
        public ImageView imageHolder;
        public Spinner spinnerLivelloHolder, spinnerNumeroHolder;
        public ProgressBar progressLivello, progressNumero;
    }

 
    public AdapterCalcolatore(Context context, int resourceId) {
        super(context, resourceId);
    }

 
    /**
     * Only this constructor stores the inflater and the backing list that getView, getCount,
     * getItem and notifyDataSetChanged read.
     */
    public AdapterCalcolatore(Context context, int resourceId, int textViewResourceId, List<Troop> list) {
        super(context, resourceId, textViewResourceId, list);
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

 
    public AdapterCalcolatore(Context context, int resource, Troop[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Troop item = getItem(position);

        View view = convertView;
        final ViewHolder holder;


        if (view == null) {
            // If the view is empty create it
            view = inflater.inflate(R.layout.item_calcolatore, parent, false);
            holder = new ViewHolder();
            holder.textHolder = (TextView) view.findViewById(R.id.titoloCalcolatore);
            holder.imageHolder = (ImageView) view.findViewById(R.id.imgCalcolatore);
            holder.spinnerLivelloHolder = (Spinner) view.findViewById(R.id.spinnerLivello);
            holder.progressLivello = (ProgressBar) view.findViewById(R.id.progressLivello);
            holder.spinnerNumeroHolder = (Spinner) view.findViewById(R.id.spinnerNumero);
            holder.progressNumero = (ProgressBar) view.findViewById(R.id.progressNumero);
            // Returning false lets the spinner handle the touch as usual; the listener only marks
            // the next selection as the user's.
            holder.spinnerNumeroHolder.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userClickNumero = true;
                    return false;
                }
            });
            holder.spinnerLivelloHolder.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    userClickLivello = true;
                    return false;
                }
            });
            holder.spinnerLivelloHolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
                    // Without this flag, the setSelection calls made after loading would also fire
                    // here and report changes the user never made.
                    if (userClickLivello) {
                        System.out.println("aasdsf");
                        Troop element = (Troop) holder.spinnerLivelloHolder.getTag();
                        // The selected position is stored as is, so with choices "1", "2", "3",
                        // picking "2" stores level 1.
                        element.setCurrentLevel(holder.spinnerLivelloHolder.getSelectedItemPosition());
                        onChangeSpinner.onChange(element);
                        userClickLivello = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            holder.spinnerNumeroHolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (userClickNumero) {
                        Troop element = (Troop) holder.spinnerNumeroHolder.getTag();
                        // Count choices start at "0", so the stored position equals the number
                        // shown, e.g. position 5 is "5".
                        element.setCurrentTroopNumber(holder.spinnerNumeroHolder.getSelectedItemPosition());
                        onChangeSpinner.onChange(element);
                        userClickNumero = false;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            view.setTag(holder);
            // The listeners stay bound to this view, so the tag points them at the troop it shows
            // now; reuse below retags for the same reason.
            holder.spinnerLivelloHolder.setTag(list.get(position));
            holder.spinnerNumeroHolder.setTag(list.get(position));
        } else {
            // Otherwise re-use the same view of the position .
            holder = (ViewHolder) view.getTag();
            holder.spinnerLivelloHolder.setTag(list.get(position));
            holder.spinnerNumeroHolder.setTag(list.get(position));
        }
        if (holder != null && view != null) {

            if (holder.textHolder != null)
                holder.textHolder.setText(item.getTitolo());
            if (holder.imageHolder != null)
                Picasso.with(getContext()).load(item.getRes()).fit().centerInside().into(holder.imageHolder);

            if (holder.spinnerLivelloHolder != null) {
                // A new task runs on every bind, with the troop's maximum level as its only
                // parameter.
                new LoadSpinner(position,new Spinner[] { holder.spinnerLivelloHolder, holder.spinnerNumeroHolder }, new ProgressBar[] {holder.progressLivello,holder.progressNumero}).execute(item.getMaxLevel());
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        // Count and items come from the constructor's list, not from the superclass storage.
        return list.size();
    }

    @Override
    public Troop getItem(int position) {
        return list.get(position);
    }

    public void setOnChangeSpinner(OnChangeSpinner onChangeSpinner) {
        this.onChangeSpinner = onChangeSpinner;
    }

    // Resets every troop before refreshing the list
    @Override
    public void notifyDataSetChanged() {
        // Every call resets each troop before the rows are rebound, so stored levels and counts go
        // back to what reset() sets.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).reset();

        }
        super.notifyDataSetChanged();
    }

    /**
     * Builds string adapters for one row off the main thread and applies them to that row's
     * spinners in onPostExecute.
     */
    private class LoadSpinner extends AsyncTask<Integer, Void, Void> {

        private Spinner spinnerLivello, spinnerNumero;
        private ProgressBar progressLivello,progressNumero;
        private ArrayAdapter<String> adapterLivello,adapterNumero;
        private int position;

        public LoadSpinner(int position,Spinner[] spinner,ProgressBar[] progressBar) {
            spinnerLivello = spinner[0];
            progressLivello = progressBar[0];
            spinnerNumero= spinner[1];
            progressNumero = progressBar[1];
            this.position = position;

        }

        @Override
        protected Void doInBackground(Integer... params) {

            // Level choices run from "1" to the maximum, e.g. a maximum of 4 gives "1" to "4"; a
            // negative maximum throws when the array is allocated.
            String[] value = new String[params[0]];
            String[] valueMaxTroop = new String[241];
            String[] valueMaxIncantesimi = new String[12];
            for (int i = 0; i < params[0]; i++) {
                value[i] = Integer.toString(i + 1);
            }
            // Rows 0 to 15 get counts "0" to "240"; later rows get "0" to "11".
            if (position<=15) {

                for (int i = 0; i <= 240; i++) {
                    valueMaxTroop[i] = Integer.toString(i);
                }
                adapterNumero = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, valueMaxTroop);

            } else {
                for (int i = 0; i <= 11; i++) {
                    valueMaxIncantesimi[i] = Integer.toString(i);
                }
                adapterNumero = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, valueMaxIncantesimi);

            }
             adapterLivello = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, value);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            spinnerLivello.setAdapter(adapterLivello);
            progressLivello.setVisibility(View.GONE);
                spinnerLivello.setVisibility(View.VISIBLE);

            spinnerNumero.setAdapter(adapterNumero);
            progressNumero.setVisibility(View.GONE);
            spinnerNumero.setVisibility(View.VISIBLE);
            // The stored selections are applied after the adapters are set, so the positions index
            // into the new choices.
            spinnerLivello.setSelection(list.get(position).getCurrentLevel());
            spinnerNumero.setSelection(list.get(position).getCurrentTroopNumber());
        }
    }

}
