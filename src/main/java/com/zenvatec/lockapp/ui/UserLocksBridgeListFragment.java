/*
 * Lists the bridges tied to the signed-in user through the users_locks table. A CursorLoader
 * queries the joined users-locks and bridges content, and BridgeListViewAdapter shows the rows.
 * The loader is started in onCreateView in the activity's LoaderManager. Each callback acts only
 * on its own loader id: a finished cursor is swapped into the adapter and a reset clears it.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.local.UsersLocks;
import com.zenvatec.lockapp.ui.adapter.BridgeListViewAdapter;
import com.zenvatec.lockapp.utils.AppPreferences;

public class UserLocksBridgeListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    private ListView mListView;
    private Activity mActivity;
    private BridgeListViewAdapter mAdapter;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_bridge_list, container, false);
        mListView = (ListView)view.findViewById(R.id.lstBridge);

        mAdapter = new BridgeListViewAdapter(mActivity, true);
        mListView.setAdapter(mAdapter);
        // This loader lives in the activity's loader manager. The callbacks below act only on
        // this id.
        mActivity.getLoaderManager().initLoader(AppPreferences.LOADER_BRIDGE_LIST_USER_LOCKS, null, this);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        Loader<Cursor> loader = null;

        if (id == AppPreferences.LOADER_BRIDGE_LIST_USER_LOCKS)
        {
            // Names carry the bridges table prefix because the content URI joins users_locks with
            // bridges.
            String[] projection =
            {
                    "bridges._id", "bridges.bridges_name", "bridges.bridges_description",
                    "bridges.bridges_image_url", "bridges.bridges_id_server",
                    "bridges.bridges_location"
            };

            // The single placeholder is bound to UserController.getCurrentUserId(), so only rows
            // for the current user come back.
            String where = "users_locks.users_locks_user_name = ? ";

            String[] args =
            { UserController.getCurrentUserId() };

            // Rows come back in ascending local bridge id.
            String sortOrder = "bridges._id ASC";

            loader = new CursorLoader(mActivity, UsersLocks.CONTENT_WITH_BRIDGES, projection, where, args, sortOrder);

        }

        // Returns null for any other id.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // A null cursor is ignored, so the adapter keeps what it showed before.
        if (loader.getId() == AppPreferences.LOADER_BRIDGE_LIST_USER_LOCKS && cursor != null)
        {
            mAdapter.swapCursor(cursor);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        if (loader.getId() == AppPreferences.LOADER_BRIDGE_LIST_USER_LOCKS)
        {
            // Drops the adapter's cursor when the loader resets, so the list stops using data the
            // loader is giving up.
            mAdapter.swapCursor(null);
        }
    }
}
