/*
 * Robolectric tests of the start screen apart from social sign-in: the intro pager and its
 * position dots, sign-up and log-in through the account form, and automatic log-in from a saved
 * account. They also cover the no-connection notice and back handling. Helpers build and idle the
 * screen, fill and submit the form, wait for a shown message, and find which dot is drawn as
 * selected. The form tests submit several times on one screen, letting each message run its course
 * before the next submit.
 */
package com.zenvatec.lockapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvatec.lockapp.AppTestBase;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.AccountController;
import com.zenvatec.lockapp.remote.AccountsWebService;
import com.zenvatec.lockapp.user.ZenvaTecUser;
import com.zenvatec.lockapp.utils.AppPreferences;
import com.zenvatec.lockapp.utils.Utils;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTestBase {

    private static StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Fills the shown account form and presses its OK. */
    private static void submit(StartActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        // The fields and the OK button are looked up on the activity, so the form must already be
        // shown.
        activity.findViewById(R.id.btnOk).performClick();
    }

    private static void expectMessage(StartActivity activity, String message) {
        waitUntil(() -> message.equals(shownMessage(activity)));
        // After the message appears, two seconds of looper time pass so its timed work is done
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int selectedDot(StartActivity activity) {
        int selected = 0;
        int[] dots = {R.id.viewPosition1, R.id.viewPosition2, R.id.viewPosition3};
        for (int dot : dots) {
            // Returns the id of the dot drawn from bg_position_selected, or 0 if none is.
            if (shadowOf(activity.findViewById(dot).getBackground()).getCreatedFromResId() == R.drawable.bg_position_selected) {
                // Fails if a second dot is also drawn as selected, so at most one can be.
                assertEquals(0, selected);
                selected = dot;
            }
        }
        return selected;
    }

    @Test
    public void pagerShowsThreeTitledPagesAndTheDotFollowsIt() {
        StartActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Set<CharSequence> titles = new HashSet<>();
        // Pages are visited from 2 down to 0, and titles are gathered from every child the pager
        // holds at each step, because the pager keeps only some pages as children. The set drops
        // titles seen twice. The loop leaves the pager on page 0.
        for (int page = 2; page >= 0; page--) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.lblTitle)).getText());
            }
        }
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(Set.of(activity.getString(R.string.pager_title), activity.getString(R.string.pager_title2),
                activity.getString(R.string.pager_title3)), titles);
        assertEquals(R.id.viewPosition1, selectedDot(activity));
        pager.setCurrentItem(2);
        // No idle comes between setCurrentItem and the check, so the dot must move right away.
        assertEquals(R.id.viewPosition3, selectedDot(activity));
    }

    @Test
    public void signUpCreatesTheAccountOrShowsWhyNot() {
        createAccount("taken@example.com", "secret");
        StartActivity activity = start();
        tapOnScreen(activity, activity.findViewById(R.id.btnSingUp));

        // Each invalid submit is matched to its message: an address without @, a 3-letter password
        // under the 4-letter minimum, and an address created above.
        submit(activity, "ana.example.com", "secret");
        expectMessage(activity, "Please enter a valid email account");
        submit(activity, "ana@example.com", "abc");
        expectMessage(activity, "Min password length: 4 letters");
        submit(activity, "taken@example.com", "other");
        expectMessage(activity, "The user is already taken!!!");
        // None of the refusals started another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        submit(activity, "ana@example.com", "secret");
        waitUntil(() -> "Hello ana@example.com!".equals(shownMessage(activity)));
        waitForStarted(activity, MainActivity.class);
        // The new account logs in with the same encrypted password, so sign-up stored it on the
        // server.
        assertTrue(new AccountController(activity).accountLogIn("ana@example.com", Utils.encryptedString("secret")));
    }

    @Test
    public void logInOpensMainAndSavesTheAccountOnlyWithTheRightPassword() {
        createAccount("ana@example.com", "secret");
        StartActivity activity = start();
        tapOnScreen(activity, activity.findViewById(R.id.btnLogIn));

        submit(activity, "ana@example.com", "wrong");
        // A wrong password shows the error and saves no account id.
        expectMessage(activity, "User or password is wrong");
        assertNull(new AppPreferences(activity).getZenvatecUserId());

        submit(activity, "ana@example.com", "secret");
        waitForStarted(activity, MainActivity.class);
        assertEquals("ana@example.com", new AppPreferences(activity).getZenvatecUserId());
    }

    @Test
    public void savedOwnOrTwitterAccountLogsInByItselfAtStart() {
        logIn("ana@example.com", "secret");
        // A saved own account logs in at start without the form.
        waitForStarted(start(), MainActivity.class);

        // After the own account is removed, the saved Twitter id, name, encrypted password and
        // picture are enough for start to log in. The server then answers success for id 42.
        ZenvaTecUser.deleteUserData(app);
        AppPreferences preferences = new AppPreferences(app);
        preferences.saveTwitterId("42");
        preferences.saveTwitterName("Ana");
        preferences.saveTwitterPassword(Utils.encryptedString("42"));
        preferences.saveTwitterPicture("http://localhost/ana.png");
        waitForStarted(start(), MainActivity.class);
        assertTrue(new AccountsWebService().getUserData("42", Utils.encryptedString("42")).contains("\"success\":true"));
    }

    @Test
    public void offlineEachButtonShowsTheNoticeWhoseButtonClosesIt() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With a null active network the screen treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StartActivity activity = start();
        // The 0 entry checks the notice already shown at start, with no tap. Every button after it
        // must bring the noConnection notice back, and the notice's OK must remove it.
        int[] buttons = {0, R.id.btnFacebook, R.id.btnGoogle, R.id.btnTwitter, R.id.btnSingUp, R.id.btnLogIn};
        for (int button : buttons) {
            if (button != 0) {
                activity.findViewById(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            Fragment notice = activity.getFragmentManager().findFragmentByTag("noConnection");
            assertNotNull(notice);
            notice.getView().findViewById(R.id.btnOk).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getFragmentManager().findFragmentByTag("noConnection"));
        }
    }

    @Test
    public void backClosesOnlyTheShownForm() {
        StartActivity activity = start();
        activity.findViewById(R.id.btnSingUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-up button shows the form fragment tagged login.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("login"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back removes only the form and keeps the screen open; the second back finishes
        // it.
        assertNull(activity.getFragmentManager().findFragmentByTag("login"));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
