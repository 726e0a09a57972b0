/*
 * Lets the user frame a chosen picture and upload it as the profile photo. The image URI comes
 * from the fragment arguments and is decoded into a zoomable image view, whose height is set to
 * its width after the first layout. Pressing OK copies the visible view into a bitmap, writes it
 * to a file and uploads it on a background task while a message fragment shows progress. A
 * non-empty server reply is stored as the user picture, this fragment is removed, a success
 * message is shown and the hosting MainActivity refreshes its list.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.tasks.UploadPictureAsyncTask;
import com.zenvatec.lockapp.ui.controls.TouchImageView;
import com.zenvatec.lockapp.user.ZenvaTecUser;
import com.zenvatec.lockapp.utils.ImageUtils;
import com.zenvatec.lockapp.utils.UIUtils;

import java.io.File;

/**
 * Clase para hacer crop a una imagen que se haya seleccionado ya sea por cámara o
 * por galería.
 */
public class CropImageFragment extends Fragment implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	// Activity pasada al Fragment.
	private MainActivity mActivity;

	// Vista del Fragment.
	private View mRootView;

	// Imagen del Fragment a mostrar.
	private TouchImageView mImgUser;

	// FragmentManager propio del Fragment.
	private FragmentManager mFragmentManager;
	
	// Usado como mensaje de aviso al subir la imagen al servidor.
	private ShowMessageFragment mShowMessageFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host must be a MainActivity, because the upload callback calls refreshListView
			// on it; with another host the cast fails, the error is only printed, and both fields
			// stay null.
			mActivity = (MainActivity) activity;
			mFragmentManager = mActivity.getFragmentManager();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Obtengo la vista del Fragment.
		mRootView = inflater.inflate(R.layout.fragment_crop_image, container,
				false);
		
		// Obtengo el cortador de imagenes.
		mImgUser = (TouchImageView) mRootView.findViewById(R.id.imgUser);

		// Pongo los distintos listeners.
		mRootView.setOnClickListener(this);
		// The listener is needed because the view width is known only after layout; onGlobalLayout
		// uses it to make the image square.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		Button btn = (Button) mRootView.findViewById(R.id.btnOk);
		btn.setOnClickListener(this);

		// Obtengo la imagen pasada al Fragment.
		setImage();

		return mRootView;
	}

	/**
	 * Obtengo la imagen seleccionada por el usuario para poder hacer el corte.
	 */
	private void setImage() {
		// Obtengo la Uri de la imagen.
		String stringUri = getArguments().getString("KEY_IMAGE_URL");
		// The KEY_IMAGE_URL argument must be present, because its string is parsed as the image
		// Uri.
		Uri uri = Uri.parse(stringUri);

		// Ahora decodifico la imagen obtenida.
		mImgUser.setImageBitmap(ImageUtils.decodeFromUri(uri, mActivity));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnOk: {
			// Recorto la imagen y la subo.
			scaleImage();
			break;
		}
		}
	}

	/**
	 * Se recorta la imagen visible y se sube al servidor.
	 */
	private void scaleImage() {
		showProgress(getActivity().getResources().getString(
				R.string.user_upload_profile_picture));

		// Obtengo un mapa de bits de la imagen a partir del caché de dibujo.
		mImgUser.setDrawingCacheEnabled(true);
		// The bitmap is copied before the drawing cache is turned off, since disabling the cache
		// releases the cached bitmap.
		Bitmap image = Bitmap.createBitmap(mImgUser.getDrawingCache());
		mImgUser.setDrawingCacheEnabled(false);

		// Genero el archivo donde se guardará.
		File imageToUpload = ImageUtils.createImageToUpload(mActivity, image);

		// When no file could be written, the progress message is removed and an error message
		// replaces it, and no upload starts.
		if (imageToUpload == null) {
			// Escondo el mensaje previo.
			hideProgress();

			// Muestro un error.
			showProgress(getActivity().getResources().getString(
					R.string.global_remote_error));
		} else {
			// Empiezo a subir la imagen al servidor.
			new UploadPictureAsyncTask(mActivity) {
				@Override
				protected void onPostExecute(String response) {
					// Escondo el mensaje previo.
					super.onPostExecute(response);
					hideProgress();

					// The reply is treated as the URL of the uploaded picture; an empty reply
					// means the upload did not succeed, and the error message is shown.
					if (!response.isEmpty()) {
						// Guardo la URL de la imagen del usuario.
						ZenvaTecUser.setUserPicture(CropImageFragment.this.mActivity, response);

						// Escondo el Fragment.
						hideThisFragment();

						// Informo al usuario del estado actual.
						showSuccess();
						
						CropImageFragment.this.mActivity.refreshListView();
					} else {
						showProgress(getActivity().getResources().getString(
								R.string.global_remote_error));
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageToUpload);
		}
	}

	/**
	 * Escondo el progreso de la subida.
	 */
	private void hideProgress() {
		// This pops the top back stack entry, so it hides the progress message only while that
		// message is the latest entry added.
		mFragmentManager.popBackStack();
	}

	/**
	 * Escondo el Fragment de CropImageFragment.
	 */
	private void hideThisFragment() {
		// commitAllowingStateLoss lets the removal go through even when it runs from the upload
		// callback after the activity's state has been saved, where commit would throw.
		mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
	}

	/**
	 * Muestro el progreso de la subida.
	 * @param message
	 */
	private void showProgress(String message) {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		// The single message fragment is reused; with auto-close off, the progress message stays
		// until hideProgress removes it.
		mShowMessageFragment.setAutoClose(false);
		mShowMessageFragment.setMessage(message);
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}

	/**
	 * Muestro la petición enviada con éxito.
	 */
	private void showSuccess() {
		if (mShowMessageFragment == null) {
			mShowMessageFragment = new ShowMessageFragment();
		}
		String message = getResources()
				.getString(R.string.user_upload_profile_success);
		// Unlike the progress message, the success message closes by itself.
		mShowMessageFragment.setAutoClose(true);
		mShowMessageFragment.setMessage(message);
		UIUtils.addMessageFragment(mFragmentManager, mShowMessageFragment);
	}

	@Override
	public void onGlobalLayout() {
		// Borro el listener del layout.
		mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

		// Igualo la altura de la imagen a su anchura, proporción 1:1.
		RelativeLayout.LayoutParams params;
		int width = mImgUser.getWidth();
		params = (RelativeLayout.LayoutParams) mImgUser.getLayoutParams();
		// For example, a width of 720 pixels sets the height to 720, which gives a square crop
		// area.
		params.height = width;
		mImgUser.setLayoutParams(params);
	}
}
