package com.zensavo.bodypartner.legacy.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;

import java.util.List;

/**
 * List Adapter for the profiles ListView
 * Adapt name and principal profile flag of each profile in the profiles list
 */
public class SettingsProfileListAdapter extends BaseAdapter {
    /**
     * Adapter that shows each profile's pseudo and whether it is the main profile.
     */
    private Context mContext;
    private List<BodyPartnerProfile> mProfilesList;
    private Typeface tf_reg;

    /**
     * Constructor
     * @param context required in getView
     * @param profilesList the list of profiles to adapt
     */
    public SettingsProfileListAdapter(Context context, List<BodyPartnerProfile> profilesList) {
        super();
        mContext = context;

        mProfilesList = profilesList;

        tf_reg = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.otf");

    }

	public int getCount() {
		return mProfilesList.size();
	}
	
	public Object getItem(int position) {
        return mProfilesList.get(position);
	}
	
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View view, ViewGroup viewGroup) {
		// A row view is inflated only when none is recycled; text, typeface and flag are set for
		// this position either way.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.settings_profiles_list, viewGroup, false);
		}
		final TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText(mProfilesList.get(position).getPseudo());
		textView.setTypeface(tf_reg);

        final TextView textFlag = (TextView) view.findViewById(R.id.text_principal);
        textFlag.setText(mContext.getResources().getText(R.string.settings_profiles_master_flag));
        textFlag.setTypeface(tf_reg);

        /* Principal profile flag */
        if (mProfilesList.get(position).isMainProfile()) {
			textFlag.setVisibility(View.VISIBLE);
		}
		else {
			textFlag.setVisibility(View.GONE);
		}
		return view;
	}

}
