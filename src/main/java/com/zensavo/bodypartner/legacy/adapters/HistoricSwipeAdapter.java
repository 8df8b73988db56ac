/*
 * Shows measure history rows from a list of maps, each row in a swipe layout whose hidden bottom
 * view deletes the measure. mData and mMeasureID are parallel lists: the map at index i is
 * displayed, and the id at index i loads the measure through MeasureRequest to pick its source
 * icon and to delete it. Gesture swiping is off, so a long press opens a row and a tap on the
 * surface closes all rows. A delete marks the measure invalid in storage and removes the entry
 * from both lists.
 */
package com.zensavo.bodypartner.legacy.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;

import java.util.List;
import java.util.Map;

public class HistoricSwipeAdapter extends BaseSwipeAdapter implements SwipeItemMangerInterface{

    private Context mContext;
    private List<? extends Map<String, ?>> mData;
    private List<Integer> mMeasureID;

    private MeasureRequest mMeasureRequest;

    private int mResource;
    private String[] mFrom;
    private int[] mTo;

    private Typeface tf_reg, tf_bold;

    /**
     * from and to are paired by index: the value under key from[i] in each row's map is written to
     * the view with id to[i], so both arrays need the same length.
     */
    public HistoricSwipeAdapter(Context context, List<? extends Map<String, ?>> listData, List<Integer> listMeasureID, int resource, String from[], int to[]) {
        mContext = context;

        mMeasureRequest = new MeasureRequest();

        mData = listData;
        mMeasureID = listMeasureID;
        mResource = resource;
        mFrom = from;
        mTo = to;

        tf_reg = Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Regular.otf");
        tf_bold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Bold.otf");
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(mResource, null);
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {

        // Only the first column is set bold and the second regular; with three keys, the third
        // keeps the typeface from its layout.
        for (int i=0; i < mFrom.length; i++) {
            // Set the text
            TextView txtView = (TextView) convertView.findViewById(mTo[i]);
            txtView.setText(mData.get(position).get(mFrom[i]).toString());

            // Set the bold view
            if (i == 0) {
                txtView.setTypeface(tf_bold);

                // Set the regular view
            } else if (i == 1) {
                txtView.setTypeface(tf_reg);
            }
        }

        // Set the icon of the measure source
        final Measure m = mMeasureRequest.getMeasure(mMeasureID.get(position));
        if (m != null) {
            // Only the Google Fit source gets an icon; the Body Partner source and any unknown
            // source clear it, and unknown ones are also logged.
            switch (m.getSource()) {
                case "from_google_fit":
                    ((ImageView) convertView.findViewById(R.id.iv_icon_source)).setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                            R.drawable.ic_source_googlefit, null));
                    break;

                case "from_body_partner":
                    ((ImageView) convertView.findViewById(R.id.iv_icon_source)).setImageDrawable(null);
                    break;

                default:
                    ((ImageView) convertView.findViewById(R.id.iv_icon_source)).setImageDrawable(null);
                    Log.w("HistoricSwipeAdapter", "# fillValues : Unknown measure source " + m.getSource());
            }

        }

        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        View bottom = convertView.findViewById(R.id.bottomLayout);
        final View surface = convertView.findViewById(R.id.surfaceLayout);

        // With gesture swiping off, the bottom view is shown only through the long-press handler
        // below.
        swipeLayout.setSwipeEnabled(false);

        //handling clicking on bottomLayout // delete button
        //when clicking on bottomLayout, it is hidden and the measure is invalidated
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.close(false);

                Measure m = mMeasureRequest.getMeasure(mMeasureID.get(position));
                // The measure stays in storage but is marked invalid, and its DCP and Google Fit
                // sync flags are cleared.
                m.setValid(false);
                m.setSyncWithDCP(false);
                m.setSyncWithGoogleFit(false);
                mMeasureRequest.updateMeasure(m);
                // Both lists are trimmed at the same index so later rows still pair each map with
                // its own measure id.
                mData.remove(position);
                mMeasureID.remove(position);
                notifyDataSetChanged();
            }
        });

        //handling long click on surfaceLayout // measure line
        //when long clicking on surfaceLayout, bottomLayout is displayed
        surface.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                swipeLayout.open(true);
                return true;
            }
        });

        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllItems();
            }
        });
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it shifts when a row above is deleted.
        return position;
    }
}
