/*
 * Robolectric tests of the social sign-ins on the start screen. Facebook goes through the login
 * button's user callback, Google through the account chooser, and Twitter through a sign-in page
 * and a callback URI. Each test drives StartActivity until it starts MainActivity, then checks the
 * current user in UserController. Each also checks that the server accepts a social login for the
 * user's id. start builds and idles the screen; loggedInOnServer confirms the server account.
 */
package com.zenvatec.lockapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenvatec.lockapp.AppTestBase;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.AccountController;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.ui.adapter.DrawerListViewAdapter;
import com.zenvatec.lockapp.user.FacebookUser;
import com.zenvatec.lockapp.utils.AppPreferences;
import com.zenvatec.lockapp.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SocialLoginTest extends AppTestBase {

    private static StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static boolean loggedInOnServer(String id) {
        // The social password is the encrypted id, so a true result shows the server has a social
        // account for that id. The controller gets a null context.
        return new AccountController(null).socialLogIn(id, Utils.encryptedString(id));
    }

    @Test
    public void facebookUserOfTheLoginButtonIsLoggedInOnTheServer() {
        StartActivity activity = start();
        Session session = new Session(activity);
        // The session is opened with a token valid for one hour and made active, so the later
        // log-out has an open session to close.
        session.open(AccessToken.createFromExistingAccessToken("token", new Date(System.currentTimeMillis() + 3600000),
                new Date(), AccessTokenSource.FACEBOOK_APPLICATION_WEB, List.of("public_profile")), null);
        Session.setActiveSession(session);
        GraphUser user = GraphObject.Factory.create(GraphUser.class);
        user.setId("1001");
        user.setName("Ana Face");
        ((LoginButton) activity.findViewById(R.id.btnFacebook)).getUserInfoChangedCallback().onUserInfoFetched(user);

        // The user callback must start MainActivity. Building Main from that intent checks it runs
        // with the saved Facebook user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStarted(activity, MainActivity.class)).setup().get();
        assertEquals("1001", FacebookUser.getUserId());
        assertEquals("Ana Face", UserController.getCurrentUserName());
        assertTrue(loggedInOnServer("1001"));

        main.onItemSelect(DrawerListViewAdapter.POSITION_USER);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Log-out is user-menu item 1 followed by the positive button, and it must close the
        // Facebook session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session.isClosed());
    }

    @Test
    public void socialLoginRefusedByTheServerShowsTheErrorThatCloses() {
        // The id is an own account's already, so the server refuses it as a social login.
        createAccount("1002", "secret");
        StartActivity activity = start();
        GraphUser user = GraphObject.Factory.create(GraphUser.class);
        user.setId("1002");
        user.setName("Ana Face");
        ((LoginButton) activity.findViewById(R.id.btnFacebook)).getUserInfoChangedCallback().onUserInfoFetched(user);

        // The refusal shows global_remote_error. Two idle seconds later the message is gone and no
        // screen was started.
        waitUntil(() -> activity.getString(R.string.global_remote_error).equals(shownMessage(activity)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shownMessage(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void googleSignInGoesThroughTheAccountChooserToTheSocialLogin() {
        GoogleApiClient.setAccessRevoked(false);
        StartActivity activity = start();
        // With one Google account on the device, the button starts a chooser for result. An OK
        // result with an empty intent lets the sign-in continue.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ana@gmail.com", "com.google"));
        activity.findViewById(R.id.btnGoogle).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());

        waitForStarted(activity, MainActivity.class);
        assertEquals("ana@gmail.com", UserController.getCurrentUserName());
        // Only the size parameter of the picture URL is checked, not the whole URL.
        assertTrue(UserController.getCurrentProfilePicture().contains("sz=250"));
        assertTrue(loggedInOnServer(UserController.getCurrentUserId()));
    }

    @Test
    public void googleAccountOnTheDeviceSignsInAtStartWhileTheButtonIsTapped() {
        GoogleApiClient.setAccessRevoked(false);
        // The account exists before the screen starts and the button is tapped right after start.
        // The test only requires that Main opens with that account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ana@gmail.com", "com.google"));
        StartActivity activity = start();
        activity.findViewById(R.id.btnGoogle).performClick();

        waitForStarted(activity, MainActivity.class);
        assertEquals("ana@gmail.com", UserController.getCurrentUserName());
    }

    @Test
    public void refusedGoogleResolutionLogsNobodyIn() {
        GoogleApiClient.setAccessRevoked(false);
        StartActivity activity = start();
        activity.findViewById(R.id.btnGoogle).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is cancelled with no data.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // startActivityForResult is also recorded among started activities, so the chooser intent
        // comes back once here. After it nothing was started, and the user type stays NO_USER.
        assertEquals(chooser.intent, shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(UserController.NO_USER, UserController.getCurrentUserType());
    }

    @Test
    public void twitterSignInFollowsTheCallbackToTheSocialLogin() throws Exception {
        StartActivity activity = start();
        activity.findViewById(R.id.btnTwitter).performClick();
        // The started intent views the sign-in page rather than naming an app activity, hence
        // Object.class.
        Intent authentication = waitForStarted(activity, Object.class);
        assertEquals(Intent.ACTION_VIEW, authentication.getAction());

        // The test server's page stands in for the browser step. screen_name is appended to the
        // page URL.
        HttpURLConnection page = (HttpURLConnection) new URL(authentication.getDataString() + "&screen_name=anatw").openConnection();
        // Redirects are not followed, so the 302 and its Location header, the callback URI, can be
        // read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Uri callback = Uri.parse(page.getHeaderField("Location"));
        // A fresh StartActivity started with that VIEW intent is how the callback reaches the app.
        StartActivity back = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_VIEW, callback)).setup().get();

        waitForStarted(back, MainActivity.class);
        assertEquals("anatw", UserController.getCurrentUserName());
        // The saved Twitter id is 1001, and the server accepts a social login for that same id.
        assertEquals("1001", new AppPreferences(back).getTwitterId());
        assertTrue(loggedInOnServer("1001"));
    }
}
