/*
 * Shows each social-share label next to the icon at the same index in mSocialShareIcons. The label
 * array must therefore hold at most three entries, in the icon order. getView inflates a new row
 * on every call instead of reusing convertView. The label and icon fields end up pointing at the
 * most recently bound row.
 */
package com.zenvatec.lockapp.ui.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatec.lockapp.R;

public class SocialShareAdapter extends ArrayAdapter<String>{

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private TextView mSocialShareLbl;
    private ImageView mSocialShareIcon;

    /**
     * Matched to the labels by index: Facebook, Google, then Twitter. A fourth label would throw
     * ArrayIndexOutOfBoundsException in getView.
     */
    int[] mSocialShareIcons = new int[] {
            R.drawable.ic_facebook,
            R.drawable.ic_google_app,
            R.drawable.ic_twitter
    };

    private String[] mSocialShareLbls;
    private Fragment mFragment;

    public SocialShareAdapter(Context context, int resource, String[] socialShareLbls, Fragment fragment) {
        super(context, resource, socialShareLbls);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mFragment = fragment;
        mSocialShareLbls = socialShareLbls;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_social_share, null);
        mSocialShareLbl = (TextView) view.findViewById(R.id.lblSocialShare);
        // String.valueOf turns a null label into the text "null" rather than failing.
        mSocialShareLbl.setText(String.valueOf(mSocialShareLbls[position]));
        mSocialShareIcon = (ImageView) view.findViewById(R.id.imgSocialShareIcon);
        mSocialShareIcon.setImageDrawable(mContext.getResources().getDrawable(mSocialShareIcons[position]));
        return view;
    }
}
