/*
 * Shows one bridge with its locks drawn over a picture of the bridge, and lets the user place a
 * new lock, open one lock's detail, edit it or share screenshots. Two cursor loaders feed it: the
 * bridge row fills the labels and loads two images through AQuery, and once the locks image
 * arrives a delayed callback calls createLocks, which builds one LockOnBridgeLayout per row of
 * mLocksCursor. The mState field decides what the place-lock button, taps on the lock layout and
 * back-stack changes do. A tap on a lock goes through the gesture detector to showLockDetail,
 * which animates that lock and adds LockDetailFragment when the animation ends. NewLockFragment is
 * added over the whole screen for placing or editing.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.FragmentManager;
import android.app.FragmentManager.OnBackStackChangedListener;
import android.app.FragmentTransaction;
import android.app.LoaderManager.LoaderCallbacks;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.local.Bridges;
import com.zenvatec.lockapp.local.UsersLocks;
import com.zenvatec.lockapp.ui.NewLockFragment.Status;
import com.zenvatec.lockapp.ui.controls.CustomRelativeLayout;
import com.zenvatec.lockapp.ui.controls.CustomRelativeLayout.ChangesInLayout;
import com.zenvatec.lockapp.ui.controls.LockOnBridgeLayout;
import com.zenvatec.lockapp.ui.controls.LockableHorizontalScrollView;
import com.zenvatec.lockapp.utils.AppPreferences;
import com.zenvatec.lockapp.utils.ShareUtils;
import com.zenvatec.lockapp.utils.Utils;

import java.util.ArrayList;

/**
 * The activity is its own click listener for the buttons, the callbacks for both cursor loaders,
 * the receiver of scale and tapped-position events from CustomRelativeLayout, and the back-stack
 * listener.
 */
public class BridgeDetailActivity extends Activity implements OnClickListener, LoaderCallbacks<Cursor>, ChangesInLayout, OnBackStackChangedListener {

	private RelativeLayout mRootView;
	private RelativeLayout mLayoutImage;
	private ImageView mImgBridge;
	private TextView mLblBridgeName;
	private TextView mLblBridgeLocation;
	private TextView mLblBridgeDescription;
	private CustomRelativeLayout mLayoutLocks;
	private ProgressBar mProgressBar;
	private ImageView mImgBridgeLocks;
	private TextView mLblInfo;
	private Button mBtnPlaceLock;
	private Button mBtnMoreInfo;
	/**
	 * Scrolling is switched back on with setScrollingEnabled(true) each time the lock detail is
	 * closed.
	 */
	LockableHorizontalScrollView mHorizontalScroll;
	
	/**
	 * Local row _id of the bridge, used for the bridge query and passed on to
	 * BridgeDetailInformationActivity.
	 */
	private String mBridgeId;
	/**
	 * Matched against users_locks_bridge_id in the locks query and passed to NewLockFragment.
	 */
	private String mBridgeServerId;
	private AQuery mAquery;
	private NewLockFragment mNewLockFragment;
	private LockDetailFragment mLockDetailFragment;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	
	/**
	 * Lock rows for this bridge; the cursor position of each lock view is kept in its touch
	 * listener and copied into mPositionSelected.
	 */
	private Cursor mLocksCursor;
	/**
	 * Lock views currently added to mLayoutLocks; both deleteLocks and hideOtherLocks replace the
	 * list instead of clearing it.
	 */
	private ArrayList<LockOnBridgeLayout> mLocks;
	private GestureDetector mGestureDetector;
	/**
	 * Set by a lock's touch listener before the gesture detector runs, and read by
	 * showDetailFragment and by showNewLock when editing.
	 */
	private int mPositionSelected;
	private LockOnBridgeLayout mLockSelected;
	private State mState;
	/**
	 * When true, the locks query also filters on the current user.
	 */
	private boolean mOnlyUserLocks;
	
	/**
	 * INIT is plain browsing, PLACE_LOCK waits for a tapped position or has the new-lock form
	 * open, and LOCK_DETAIL shows one enlarged lock with its detail fragment.
	 */
	private static enum State {
		INIT, PLACE_LOCK, LOCK_DETAIL
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bridge_detail);
		
		mRootView = (RelativeLayout) findViewById(R.id.root);
		mLayoutImage = (RelativeLayout) findViewById(R.id.layoutImage);
		mImgBridge = (ImageView) findViewById(R.id.imgBridge);
		mLblBridgeName = (TextView) findViewById(R.id.lblBridgeName);
		mLblBridgeLocation = (TextView) findViewById(R.id.lblBridgeLocation);
		mLblBridgeDescription = (TextView) findViewById(R.id.lblBridgeDescription);
		mLayoutLocks = (CustomRelativeLayout) findViewById(R.id.layoutLocks);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mImgBridgeLocks = (ImageView) findViewById(R.id.imgBridgeLocks);
		mLblInfo = (TextView) findViewById(R.id.lblInfo);
		mBtnPlaceLock = (Button) findViewById(R.id.btnPlaceLock);
		mHorizontalScroll = (LockableHorizontalScrollView) findViewById(R.id.horizontalScroll);
		mBtnMoreInfo = (Button) findViewById(R.id.btnMoreInformation);
		
		// initUI only wires views, so the lookups above must come first; initComponents then
		// starts the loaders whose callbacks write to those views.
		initUI();
		initComponents();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share menu is left out while a fragment tagged "keys" is in the fragment manager.
		if (mFragmentManager.findFragmentByTag("keys") == null) {
			getMenuInflater().inflate(R.menu.bridge_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	private void initUI() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		mLayoutLocks.setBackgroundImage(mImgBridgeLocks);
		mBtnPlaceLock.setOnClickListener(this);
		mBtnMoreInfo.setOnClickListener(this);
		// The info label starts hidden; it is shown in PLACE_LOCK, in LOCK_DETAIL, or in INIT
		// while the lock layout is scaled.
		mLblInfo.setVisibility(View.INVISIBLE);
		mHorizontalScroll.setSmoothScrollingEnabled(true);
	}
	
	private void initComponents() {
		mState = State.INIT;
		mFragmentManager = getFragmentManager();
		mFragmentManager.addOnBackStackChangedListener(this);
		// The detector only gets the events that the lock touch listeners in createLocks forward
		// to it.
		mGestureDetector = new GestureDetector(this, mGestureListener);
		mAquery = new AQuery(this);
		mLocks = new ArrayList<LockOnBridgeLayout>();
		mBridgeId = getIntent().getStringExtra("KEY_BRIDGE_ID");
		mBridgeServerId = getIntent().getStringExtra("KEY_BRIDGE_SERVER_ID");
		mOnlyUserLocks = getIntent().getBooleanExtra("KEY_ONLY_USER_LOCKS", false);
		// The loader ids of the bridge row and of the locks must match the checks in onCreateLoader
		// and onLoadFinished.
		getLoaderManager().initLoader(AppPreferences.LOADER_BRIDGE_DETAIL_BRIDGE_DATA, null, this);
		getLoaderManager().initLoader(AppPreferences.LOADER_BRIDGE_DETAIL_LOCK_DATA, null, this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			
			break;
			
		case R.id.action_share_bridge: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.post_loading));
			pd.show();
			// The bridge image area is captured, saved to internal storage and its path stored
			// before share is called, so the saved screenshot is in place when sharing starts.
			Bitmap b = ShareUtils.screenShot(findViewById(R.id.layoutImage));
			String bPath = ShareUtils.saveToInternalSorage(this, b);
			ShareUtils.setUrlToScreenShot(this, bPath);
			ShareUtils.share(this, pd);
		}
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.btnMoreInformation: {
			Intent i = new Intent(this, BridgeDetailInformationActivity.class);
			i.putExtra("KEY_BRIDGE_ID", mBridgeId);
			startActivity(i);
		}
			break;
			
		// The button cycles by state: INIT goes to PLACE_LOCK if allowed, PLACE_LOCK cancels back
		// to INIT, and LOCK_DETAIL closes the detail and returns to INIT.
		case R.id.btnPlaceLock: {
			if (mState == State.INIT) {
				// A refusal shows the dialog and keeps the state at INIT.
				if (!canPlaceLock()) {
					showCantPlace();
					break;
				}
				mState = State.PLACE_LOCK;
				mBtnPlaceLock.setText(R.string.activity_bridge_detail_btn_cancel);
				mLblInfo.setText(R.string.activity_bridge_detail_info_place);
				mLblInfo.setVisibility(View.VISIBLE);
			} else if (mState == State.LOCK_DETAIL) {
				// Pops the detail fragment; hideLockDetail restarts the locks loader and resets
				// the state, and createLocks redraws from mLocksCursor as it is now, because
				// onLoadFinished only swaps the cursor and never redraws.
				mFragmentManager.popBackStack();
				hideLockDetail();
				createLocks();
				mHorizontalScroll.setScrollingEnabled(true);
			} else if (mState == State.PLACE_LOCK) {
				mBtnPlaceLock.setText(R.string.activity_bridge_detail_btn_place);
				mLblInfo.setVisibility(View.INVISIBLE);
				mState = State.INIT;
			}
		}
			break;
		
		case R.id.btnShareLock: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.post_loading));
			pd.show();
			// Captures the area that holds the lock detail, since showDetailFragment adds that
			// fragment to layoutLocksPosition.
			Bitmap b = ShareUtils.screenShot(findViewById(R.id.layoutLocksPosition));
			String bPath = ShareUtils.saveToInternalSorage(this, b);
			ShareUtils.setUrlToScreenShot(this, bPath);
			ShareUtils.share(this, pd);
		}
			break;
		
		case R.id.btnEditLock: 
			// The state is set first so that showNewLock pops the detail before adding the form;
			// the position strings are empty and the edit fields come from the selected cursor
			// row.
			mState = State.PLACE_LOCK;
			showNewLock("", "", true);
			break;

		default:
			break;
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		CursorLoader loader = null;
		// The bridge query selects one row by local _id; showBridgeData only fills the views when
		// exactly one row comes back.
		if (id == AppPreferences.LOADER_BRIDGE_DETAIL_BRIDGE_DATA) {
			String where = "_id = ? ";
			String[] args = {mBridgeId};
			loader = new CursorLoader(this, Bridges.CONTENT_URI, null, where, args, null);
		} else if (id == AppPreferences.LOADER_BRIDGE_DETAIL_LOCK_DATA) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("users_locks_bridge_id").append(" = ? ");
			String[] args;
			// With the filter on, the selection becomes "users_locks_bridge_id = ?  AND
			// users_locks_user_name = ? " with args {mBridgeServerId, current user id}; otherwise
			// only the bridge id is bound.
			if (mOnlyUserLocks) {
				stringBuilder.append(" AND ").append("users_locks_user_name").append(" = ? ");
				args = new String[] {mBridgeServerId, String.valueOf(UserController.getCurrentUserId())};
			} else {
				args = new String[] {mBridgeServerId};
			}
			String where = stringBuilder.toString();
			
			loader = new CursorLoader(this, UsersLocks.CONTENT_URI, null, where, args, null);
		}
		// Stays null for any id other than the two loaders started in initComponents.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// Bridge data is shown at once, while lock data is only stored; the locks are drawn later
		// from the image callback or from createLocks calls.
		if (cursorLoader.getId() == AppPreferences.LOADER_BRIDGE_DETAIL_BRIDGE_DATA) {
			if (cursor != null) {
				showBridgeData(cursor);
			}
		} else if (cursorLoader.getId() == AppPreferences.LOADER_BRIDGE_DETAIL_LOCK_DATA) {
			if (cursor != null) {
				// mLocksCursor stays null until the locks loader delivers. createLocks and both
				// fragment builders dereference it, so they require this load to have finished;
				// canPlaceLock allows placing until then.
				mLocksCursor = cursor;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Runs for either loader; showBridgeData ignores a null cursor, so the views keep their
		// content and mLocksCursor is not touched here.
		showBridgeData(null);
	}

	@Override
	public void onBackStackChanged() {
		// The back stack changes both when the form is added and when it is popped, so the state
		// only returns to INIT once the fragment reports COMPLETE; a form closed earlier leaves
		// PLACE_LOCK in place, still waiting for a tap.
		if (mState == State.PLACE_LOCK) {
			if (mNewLockFragment != null && mNewLockFragment.getStatus() == Status.COMPLETE) {
				mState = State.INIT;
				mBtnPlaceLock.setText(R.string.activity_bridge_detail_btn_place);
				mLayoutLocks.resetLayout();
				mLblInfo.setVisibility(View.INVISIBLE);
			}
		} else if (mState == State.LOCK_DETAIL && mFragmentManager.getBackStackEntryCount() == 0) {
			// System Back popped the detail: as the Back button does, all the locks come back.
			hideLockDetail();
			createLocks();
			mHorizontalScroll.setScrollingEnabled(true);
		}
	}

	@Override
	public void onScaleChanged() {
		// The scale hint only shows in INIT, so the texts set for PLACE_LOCK and LOCK_DETAIL are
		// not overwritten.
		if (mState == State.INIT) {
			mLblInfo.setText(R.string.activity_bridge_detail_info_scale);
			mLblInfo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScaleReset() {
		if (mState == State.INIT) {
			mLblInfo.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onPositionSelected(float posX, float posY) {
		if (mState == State.PLACE_LOCK) {
			// Turns the tap into fractions of the layout size, e.g. a tap at (300, 120) in a
			// 600x400 layout gives "0.5" and "0.3"; createLocks turns such fractions back into
			// pixels against the locks image size.
			float finalX = posX / mLayoutLocks.getWidth();
			float finalY = posY / mLayoutLocks.getHeight();
			
			String stringX = String.valueOf(finalX);
			String stringY = String.valueOf(finalY);
			showNewLock(stringX, stringY, false);
		}
	}
	
	private void showNewLock(String posX, String posY, boolean isEdit) {
		// A new form is built only when none exists or the previous one is neither in a layout nor
		// added, so repeated taps while the form is showing do not stack forms.
		if (mNewLockFragment == null || (!mNewLockFragment.isInLayout() && !mNewLockFragment.isAdded())) {
			mNewLockFragment = new NewLockFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_LAYOUT_HEIGHT", mLayoutImage.getHeight());
			bundle.putString("KEY_BRIDGE_SERVER_ID", mBridgeServerId);
			bundle.putString("KEY_X_POSITION", posX);
			bundle.putString("KEY_Y_POSITION", posY);
			bundle.putBoolean("KEY_IS_EDIT", isEdit);
			if (isEdit) {
				// Editing reads the row at mPositionSelected, so it edits the lock that was
				// touched last; the stored ints are read as true only when they equal 1.
				mLocksCursor.moveToPosition(mPositionSelected);
				bundle.putString("KEY_ACCOUNT_NAME", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_account_name")));
				bundle.putString("KEY_LOVE_NAME", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_love_name")));
				bundle.putString("KEY_DATE", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_date")));
				bundle.putString("KEY_MESSAGE", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_message")));
				bundle.putBoolean("KEY_SHOW_AUTHOR", mLocksCursor.getInt(mLocksCursor.getColumnIndex("users_locks_show_author")) == 1);
				bundle.putBoolean("KEY_IS_PUBLIC", mLocksCursor.getInt(mLocksCursor.getColumnIndex("users_locks_public")) == 1);
				bundle.putString("KEY_USER_LOCK_SERVER_ID", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_id_server")));
				bundle.putString("KEY_LOCK_ID_FOR_EDIT", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_lock_id")));
			}
			
			// An edit pops the lock detail on the back stack first. Note that hideLockDetail also
			// sets the state back to INIT and restarts the locks loader; a new lock stays in
			// PLACE_LOCK until its form completes.
			if (mState == State.PLACE_LOCK && isEdit) {
				mFragmentManager.popBackStack();
				hideLockDetail();
				mHorizontalScroll.setScrollingEnabled(true);
			}
			
			// Added to the root over everything and put on the back stack, so Back removes it and
			// onBackStackChanged then sees the fragment's status.
			mNewLockFragment.setArguments(bundle);
			mFragmentManager.beginTransaction()
			.setCustomAnimations(R.animator.fragment_show_message_anim_in, 0, 0, R.animator.fragment_show_message_anim_out)
			.add(R.id.root, mNewLockFragment, "newLock")
			.addToBackStack("newLock").commit();
		}
	}
	
	private boolean canPlaceLock() {
		boolean can = true;
		// Placing is refused if any lock row on this bridge belongs to the current user. An empty
		// cursor, or none loaded yet, allows placing.
		if (mLocksCursor != null && mLocksCursor.moveToFirst()) {
			String currentUserId = UserController.getCurrentUserId();
			do {
				String userId = mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_user_name"));
				if (userId.equals(currentUserId)) {
					can = false;
				}
			} while (mLocksCursor.moveToNext());
		}
		return can;
	}
	
	private void showCantPlace() {
		Builder builder = new Builder(this);
		builder.setMessage(R.string.popup_cant_place_message).setTitle(R.string.popup_cant_place_title)
			.setPositiveButton(R.string.popup_cant_place_ok, null).setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showBridgeData(Cursor mCursor) {
		// Zero or several rows leave the bridge views unchanged.
		if (mCursor != null && mCursor.getCount() == 1) {
			mCursor.moveToFirst();
			mLblBridgeName.setText(mCursor.getString(mCursor.getColumnIndex("bridges_name")));
			mLblBridgeLocation.setText(mCursor.getString(mCursor.getColumnIndex("bridges_location")));
			mLblBridgeDescription.setText(mCursor.getString(mCursor.getColumnIndex("bridges_description")));
			// Both images are loaded with memory and file caching on and share the same progress
			// bar.
			mAquery.id(mImgBridge).progress(mProgressBar).image(mCursor.getString(mCursor.getColumnIndex("bridges_image_url")), true, true);
			// The locks image goes through a callback that sets the bitmap itself, so the locks
			// are drawn only after that image has arrived.
			mAquery.id(mImgBridgeLocks).progress(mProgressBar).image(mCursor.getString(mCursor.getColumnIndex("_image_path_for_locks")), true, true, 0, 0, new BitmapAjaxCallback(){
				 @Override
				 protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
					 	mImgBridgeLocks.setImageBitmap(bm);
					 	// Give the bridge image time to be laid out before placing the locks on it
					 	mImgBridgeLocks.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// View.postDelayed already runs the Runnable on the main thread,
								// so runOnUiThread calls createLocks straight away.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										createLocks();
									}
								});
								
							}
						}, 1500);
					
				 }   
			});
		}
		
	}
	
	/**
	 * Only a single tap does anything, and only in INIT; taps in other states are consumed without
	 * effect.
	 */
	private OnGestureListener mGestureListener = new OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent motionEvent) {
			if (mState == State.INIT) {
				showLockDetail();
			}
			return true;
		}
		
		@Override
		public void onShowPress(MotionEvent motionEvent) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float directionX, float directionY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent motionEvent) {
			
		}
		
		@Override
		public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent motionEvent) {
			return false;
		}
	};

	private void showLockDetail() {
		// The state changes before the animation starts, so more taps on the lock are ignored
		// while the detail opens.
		mState = State.LOCK_DETAIL;
		mBtnPlaceLock.setText(R.string.activity_bridge_detail_btn_back);
		mLblInfo.setText(R.string.activity_bridge_detail_info_back);
		mLblInfo.setVisibility(View.VISIBLE);
	
		animateLock();
	}
	
	private void hideLockDetail() {
		// Re-queries the locks so that changes become visible; the new cursor replaces
		// mLocksCursor only when onLoadFinished runs.
		getLoaderManager().restartLoader(AppPreferences.LOADER_BRIDGE_DETAIL_LOCK_DATA, null, this);
		mBtnPlaceLock.setText(R.string.activity_bridge_detail_btn_place);
		mLblInfo.setVisibility(View.INVISIBLE);
		mState = State.INIT;
	}
	
	private void showDetailFragment() {
		// Same guard as showNewLock: a second detail is never added while one is attached.
		if (mLockDetailFragment == null || (!mLockDetailFragment.isInLayout() && !mLockDetailFragment.isAdded())) {
			mLocksCursor.moveToPosition(mPositionSelected);
			Bundle bundle = new Bundle();
			bundle.putString("KEY_ACCOUNT_NAME", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_account_name")));
			bundle.putString("KEY_LOVE_NAME", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_love_name")));
			bundle.putString("KEY_IMAGE_URL", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_profile_image")));
			bundle.putString("KEY_DATE", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_date")));
			bundle.putString("KEY_MESSAGE", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_message")));
			bundle.putBoolean("KEY_SHOW_AUTHOR", mLocksCursor.getInt(mLocksCursor.getColumnIndex("users_locks_show_author")) == 1);
			bundle.putString("KEY_USER_ID", mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_user_name")));
			
			mLockDetailFragment = new LockDetailFragment();
			mLockDetailFragment.setArguments(bundle);

			// Put on the back stack, so system Back pops it and onBackStackChanged rebuilds the
			// locks once the count reaches 0.
			mFragmentManager.beginTransaction()
			.setCustomAnimations(R.animator.fragment_show_message_anim_in, 0, 0, 0)
			.add(R.id.layoutLocksPosition, mLockDetailFragment, "lockDetail")
			.addToBackStack("lockDetail").commit();
		}
	}
	
	private void deleteLocks() {
		for (LockOnBridgeLayout lock : mLocks) {
			mLayoutLocks.removeView(lock);
		}
		mLocks = new ArrayList<LockOnBridgeLayout>();
	}
	
	/**
	 * The chosen lock stays in the layout and becomes the only entry in mLocks, so the next
	 * createLocks removes it along with everything else.
	 */
	private void hideOtherLocks(LockOnBridgeLayout lockToShow) {
		for (LockOnBridgeLayout lock : mLocks) {
			if (!lock.equals(lockToShow)) {
				mLayoutLocks.removeView(lock);
			}
		}
		mLocks = new ArrayList<LockOnBridgeLayout>();
		mLocks.add(lockToShow);
	}
	
	/**
	 * Requires mLocksCursor to be non-null; it rebuilds every lock view from scratch each time it
	 * is called.
	 */
	private void createLocks() {
		deleteLocks();
		if (mLocksCursor.moveToFirst()) {
			final int totalWidth = mImgBridgeLocks.getWidth();
			final int totalHeight = mImgBridgeLocks.getHeight();
			
			System.out.println("Image locks width: " + totalWidth + " Image locks height: " + totalHeight);
			
			final int lockSize = (int) Utils.dpToPx(40, this);
			do {
				// Captured as final so that each touch listener reports its own row.
				final int position = mLocksCursor.getPosition();
				float xPoint = mLocksCursor.getFloat(mLocksCursor.getColumnIndex("users_locks_x_position"));
				float yPoint = mLocksCursor.getFloat(mLocksCursor.getColumnIndex("users_locks_y_position"));
				String accountName = mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_account_name"));
				String loveName = mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_love_name"));
				String lockImageUrl = mLocksCursor.getString(mLocksCursor.getColumnIndex("users_locks_lock_image_url"));
				
				// Takes the first letter of each name, e.g. "Ana" and "Luis" give "A + L"; an
				// empty name makes substring throw.
				final String names = accountName.substring(0, 1) + " + " + loveName.substring(0, 1);
				
				LayoutParams layoutParams = new LayoutParams(lockSize, lockSize);
				// Centres the lock on its stored fraction, e.g. a 800x400 image, a 40px lock and
				// (0.5, 0.25) give leftMargin 400 - 20 = 380 and topMargin 100 - 20 = 80.
				layoutParams.topMargin = (int) (totalHeight * yPoint - (lockSize / 2));
				layoutParams.leftMargin = (int) (totalWidth * xPoint - (lockSize / 2));
				
				final LockOnBridgeLayout lock = (LockOnBridgeLayout) getLayoutInflater().inflate(R.layout.item_lock, null);
				lock.setLayoutParams(layoutParams);
				lock.setXPoint(xPoint);
				lock.setYPoint(yPoint);
				
				ImageView  imgLock = (ImageView) lock.findViewById(R.id.imgLock);
				mAquery.id(imgLock).image(lockImageUrl, true, true);
				
				TextView lblNames = (TextView) lock.findViewById(R.id.lblNames);
				lblNames.setText(names);
				
				lock.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						// Every event except a one-finger move is forwarded, with the selection
						// recorded first so that onSingleTapUp acts on this lock; returning true
						// means the lock consumes all touches, including the dropped moves.
						if (motionEvent.getActionMasked() != MotionEvent.ACTION_MOVE || motionEvent.getPointerCount() > 1) {
							mPositionSelected = position;
							mLockSelected = (LockOnBridgeLayout) view;
							mGestureDetector.onTouchEvent(motionEvent);
						}
						
						return true;
					}
				});
				
				mLayoutLocks.addView(lock);
				mLocks.add(lock);
			} while (mLocksCursor.moveToNext());
		}
	}
	
	private void animateLock() {
		// Scrolls to the start and undoes any scaling so that getLeft and getTop below are
		// measured in the unscaled layout.
		mHorizontalScroll.smoothScrollTo(0, 0);
		mLayoutLocks.resetLayout();
		hideOtherLocks(mLockSelected);
		
		float scaleX = 1.5f;
		float scaleY = 1.5f;
		
		int fromX = mLockSelected.getLeft();
		int toXReal = (int) Utils.dpToPx(15, BridgeDetailActivity.this);
		// Moves the lock to (15dp, 30dp), e.g. at left 300 with 15dp as 30px, toX is -270 and
		// toXScaled is -180 after dividing by the 1.5 scale.
		int toX = toXReal - fromX;
		int toXScaled = (int) (toX / scaleX);
		
		int fromY = mLockSelected.getTop();
		int toYReal = (int) Utils.dpToPx(30, BridgeDetailActivity.this);
		int toY = toYReal - fromY;
		int toYScaled = (int) (toY / scaleY);
		
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0.0f, 
				TranslateAnimation.ABSOLUTE, toXScaled, 
				TranslateAnimation.ABSOLUTE, 0f, 
				TranslateAnimation.ABSOLUTE, toYScaled);
		// Both durations are 0, so the lock jumps at once and onAnimationEnd follows almost
		// immediately.
		translateAnimation.setDuration(0);

		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1.0f, scaleX, 1.0f, scaleY,
				0.75f, 0.75f);
		scaleAnimation.setDuration(0);
		
		// Fill-after is off, so the animation's transform is not kept once it ends; the target
		// position and scale are also handed to the lock through these setters.
		mLockSelected.setCurrentX(toXReal);
		mLockSelected.setCurrentY(toYReal);
		mLockSelected.setCurrentScaleX(scaleX);
		mLockSelected.setCurrentScaleY(scaleY);
		
		mLockSelected.setShouldScale(true);
		
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setAnimationListener(mListenerTranslateLock);
		mLockSelected.startAnimation(animationSet);
	}
	
	private AnimationListener mListenerTranslateLock = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The detail fragment is added only after the lock has been moved, so it is never
			// shown beside a lock still at its old place.
			showDetailFragment();
			
		}
	};
	
	/**
	 * Redraws the locks from the current mLocksCursor without a new query, so it needs that cursor
	 * to be loaded.
	 */
	public void resetLocksAfterNew() {
		createLocks();
	}
}
