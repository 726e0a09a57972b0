package com.zenvatec.lockapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.local.Bridges;
import com.zenvatec.lockapp.local.Locks;
import com.zenvatec.lockapp.local.UsersLocks;
import com.zenvatec.lockapp.remote.AccountsWebService;
import com.zenvatec.lockapp.remote.KeysWebService;
import com.zenvatec.lockapp.ui.adapter.DrawerListViewAdapter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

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
        logIn("bob@example.com", "secret");
        placeLock("1", "Bob", "1");
        logIn("ana@example.com", "secret");
        new KeysWebService().setKeys(7);
        File picture = File.createTempFile("picture", ".png");
        try (InputStream in = getClass().getResourceAsStream("/standin/lock_red.png")) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new AccountsWebService().uploadProfilePicture(picture);
        placeLock("2", "Ana", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> rows(Bridges.CONTENT_URI) == 3 && rows(Locks.CONTENT_URI) == 4
                && rows(UsersLocks.CONTENT_URI) == 2 && UserController.getCurrentKeys() == 7);
        return activity;
    }

    private static ListAdapter list(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.lstBridge)).getAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startLoadsTheServersDataIntoTheLocalTables() throws Exception {
        startSynced();
    }

    @Test
    public void serverRefusalShowsTheSyncError() {
        logIn("ana@example.com", "secret");
        UserController.setCurrentPassword("not the password");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.getString(R.string.sync_remote_error).equals(shownMessage(activity)));
    }

    @Test
    public void drawerShowsTheUserAndTheLinks() throws Exception {
        MainActivity activity = startSynced();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = drawer.getAdapter();
        assertEquals(6, adapter.getCount());
        waitUntil(() -> String.valueOf(UserController.getCurrentProfilePicture()).startsWith(server.getBaseUrl() + "pictures/"));
        View photo = adapter.getView(0, null, drawer);
        waitUntil(() -> ((ImageView) photo.findViewById(R.id.imgBackground)).getDrawable() != null);
        assertEquals("ana@example.com", text(adapter.getView(1, null, drawer), R.id.lbl));
        assertEquals("Bridges", text(adapter.getView(3, null, drawer), R.id.lbl));
        assertEquals("My locks", text(adapter.getView(4, null, drawer), R.id.lbl));
        assertEquals("Keys", text(adapter.getView(5, null, drawer), R.id.lbl));
    }

    @Test
    public void bridgesListShowsEveryBridgeAndOpensItsDetail() throws Exception {
        MainActivity activity = startSynced();
        waitUntil(() -> list(activity) != null && list(activity).getCount() == 3);
        View row = list(activity).getView(1, null, null);
        assertEquals("Hohenzollern Bridge", text(row, R.id.lblBridgeName));
        assertEquals("Cologne, Germany", text(row, R.id.lblBridgeLocation));
        row.findViewById(R.id.btnShowMore).performClick();
        Intent detail = waitForStarted(activity, BridgeDetailActivity.class);
        assertEquals("2", detail.getStringExtra("KEY_BRIDGE_SERVER_ID"));
        assertFalse(detail.getBooleanExtra("KEY_ONLY_USER_LOCKS", true));
    }

    @Test
    public void myLocksListsOnlyBridgesWithTheUsersLock() throws Exception {
        MainActivity activity = startSynced();
        activity.onItemSelect(DrawerListViewAdapter.POSITION_LOCKS);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> list(activity) != null && list(activity).getCount() == 1);
        View row = list(activity).getView(0, null, null);
        assertEquals("Hohenzollern Bridge", text(row, R.id.lblBridgeName));
        row.findViewById(R.id.btnShowMore).performClick();
        Intent detail = waitForStarted(activity, BridgeDetailActivity.class);
        assertTrue(detail.getBooleanExtra("KEY_ONLY_USER_LOCKS", false));
    }

    @Test
    public void keysScreenShowsBalanceProductsAndLockTypesCheapestFirst() throws Exception {
        MainActivity activity = startSynced();
        activity.onItemSelect(DrawerListViewAdapter.POSITION_KEYS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.imgUser));
        assertEquals("7", text(activity.findViewById(R.id.lblKeysOwned), R.id.lblKeysOwned));
        assertEquals(4 + 1, ((ViewGroup) activity.findViewById(R.id.layoutBuyKeys)).getChildCount());
        LinearLayout locks = (LinearLayout) activity.findViewById(R.id.layoutScrollLocks);
        waitUntil(() -> locks.getChildCount() == 3);
        String[] prices = {"free", "5", "20"};
        for (int i = 0; i < 3; i++) {
            assertEquals(prices[i], ((TextView) ((ViewGroup) locks.getChildAt(i)).getChildAt(1)).getText().toString());
        }
    }
}
