/*
 * Shows a single text message and can remove itself. Callers may set the message and auto-close
 * before the view exists; onCreateView then applies them, and later calls to the setters take
 * effect at once. With auto-close on, it pops the top entry of the activity's back stack after
 * twice the configured animation duration.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zenvatec.lockapp.R;

public class ShowMessageFragment extends Fragment implements View.OnClickListener {

	// UI
	private  TextView mLblMessage;
	
	// SETTINGS
	private String mMessage = "";
	private boolean mAutoClose = false;
	
	// THINGS
	private int mMessageDuration;
	/**
	 * Tells setAutoClose whether mLblMessage exists yet, so hideFragment can post to it.
	 */
	private boolean mViewCreated = false;
	private Activity mActivity;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// Read on attach so the value is ready before onCreateView may call hideFragment.
		mMessageDuration = this.mActivity.getResources().getInteger(R.integer.fragment_show_message_anim_duration);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show_message, container, false);
		
		// Configuracion de UI
		mLblMessage = (TextView) view.findViewById(R.id.lblMessage);
		
		// Listeners
		mLblMessage.setText(mMessage);
		// Registering a listener makes the view clickable, so taps on the message are caught by it
		// and not passed to the views beneath.
		view.setOnClickListener(this);
		
		if (mAutoClose) {
			hideFragment();
		}
		
		mViewCreated = true;
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
	}
	
	// **** SETTERS ****
	public void setMessage(String message) {
		mMessage = message;
		
		if (mLblMessage != null) {
			mLblMessage.setText(message);
		}
	}
	
	public String getmMessage() {
		return mMessage;
	}
	
	public void setAutoClose(boolean autoClose) {
		this.mAutoClose = autoClose;
		// Before the view exists, the flag is only stored and onCreateView acts on it; turning it
		// off does not cancel a pop already scheduled.
		if (mViewCreated && autoClose) {
			hideFragment();
		}
	}
	
	private void hideFragment() {
		// Example: an animation duration of 500 gives a pop after 1000 ms; the pop takes the top
		// back-stack entry, whichever fragment it holds.
		mLblMessage.postDelayed(new Runnable() {
			@Override
			public void run() {
				// retrocede en el fragment agregado al backstack
				mActivity.getFragmentManager().popBackStack();
			}
		}, mMessageDuration * 2);
	}
	
	public void showMessageAnimation() {
		// Example: a label with top 100 and height 40 starts 280 px lower and slides up to its
		// place over half the duration.
		int FromPosition = mLblMessage.getTop() * 2 + (mLblMessage.getHeight() * 2);
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f , FromPosition, 0);
		animation.setDuration((mMessageDuration / 2));
		mLblMessage.startAnimation(animation);
	}
}
