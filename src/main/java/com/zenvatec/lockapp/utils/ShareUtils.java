/*
 * Captures a View as a bitmap, saves it as a private PNG, publishes it to the MediaStore and
 * shares it through an ACTION_SEND chooser, granting keys the first time the user shares. The
 * steps depend on call order: screenShot, then saveToInternalSorage, then setUrlToScreenShot,
 * which stores the URI in a static field, and only then share, which reads that field.
 */
package com.zenvatec.lockapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.tasks.SetKeysAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShareUtils {

    private static Activity mActivity;

    private static String APP_URL = "https://play.google.com/store/apps/details?id=com.whatsapp&hl=es";

    private static String URL_TO_SCREENSHOT = "";

    private static int KEYS_FOR_SHARING = 10;

    public static void share(Activity activity, ProgressDialog pd) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        // Reads the URI left by the last setUrlToScreenShot call, so sharing again without a new
        // capture resends the previous image.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(URL_TO_SCREENSHOT));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                activity.getResources().getString(R.string.share_string));
        activity.startActivity(Intent.createChooser(shareIntent, "Share using"));
        pd.dismiss();

        AppPreferences appPreferences = new AppPreferences(activity);
        // The reward is granted only once per install: the flag starts true and is set to false
        // right after the keys are requested.
        if(appPreferences.isFirstSharing()) {
            setNewKeys(KEYS_FOR_SHARING, activity);
            appPreferences.setIsFirstSharing(false);
        }
    }

    private static void setNewKeys(int keysBought, Activity activity) {
        // Computes the new total rather than a difference. For example, 5 current keys plus 10
        // gives 15, which is passed to SetKeysAsyncTask.
        int currentKeys = UserController.getCurrentKeys() + keysBought;
        new SetKeysAsyncTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentKeys);
    }

    public static String saveToInternalSorage(Activity activity, Bitmap bitmapImage) {
        try {
            // Always uses the same file name in the app's private files directory, so each call
            // overwrites the previous screenshot.
            FileOutputStream fos = activity.getApplicationContext().openFileOutput("screenshot.png",
                    Context.MODE_PRIVATE);

            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        File filePath = activity.getApplicationContext().getFileStreamPath("screenshot.png");
        return filePath.getAbsolutePath();
    }

    public static Bitmap screenShot(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        System.out.println("Se creo la screenshot");
        return bitmap;
    }

    public static void setUrlToScreenShot(Activity activity, String filePath) {
        System.out.println("Path to the screenshot: " + filePath);
        File tmp = new File(filePath);

        String imageUrl = "";
        try {
            // Other apps cannot read the private file, so it is copied into the shared image
            // store, and the returned content URI is what the chooser receives.
            imageUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    tmp.getAbsolutePath(), null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        URL_TO_SCREENSHOT = imageUrl;
    }

}
