/*
 * Robolectric tests of the main screen. Each builds MainActivity after seeding accounts, keys and
 * locks on the test server, then drives the drawer, the bridge and lock lists, the keys screen,
 * the purchase flow, the picture change and log-out. startSynced is the shared setup most tests
 * call first. rows, list and text are small readers used to count provider rows, get the bridge
 * list adapter and read a label. Loading, picture fetches and activity starts finish
 * asynchronously, so each action is paired with a waitUntil or waitForStarted on the state it
 * should produce. The main looper is idled after each drawer selection so that posted UI work
 * runs.
 */
package com.zenvatec.lockapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatec.lockapp.AppTestBase;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.LocksController;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.local.Bridges;
import com.zenvatec.lockapp.local.Locks;
import com.zenvatec.lockapp.local.UsersLocks;
import com.zenvatec.lockapp.remote.AccountsWebService;
import com.zenvatec.lockapp.remote.KeysWebService;
import com.zenvatec.lockapp.inappbillings.utils.IabHelper;
import com.zenvatec.lockapp.ui.adapter.DrawerListViewAdapter;
import com.zenvatec.lockapp.user.TwitterUser;
import com.zenvatec.lockapp.user.ZenvaTecUser;
import com.zenvatec.lockapp.utils.AppPreferences;
import com.zenvatec.lockapp.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Counts every row at the URI, since no projection, selection or sort is given.
     * try-with-resources closes the cursor whether or not getCount succeeds.
     */
    private int rows(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Logs ana in with 7 keys, a picture and her lock on bridge 2, bob's public lock on bridge 1,
     * and opens Main.
     */
    private MainActivity startSynced() throws Exception {
        // The other account's lock is placed before the second logIn, so the keys, picture and
        // lock that follow belong to the account the activity opens with.
        logIn("bob@example.com", "secret");
        placeLock("1", "Bob", "1");
        logIn("ana@example.com", "secret");
        // The server balance is set to 7, and the wait below requires UserController to report the
        // same 7 before setup is done.
        new KeysWebService().setKeys(7);
        File picture = File.createTempFile("picture", ".png");
        // uploadProfilePicture takes a File, so a classpath PNG is copied into a temp file first.
        try (InputStream in = getClass().getResourceAsStream("/standin/lock_red.png")) {
            // REPLACE_EXISTING is needed because createTempFile already made the target, and
            // Files.copy would otherwise throw FileAlreadyExistsException.
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new AccountsWebService().uploadProfilePicture(picture);
        placeLock("2", "Ana", "0");
        // setup() drives the activity through create, start and resume before any waiting begins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the local tables hold 3 bridges, 4 locks and 2 user-lock rows and the
        // balance reads 7. Callers can then read lists and balances without racing the load.
        waitUntil(() -> rows(Bridges.CONTENT_URI) == 3 && rows(Locks.CONTENT_URI) == 4
                && rows(UsersLocks.CONTENT_URI) == 2 && UserController.getCurrentKeys() == 7);
        return activity;
    }

    private static ListAdapter list(MainActivity activity) {
        // getAdapter is null until an adapter is set, which is why tests check for null before
        // counting.
        return ((ListView) activity.findViewById(R.id.lstBridge)).getAdapter();
    }

    private static String text(View row, int id) {
        // Callers sometimes pass the TextView itself as row. This works because findViewById also
        // matches the view's own id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startLoadsTheServersDataIntoTheLocalTables() throws Exception {
        // The whole check is startSynced returning, since its wait on the table counts and the
        // balance is the assertion.
        startSynced();
    }

    @Test
    public void serverRefusalShowsTheSyncError() {
        logIn("ana@example.com", "secret");
        // The password is replaced after logging in, so the activity's requests no longer match
        // the account and the sync error is expected.
        UserController.setCurrentPassword("not the password");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> main.get().getString(R.string.sync_remote_error).equals(shownMessage(main.get())));

        // The screen turns while the error shows: the new screen's sync fails again into the shown one.
        main.recreate();
        waitUntil(() -> main.get().getString(R.string.sync_remote_error).equals(shownMessage(main.get())));
    }

    @Test
    public void drawerShowsTheUserAndTheLinks() throws Exception {
        MainActivity activity = startSynced();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        // Six entries: the picture at 0, the e-mail at 1, then links up to Keys at 5. Position 2
        // is not checked.
        assertEquals(6, adapter.getCount());
        // The URL is read only after it starts with the test server's pictures/ path, meaning the
        // upload from startSynced has reached the current user.
        waitUntil(() -> String.valueOf(UserController.getCurrentProfilePicture()).startsWith(server.getBaseUrl() + "pictures/"));
        View photo = adapter.getView(0, null, drawer);
        // The image arrives asynchronously, so the test waits for a drawable instead of asserting
        // at once.
        waitUntil(() -> ((ImageView) photo.findViewById(R.id.imgBackground)).getDrawable() != null);
        assertEquals("ana@example.com", text(adapter.getView(1, null, drawer), R.id.lbl));
        assertEquals("Bridges", text(adapter.getView(3, null, drawer), R.id.lbl));
        assertEquals("My locks", text(adapter.getView(4, null, drawer), R.id.lbl));
        assertEquals("Keys", text(adapter.getView(5, null, drawer), R.id.lbl));
    }

    @Test
    public void bridgesListShowsEveryBridgeAndOpensItsDetail() throws Exception {
        MainActivity activity = startSynced();
        // Three rows, one per bridge row in the local table.
        waitUntil(() -> list(activity) != null && list(activity).getCount() == 3);
        // Row 1 is the bridge whose detail must open with server id 2.
        View row = list(activity).getView(1, null, null);
        assertEquals("Hohenzollern Bridge", text(row, R.id.lblBridgeName));
        assertEquals("Cologne, Germany", text(row, R.id.lblBridgeLocation));
        row.findViewById(R.id.btnShowMore).performClick();
        Intent detail = waitForStarted(activity, BridgeDetailActivity.class);
        assertEquals("2", detail.getStringExtra("KEY_BRIDGE_SERVER_ID"));
        // The default passed is true, so a missing extra also fails: the full list must send false
        // explicitly.
        assertFalse(detail.getBooleanExtra("KEY_ONLY_USER_LOCKS", true));
    }

    @Test
    public void myLocksListsOnlyBridgesWithTheUsersLock() throws Exception {
        MainActivity activity = startSynced();
        activity.onItemSelect(DrawerListViewAdapter.POSITION_LOCKS);
        // Idling runs the work posted by the drawer selection before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only one bridge holds the current user's lock, so the filtered list has one row.
        waitUntil(() -> list(activity) != null && list(activity).getCount() == 1);
        View row = list(activity).getView(0, null, null);
        assertEquals("Hohenzollern Bridge", text(row, R.id.lblBridgeName));
        row.findViewById(R.id.btnShowMore).performClick();
        Intent detail = waitForStarted(activity, BridgeDetailActivity.class);
        // The default here is false, so only an explicit true passes.
        assertTrue(detail.getBooleanExtra("KEY_ONLY_USER_LOCKS", false));
    }

    @Test
    public void keysScreenShowsBalanceProductsAndLockTypesCheapestFirst() throws Exception {
        MainActivity activity = startSynced();
        activity.onItemSelect(DrawerListViewAdapter.POSITION_KEYS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.imgUser));
        // lblKeysOwned is passed as both view and id; text() finds the view itself.
        assertEquals("7", text(activity.findViewById(R.id.lblKeysOwned), R.id.lblKeysOwned));
        // Four purchase tiles plus one other child. The purchase test uses child 1 as the first
        // tile, so child 0 is not a tile.
        assertEquals(4 + 1, ((ViewGroup) activity.findViewById(R.id.layoutBuyKeys)).getChildCount());
        LinearLayout locks = (LinearLayout) activity.findViewById(R.id.layoutScrollLocks);
        // The lock types load asynchronously, so the rows are waited for before their prices are
        // read.
        waitUntil(() -> locks.getChildCount() == 3);
        String[] prices = {"free", "5", "20"};
        for (int i = 0; i < 3; i++) {
            // Child 1 of each lock row is its price, and the order free, 5, 20 checks that the
            // cheapest comes first.
            assertEquals(prices[i], ((TextView) ((ViewGroup) locks.getChildAt(i)).getChildAt(1)).getText().toString());
        }

        // The lock types are loaded again, as a sync does: the row is built anew, not added to.
        View first = locks.getChildAt(0);
        new LocksController(activity).syncData();
        // A changed child 0 shows the row was replaced, and a count still at 3 shows nothing was
        // appended.
        waitUntil(() -> locks.getChildAt(0) != first && locks.getChildCount() == 3);
        // A further second of looper time lets any delayed fill run; a second fill would then
        // raise the count above 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, locks.getChildCount());

        // Once the user has gone on to the bridges, a sync no longer reaches the keys screen.
        activity.onItemSelect(DrawerListViewAdapter.POSITION_BRIDGES);
        shadowOf(Looper.getMainLooper()).idle();
        new LocksController(activity).syncData();
        long end = System.currentTimeMillis() + 1000;
        // No assertion follows. A second of wall time is let pass so that the sync started above
        // finishes, and any failure it causes falls inside this test.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void buyingKeysIsRefusedUnpaidAndAPaidPurchaseAddsTheKeys() throws Exception {
        MainActivity activity = startSynced();
        activity.onItemSelect(DrawerListViewAdapter.POSITION_KEYS);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of layoutBuyKeys is the first tile, and its child 4 is the control that starts
        // BuyKeysActivity.
        ViewGroup firstTile = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layoutBuyKeys)).getChildAt(1);
        firstTile.getChildAt(4).performClick();
        // The buy screen is built from the intent the tile started, so it gets the extras the tile
        // sent.
        BuyKeysActivity buy = Robolectric.buildActivity(BuyKeysActivity.class,
                waitForStarted(activity, BuyKeysActivity.class)).setup().get();
        // The first tile's product is 10 keys at US$ 0.99.
        assertEquals("10", text(buy.findViewById(R.id.lblKeysToBuy), R.id.lblKeysToBuy));
        assertEquals("US$ 0.99", text(buy.findViewById(R.id.lblPrice), R.id.lblPrice));

        buy.findViewById(R.id.btnBuyKeys).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no recorded purchase the buy is refused with a toast, and the balance stays 7.
        assertEquals(buy.getString(R.string.payments_purchase_cannot_be_made), ShadowToast.getTextOfLatestToast());
        assertEquals(7, UserController.getCurrentKeys());

        // Once keys_10 is marked purchased the next tap completes. 7 + 10 = 17 must appear both
        // locally and in the server's user data.
        IabHelper.markPurchased("keys_10");
        buy.findViewById(R.id.btnBuyKeys).performClick();
        waitUntil(() -> UserController.getCurrentKeys() == 17);
        assertTrue(new AccountsWebService().getUserData("ana@example.com", Utils.encryptedString("secret"))
                .contains("\"keys\":17"));
        // Afterwards the inventory must list no owned SKUs, so the purchase no longer counts as
        // owned. The idle lets the asynchronous callback and its assertion run.
        new IabHelper(buy, "").queryInventoryAsync((result, inventory) -> assertTrue(inventory.getAllOwnedSkus().isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownUserChangesThePictureAndOthersAreToldTheyCant() throws Exception {
        MainActivity activity = startSynced();
        // The current picture is kept so the upload can be detected by inequality.
        String before = UserController.getCurrentProfilePicture();
        activity.onItemSelect(DrawerListViewAdapter.POSITION_USER);
        // Item 0 of the user dialog is the picture change. For this account it starts a gallery
        // pick with request code KEY_IMAGE_GALLERY.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppPreferences.KEY_IMAGE_GALLERY, pick.requestCode);

        File picture = File.createTempFile("picked", ".png");
        try (InputStream in = getClass().getResourceAsStream("/standin/bridge_2.png")) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The picked file is returned as the pick's result, which leads to the crop fragment
        // tagged crop.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        View crop = activity.getFragmentManager().findFragmentByTag("crop").getView();
        assertNotNull(((ImageView) crop.findViewById(R.id.imgUser)).getDrawable());
        crop.findViewById(R.id.btnOk).performClick();
        // Confirming the crop uploads the picture. The test waits for the current picture to
        // change, then checks the server's user data contains the new URL.
        waitUntil(() -> !before.equals(UserController.getCurrentProfilePicture()));
        assertTrue(new AccountsWebService().getUserData("ana@example.com", Utils.encryptedString("secret"))
                .contains(UserController.getCurrentProfilePicture()));

        ZenvaTecUser.deleteUserData(activity);
        // The own account's data is removed and a Twitter user saved instead, so the same menu
        // item must now answer with the cannot-change-picture popup.
        TwitterUser.setUserData(activity, "42", "Ana", Utils.encryptedString("42"), "http://localhost/ana.png");
        activity.onItemSelect(DrawerListViewAdapter.POSITION_USER);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(activity.getString(R.string.popup_cant_change_picture_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void logOutForgetsTheAccountAndReturnsToTheStart() throws Exception {
        MainActivity activity = startSynced();
        activity.onItemSelect(DrawerListViewAdapter.POSITION_USER);
        // Item 1 is log out, which first asks for confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.popup_logout_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming starts StartActivity, finishes Main and clears the saved account id.
        Intent start = waitForStarted(activity, StartActivity.class);
        assertTrue(activity.isFinishing());
        assertNull(new AppPreferences(activity).getZenvatecUserId());
        StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        // StartActivity, built from that intent, idles three seconds without starting anything,
        // because no saved account is left to log in with.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(startActivity).getNextStartedActivity());
    }
}
