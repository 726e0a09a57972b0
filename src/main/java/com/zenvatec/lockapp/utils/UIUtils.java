/*
 * Shows a message fragment over the view with id root and hides the soft keyboard. A message
 * fragment already present under the shared tag is updated and re-animated instead of adding a
 * second one.
 */
package com.zenvatec.lockapp.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.ui.ShowMessageFragment;

public class UIUtils {

    /**
     * Tag used both to look up and to add the message fragment, so the two must match.
     */
    private static final String MESSAGE = "message";

    public static void addMessageFragment(FragmentManager manager, ShowMessageFragment fragment) {
        Fragment f = manager.findFragmentByTag(MESSAGE);
        // When one is found, the passed fragment is never attached and only its message text is
        // used.
        if (f != null) {
            // The shown fragment takes the caller's message, whichever instance the caller holds.
            ShowMessageFragment shown = (ShowMessageFragment) f;
            shown.setMessage(fragment.getmMessage());
            shown.showMessageAnimation();
        } else {
            // Opens the messages fragment
            manager.beginTransaction()
                    .setCustomAnimations(R.animator.fragment_show_message_anim_in, 0, 0, R.animator.fragment_show_message_anim_out)
                    .add(R.id.root, fragment, MESSAGE).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager im = (InputMethodManager) context.getSystemService (Context.INPUT_METHOD_SERVICE);
        // Flags 0 sets no extra hide condition; the token ties the request to the window that
        // holds view.
        im.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
}
