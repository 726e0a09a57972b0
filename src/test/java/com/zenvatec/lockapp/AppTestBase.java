/*
 * Base for Robolectric tests that talk to WebServiceStandIn. Before each test it starts the
 * server, points the app's web-service domain and twitter4j settings at it through system
 * properties, and clears any saved user; after each test the server stops. The helpers prepare
 * server data as the app would send it, run the main looper until background work shows, and tap
 * views through the activity's window.
 */
package com.zenvatec.lockapp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.remote.AccountsWebService;
import com.zenvatec.lockapp.remote.UserLocksWebService;
import com.zenvatec.lockapp.ui.ShowMessageFragment;
import com.zenvatec.lockapp.user.ZenvaTecUser;
import com.zenvatec.lockapp.utils.Utils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServiceStandIn;

/**
 * Starts the web-service stand-in for each test and points the app at it; the app's user is
 * forgotten between tests, as its classes keep it in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected WebServiceStandIn server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = WebServiceStandIn.start(0);
        System.setProperty("lockapp.webServiceDomain", server.getBaseUrl() + "web-services/");
        server.twitter4jProperties().forEach(System::setProperty);
        // Deleting repeats until no user type is left, so no user from an earlier test carries
        // over in the static fields.
        while (UserController.getCurrentUserType() != UserController.NO_USER) {
            UserController.deleteCurrentUserData(app);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, background work going on, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            // Each round advances the main looper by 100 ms of simulated time, running posted work
            // such as onPostExecute, then sleeps 20 ms so background threads can get on; after 15
            // s of real time, fail ends the test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates an own account on the server, as the app's sign-up sends it. */
    protected static void createAccount(String email, String password) {
        // The password is hashed with Utils.encryptedString, the same form in which the server
        // receives it from the app.
        new AccountsWebService().createZenvaTecAccount(email, Utils.encryptedString(password));
    }

    /** Creates an own account on the server and makes it the app's saved, current user. */
    protected void logIn(String email, String password) {
        createAccount(email, password);
        // The e-mail is passed for both of the first two values, with the same hash the server
        // stored, so the saved user matches the account.
        ZenvaTecUser.setUserData(app, email, email, Utils.encryptedString(password));
    }

    /** Places a lock of lock type 1 at (0.5, 0.5) on a bridge, as the current user. */
    protected static void placeLock(String bridgeId, String accountName, String isPublic) {
        // Also passes "1" for show author.
        placeLock(bridgeId, accountName, isPublic, "1", "1", "0.5", "0.5");
    }

    protected static void placeLock(String bridgeId, String accountName, String isPublic, String showAuthor,
            String lockId, String x, String y) {
        // Love name, date and message are fixed; the arguments go in the order addNewLock takes
        // them.
        new UserLocksWebService().addNewLock(accountName, "Love", "2014-2-14", "Forever", isPublic, showAuthor,
                lockId, bridgeId, x, y);
    }

    /**
     * Taps the middle of the part of a view that shows on the screen, through the activity's window,
     * once a scroll view that holds it has scrolled it into sight, as a user does.
     */
    protected static void tapOnScreen(Activity activity, View view) {
        // Passing true scrolls without animation, so the rectangle on screen is final before it is
        // read; a view that is entirely hidden makes getGlobalVisibleRect return false and fails
        // the test.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect shown = new Rect();
        assertTrue("not on the screen", view.getGlobalVisibleRect(shown));
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point reach the activity as real touches;
        // idling the looper then runs the click handlers.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String shownMessage(Activity activity) {
        ShowMessageFragment message = (ShowMessageFragment) activity.getFragmentManager().findFragmentByTag("message");
        // Null when no fragment tagged "message" is attached.
        return message == null ? null : message.getmMessage();
    }

    /** Waits for the activity to start another one (any, for Object), and gives that one's intent. */
    protected static Intent waitForStarted(Activity activity, Class<?> started) {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it peeked; peeking leaves the intent queued
        // until getNextStartedActivity takes it, and Object.class accepts any activity.
        waitUntil(() -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null && (started == Object.class
                || started.getName().equals(next[0].getComponent().getClassName())));
        return shadowOf(activity).getNextStartedActivity();
    }
}
