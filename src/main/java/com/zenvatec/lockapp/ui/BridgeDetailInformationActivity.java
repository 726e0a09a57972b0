/*
 * Shows one bridge record. onCreate reads the bridge id from the launching intent and starts a
 * loader, and onCreateLoader queries the Bridges content URI for that id. onLoadFinished then
 * passes the cursor to showBridgeData, which fills the name, location and description labels and
 * loads the picture with AQuery. The id field must be set before the loader starts, because the
 * query reads it.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.local.Bridges;
import com.zenvatec.lockapp.utils.AppPreferences;

/**
 * Clase para mostrar los detalles de un puente.
 */
public class BridgeDetailInformationActivity extends Activity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	// Vistas de la aplicación.
	private RelativeLayout mRootView;
	private RelativeLayout mLayoutImage;
	private ImageView mImgBridge;
	private TextView mLblBridgeName;
	private TextView mLblBridgeLocation;
	private TextView mLblBridgeDescription;

	// Objeto de AQuery para cargar la imagen con caché.
	private AQuery mAquery;

	// Identificador del puente a mostrar.
	private String mBridgeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bridge_more_information);

		// Le pongo el botón de UP.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Inicializo las vistas de mi vista.
		mLayoutImage = (RelativeLayout) findViewById(R.id.layoutImage);
		mImgBridge = (ImageView) findViewById(R.id.imgBridge);
		mLblBridgeName = (TextView) findViewById(R.id.lblBridgeName);
		mLblBridgeLocation = (TextView) findViewById(R.id.lblBridgeLocation);
		mLblBridgeDescription = (TextView) findViewById(R.id.lblBridgeDescription);

		// Inicializo todo lo necesario para usar la librería de AQuery.
		mAquery = new AQuery(this);

		// Preparo todo para cargar los datos del puente correcto según el
		// ID.
		mBridgeId = this.getIntent().getStringExtra("KEY_BRIDGE_ID");
		// This must run after mBridgeId is read, because initLoader calls onCreateLoader, which
		// puts mBridgeId into the selection arguments.
		getLoaderManager().initLoader(AppPreferences.LOADER_BRIDGE_DETAIL_BRIDGE_DATA, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean response = false;
		switch (item.getItemId()) {
		// The Up button acts like Back and closes this screen.
		case android.R.id.home: {
			super.onBackPressed();
			finish();
			response = true;
			break;
		}
		default:
			response = super.onOptionsItemSelected(item);
		}

		return response;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// Only the bridge-detail loader id gets a query; any other id returns null.
		if (id == AppPreferences.LOADER_BRIDGE_DETAIL_BRIDGE_DATA) {
			final String SELECTION_BY_ID = "_id = ? ";
			// The id is passed as a bound argument for the placeholder rather than joined into the
			// selection text.
			final String[] selectionArgs = { mBridgeId };
			loader = new CursorLoader(this, Bridges.CONTENT_URI, null,
					SELECTION_BY_ID, selectionArgs, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == AppPreferences.LOADER_BRIDGE_DETAIL_BRIDGE_DATA) {
			if (data != null) {
				// Muestro los datos del puente.
				showBridgeData(data);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// A null cursor leaves the views showing their last values, since showBridgeData writes
		// only when given a single-row cursor.
		showBridgeData(null);
	}

	private void showBridgeData(Cursor mCursor) {
		// Only a cursor with exactly one row is shown; with zero rows, or with two matching rows,
		// the labels keep whatever they held.
		if ((mCursor != null) && (mCursor.getCount() == 1)) {
			// Me muevo al primer elemento del cursor.
			mCursor.moveToFirst();

			// Cargo los datos y la imagen del puente seleccionado.
			mLblBridgeName.setText(mCursor.getString(mCursor
					.getColumnIndex("bridges_name")));
			mLblBridgeLocation.setText(mCursor.getString(mCursor
					.getColumnIndex("bridges_location")));
			mLblBridgeDescription.setText(mCursor.getString(mCursor
					.getColumnIndex("bridges_description")));

			// Cargo la imagen.
			String imageUrl = mCursor.getString(mCursor
					.getColumnIndex("bridges_image_url"));
			// The two true flags ask AQuery to keep the downloaded image in its memory cache and
			// its file cache.
			mAquery.id(mImgBridge).image(imageUrl, true, true);
		}
	}
}
