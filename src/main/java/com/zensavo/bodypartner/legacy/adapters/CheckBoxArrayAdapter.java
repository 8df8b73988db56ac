/*
 * Lists Bluetooth devices by name, each with a checkbox, and keeps at most one checked position in
 * the adapter. Ticking a box or tapping its name updates checkedPosition and reports the new value
 * to the registered listener; getCheckedPosition reads the same field.
 */
package com.zensavo.bodypartner.legacy.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zensavo.bodypartner.R;

public class CheckBoxArrayAdapter extends BaseAdapter {
	public static final int NO_POSITION_SELECTED = -1; //no item checked
	private Context context;
	private BluetoothDevice[] itemsList;	//devices to choose from
	private OnPositionChangeListener onPositionChangeListener;
	private int checkedPosition;
	
	private Typeface tf_reg;
	
	public interface OnPositionChangeListener {
		void onPositionChange(int newPosition);
	}
	
	public CheckBoxArrayAdapter(Context context, BluetoothDevice[] itemsList) {
		super();
		this.context = context;
		this.itemsList = itemsList;
        // With a single device it starts preselected at position 0; otherwise nothing is checked.
        if (this.itemsList.length == 1) {
            checkedPosition = 0;
        } else {
            checkedPosition = NO_POSITION_SELECTED;
        }

        tf_reg = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.otf");

	}

	public int getCount() {
		return itemsList.length;
	}
	
	public Object getItem(int position) {
		return itemsList[position];
	}
	
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.checkbox_list, viewGroup, false);
		}
			
			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			// The old listener is removed first, so setting the state of a recycled checkbox here
			// does not fire it and overwrite checkedPosition.
			checkBox.setOnCheckedChangeListener(null);
			if (position == checkedPosition)
				checkBox.setChecked(true);
			else
                checkBox.setChecked(false);
			
			/* Listener for checkbox */
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking changes the selection only if it was this row; e.g. with position
                    // 2 checked, unchecking row 2 gives NO_POSITION_SELECTED, while an uncheck on
                    // row 1 leaves 2.
                    if (isChecked) {
                        checkedPosition = position;
                    } else if (checkedPosition == position) {
                        checkedPosition = NO_POSITION_SELECTED;
                    }

					
					onPositionChangeListener.onPositionChange(checkedPosition);
				}
			});

			final TextView textView = (TextView) view.findViewById(R.id.textView);
			textView.setText(itemsList[position].getName());
			textView.setTypeface(tf_reg);
			/* Listener for text view */
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggling the box fires its change listener above, so a tap on the name
					// behaves like a tap on the box.
					checkBox.setChecked(!checkBox.isChecked());
				}
			});
		return view;
	}
	
	public int getCheckedPosition() {
		return this.checkedPosition;
	}
	
	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		this.onPositionChangeListener= listener;
	}
}
