/*
 * Shows the user's profile picture and key balance, a set of key packs to buy, and the locks that
 * are available with their prices. The buy items are built once in onCreateView from three
 * parallel string-array resources. Each one starts BuyKeysActivity with that pack's id, quantity
 * and price. The lock views come from a CursorLoader over the Locks provider: onLoadFinished
 * stores the cursor and rebuilds the views, and onLoaderReset clears them. onAttach must run
 * first, since mActivity and mAquery are used by the view builders.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.local.Locks;
import com.zenvatec.lockapp.ui.controls.RoundedImageView;
import com.zenvatec.lockapp.utils.Utils;

public class KeysFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id; onCreateLoader and both loader callbacks act only when the id matches this value.
     */
    private final int LOADER_LIST = 1;

    private Activity mActivity;
    private AQuery mAquery;
    /**
     * Latest cursor delivered by the loader; the loader owns it, and this class only reads it and
     * never closes it.
     */
    private Cursor mCursor;

    private RoundedImageView mImgUser;
    private TextView mLblKeysOwned;
    /**
     * Container that createLocks fills and deleteLocks empties.
     */
    private LinearLayout mLayoutScrollLocks;
    /**
     * RelativeLayout that receives the buy items; it must hold a child with id viewSeparator,
     * because the items are placed to its left and right.
     */
    private RelativeLayout mLayoutBuyKeys;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // AQuery bound to the activity loads the remote images for the profile picture and the
        // lock items.
        mAquery = new AQuery(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_keys, container, false);
        mImgUser = (RoundedImageView) v.findViewById(R.id.imgUser);
        mLblKeysOwned = (TextView) v.findViewById(R.id.lblKeysOwned);
        mLayoutScrollLocks = (LinearLayout) v.findViewById(R.id.layoutScrollLocks);
        mLayoutBuyKeys = (RelativeLayout) v.findViewById(R.id.layoutBuyKeys);
        // The loader is registered with this fragment's LoaderManager under LOADER_LIST, so it ends
        // with the fragment: a sync after the user has left this screen delivers to nobody.
        getLoaderManager().initLoader(LOADER_LIST, null, this);
        // initUI needs the views found above, so it runs after them.
        initUI();
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With the flag turned off, this fragment adds no items to the activity's options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(false);
    }

    private void initUI() {
        // USER PICTURE
        String profilePicture = UserController.getCurrentProfilePicture();
        // With no picture URL, the bundled user icon is shown on the button background and nothing
        // is loaded.
        if(profilePicture == null) {
            mImgUser.setBackgroundResource(R.drawable.bg_buttons);
            mImgUser.setImageResource(R.drawable.user_icon);
        } else {
            // The two true flags turn on AQuery's memory and file caches, so the picture can be
            // shown again without a new download.
            mAquery.id(mImgUser).image(UserController.getCurrentProfilePicture(), true, true, 0, 0, null, -1);
        }

        // KEYS OWNED
        mLblKeysOwned.setText(UserController.getCurrentKeys() + "");

        // BUY KEYS
        createBuyItems();
    }

    /**
     * Adds one buy item per entry of products_keys_quantity; products_price and products_id are
     * read at the same index, so both arrays need at least as many entries or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private void createBuyItems() {
        String[] productsKeysQuantity = mActivity.getResources().getStringArray(R.array.products_keys_quantity);
        String[] productsKeysPrice = mActivity.getResources().getStringArray(R.array.products_price);
        final String[] productsIds = mActivity.getResources().getStringArray(R.array.products_id);

        // Each item is 145dp tall while rows are spaced 150dp apart, which leaves a 5dp gap
        // between rows.
        final int dpItemHeight = (int) Utils.dpToPx(145, mActivity);
        final int dpMargin = (int) Utils.dpToPx(5, mActivity);
        final int dpMarginItemHeight = (int) Utils.dpToPx(150, mActivity);

        final int separatorHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.keys_fragment_line_separator_height);
        final int separatorHeightButton = mActivity.getResources().getDimensionPixelOffset(R.dimen.line_separator_height);
        final int separatorGrayHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.keys_fragment_line_gray_separator_height);

        // Colours and sizes are resolved once here rather than on each pass of the loop.
        final int colorFuchsia = mActivity.getResources().getColor(R.color.fuchsia);
        final int colorDarkGray = mActivity.getResources().getColor(R.color.dark_gray);
        final int colorLightGray = mActivity.getResources().getColor(R.color.light_gray);
        final int colorWhite = mActivity.getResources().getColor(android.R.color.white);

        final int dpBuyButtonHeight = (int) Utils.dpToPx(33, mActivity);
        // Row counter: it grows after each odd item, so it always holds the row index of the item
        // being placed.
        int numberRelativeLayout = 0;

        for (int i = 0; i < productsKeysQuantity.length; i++) {
            // Final copy of i for the click listener, which runs later and needs this item's
            // index.
            final int position = i;

            // VIEW SEPARATOR
            LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight);
            View viewSeparator = new View(mActivity);
            viewSeparator.setBackgroundColor(colorFuchsia);
            viewSeparator.setLayoutParams(separatorLayoutParams);

            // TEXTVIEW QUANTITY KEYS
            LinearLayout.LayoutParams lblQuantityKeysLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lblQuantityKeysLayoutParams.topMargin = dpMargin;
            lblQuantityKeysLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            TextView lblQuantityKeys = new TextView(mActivity);
            lblQuantityKeys.setText(productsKeysQuantity[i]);
            lblQuantityKeys.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            // The key icon sits to the right of the quantity, with 5dp of padding between them.
            lblQuantityKeys.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.black_key_icon, 0);
            lblQuantityKeys.setCompoundDrawablePadding(dpMargin);
            lblQuantityKeys.setLayoutParams(lblQuantityKeysLayoutParams);

            // TEXTVIEW PRICE
            LinearLayout.LayoutParams lblPriceLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lblPriceLayoutParams.topMargin = dpMargin;
            TextView lblPrice = new TextView(mActivity);
            lblPrice.setText(productsKeysPrice[i]);
            lblPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            lblPrice.setTextColor(colorFuchsia);
            lblPrice.setTypeface(Typeface.DEFAULT_BOLD);
            lblPrice.setGravity(Gravity.CENTER_HORIZONTAL);
            lblPrice.setPadding(dpMargin, dpMargin, dpMargin, dpMargin);
            lblPrice.setBackgroundColor(colorDarkGray);
            lblPrice.setLayoutParams(lblPriceLayoutParams);

            // VIEW SEPARATOR
            LinearLayout.LayoutParams separatorSecondLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorHeightButton);
            View viewSeparatorSecond = new View(mActivity);
            viewSeparatorSecond.setBackgroundColor(colorFuchsia);
            viewSeparatorSecond.setLayoutParams(separatorSecondLayoutParams);

            // BUTTON BUY
            LinearLayout.LayoutParams btnBuyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpBuyButtonHeight);
            btnBuyLayoutParams.leftMargin = dpMargin;
            btnBuyLayoutParams.topMargin = dpMargin;
            btnBuyLayoutParams.rightMargin = dpMargin;
            btnBuyLayoutParams.bottomMargin = dpMargin;
            btnBuyLayoutParams.gravity = Gravity.CENTER;
            Button btnBuy = new Button(mActivity);
            btnBuy.setBackgroundResource(R.drawable.bg_buttons_buy);
            btnBuy.setText(R.string.keys_btn_buy);
            btnBuy.setTextColor(colorWhite);
            btnBuy.setTypeface(Typeface.DEFAULT_BOLD);
            btnBuy.setLayoutParams(btnBuyLayoutParams);
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras carry this pack's product id, key count and price as the strings
                    // from the resources; getActivity() is read when the click happens, not when
                    // the item is built.
                    Intent i = new Intent(getActivity(), BuyKeysActivity.class);
                    i.putExtra("KEY_INAPP_PRODUCT_ID", productsIds[position]);
                    i.putExtra("KEY_INAPP_KEYS_BOUGHT", productsKeysQuantity[position]);
                    i.putExtra("KEY_INAPP_KEYS_PRICE", productsKeysPrice[position]);
                    getActivity().startActivity(i);
                }
            });

            // VIEW SEPARATOR
            LinearLayout.LayoutParams separatorGrayLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorGrayHeight);
            View viewSeparatorGray = new View(mActivity);
            viewSeparatorGray.setBackgroundColor(colorLightGray);
            viewSeparatorGray.setLayoutParams(separatorGrayLayoutParams);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpItemHeight);
            // Worked example: items 0 and 1 get topMargin 0, items 2 and 3 get 150dp, and item 4
            // gets 300dp.
            relativeLayoutParams.topMargin = dpMarginItemHeight * numberRelativeLayout;

            // Two items per row: even items left of the separator, odd items right of it
            if (i % 2 == 0) {
                // The 5dp right margin keeps the left column off the separator; the odd branch
                // mirrors it with a left margin.
                relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.viewSeparator);
                relativeLayoutParams.rightMargin = dpMargin;
            } else {
                relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.viewSeparator);
                relativeLayoutParams.leftMargin = dpMargin;
                // Only odd items advance the row, so an odd count leaves the last item alone in
                // the left column.
                numberRelativeLayout++;
            }

            // Children stack top to bottom in the order they are added below.
            LinearLayout linearLayout = new LinearLayout(mActivity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(relativeLayoutParams);
            linearLayout.addView(viewSeparator);
            linearLayout.addView(lblQuantityKeys);
            linearLayout.addView(lblPrice);
            linearLayout.addView(viewSeparatorSecond);
            linearLayout.addView(btnBuy);
            linearLayout.addView(viewSeparatorGray);

            mLayoutBuyKeys.addView(linearLayout);
        }
    }

    /**
     * Builds the row anew: it stays empty when the cursor is empty. Otherwise it holds one
     * image-and-price item per row, following the cursor's price order.
     */
    private void createLocks() {
        // Clearing first makes each delivery replace the old lock views instead of adding to them.
        deleteLocks();
        // moveToFirst also rewinds a cursor that may have been read before, so every rebuild
        // starts at the first row.
        if(mCursor.moveToFirst()) {

            final int dpPadding = (int) Utils.dpToPx(10, mActivity);
            // The image box is 40dp square; with 10dp of padding on each side, the picture itself
            // gets 20dp.
            final int dpItemSize = (int) Utils.dpToPx(40, mActivity);
            final int dpMargin = (int) Utils.dpToPx(10, mActivity);
            final int grayColor = mActivity.getResources().getColor(R.color.light_gray);
            final String freeText = getActivity().getResources().getString(R.string.lock_price_free);

            do {
                // Column indexes are looked up by name on each row; a missing column gives -1.
                String imgUrl = mCursor.getString(mCursor.getColumnIndex("locks_image_url"));
                int lockPrice = mCursor.getInt(mCursor.getColumnIndex("locks_price"));

                // IMAGE VIEW
                LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(dpItemSize, dpItemSize);
                ImageView iv = new ImageView(mActivity);
                iv.setBackgroundResource(R.drawable.bg_locks_box);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setPadding(dpPadding, dpPadding, dpPadding, dpPadding);
                iv.setLayoutParams(ivLayoutParams);

                // AQUERY
                mAquery.id(iv).image(imgUrl, true, true, 0, 0, null, -1);

                // TEXTVIEW
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                TextView lblPrice = new TextView(mActivity);
                // A price of 0 shows the free text without the key icon; any other price shows the
                // number followed by the grey key icon.
                if(lockPrice == 0) {
                    lblPrice.setText(freeText);
                } else {
                    // Joining with an empty string turns the int into text; setText(int) would
                    // treat the number as a string resource id.
                    lblPrice.setText(lockPrice + "");
                    lblPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_key, 0);
                }
                lblPrice.setTextColor(grayColor);
                lblPrice.setLayoutParams(textLayoutParams);

                // LINEAR LAYOUT
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.leftMargin = dpMargin;
                linearLayoutParams.rightMargin = dpMargin;
                LinearLayout linearLayout = new LinearLayout(mActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.addView(iv);
                linearLayout.addView(lblPrice);

                // ADD TO LAYOUT
                mLayoutScrollLocks.addView(linearLayout);
            } while (mCursor.moveToNext());
        }
    }

    /**
     * Shared by createLocks, before each rebuild, and by onLoaderReset.
     */
    private void deleteLocks() {
        mLayoutScrollLocks.removeAllViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than LOADER_LIST.
        CursorLoader loader = null;
        if(id == LOADER_LIST) {
            String selection = "locks_is_available = ?";
            String[] selectionArgs = { "1" };
            String orderBy = "locks_price ASC";
            // A null projection returns all columns; only rows whose locks_is_available is 1 are
            // selected, cheapest first, which is the order createLocks lays them out in.
            loader = new CursorLoader(mActivity, Locks.CONTENT_URI, null, selection, selectionArgs, orderBy);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the lock loader is handled; deliveries for other ids are ignored.
        if(loader.getId() == LOADER_LIST) {
            // A null cursor leaves the views from the previous delivery in place.
            if (cursor != null) {
                mCursor = cursor;
                createLocks();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(loader.getId() == LOADER_LIST) {
            // The cursor behind the lock views is going away, so its views are removed; mCursor
            // keeps the old reference, but nothing reads it until the next onLoadFinished.
            deleteLocks();
        }
    }

}
