/*
 * Drives BridgeDetailActivity end to end through real clicks and touch events. Each test syncs
 * bridges, locks and users' locks into the local tables, opens the activity on one bridge, and
 * then places, inspects, edits, shares or zooms locks. Setup leaves two locks on bridge 2 and 10
 * keys; bridges 1 and 3 start empty. Helpers idle the main looper and use waitUntil because
 * images, lock types and lock lists arrive asynchronously.
 */
package com.zenvatec.lockapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatec.lockapp.AppTestBase;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.BridgesController;
import com.zenvatec.lockapp.controller.KeysController;
import com.zenvatec.lockapp.controller.LocksController;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.controller.UsersLocksController;
import com.zenvatec.lockapp.local.Bridges;
import com.zenvatec.lockapp.local.UsersLocks;
import com.zenvatec.lockapp.remote.AccountsWebService;
import com.zenvatec.lockapp.remote.UserLocksWebService;
import com.zenvatec.lockapp.utils.Utils;
import com.zenvatec.lockapp.ui.controls.CustomRelativeLayout;
import com.zenvatec.lockapp.ui.controls.LockOnBridgeLayout;
import com.zenvatec.lockapp.ui.controls.LockableHorizontalScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;

public class BridgeDetailActivityTest extends AppTestBase {

    /** Bob's public lock, author hidden, and ana's private gold one are on bridge 2; ana has 10 keys. */
    @Before
    public void placeLocks() {
        // Real view animations are switched on so the lock enlargement actually runs and its scale
        // can be asserted; the @After method switches them back for the other test classes.
        ShadowView.setUseRealViewAnimations(true);
        logIn("bob@example.com", "secret");
        // The last two values are the lock's position as fractions of the picture; this lock sits
        // at x 0.25, and the tests later use that value to tell it apart.
        placeLock("2", "Bob Brown", "1", "0", "1", "0.25", "0.75");
        logIn("ana@example.com", "secret");
        placeLock("2", "Ana", "0", "1", "2", "0.5", "0.5");
        // Every test starts from exactly 10 keys: placing a gold lock leaves 5, and the first
        // share raises the total to 20.
        new KeysController(app).setNewKeys(10);
    }

    @After
    public void fakeViewAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Loads the server's data into the local tables, and gives the intent that opens the bridge. */
    private Intent intent(String bridgeServerId, boolean onlyUserLocks) {
        // All three syncs run before the lookup because the activity reads from the local tables,
        // and the bridge's local _id exists only once its row has been synced.
        new BridgesController(app).syncData("en");
        new LocksController(app).syncData();
        new UsersLocksController(app).getLocks();
        String bridgeId;
        try (Cursor cursor = app.getContentResolver().query(Bridges.CONTENT_URI, null,
                "bridges_id_server = ?", new String[] {bridgeServerId}, null)) {
            cursor.moveToFirst();
            bridgeId = cursor.getString(cursor.getColumnIndex("_id"));
        }
        return new Intent(app, BridgeDetailActivity.class)
                .putExtra("KEY_BRIDGE_ID", bridgeId)
                .putExtra("KEY_BRIDGE_SERVER_ID", bridgeServerId)
                .putExtra("KEY_ONLY_USER_LOCKS", onlyUserLocks);
    }

    /**
     * Waits until the locks picture has a drawable, then advances the main looper two seconds so
     * the locks are laid out before their number is compared with locksShown.
     */
    private BridgeDetailActivity open(String bridgeServerId, boolean onlyUserLocks, int locksShown) {
        BridgeDetailActivity activity = Robolectric.buildActivity(BridgeDetailActivity.class,
                intent(bridgeServerId, onlyUserLocks)).setup().get();
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.imgBridgeLocks)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(locksShown, locks(activity).size());
        return activity;
    }

    /**
     * Skips every child of layoutLocks that is not a LockOnBridgeLayout, so the count covers locks
     * only.
     */
    private static List<LockOnBridgeLayout> locks(BridgeDetailActivity activity) {
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layoutLocks);
        List<LockOnBridgeLayout> locks = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof LockOnBridgeLayout) {
                locks.add((LockOnBridgeLayout) layout.getChildAt(i));
            }
        }
        return locks;
    }

    private static String text(BridgeDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Down and up share one position 50 ms apart, which reads as a tap rather than a drag; idling
     * afterwards runs what the click posts.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen, which runs the lock's animation to its end. */
    private static void draw(BridgeDetailActivity activity) {
        View screen = activity.getWindow().getDecorView();
        // Each frame drawn lets the animation take its next step, and the 100 ms idles advance its
        // clock; the later checks rely on three rounds being enough.
        for (int i = 0; i < 3; i++) {
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Pressing place switches the activity into placing, and the tap at (90, 60) inside
     * layoutLocks chooses where the lock goes, which opens the form tagged newLock.
     */
    private static NewLockFragment showNewLockForm(BridgeDetailActivity activity) {
        activity.findViewById(R.id.btnPlaceLock).performClick();
        tap(activity.findViewById(R.id.layoutLocks), 90, 60);
        NewLockFragment form = (NewLockFragment) activity.getFragmentManager().findFragmentByTag("newLock");
        assertNotNull(form);
        return form;
    }

    private static void setText(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** Chooses the gold lock (price 5), fills in the names and message, and taps OK where it shows. */
    private static void fillAndTapOk(BridgeDetailActivity activity, View form, String loveName) {
        ViewGroup lockTypes = (ViewGroup) form.findViewById(R.id.layoutScrollLocks);
        // The lock types fill in asynchronously, so the click on the second type waits until all
        // three are listed.
        waitUntil(() -> lockTypes.getChildCount() == 3);
        ((ViewGroup) lockTypes.getChildAt(1)).getChildAt(0).performClick();
        setText(form, R.id.txtUserName, "Ana");
        setText(form, R.id.txtLoveName, loveName);
        setText(form, R.id.txtLoveMessage, "Always");
        tapOnScreen(activity, form.findViewById(R.id.btnOk));
        // Done only when the form is gone and exactly one lock is drawn, which holds only on a
        // bridge that had none before.
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("newLock") == null && locks(activity).size() == 1);
    }

    /**
     * Clicking the date label opens the picker, which is taken as the latest dialog shown.
     */
    private static DatePickerDialog openDatePicker(View form) {
        form.findViewById(R.id.lblDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Each expected margin is the lock's fraction of the picture minus half the lock's size. At
     * density 1 that half is 40 / 2 = 20, so a lock at x 0.25 on an 800 pixel wide picture gets a
     * left margin of 800 × 0.25 − 20 = 180.
     */
    @Test
    public void detailShowsTheBridgeAndDrawsEachLockAtItsFraction() {
        BridgeDetailActivity activity = open("2", false, 2);
        assertEquals("Hohenzollern Bridge", text(activity, R.id.lblBridgeName));
        assertEquals("Cologne, Germany", text(activity, R.id.lblBridgeLocation));
        assertTrue(text(activity, R.id.lblBridgeDescription).startsWith("A railway bridge"));
        assertNotNull(((ImageView) activity.findViewById(R.id.imgBridge)).getDrawable());

        View picture = activity.findViewById(R.id.imgBridgeLocks);
        int half = (int) (40 * activity.getResources().getDisplayMetrics().density) / 2;
        for (LockOnBridgeLayout lock : locks(activity)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lock.getLayoutParams();
            assertEquals((int) (picture.getWidth() * lock.getXPoint() - half), params.leftMargin);
            assertEquals((int) (picture.getHeight() * lock.getYPoint() - half), params.topMargin);
            // The lock at x 0.25 is the one placed first in setup; the other lock belongs to the
            // logged-in user.
            String names = ((TextView) lock.findViewById(R.id.lblNames)).getText().toString();
            assertEquals(lock.getXPoint() == 0.25f ? "B + L" : "A + L", names);
        }
    }

    @Test
    public void openedFromMyLocksItShowsOnlyTheUsersLocks() {
        // Asking for only the user's locks leaves one of the two locks on bridge 2 drawn, the
        // user's own.
        open("2", true, 1);
    }

    @Test
    public void placingALockCreatesItChargesItsPriceAndDrawsIt() {
        // Bridge 3 starts with no locks, so after placing, the new lock is the only one drawn.
        BridgeDetailActivity activity = open("3", false, 0);
        showNewLockForm(activity);
        // Back closes the form and placing goes on: its hint stays, and the next tap opens the form.
        activity.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lblInfo).getVisibility());
        tap(activity.findViewById(R.id.layoutLocks), 90, 60);
        View form = activity.getFragmentManager().findFragmentByTag("newLock").getView();
        DatePickerDialog picker = openDatePicker(form);
        // DatePicker months count from 0, so month 4 is May and the label reads 2021-5-23, with
        // the month written without a leading zero.
        picker.updateDate(2021, 4, 23);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opened again, the picker starts on the picked date, so its OK keeps it.
        openDatePicker(form).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("2021-5-23", text(activity, R.id.lblDate));
        fillAndTapOk(activity, form, "Tomás");
        // The place button returns to its default text, so placing mode ends once the lock is
        // created.
        assertEquals(activity.getString(R.string.activity_bridge_detail_btn_place), text(activity, R.id.btnPlaceLock));

        // This is 10 keys less the gold lock's 5; it is polled for because the charge is not
        // checked at the moment the form closes.
        waitUntil(() -> UserController.getCurrentKeys() == 5);
        // Reads the user's locks back from the web service to check that the sent record carries
        // the picked date, the message and bridge 3.
        String onServer = new UserLocksWebService().getLocks();
        assertTrue(onServer.contains("\"date\":\"2021-5-23\",\"message\":\"Always\""));
        assertTrue(onServer.contains("\"lock_id\":2,\"bridge_id\":3"));
        // A tap near the lock's corner opens its detail, and draw runs the enlargement so the
        // lockDetail fragment is in place.
        tap(locks(activity).get(0), 5, 5);
        draw(activity);
        View detail = activity.getFragmentManager().findFragmentByTag("lockDetail").getView();
        assertEquals("Ana + Tomás", ((TextView) detail.findViewById(R.id.lblNames)).getText().toString());
    }

    @Test
    public void placeTappedBeforeTheLocksAreLoadedStartsPlacing() {
        // Every AsyncTask is queued in loads and never run, so the locks are still unloaded when
        // place is pressed; the button must switch to its cancel text anyway.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        BridgeDetailActivity activity = Robolectric.buildActivity(BridgeDetailActivity.class, intent("3", false)).setup().get();
        activity.findViewById(R.id.btnPlaceLock).performClick();
        assertEquals(activity.getString(R.string.activity_bridge_detail_btn_cancel), text(activity, R.id.btnPlaceLock));
    }

    @Test
    public void systemBackFromALockDetailDrawsTheLocksAgain() {
        BridgeDetailActivity activity = open("3", false, 0);
        View form = showNewLockForm(activity).getView();
        // Typing the date straight into the label skips the picker; the rest of the form is filled
        // as in the placing test.
        setText(form, R.id.lblDate, "2014-2-14");
        fillAndTapOk(activity, form, "Luis");
        tap(locks(activity).get(0), 5, 5);
        draw(activity);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("lockDetail"));

        // What Android's Back key does first; Robolectric's shadow of onBackPressed only finishes.
        activity.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        // After Back the single lock is drawn again at scale 1 and placing is off, so closing the
        // detail undoes the 1.5 enlargement.
        assertEquals(1, locks(activity).size());
        assertEquals(1f, locks(activity).get(0).getScaleX(), 0.001);
        assertEquals(activity.getString(R.string.activity_bridge_detail_btn_place), text(activity, R.id.btnPlaceLock));
    }

    @Test
    public void placingIsRefusedForASecondLockEmptyFieldsAndTooFewKeys() {
        // The user already has a lock on bridge 2, so pressing place only shows the can't-place
        // message and the button keeps its text, never entering placing mode.
        BridgeDetailActivity ownBridge = open("2", false, 2);
        ownBridge.findViewById(R.id.btnPlaceLock).performClick();
        AlertDialog cantPlace = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.popup_cant_place_message), shadowOf(cantPlace).getMessage().toString());
        assertEquals(app.getString(R.string.activity_bridge_detail_btn_place), text(ownBridge, R.id.btnPlaceLock));

        BridgeDetailActivity activity = open("3", false, 0);
        NewLockFragment form = showNewLockForm(activity);
        ViewGroup lockTypes = (ViewGroup) form.getView().findViewById(R.id.layoutScrollLocks);
        waitUntil(() -> lockTypes.getChildCount() == 3);
        // OK with no type chosen and no fields filled must show the validate-input message.
        form.getView().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.locks_validate_input), shownMessage(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ((ViewGroup) lockTypes.getChildAt(2)).getChildAt(0).performClick();
        // The third lock type costs more than the user's 10 keys, so choosing it offers to buy
        // keys, and the positive button opens the fragment tagged keys.
        AlertDialog buyKeys = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.buy_dialog_message), shadowOf(buyKeys).getMessage().toString());
        buyKeys.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("keys"));
    }

    @Test
    public void tappingALockShowsItsDetailAndBackReturns() {
        BridgeDetailActivity activity = open("2", false, 2);
        // The lock is picked by its x position rather than its child index, so the order of
        // layoutLocks' children does not matter.
        LockOnBridgeLayout bobs = locks(activity).get(0).getXPoint() == 0.25f ? locks(activity).get(0) : locks(activity).get(1);
        tap(bobs, 5, 5);
        draw(activity);
        // While a lock is enlarged, only that lock stays in layoutLocks.
        assertEquals(1, locks(activity).size());
        assertEquals(1.5f, bobs.getScaleX(), 0.001);
        // Enlarged from its top-left corner, which stays where its margins put it.
        float[] corner = {0, 0};
        // Mapping (0, 0) through the view's matrix gives where the top-left corner is drawn after
        // scaling; staying within half a pixel of 0 shows that corner is the pivot.
        bobs.getMatrix().mapPoints(corner);
        assertEquals(0f, corner[0], 0.5f);
        assertEquals(0f, corner[1], 0.5f);
        View detail = activity.getFragmentManager().findFragmentByTag("lockDetail").getView();
        assertEquals("Bob + Love", ((TextView) detail.findViewById(R.id.lblNames)).getText().toString());
        assertEquals("Forever", ((TextView) detail.findViewById(R.id.lblMessage)).getText().toString());
        // The author is hidden and the lock is not the user's, so neither the user picture nor the
        // edit button is shown.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.imgUser).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnEditLock).getVisibility());

        // Here the place button closes the detail instead of placing: the fragment goes away and
        // both locks come back.
        activity.findViewById(R.id.btnPlaceLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("lockDetail"));
        assertEquals(2, locks(activity).size());
    }

    @Test
    public void editingTheOwnLockSavesTheChangeOnTheServerAndKeepsTheKeys() {
        // Opening with only the user's locks leaves the user's own lock as the single child, so
        // one tap reaches it and its detail shows the user picture.
        BridgeDetailActivity activity = open("2", true, 1);
        tap(locks(activity).get(0), 5, 5);
        draw(activity);
        View detail = activity.getFragmentManager().findFragmentByTag("lockDetail").getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgUser).getVisibility());
        detail.findViewById(R.id.btnEditLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View form = activity.getFragmentManager().findFragmentByTag("newLock").getView();
        assertEquals("Love", ((TextView) form.findViewById(R.id.txtLoveName)).getText().toString());
        assertEquals("Forever", ((TextView) form.findViewById(R.id.txtLoveMessage)).getText().toString());
        waitUntil(() -> ((ViewGroup) form.findViewById(R.id.layoutScrollLocks)).getChildCount() == 3);
        // Non-ASCII letters check that the edited text reaches the local table unchanged.
        setText(form, R.id.txtLoveName, "Łukasz");
        setText(form, R.id.txtLoveMessage, "Forever and ever");
        tapOnScreen(activity, form.findViewById(R.id.btnOk));
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("newLock") == null);
        // The lock type is kept, so the edit costs no keys.
        assertEquals(10, UserController.getCurrentKeys());
        // The edited row is waited for, because the form closing does not mean the row has been
        // written yet.
        waitUntil(() -> {
            try (Cursor cursor = app.getContentResolver().query(UsersLocks.CONTENT_URI, null,
                    "users_locks_love_name = ? AND users_locks_message = ?", new String[] {"Łukasz", "Forever and ever"}, null)) {
                return cursor.getCount() == 1;
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharingBridgeOrLockSendsAScreenshotAndTheFirstShareAddsTenKeys() {
        // Registers HostMediaStore under the media store authority, so the screenshot the share
        // writes lands in its one file, which the test then checks is not empty.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        // Native graphics set themselves up on the main thread first: AQuery's threads decode too.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        BridgeDetailActivity activity = open("2", false, 2);
        shadowOf(activity).clickMenuItem(R.id.action_share_bridge);
        // The started intent is a chooser that wraps the actual share; the share's extras carry
        // the PNG type, the media store URI and the share text.
        Intent chooser = waitForStarted(activity, Object.class);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(HostMediaStore.image.length() > 0);
        assertEquals(HostMediaStore.IMAGE_URI, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.share_string), share.getStringExtra(Intent.EXTRA_TEXT));
        // The 10 keys from setup plus 10 for the first share.
        waitUntil(() -> UserController.getCurrentKeys() == 20);

        tap(locks(activity).get(0), 5, 5);
        draw(activity);
        activity.getFragmentManager().findFragmentByTag("lockDetail").getView().findViewById(R.id.btnShareLock).performClick();
        assertEquals(Intent.ACTION_CHOOSER, waitForStarted(activity, Object.class).getAction());
        // After the second share the server still reports 20 keys, so only the first share adds
        // any.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(new AccountsWebService().getUserData("ana@example.com", Utils.encryptedString("secret"))
                .contains("\"keys\":20"));
    }

    @Test
    public void zoomScalesTheLocksAreaAndResetReturnsToScaleOne() {
        BridgeDetailActivity activity = open("2", false, 2);
        CustomRelativeLayout layout = (CustomRelativeLayout) activity.findViewById(R.id.layoutLocks);
        // Through the window, as fingers deliver it, over the bridge above its locks.
        int[] place = new int[2];
        layout.getLocationInWindow(place);
        float x = place[0] + 160;
        float y = place[1] + 30;
        long now = SystemClock.uptimeMillis();
        // The fingers start 180 pixels apart and widen in steps of 20 up to 300, which scales the
        // layout up and makes the info label show the scale message.
        activity.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_DOWN, 1, 180, x, y));
        // Shifting index 1 into the action marks the second finger, pointer index 1, as the one
        // going down.
        activity.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 180, x, y));
        for (int span = 200; span <= 300; span += 20) {
            activity.dispatchTouchEvent(pinch(now + span, MotionEvent.ACTION_MOVE, 2, span, x, y));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lblInfo).getVisibility());
        assertEquals(activity.getString(R.string.activity_bridge_detail_info_scale), text(activity, R.id.lblInfo));

        // Reset must hide the info label again, which is how the return to scale 1 is observed.
        layout.resetLayout();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lblInfo).getVisibility());

        // A second finger during a scroll of the bridge locks the scrolling once it is lifted.
        LockableHorizontalScrollView scroll = (LockableHorizontalScrollView) activity.findViewById(R.id.horizontalScroll);
        now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_DOWN, 1, 0, x, y));
        // With one finger, pinch puts it at x − span/2, so span 0 followed by span 200 moves it
        // from x to x − 100, a 100 pixel drag to the left.
        activity.dispatchTouchEvent(pinch(now + 50, MotionEvent.ACTION_MOVE, 1, 200, x, y));
        activity.dispatchTouchEvent(pinch(now + 100, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200, x, y));
        activity.dispatchTouchEvent(pinch(now + 150, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200, x, y));
        assertFalse(scroll.isScrollable());
    }

    /** The host's media store, which Robolectric lacks: it keeps one image. */
    public static class HostMediaStore extends ContentProvider {
        /**
         * The same URI is returned for every insert, so the share intent's stream can be compared
         * with it.
         */
        static final Uri IMAGE_URI = Uri.parse("content://media/external/images/media/1");
        /**
         * Static so the test can read the file the provider instance created; it is set in
         * onCreate and stays null until the provider is set up.
         */
        static File image;

        @Override
        public boolean onCreate() {
            image = new File(getContext().getCacheDir(), "media-image");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return IMAGE_URI;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Whatever writes the image gets a descriptor on the single cache file, opened in the
            // requested mode, so every image written lands in that same file.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** A touch event of pointerCount fingers spread span pixels apart around (x, y). */
    private static MotionEvent pinch(long time, int action, int pointerCount, int span, float x, float y) {
        // Pointer i gets id i; finger 0 sits span/2 left of x and the others span/2 right of it,
        // all on y. For example, span 200 at x 500 puts the fingers at 400 and 600.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -span / 2f : span / 2f);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments give no meta or button state, precision 1, device 0, no edge
        // flags, source 0 and no flags; the down time equals the event time.
        return MotionEvent.obtain(time, time, action, pointerCount, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void moreInformationShowsTheBridge() {
        // Bridge 1 has no locks. The button only records the information activity's intent, so the
        // test builds that activity from the captured intent, since Robolectric does not start it
        // on its own.
        BridgeDetailActivity activity = open("1", false, 0);
        activity.findViewById(R.id.btnMoreInformation).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BridgeDetailInformationActivity information =
                Robolectric.buildActivity(BridgeDetailInformationActivity.class, intent).setup().get();
        waitUntil(() -> ((ImageView) information.findViewById(R.id.imgBridge)).getDrawable() != null);
        assertEquals("Pont des Arts", ((TextView) information.findViewById(R.id.lblBridgeName)).getText().toString());
        assertEquals("Paris, France", ((TextView) information.findViewById(R.id.lblBridgeLocation)).getText().toString());
        assertTrue(((TextView) information.findViewById(R.id.lblBridgeDescription)).getText().toString().startsWith("A footbridge"));
    }
}
