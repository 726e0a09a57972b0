/*
 * Builds navigation drawer rows from a fixed label array and picks one of four layouts by
 * position. Position 0 is a profile photo header, 1 is the current user's name with a settings
 * icon, 2 is a section title, and every later position is an icon link. getViewTypeCount and
 * getItemViewType make the ListView recycle a row only into a row of the same layout, and getView
 * fills only the ViewHolder fields that layout has. Icons come from mIcons at the same position as
 * the label, so labels past index 6 would run beyond mIcons. The user's name and pictures are read
 * from UserController each time a row is bound.
 */
package com.zenvatec.lockapp.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.ui.MainActivity;
import com.zenvatec.lockapp.utils.ImageUtils;

public class DrawerListViewAdapter extends ArrayAdapter<String> {

    /**
     * Indexed by row position, like the labels; the title slot holds 0 because title rows show no
     * icon. The entry at position 0 is the fallback when there is no profile picture.
     */
    private final int[] mIcons = new int[] {
            R.drawable.user_icon,
            R.drawable.user_icon,
            0,
            R.drawable.bridge_icon,
            R.drawable.lock_icon,
            R.drawable.key_icon,
            R.drawable.gps_icon
    };

    private String[] mItems;
    private LayoutInflater mInflater;
    private AQuery mAquery;
    /**
     * ListView needs view types in the range 0 to getViewTypeCount() - 1, so these values must
     * stay 0..3 with TYPE_COUNT as 4.
     */
    private final int TYPE_USER_PHOTO = 0;
    private final int TYPE_USER = 1;
    private final int TYPE_TITLE = 2;
    private final int TYPE_LINK = 3;
    private final int TYPE_COUNT = 4;
    private MainActivity mActivity;

    /**
     * Fixed row positions. The first three get their own layouts and everything from 3 up is a
     * link row.
     */
    public static final int POSITION_USER_PHOTO = 0;
    public static final int POSITION_USER = 1;
    public static final int POSITION_TITLE = 2;
    public static final int POSITION_BRIDGES = 3;
    public static final int POSITION_LOCKS = 4;
    public static final int POSITION_KEYS = 5;
    public static final int POSITION_PLACES = 6;

    public DrawerListViewAdapter(MainActivity context,
                                 int resource,
                                 String[] objects) {

        super(context, resource, objects);

        mItems = objects;
        mInflater = LayoutInflater.from(context);
        mAquery = new AQuery(context);
        mActivity = context;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 1 maps to TYPE_USER, while position 5 falls to the default and
        // becomes TYPE_LINK.
        int type = 0;
        switch (position) {
            case POSITION_USER_PHOTO:
                type = TYPE_USER_PHOTO;
                break;
            case POSITION_USER:
                type = TYPE_USER;
                break;
            case POSITION_TITLE:
                type = TYPE_TITLE;
                break;
            default:
                type = TYPE_LINK;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_USER_PHOTO:
                    convertView = mInflater.inflate(R.layout.item_drawer_list_user_photo, null);
                    break;
                case TYPE_USER:
                    convertView = mInflater.inflate(R.layout.item_drawer_list_user, null);
                    break;
                case TYPE_TITLE:
                    convertView = mInflater.inflate(R.layout.item_drawer_list_title, null);
                    break;
                case TYPE_LINK:
                    convertView = mInflater.inflate(R.layout.item_drawer_list_link, null);
                    break;
                default:
                    return null;
            }

            // Each layout must contain the ids looked up for its type. The photo row uses img,
            // imgBackground and progressBar. The user row uses img, lbl and imgSettings. The title
            // row uses only lbl, and the link row uses img and lbl.
            if (type == TYPE_USER_PHOTO) {
                holder.imgBackground = (ImageView) convertView.findViewById(R.id.imgBackground);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            }

            if (type == TYPE_USER) {
                holder.imgSettings = (ImageView) convertView.findViewById(R.id.imgSettings);
            }

            if (type != TYPE_TITLE) {
                holder.img = (ImageView) convertView.findViewById(R.id.img);
            }

            if (type != TYPE_USER_PHOTO) {
                holder.lbl = (TextView) convertView.findViewById(R.id.lbl);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The views are filled on every call, so a recycled row never shows the content of its
        // previous position.
        switch (type) {
            case TYPE_USER_PHOTO :
                showUserPicture(holder, position);
                break;
            case TYPE_USER :
                holder.lbl.setText(UserController.getCurrentUserName());
                holder.img.setImageResource(mIcons[position]);
                // The settings icon sends the same selection to the activity as choosing the user
                // row.
                holder.imgSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onItemSelect(POSITION_USER);
                    }
                });
                break;
            case TYPE_TITLE :
                holder.lbl.setText(mItems[position]);
                break;
            case TYPE_LINK :
                holder.img.setImageResource(mIcons[position]);
                holder.lbl.setText(mItems[position]);
                break;
        }

        return convertView;
    }

    /**
     * With no profile URL, the photo row shows its fallback icon and hides the spinner. Otherwise
     * the photo loads into img through AQuery with caching. The background uses UserController's
     * blurred bitmap if one exists; if not, the photo is fetched again and blurred here. This
     * method does not store that blurred result.
     */
    private void showUserPicture(ViewHolder holder, int position) {
        String url;
        url = UserController.getCurrentProfilePicture();
        if (url == null) {
            holder.img.setImageResource(mIcons[position]);
            // INVISIBLE rather than GONE keeps the spinner's space in the layout.
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            // The URL is read from UserController a second time here instead of reusing the url
            // variable checked above.
            mAquery.id(holder.img).progress(holder.progressBar).image(UserController.getCurrentProfilePicture(), true, true);
            if (UserController.getBlurredProfilePicture() != null) {
                holder.imgBackground.setImageBitmap(UserController.getBlurredProfilePicture());
            } else {
                mAquery.id(holder.imgBackground).progress(holder.progressBar)
                        .image(UserController.getCurrentProfilePicture(), true, true, 0, 0, new BitmapAjaxCallback() {
                            @Override
                            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                // This callback replaces AQuery's default handling, so the
                                // background only ever gets the blurred copy, with a blur radius
                                // of 10.
                                bm = ImageUtils.fastblur(bm, 10);
                                iv.setImageBitmap(bm);
                            }
                        });
            }
        }
    }

    private static class ViewHolder {
        public ImageView img;
        public TextView lbl;
        public ImageView imgSettings;
        public ImageView imgBackground;
        public ProgressBar progressBar;
    }
}
