/*
 * Calls three public entry points directly, each in its own Robolectric application: the in-app
 * product list, the rows of the social share adapter, and the Facebook share when it has no
 * network. Each test builds its own objects, so they share no state and can run in any order.
 */
package com.zenvatec.lockapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvatec.lockapp.purchase.InAppProducts;
import com.zenvatec.lockapp.ui.adapter.SocialShareAdapter;
import com.zenvatec.lockapp.utils.FacebookUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The public calls that nothing in the app calls. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void productsComeFromTheArraysByOneIndex() {
        // Each product is flattened to "id quantity price", so one list comparison checks both the
        // order and that the three values stay paired per entry. For example, the second entry
        // must read keys_25, 25 and US$ 1.99 together.
        List<String> products = new ArrayList<>();
        for (InAppProducts product : new InAppProducts(RuntimeEnvironment.getApplication()).products()) {
            products.add(product.getId() + " " + product.getKeysQuantity() + " " + product.getPrice());
        }
        assertEquals(List.of("keys_10 10 US$ 0.99", "keys_25 25 US$ 1.99", "keys_60 60 US$ 3.99",
                "keys_150 150 US$ 7.99"), products);
    }

    @Test
    public void socialShareAdapterShowsEachLabelWithItsIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] labels = {"Facebook", "Google+", "Twitter"};
        int[] icons = {R.drawable.ic_facebook, R.drawable.ic_google_app, R.drawable.ic_twitter};
        // Only labels are passed and the last argument is null, so each row's icon has to be
        // picked from its position alone: row 0 expects ic_facebook and row 2 expects ic_twitter.
        SocialShareAdapter adapter = new SocialShareAdapter(activity, R.layout.item_social_share, labels, null);
        for (int i = 0; i < labels.length; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.lblSocialShare)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.imgSocialShareIcon);
            // getCreatedFromResId reports which resource the shadow drawable was loaded from, so
            // the icon is compared by identity rather than by its pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void facebookShareWithoutNetworkEndsInTheErrorToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookUtils facebookUtils = new FacebookUtils();
        facebookUtils.init(activity);
        // With no network the share has to fail, and the wait passes once the text of the most
        // recent toast equals the error_sharing string.
        facebookUtils.shareBridge("Pont des Arts", "http://localhost/app", "http://localhost/bridge.png");
        AppTestBase.waitUntil(() -> activity.getString(R.string.error_sharing).equals(ShadowToast.getTextOfLatestToast()));
    }
}
