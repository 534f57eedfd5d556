/*
 * A spinner adapter that inflates its own layout for the closed spinner and restyles the stock
 * dropdown rows. getView ignores convertView, inflates custom_spinner on each call and fills its
 * choose TextView from the list. getDropDownView keeps ArrayAdapter's row and sets a serif
 * typeface and a white background on it.
 */
package com.rallalin.clspsm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private List<String> objects;
    private LayoutInflater mInflater;
    private Context mContext;

    public CustomSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View view = super.getDropDownView(position, convertView, parent);
        // The cast assumes the row built from textViewResourceId has a TextView as its root; any
        // other root throws ClassCastException.
        TextView tv = (TextView) view;
        tv.setTypeface(Typeface.SERIF);
        tv.setBackgroundColor(mContext.getResources().getColor(R.color.White));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call because convertView is never reused.
        View view = mInflater.inflate(R.layout.custom_spinner, parent, false);
        TextView text = view.findViewById(R.id.choose);

        // Consume touches on the label
        text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Reads from the list passed to the constructor, the same list ArrayAdapter was given.
        text.setText(objects.get(position));
        return view;
    }
}
