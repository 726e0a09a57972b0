package com.zenvatec.lockapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zenvatec.lockapp.AppTestBase;
import com.zenvatec.lockapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTestBase {

    private StartActivity signUp(String email, String password) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.btnSingUp).performClick();
        waitUntil(() -> activity.findViewById(R.id.txtEmail) != null);
        ((EditText) activity.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnOk).performClick();
        return activity;
    }

    @Test
    public void signUpCreatesTheAccountAndOpensMain() {
        StartActivity activity = signUp("ana@example.com", "secret");
        waitUntil(() -> "Hello ana@example.com!".equals(shownMessage(activity)));
        waitForStarted(activity, MainActivity.class);
    }
}
