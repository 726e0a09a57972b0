/*
 * Sells a pack of keys through in-app billing. onCreate shows the key count and price from the
 * intent extras and prepares the shared Payments helper. A click on the buy button sets the helper
 * up if needed and launches the store purchase, and onActivityResult hands the store's answer back
 * to the helper. When the purchase listener sees the expected product, it adds the bought keys to
 * the user's count, saves the total in the background, and then queries and consumes every owned
 * item.
 */
package com.zenvatec.lockapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatec.lockapp.R;
import com.zenvatec.lockapp.controller.UserController;
import com.zenvatec.lockapp.inappbillings.Payments;
import com.zenvatec.lockapp.inappbillings.utils.IabHelper;
import com.zenvatec.lockapp.inappbillings.utils.IabResult;
import com.zenvatec.lockapp.inappbillings.utils.Inventory;
import com.zenvatec.lockapp.inappbillings.utils.Purchase;
import com.zenvatec.lockapp.tasks.SetKeysAsyncTask;
import com.zenvatec.lockapp.utils.PaymentsSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase para la compra de llaves.
 */
public class BuyKeysActivity extends Activity implements View.OnClickListener {

	// Vistas de la vista.
	private TextView mLblKeysToBuy;
	private TextView mLblPrice;
	private Button mBtnBuyKeys;

	// Número de llaves a comprar.
	private String mCurrentKeys;
	private String mCurrentProductId;
	private String mPrice;
	private Payments mPayments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_keys);

		// Pongo el icono de UP.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Inicializo las vistas.
		mLblKeysToBuy = (TextView) findViewById(R.id.lblKeysToBuy);
		mLblPrice = (TextView) findViewById(R.id.lblPrice);
		mBtnBuyKeys = (Button) findViewById(R.id.btnBuyKeys);

		// Pongo los listeners.
		mBtnBuyKeys.setOnClickListener(this);

		// Obtengo el número de llaves que a comprar.
		Bundle mBundle = getIntent().getExtras();
		// All three extras are strings; the keys value must be decimal integer text because the
		// purchase listener parses it.
		mCurrentProductId = mBundle
				.getString("KEY_INAPP_PRODUCT_ID");
		mCurrentKeys = mBundle
				.getString("KEY_INAPP_KEYS_BOUGHT");
		mPrice = mBundle.getString("KEY_INAPP_KEYS_PRICE");

		// Ambos datos se ponen dentro de las vistas correspondientes.
		mLblKeysToBuy.setText(mCurrentKeys);
		mLblPrice.setText(mPrice);
		
		// InAppBilling
		PaymentsSingleton.setInAppBillingId(getResources().getString(R.string.inapp_billing_id));
		mPayments = PaymentsSingleton.getInstance();
		mPayments.setCurrentActivity(this);
		mPayments.setIabHelper();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean responseToMenu = false;
		switch (item.getItemId()) {
		case android.R.id.home: {
			super.onBackPressed();
			finish();
			responseToMenu = true;
			break;
		}
		default:
			responseToMenu = super.onOptionsItemSelected(item);
		}

		return responseToMenu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBuyKeys: {
			// Asigno el producto.
			assignProductId();

			// Inicializo los pagos.
			initPayments();
			break;
		}
		}
	}

	private void assignProductId() {

	}

	/**
	 * Se inicializa todo lo necesario para que se puedan realizar compras. Si
	 * todo está listo se empieza el pago.
	 */
	private void initPayments() {
		// When setup has not completed yet, it runs asynchronously; on success its callback marks
		// the helper enabled and starts the purchase itself, and a failed setup starts nothing.
		if (!mPayments.isTheHelperEnabled()) {
			mPayments.getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						mPayments.setHelperEnabled(true);
						purchaseItemFromStore();
					}
				}
			});
		}
		// This covers the case where the helper was already set up by an earlier purchase, so the
		// store flow starts right away.
		if(mPayments.isTheHelperEnabled()){
			purchaseItemFromStore();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the purchase request code go to the helper, and super is called only
        // when the helper does not handle them.
        if (requestCode == PaymentsSingleton.PURCHASE_CODE) {
        	// Pass on the activity result to the helper for handling
            if (!mPayments.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }
	
	/**
	 * Inicializa todo lo necesario para realizar una compra en la tienda.
	 */
	public void purchaseItemFromStore(){
		// The purchase result arrives in mPurchaseFinishedListener; an empty string is sent as the
		// developer payload.
		mPayments.getIabHelper().launchPurchaseFlow(this,
				mCurrentProductId, PaymentsSingleton.PURCHASE_CODE,
				mPurchaseFinishedListener, "");
	}

	/**
	 * Escuchador necesario para escuchar el evento de una compra.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// A failure only shows a toast. Keys are added only when the bought SKU equals the
			// product this screen was opened for, and flagEndAsync runs in every case so the
			// helper accepts the next async operation.
			if (result.isFailure()) {
				// Handle error
				Toast.makeText(
						BuyKeysActivity.this,
						getResources()
								.getString(
										R.string.payments_purchase_cannot_be_made),
						Toast.LENGTH_SHORT).show();
				
			} else if (purchase.getSku().equals(mCurrentProductId)) {
				Log.i("Info", "Compra realizada"+ result.getMessage());
				// For example, with 5 keys held and the extra "10", parseInt gives 10 and
				// setNewKeys saves 15 through SetKeysAsyncTask on the thread pool.
				setNewKeys(Integer.parseInt(mCurrentKeys));
				consumeAllUserPurchased();
			}
			
			mPayments.getIabHelper().flagEndAsync();

		}
		
	};
	
	private void consumeAllUserPurchased() {
		// Consumption happens after the keys are added, and only if the inventory query succeeds.
		mPayments.getIabHelper().queryInventoryAsync(
				new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result,
							Inventory inv) {
						if (result.isSuccess()) {
							consume(inv);
						}

					}
				});
	}

	public void consume(Inventory inv) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		try {
			// Every owned SKU is gathered, not just the one just bought, so all owned items are
			// consumed in one batch.
			for (String sku : inv.getAllOwnedSkus()) {
				purchases.add(inv.getPurchase(sku));
			}
			
			mPayments.getIabHelper().consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener(){
				@Override
				public void onConsumeMultiFinished(List<Purchase> purchases,
						List<IabResult> results) {
					for(IabResult iab : results){
						System.out.println("Resultado del consumo: "+iab.getMessage());
					}
					
				}
			});
		} catch (NullPointerException e) {
		}
	}
	
	/**
	 * Regenero las nuevas llaves del usuario.
	 */
	private void setNewKeys(int keysToAdd) {
		// Según el número de llaves que tenga, le sumo las que se
		// compraron.
		int newKeys = UserController.getCurrentKeys() + keysToAdd;

		// Guardo el nuevo número de llaves.
		new SetKeysAsyncTask(this).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, newKeys);

	}
}
