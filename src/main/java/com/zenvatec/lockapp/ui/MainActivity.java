/*
 * Hosts the drawer and the screen fragment held in R.id.root, and keeps both in step with the
 * server. onCreate builds the drawer, shows the bridges on a fresh start and calls syncData, whose
 * concurrent tasks each report to onSyncFinished: a success redraws the drawer, and the first
 * failure adds one message fragment. Drawer clicks go through onItemSelect, which either swaps the
 * fragment or opens the user options; those lead to logging out or to picking a picture, which
 * comes back in onActivityResult as a crop fragment.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.BridgesController;
import com.zenvatec.lockapp.controller.LocksController;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.tasks.GetUserDataAsyncTask;
import com.zenvatec.lockapp.tasks.GetUsersLocksAsyncTask;
import com.zenvatec.lockapp.tasks.UploadSocialProfilePictureAsyncTask;
import com.zenvatec.lockapp.ui.adapter.DrawerListViewAdapter;
import com.zenvatec.lockapp.utils.AppPreferences;
import com.zenvatec.lockapp.utils.UIUtils;

import java.util.Locale;

/**
 * Main screen: a drawer with the user and the links, and the chosen screen beside it. On start it
 * loads the user's data, the bridges, the lock types and the users' locks from the server.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerListViewAdapter mDrawerAdapter;
	private String[] mDrawerItems;
	/**
	 * Set by the first failed sync and never cleared, so one activity shows the sync error at most
	 * once.
	 */
	private ShowMessageFragment mSyncErrorFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerItems = getResources().getStringArray(R.array.drawer_list_items);
		mDrawerAdapter = new DrawerListViewAdapter(this, R.layout.item_drawer_list_link, mDrawerItems);
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setOnItemClickListener(this);

		// The toggle ties the action bar's home button to the drawer; it gets the drawer's events
		// here and the activity's in onPostCreate, onConfigurationChanged and
		// onOptionsItemSelected.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// After a recreation the fragment manager restores the shown screen itself, so only a
		// fresh start adds the bridges list.
		if (savedInstanceState == null) {
			onItemSelect(DrawerListViewAdapter.POSITION_BRIDGES);
		}
		// Runs on every creation, recreations included, so the server data is fetched again each
		// time.
		syncData();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemSelect(position);
	}

	public void onItemSelect(int position) {
		switch (position) {
		case DrawerListViewAdapter.POSITION_USER:
			showUserOptions();
			break;
		case DrawerListViewAdapter.POSITION_BRIDGES:
			showScreen(new BridgeListFragment(), getString(R.string.title_bridges));
			break;
		case DrawerListViewAdapter.POSITION_LOCKS:
			// This screen's title is the drawer item's own text rather than a title string.
			showScreen(new UserLocksBridgeListFragment(), mDrawerItems[position]);
			break;
		case DrawerListViewAdapter.POSITION_KEYS:
			showScreen(new KeysFragment(), getString(R.string.title_keys));
			break;
		default:
			break;
		}
		// The drawer closes after every choice, including the user options dialog.
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/** Draws the drawer list again, with the user's current picture. */
	public void refreshListView() {
		mDrawerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Goes on only for a gallery pick started by changePicture that returned a result with
		// data; the picked picture's URI is passed to CropImageFragment as a string.
		if (requestCode == AppPreferences.KEY_IMAGE_GALLERY && resultCode == RESULT_OK && data != null) {
			CropImageFragment cropImageFragment = new CropImageFragment();
			Bundle arguments = new Bundle();
			arguments.putString(AppPreferences.KEY_IMAGE_URL, data.getData().toString());
			cropImageFragment.setArguments(arguments);
			// The crop fragment is added over the current screen rather than replacing it;
			// commitAllowingStateLoss avoids the exception that commit throws when this runs after
			// the state was saved.
			getFragmentManager().beginTransaction()
					.add(R.id.root, cropImageFragment, "crop")
					.commitAllowingStateLoss();
		}
	}

	private void showScreen(Fragment fragment, String title) {
		// replace removes whatever R.id.root holds, a crop fragment included, and the change is
		// not put on the back stack.
		getFragmentManager().beginTransaction().replace(R.id.root, fragment).commit();
		setTitle(title);
	}

	private void syncData() {
		// Runs on THREAD_POOL_EXECUTOR, like the tasks below, so all of them run at once rather
		// than one after another on the default serial executor.
		new GetUserDataAsyncTask(this) {
			@Override
			protected void onPostExecute(Boolean success) {
				onSyncFinished(success);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				UserController.getCurrentUserId(), UserController.getCurrentPassword());

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				String language = Locale.getDefault().getLanguage();
				// Bridges are fetched in the device language, for example "es" on a Spanish
				// locale.
				boolean bridges = new BridgesController(MainActivity.this).syncData(language);
				// The locks sync is the left operand, so it runs even when the bridges sync
				// failed; the result is true only if both succeeded.
				return new LocksController(MainActivity.this).syncData() && bridges;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				onSyncFinished(success);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		new GetUsersLocksAsyncTask(this) {
			@Override
			protected void onPostExecute(Boolean success) {
				onSyncFinished(success);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

		// Only users whose type isn't ZENVATEC_USER upload their social profile picture, and that
		// task does not report to onSyncFinished.
		if (UserController.getCurrentUserType() != UserController.ZENVATEC_USER) {
			new UploadSocialProfilePictureAsyncTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, UserController.getCurrentProfilePicture());
		}
	}

	/** A failed part of the sync shows the error once; a finished one redraws the drawer. */
	private void onSyncFinished(boolean success) {
		if (success) {
			refreshListView();
		} else if (mSyncErrorFragment == null) {
			mSyncErrorFragment = new ShowMessageFragment();
			mSyncErrorFragment.setAutoClose(true);
			mSyncErrorFragment.setMessage(getString(R.string.sync_remote_error));
			UIUtils.addMessageFragment(getFragmentManager(), mSyncErrorFragment);
		}
	}

	private void showUserOptions() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.popup_user_options_title)
				.setItems(R.array.popup_user_options_items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 changes the picture; every other item leads to logging out.
						if (which == 0) {
							changePicture();
						} else {
							confirmLogout();
						}
					}
				})
				.setNegativeButton(R.string.popup_user_options_cancel, null)
				.show();
	}

	private void changePicture() {
		// Only ZENVATEC_USER accounts pick from the gallery; the chooser's result arrives in
		// onActivityResult under KEY_IMAGE_GALLERY.
		if (UserController.getCurrentUserType() == UserController.ZENVATEC_USER) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_select_picture)),
					AppPreferences.KEY_IMAGE_GALLERY);
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.popup_cant_change_picture_title)
					.setMessage(R.string.popup_cant_change_picture_message)
					.setPositiveButton(R.string.popup_cant_change_picture_ok, null)
					.show();
		}
	}

	private void confirmLogout() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.popup_logout_title)
				.setMessage(R.string.popup_logout_message)
				.setPositiveButton(R.string.popup_logout_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The saved user is deleted before StartActivity starts, and finish
						// removes this screen so that Back can't return to it.
						UserController.deleteCurrentUserData(MainActivity.this);
						startActivity(new Intent(MainActivity.this, StartActivity.class));
						finish();
					}
				})
				.setNegativeButton(R.string.popup_logout_cancel, null)
				.show();
	}
}
