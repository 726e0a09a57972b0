/*
 * Shows the bridges in a list. onCreateView builds the view and starts the loader, the loader
 * queries Bridges.CONTENT_URI, and each cursor it delivers replaces the adapter's current one.
 */
package com.zenvatec.lockapp.ui;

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
import com.zenvatec.lockapp.local.Bridges;
import com.zenvatec.lockapp.ui.adapter.BridgeListViewAdapter;
import com.zenvatec.lockapp.utils.AppPreferences;

/**
 * Lists every bridge, loaded through a CursorLoader.
 */
public class BridgeListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private BridgeListViewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bridge_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lstBridge);
        mAdapter = new BridgeListViewAdapter(getActivity(), false);
        listView.setAdapter(mAdapter);
        // The loader belongs to the activity's LoaderManager under LOADER_BRIDGE_LIST, so a later
        // call with that id reuses the running loader and hands its last cursor to this fragment's
        // new adapter.
        getActivity().getLoaderManager().initLoader(AppPreferences.LOADER_BRIDGE_LIST, null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(getActivity(), Bridges.CONTENT_URI, null, null, null,
                Bridges.DEFAULT_SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here stops the adapter from reading a cursor the loader is about to
        // close.
        mAdapter.swapCursor(null);
    }
}
