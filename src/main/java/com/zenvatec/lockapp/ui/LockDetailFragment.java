/*
 * Shows one lock's details, all read from the fragment arguments. These are the first word of each
 * of the two names joined by a plus, the date and the message. The author's picture is also shown
 * when the author is to be shown or when the lock is the current user's. The edit button is
 * visible only on the current user's own lock. Clicks on the root view and on both buttons go to
 * the hosting activity, which must implement View.OnClickListener.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.ui.controls.RoundedImageView;

public class LockDetailFragment extends Fragment {

    private Activity mActivity;
    /**
     * The activity's fragment manager, used to pop the back stack or to remove this fragment.
     */
    private FragmentManager mFragmentManager;
    private AQuery mAquery;

    private TextView mLblNames;
    private TextView mLblDate;
    private RoundedImageView mImgUser;
    private ProgressBar mProgressBar;
    private TextView mLblMessage;
    private ImageButton mBtnEditLock;
    private ImageButton mBtnShareLock;

    private String mAccountName;
    private String mLoveName;
    private String mImgUrl;
    private String mDate;
    private String mMessage;
    private boolean mShowAuthor;
    /**
     * The owner's id; it is compared with the current user's id to decide whether the picture and
     * the edit button are shown.
     */
    private String mUserId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mFragmentManager = mActivity.getFragmentManager();
        mAquery = new AQuery(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lock_detail, container, false);
        mLblNames = (TextView) v.findViewById(R.id.lblNames);
        mLblDate = (TextView) v.findViewById(R.id.lblDate);
        mImgUser = (RoundedImageView) v.findViewById(R.id.imgUser);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mLblMessage = (TextView) v.findViewById(R.id.lblMessage);
        mBtnEditLock = (ImageButton) v.findViewById(R.id.btnEditLock);
        mBtnShareLock = (ImageButton) v.findViewById(R.id.btnShareLock);
        initUI(v);
        // Runs after the views are found, since initComponents writes into them.
        initComponents();
        return v;
    }

    private void initUI(View view) {
        // The cast throws ClassCastException if the hosting activity does not implement
        // View.OnClickListener.
        View.OnClickListener l = (View.OnClickListener)mActivity;
        view.setOnClickListener(l);
        mBtnEditLock.setOnClickListener(l);
        mBtnShareLock.setOnClickListener(l);
    }

    private void initComponents() {
        mAccountName = getArguments().getString("KEY_ACCOUNT_NAME");
        mLoveName = getArguments().getString("KEY_LOVE_NAME");
        mImgUrl = getArguments().getString("KEY_IMAGE_URL");
        mDate = getArguments().getString("KEY_DATE");
        mMessage = getArguments().getString("KEY_MESSAGE");
        mShowAuthor = getArguments().getBoolean("KEY_SHOW_AUTHOR");
        mUserId = getArguments().getString("KEY_USER_ID");

        // Example: account name "A B" and love name "C D" give "A + C". KEY_ACCOUNT_NAME,
        // KEY_LOVE_NAME and KEY_USER_ID must be present, because split and equals on null throw
        // NullPointerException.
        String userNames = mAccountName.split(" ")[0] + " + " + mLoveName.split(" ")[0];
        boolean isFromUser = mUserId.equals(UserController.getCurrentUserId());

        mLblNames.setText(userNames);
        mLblDate.setText(mDate);
        mLblMessage.setText(mMessage);

        if(mShowAuthor || isFromUser){
            // The progress bar is shown while AQuery fetches the picture, with the memory and file
            // caches on.
            mAquery.id(mImgUser).progress(mProgressBar).image(mImgUrl, true, true);
        } else {
            // INVISIBLE rather than GONE keeps the views' space, so the rest of the layout does
            // not shift.
            mImgUser.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        if(isFromUser)
            mBtnEditLock.setVisibility(View.VISIBLE);
        else
            mBtnEditLock.setVisibility(View.INVISIBLE);
    }

    private void hideMessage() {
        // Pops the top entry of the activity's back stack, whether or not that entry is this
        // fragment.
        mFragmentManager.popBackStack();
    }

    private void hideThisFragment() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, but the removal can be lost if that saved state is restored.
        mFragmentManager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    private void showProgress() {
    }
}
