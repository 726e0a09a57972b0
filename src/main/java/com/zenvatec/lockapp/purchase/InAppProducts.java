/*
 * Builds the list of purchasable products from three parallel string-array resources, and also
 * serves as the value object for each product. An instance made with a Context acts as the
 * factory: products() reads the id, keys-quantity and price arrays and pairs their entries by
 * index into new instances without a Context that only carry those three strings.
 */
package com.zenvatec.lockapp.purchase;

import android.content.Context;

import com.zenvatec.lockapp.R;

import java.util.ArrayList;

public class InAppProducts
{
	/**
	 * Only the public constructor sets this. products() dereferences it, so call products() only
	 * on a factory instance and never on the items it returns.
	 */
	private Context mContext;
	
	private String mId;
	private String mPrice;
	private String mKeysQuantity;
	
	private InAppProducts()
	{
		//Empty on purpose
	}
	
	public InAppProducts(Context context)
	{
		mContext = context;
	}
	
	public ArrayList<InAppProducts> products()
	{
		ArrayList<InAppProducts> products = new ArrayList<InAppProducts>();
		
		String [] inAppsIds = mContext.getResources().getStringArray(R.array.products_id);
		String [] inAppsKeysQuantity = mContext.getResources().getStringArray(R.array.products_keys_quantity);
		String [] inAppsPrices = mContext.getResources().getStringArray(R.array.products_price);
		
		// The id array sets the count, and the other two arrays must be at least as long or
		// indexing them throws ArrayIndexOutOfBoundsException. Entry 0 of each array forms the
		// first product, entry 1 the second, and so on.
		for (int i = 0; i < inAppsIds.length; i++)
		{
			InAppProducts product = new InAppProducts();
			
			product.setId(inAppsIds[i]);
			product.setKeysQuantity(inAppsKeysQuantity[i]);
			product.setPrice(inAppsPrices[i]);
			
			products.add(product);
		}
		
		return (products);
	}

	/**
	 * @return the mId
	 */
	public String getId()
	{
		return mId;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id)
	{
		this.mId = id;
	}

	/**
	 * @return the mPrice
	 */
	public String getPrice()
	{
		return mPrice;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(String price)
	{
		this.mPrice = price;
	}

	/**
	 * @return the mKeysQuantity
	 */
	public String getKeysQuantity()
	{
		return mKeysQuantity;
	}

	/**
	 * @param keysQuantity the keys quantity to set
	 */
	public void setKeysQuantity(String keysQuantity)
	{
		this.mKeysQuantity = keysQuantity;
	}
	
}
