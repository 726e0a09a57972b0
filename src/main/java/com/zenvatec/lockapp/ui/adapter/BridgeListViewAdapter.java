/*
 * Binds rows of a bridge cursor to list items that show a name, a location and a remotely loaded
 * image, and opens a detail screen when a row's button is pressed. The constructor passes a null
 * cursor, so no rows appear until a cursor is supplied. getView does not use the superclass
 * binding: it inflates the row itself, caches the child views and reads columns by name. The click
 * handler moves the same shared cursor to the clicked row and passes that row's local id, its
 * server id and the only-user-locks flag to BridgeDetailActivity.
 */
package com.zenvatec.lockapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.ui.BridgeDetailActivity;

public class BridgeListViewAdapter extends SimpleCursorAdapter {

    private LayoutInflater mInflater;
    private AQuery mAquery;
    private boolean mOnlyUserLocks;

    private static final String[] COLUMNS_FROM = new String[]{
            "bridges_name"
    };
    private static final int[] RESOURCES_TO = new int[] {
        R.id.lblBridgeName
    };

    /**
     * Stays -1 until a row button is clicked, then holds the last clicked position; only the click
     * handler writes or reads it.
     */
    private int mSelectedPosition = -1;

    public BridgeListViewAdapter(Context context, boolean onlyUserLocks) {
        // Flags 0 registers no content observer, so the rows change only when a new cursor is
        // supplied.
        super(context, R.layout.item_bridge_list, null, COLUMNS_FROM, RESOURCES_TO, 0);
        mInflater = LayoutInflater.from(context);
        mAquery = new AQuery(context);
        mOnlyUserLocks = onlyUserLocks;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_bridge_list, null);
            holder.btn = (Button) convertView.findViewById(R.id.btnShowMore);
            holder.lblName = (TextView) convertView.findViewById(R.id.lblBridgeName);
            holder.lblLocation = (TextView) convertView.findViewById(R.id.lblBridgeLocation);
            holder.img = (ImageView) convertView.findViewById(R.id.imgBridge);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Cursor c = getCursor();
        // The cursor is one shared object whose position other code also moves, so every read
        // positions it first.
        c.moveToPosition(position);

        String name = c.getString(c.getColumnIndex("bridges_name"));
        String location = c.getString(c.getColumnIndex("bridges_location"));
        String imageUrl = c.getString(c.getColumnIndex("bridges_image_url"));

        holder.lblName.setText(name);
        holder.lblLocation.setText(location);
        // Both the memory and file caches are on, and the progress bar shows while the image
        // loads; a target width of 0 leaves the image at its size.
        mAquery.id(holder.img).progress(holder.progressBar).image(imageUrl, true, true, 0, 0, null, -1);

        // The listener is set again on every bind because a recycled row would otherwise keep the
        // listener, and the captured position, of the row it showed before.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedPosition = position;
                Cursor cursor = getCursor();
                cursor.moveToPosition(mSelectedPosition);
                Intent intent = new Intent(mContext, BridgeDetailActivity.class);
                intent.putExtra("KEY_BRIDGE_ID", cursor.getString(cursor.getColumnIndex("_id")));
                intent.putExtra("KEY_BRIDGE_SERVER_ID", cursor.getString(cursor.getColumnIndex("bridges_id_server")));
                intent.putExtra("KEY_ONLY_USER_LOCKS", mOnlyUserLocks);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the child views so findViewById runs only when a row is first inflated, not on each
     * recycle.
     */
    private static class ViewHolder {
        public Button btn;
        public ImageView img;
        public TextView lblName;
        public TextView lblLocation;
        public ProgressBar progressBar;
    }
}
