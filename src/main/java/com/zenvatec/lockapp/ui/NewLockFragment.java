/*
 * Shows a form to create a lock or, when the arguments say so, edit one. It reads the placement
 * and any prefilled values from its arguments, then loads the available lock types through a
 * loader and builds a row of lock images, marking which ones the user's keys can pay for. On OK it
 * checks the fields, shows a progress message, and runs either the add task or the edit task. When
 * that task succeeds it refreshes the user's locks, deducts the price when required, shows a
 * success message, and after a delay removes the message and its own "newLock" back-stack entry.
 * The chosen lock type lives in mLockIdSelected and mLockPriceSelected; createLocks and the image
 * taps write them, and validateData, the tasks and setNewKeys read them.
 */
package com.zenvatec.lockapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.local.Locks;
import com.zenvatec.lockapp.tasks.AddNewLockAsyncTask;
import com.zenvatec.lockapp.tasks.EditLockAsyncTask;
import com.zenvatec.lockapp.tasks.GetUsersLocksAsyncTask;
import com.zenvatec.lockapp.tasks.SetKeysAsyncTask;
import com.zenvatec.lockapp.utils.UIUtils;
import com.zenvatec.lockapp.utils.Utils;

import java.util.Calendar;

public class NewLockFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	
	/**
	 * NOT_COMPLETE from initComponents until a post succeeds, then COMPLETE; callers read it
	 * through getStatus.
	 */
	public enum Status {
		NOT_COMPLETE,
		COMPLETE
	}

	// THINGS
	private final int LOADER_LIST = 10;
	
	// UI
	private  ImageView[] mImgLocksInScroll;
	/**
	 * Cleared and refilled by createLocks each time the loader delivers a cursor.
	 */
	private  LinearLayout mLayoutScrollLocks;
	private  EditText mTxtUserName;
	private  EditText mTxtLoveName;
	private  TextView mLblDate;
	private  TextView mTxtMessage;
	private  Button mBtnOk;
	private  DialogFragment mDatePickerFragment;
	private  RelativeLayout mLayoutControls;
	private  ShowMessageFragment mShowMessageFragment;
	private  DateSelected mDateSelected;
	private  CheckBox mChkPublic;
	private  CheckBox mChkShowAuthor;
	
	// VARIABLES
	private  Activity mActivity;
	private  AQuery mAquery;
	/**
	 * Server id of the chosen lock type; stays null until createLocks preselects one or the user
	 * taps one, and validateData refuses to submit while it is null.
	 */
	private  String mLockIdSelected;
	/**
	 * Price of the chosen lock type, which setNewKeys subtracts from the user's keys.
	 */
	private  int mLockPriceSelected;
	private  Cursor mCursor;
	private  String mBridgeServerId;
	private  String mXPoint;
	private  String mYPoint;
	private  String mAccountName;
	private  String mLoveName;
	private  String mDate;
	private  String mMessage;
	private  boolean mShowAuthor;
	private  boolean mIsPublic;
	/**
	 * Sent only to the edit task, as its last argument.
	 */
	private  String mUserLockServerId;
	private  boolean mIsEdit = false;
	/**
	 * Lock type of the lock being edited; it stays null for a new lock, and setNewKeys uses that
	 * null to mean a new lock.
	 */
	private  String mLockIdForEdit;
	private Status mStatus;
	private FragmentManager mFragmentManager;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// Shared by the message fragments, the date picker and the back-stack pops below.
		mFragmentManager = mActivity.getFragmentManager();
		mAquery = new AQuery(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_lock, container, false);
		
		// Assign UI
		mLayoutControls = (RelativeLayout) view.findViewById(R.id.layoutControls);
		mLayoutScrollLocks = (LinearLayout) view.findViewById(R.id.layoutScrollLocks);
		mTxtUserName = (EditText) view.findViewById(R.id.txtUserName);
		mTxtLoveName = (EditText) view.findViewById(R.id.txtLoveName);
		mLblDate = (TextView) view.findViewById(R.id.lblDate);
		mTxtMessage = (EditText) view.findViewById(R.id.txtLoveMessage);
		mChkPublic = (CheckBox) view.findViewById(R.id.checkPublic);
		mChkShowAuthor = (CheckBox) view.findViewById(R.id.checkShowAuthor);
		mBtnOk = (Button) view.findViewById(R.id.btnOk);
		
		// Listeners
		mLblDate.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		view.setOnClickListener(this);
		
		initUI();
		// Runs after initUI, so in edit mode the stored account name replaces any username that
		// initUI filled in.
		initComponents();
		
		return view;
	}
	
	private void initUI() {
		// This is to push the layout down a determined distance from the top.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutControls.getLayoutParams();
		// getArguments() must not be null here or in initComponents, so the fragment has to be
		// created with an arguments bundle; a missing height gives a margin of 0.
		params.topMargin = getArguments().getInt("KEY_LAYOUT_HEIGHT", 0);
		mLayoutControls.setLayoutParams(params);
		
		// Username
		if (UserController.getCurrentUserType() != UserController.ZENVATEC_USER) {
			mTxtUserName.setText(UserController.getCurrentUserName());
			mTxtUserName.setEnabled(false);
		}
	}

	private void initComponents() {
		// Bridge Server ID
		mBridgeServerId = getArguments().getString("KEY_BRIDGE_SERVER_ID");
		mXPoint = getArguments().getString("KEY_X_POSITION");
		mYPoint = getArguments().getString("KEY_Y_POSITION");
		
		// A missing flag reads as false, so the form treats the lock as a new one.
		mIsEdit = getArguments().getBoolean("KEY_IS_EDIT");
		if (mIsEdit) {
			mAccountName = getArguments().getString("KEY_ACCOUNT_NAME");
			mLoveName = getArguments().getString("KEY_LOVE_NAME");
			mDate = getArguments().getString("KEY_DATE");
			mMessage = getArguments().getString("KEY_MESSAGE");
			mShowAuthor = getArguments().getBoolean("KEY_SHOW_AUTHOR");
			mIsPublic = getArguments().getBoolean("KEY_IS_PUBLIC");
			mUserLockServerId = getArguments().getString("KEY_USER_LOCK_SERVER_ID");
			mLockIdForEdit = getArguments().getString("KEY_LOCK_ID_FOR_EDIT");
			
			mTxtUserName.setText(mAccountName);
			mTxtLoveName.setText(mLoveName);
			mLblDate.setText(mDate);
			mTxtMessage.setText(mMessage);
			mChkPublic.setChecked(mIsPublic);
			mChkShowAuthor.setChecked(mShowAuthor);
		}
		
		// Cargamos los locks
		mActivity.getLoaderManager().initLoader(LOADER_LIST, null, this);
		
		mStatus = Status.NOT_COMPLETE;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		// Only lock types flagged as available, cheapest first, so the first row item is the
		// cheapest type; any other loader id gets null.
		if (id == LOADER_LIST) {
			String selection = "locks_is_available = ?";
			String[] selectionArgs = { "1" };
			String sortOrder = "locks_price ASC";
			cursorLoader = new CursorLoader(mActivity, Locks.CONTENT_URI,
					null, selection, selectionArgs, sortOrder);
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// The grid is rebuilt from scratch on every delivery.
		if (cursorLoader.getId() == LOADER_LIST && cursor != null) {
			mCursor = cursor;
			createLocks();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		if (cursorLoader.getId() == LOADER_LIST) {
			// Removes the views that were built from the cursor being released.
			deleteLocks();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			finishNewLock();
			break;
		case R.id.lblDate:
			// The picker is created once and reused, so it reopens at the date picked last time.
			if (mDatePickerFragment == null) {
				mDatePickerFragment = new DatePickerFragment();
			}
			mDatePickerFragment.show(mFragmentManager, getActivity().getResources().getString(R.string.lock_date_picker));
			break;
		default:
			// Close softinput
			UIUtils.hideSoftInput(mActivity, mTxtLoveName);
			break;
		}
	}
	
	/**
	 * Every check runs and any failure gives false: a lock type must be chosen and the four text
	 * fields must be non-empty. The date label stays empty until the user picks a date, unless
	 * edit mode filled it.
	 */
	private boolean validateData() {
		boolean isOk = true;
		if (mLockIdSelected == null) {
			isOk = false;
		}
		
		if (mTxtUserName.getText().length() == 0) {
			isOk = false;
		}
		
		if (mTxtLoveName.getText().length() == 0) {
			isOk = false;
		}
		
		if (mLblDate.getText().length() == 0) {
			isOk = false;
		}
		
		if (mTxtMessage.getText().length() == 0) {
			isOk = false;
		}
		
		return isOk;
	}
	
	private void finishNewLock() {
		boolean validateData = validateData();
		if (validateData) {
			showProgress();
			// Both tasks get the same first seven arguments, with the checkboxes sent as "1" or
			// "0"; the edit task then gets the user lock's server id, while the add task gets the
			// X and Y position.
			if (mIsEdit) {
				new EditLockAsyncTask(mActivity) {
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						// onPostExecute runs on the main thread, so onPost can touch the views.
						NewLockFragment.this.onPost(result);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mTxtUserName.getText().toString(),
						mTxtLoveName.getText().toString(),
						mLblDate.getText().toString(),
						mTxtMessage.getText().toString(),
						mChkPublic.isChecked() ? "1" : "0",
						mChkShowAuthor.isChecked() ? "1" : "0",
						mLockIdSelected, mBridgeServerId, mUserLockServerId);
			} else {
				new AddNewLockAsyncTask(mActivity) {
					
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						NewLockFragment.this.onPost(result);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mTxtUserName.getText().toString(),
							mTxtLoveName.getText().toString(),
							mLblDate.getText().toString(),
							mTxtMessage.getText().toString(),
							mChkPublic.isChecked() ? "1" : "0",
							mChkShowAuthor.isChecked() ? "1" : "0",
							mLockIdSelected, mBridgeServerId, mXPoint, mYPoint);
			}
		} else {
			showCompleteFields();
		}
	}
	
	/**
	 * Acciones a realizar luego del posteo.
	 * 
	 * @param result
	 */
	private void onPost(boolean result) {
		// showProgress created mShowMessageFragment before either task started, so it is not null
		// in the failure branch; auto-close makes that message pop itself after a delay.
		if (result) {
			mStatus = Status.COMPLETE;
			new GetUsersLocksAsyncTask(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			setNewKeys();
			showSuccess();
		} else {
			String message = getActivity().getResources().getString(R.string.global_remote_error);
			mShowMessageFragment.setAutoClose(true);
			mShowMessageFragment.setMessage(message);
			UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
		}
	}
	
	/**
	 * Balacea las llaves del usuario.
	 */
	private void setNewKeys() {
		// A new lock, or an edit that changes the lock type, is charged; an edit that keeps it is not.
		if (mLockIdForEdit == null || !mLockIdForEdit.equals(mLockIdSelected)) {
			// Example: with 12 keys and a chosen price of 5, the task is given 7; a free lock
			// still runs the task, with the count unchanged.
			int newKeys = UserController.getCurrentKeys() - mLockPriceSelected;
			new SetKeysAsyncTask(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newKeys);
		}
	}
	
	private void hideMessage() {
		// Pops one entry, the top of the back stack.
		mFragmentManager.popBackStack();
	}
	
	/**
	 * Assumes the host activity is a BridgeDetailActivity; under any other host the cast throws
	 * ClassCastException.
	 */
	private void hideThisFragment() {
		// Pops the form's own "newLock" entry, so the form leaves the back stack with it.
		mFragmentManager.popBackStack("newLock", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		((BridgeDetailActivity)mActivity).resetLocksAfterNew();
	}
	
	/**
	 * Auto-close is off, so the progress message stays until onPost either replaces its text or
	 * turns auto-close on.
	 */
	private void showProgress() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		String message = getActivity().getResources().getString(R.string.locks_creating);
		mShowMessageFragment.setAutoClose(false);
		mShowMessageFragment.setMessage(message);
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}
	
	private void showSuccess() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		String message = getActivity().getResources().getString(R.string.locks_created_successfully);
		mShowMessageFragment.setAutoClose(false);
		mShowMessageFragment.setMessage(message);
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
		
		// Scheduled the hide
		int showDuration = getResources().getInteger(R.integer.fragment_show_message_total_duration);
		// Posting to a view runs the runnable on the main thread after the delay; the message is
		// popped first, then the form back to its "newLock" entry.
		mBtnOk.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideMessage();
				hideThisFragment();
			}
		}, showDuration);
	}

	private void showCompleteFields() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		String message = getActivity().getResources().getString(R.string.locks_validate_input);
		mShowMessageFragment.setAutoClose(true);
		mShowMessageFragment.setMessage(message);
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}
	
	/**
	 * Rellena la grilla de locks con los del cursor.
	 */
	private void createLocks() {
		// Clearing first stops repeated loads from adding duplicate items; an empty cursor leaves
		// the row empty and the image array unchanged.
		deleteLocks();
		if (mCursor.moveToFirst()) {
			// Sizes are given in dp and turned into pixels for this display.
			int imagePadding = (int) Utils.dpToPx(10, mActivity);
			int imageSize = (int) Utils.dpToPx(40, mActivity);
			int layoutMargin = (int) Utils.dpToPx(10, mActivity);

			int lightGray = mActivity.getResources().getColor(R.color.light_gray);
			int fuchsia = mActivity.getResources().getColor(R.color.fuchsia);
			String free = getActivity().getResources().getString(R.string.lock_price_free);
			// The key count is read once, so whether an item counts as affordable holds until the
			// row is next rebuilt.
			int currentKeys = UserController.getCurrentKeys();

			// Creamos un arreglo para luego manejar el update de los locks
			// disponibles
			mImgLocksInScroll = new ImageView[mCursor.getCount()];
			do {			
				// Ubicacion
				final String lockId = mCursor.getString(mCursor.getColumnIndex("locks_id_server"));
				String lockImage = mCursor.getString(mCursor.getColumnIndex("locks_image_url"));
				final int price = mCursor.getInt(mCursor.getColumnIndex("locks_price"));

				// *** Imagen superior ***
				LinearLayout.LayoutParams imgParms = new LinearLayout.LayoutParams(imageSize, imageSize);
				ImageView imgLock = new ImageView(mActivity);
				imgLock.setBackgroundResource(R.drawable.bg_locks_box);
				imgLock.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imgLock.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
				imgLock.setLayoutParams(imgParms);
				mAquery.id(imgLock).image(lockImage, true, true, 0, 0, null, -1);

				// Si tiene keys, entonces agregamos el listener para que los
				// usuarios puedan comprar el lock
				if (currentKeys >= price) {
					imgLock.setBackgroundResource(R.drawable.bg_locks_box);
					imgLock.setEnabled(true);
					imgLock.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (ImageView imgLockUn : mImgLocksInScroll) {
								if (imgLockUn.isEnabled()) {
									imgLockUn.setBackgroundResource(R.drawable.bg_locks_box);
								}
							}
							v.setBackgroundResource(R.drawable.bg_locks_box_selected);
							mLockIdSelected = lockId;
							mLockPriceSelected = price;
						}
					});

					// Si es el primer elemento, por defecto lo marcamos como
					// activo		
					if (mCursor.getPosition() == 0 && !mIsEdit) {
						imgLock.setBackgroundResource(R.drawable.bg_locks_box_selected);
						mLockIdSelected = lockId;
						mLockPriceSelected = price;
					}
				} else {
					imgLock.setBackgroundResource(R.drawable.bg_locks_box_not_available);
					imgLock.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// si no tengo llaves y no me alcanzan para
							// comprar, entonces mostramos el dialogo
							if (UserController.getCurrentKeys() < price) {
								showDialogToBuyKeys();
							}
						}
					});
				}
				
				mImgLocksInScroll[mCursor.getPosition()] = imgLock;

				// *** Texto inferior ***
				// Layout
				LinearLayout.LayoutParams txtParms = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				txtParms.gravity = Gravity.CENTER_HORIZONTAL;

				// Textview
				TextView txtPrice = new TextView(mActivity);
				// A price of 0 shows the free label; any other price shows the number with a key
				// icon.
				if (price == 0) {
					txtPrice.setText(free);
					imgLock.setEnabled(true);
				}
				else {
					txtPrice.setText("" + price);
					txtPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.grey_key, 0);
				}

				// Gray text marks prices the user can pay and fuchsia marks those they cannot,
				// using the same rule as the listener.
				if (currentKeys >= price) {
					txtPrice.setTextColor(lightGray);
				} else {
					txtPrice.setTextColor(fuchsia);
				}
				txtPrice.setLayoutParams(txtParms);

				// *** Padre del textview*
				LinearLayout.LayoutParams layoutContent = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutContent.leftMargin = layoutMargin;
				layoutContent.rightMargin = layoutMargin;

				LinearLayout layoutItem = new LinearLayout(mActivity);
				layoutItem.setOrientation(LinearLayout.VERTICAL);
				layoutItem.setLayoutParams(layoutContent);
				layoutItem.addView(imgLock);
				layoutItem.addView(txtPrice);

				// In edit mode the type being edited is selected whatever it costs, and because it
				// matches mLockIdForEdit, setNewKeys will not charge for it.
				if (mIsEdit && lockId.equals(mLockIdForEdit)) {
					imgLock.setBackgroundResource(R.drawable.bg_locks_box_selected);
					mLockIdSelected = lockId;
					mLockPriceSelected = price;
				}
				
				// Agregamos el elemento
				mLayoutScrollLocks.addView(layoutItem);
			} while (mCursor.moveToNext());
		}
	}
	
	/**
	 * Cancel only closes the dialog; OK pops the top back-stack entry and opens the keys screen
	 * under the "keys" tag on the back stack.
	 */
	private void showDialogToBuyKeys() {
		// Create me a dialog 
		AlertDialog.Builder buyKeysDialog = new AlertDialog.Builder(getActivity());
		buyKeysDialog.setTitle(getActivity().getResources().getString(R.string.buy_dialog_title));
		buyKeysDialog.setMessage(getActivity().getResources().getString(R.string.buy_dialog_message));
		// Cancel
		buyKeysDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// OK
		buyKeysDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFragmentManager.popBackStack();

				KeysFragment mKeysFragment = new KeysFragment();
				getActivity().getActionBar().setTitle(R.string.title_keys);
				// Agregamos el fragment de llaves
				mFragmentManager
					.beginTransaction()
					.add(R.id.root, mKeysFragment, "keys")
					.addToBackStack("keys")
					.commit();
				getActivity().invalidateOptionsMenu();
			}
		});
		
		buyKeysDialog.create().show();
	}

	@SuppressLint("ValidFragment")
	private class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			// Opens at today until a date has been picked; in edit mode the prefilled label is not
			// parsed, so the first open also starts at today.
			int year = 0;
			int month = 0;
			int day = 0;
			if (mDateSelected == null) {
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				year = mDateSelected.year;
				month = mDateSelected.month;
				day = mDateSelected.day;
			}

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker's months start at 0, so monthOfYear 2 and day 5 give a label ending in
			// "-3-5", with no zero padding.
			String monthText = (monthOfYear+1) + "";
			String dayText = dayOfMonth + "";
			if (mDateSelected == null) {
				mDateSelected = new DateSelected();
			}
			// Update date selected
			mLblDate.setText(year + "-" + monthText + "-" + dayText);
			mDateSelected.year = year;
			// Stored 0-based, as DatePickerDialog takes it back; the label shows it 1-based.
			mDateSelected.month = monthOfYear;
			mDateSelected.day = dayOfMonth;
		}
	}
	
	private void deleteLocks() {
		mLayoutScrollLocks.removeAllViews();
	}
	
	public Status getStatus() {
		return mStatus;
	}
	
	/**
	 * Holds the last picked date, with month 0-based, for reopening the picker.
	 */
	private static class DateSelected {
		int year;
		int month;
		int day;
	}
}
