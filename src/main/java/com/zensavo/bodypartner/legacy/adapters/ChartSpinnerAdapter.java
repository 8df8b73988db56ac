/*
 * Spinner adapter over a string array that tints the dropdown row at the chosen index with a
 * highlight color.
 */
package com.zensavo.bodypartner.legacy.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;

public class ChartSpinnerAdapter extends ArrayAdapter<String> {
	
	/**
	 * -1 matches no position, so no row is highlighted until setSelection is called.
	 */
	private int selectionIndex = -1;
	
	public ChartSpinnerAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
	
	public void setSelection(int index) {
		selectionIndex = index;
		
		notifyDataSetChanged();
	}
	
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        // A reused view keeps its old background, so the else branch resets every non-selected row
        // to transparent (color 0).
        if (position == selectionIndex) {
        	view.setBackgroundColor(ContextCompat.getColor(BodyPartnerApp.bodyPartnerAppContext, R.color.color_0_10p));
        	        	
        } else {
            //default color
            view.setBackgroundColor(0);
        }
        return view;
    }
	
}
