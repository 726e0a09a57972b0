/*
 * Shows the no-connection layout; a tap on btnOk removes the fragment with an exit animation.
 */
package com.zenvatec.lockapp.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvatec.lockapp.R;

/**
 * Tells the user there is no connection; its button removes it.
 */
public class NoConnectionFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_connection, container, false);
        view.findViewById(R.id.btnOk).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the exit animation is set because the fragment is leaving; commitAllowingStateLoss
        // keeps a tap made after the state was saved from throwing.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.animator.fragment_show_message_anim_out)
                .remove(this)
                .commitAllowingStateLoss();
    }
}
