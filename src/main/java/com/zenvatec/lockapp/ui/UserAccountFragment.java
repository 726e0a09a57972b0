/*
 * One fragment serves both the login form and the create-account form, chosen by mIsLogin, which
 * defaults to login. The flag picks the title, the OK text and whether the forgot-password label
 * shows. OK clicks go to the host activity as its click listener, and a tap elsewhere on the form
 * hides the keyboard.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.utils.UIUtils;

public class UserAccountFragment extends Fragment implements View.OnClickListener {

	private EditText mTxtEmail;
	private EditText mTxtPassword;

	private boolean mIsLogin = true;

	private View.OnClickListener mListener;
	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		try {
			// If the activity does not implement the listener, the exception is printed, mListener
			// stays null and the OK button gets no listener.
			mListener = (View.OnClickListener) activity;

		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		String title;
		String ok;

		View view = inflater.inflate(R.layout.fragment_login, container, false);
		mTxtEmail = (EditText) view.findViewById(R.id.txtEmail);
		mTxtPassword = (EditText) view.findViewById(R.id.txtPassword);

		TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		TextView lblForgot = (TextView) view
				.findViewById(R.id.lblForgotPassword);

		// Read only here, so setIsLogin must be called before the view is created to take effect.
		if (mIsLogin) {

			title = mActivity.getResources().getString(
					R.string.login_in_yout_account);
			ok = mActivity.getResources().getString(R.string.login);
			lblForgot.setVisibility(View.VISIBLE);

		} else {

			title = mActivity.getResources().getString(R.string.create_account);
			ok = mActivity.getResources().getString(R.string.create);
			lblForgot.setVisibility(View.INVISIBLE);

		}

		lblTitle.setText(title);
		btnOk.setText(ok);

		// Taps on the root view, outside the input fields, reach onClick.
		view.setOnClickListener(this);

		btnOk.setOnClickListener(mListener);

		return view;
	}

	@Override
	public void onClick(View arg0) {

		// hide virtual keyboard
		UIUtils.hideSoftInput(mActivity, mTxtEmail);

	}

	/**
	 * This and getTxtPassword return null until onCreateView has run.
	 */
	public EditText getTxtEmail() {
		return mTxtEmail;
	}

	public EditText getTxtPassword() {
		return mTxtPassword;
	}

	public void setIsLogin(boolean isLogin) {
		mIsLogin = isLogin;
	}

	public boolean isLogin() {
		return mIsLogin;
	}

}
