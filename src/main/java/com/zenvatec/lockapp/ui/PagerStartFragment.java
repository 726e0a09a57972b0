/*
 * Fills one page of the start pager: the page number in the arguments picks one of three title and
 * description pairs and writes it into the two labels.
 */
package com.zenvatec.lockapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvatec.lockapp.R;

public class PagerStartFragment extends Fragment {

	/**
	 * Argument key for the page number, which should be 1, 2 or 3.
	 */
	public static String PAGER_NUMBER = "PAGER_NUMBER";
	
	private TextView label;
	private TextView description;
	private String title1;
	private String text1;
	private String title2;
	private String text2;
	private String title3;
	private String text3;
	private int pagerNumber;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pager_start, container, false);
		
		label = (TextView) view.findViewById(R.id.lblTitle);
		description = (TextView) view.findViewById(R.id.lblDescription);
		
		// A missing number gives 0, which matches no case, so the layout's own text stays.
		pagerNumber = getArguments().getInt(PAGER_NUMBER, 0);		
		fillWithText();
		
		return view;
	}
	
	private void fillWithText() {
		// Each case loads only its own pair; any number other than 1 to 3 leaves both labels
		// untouched.
		switch (pagerNumber) {
		case 1:
			title1 = getResources().getString(R.string.pager_title);
			text1 = getResources().getString(R.string.pager_description);
			label.setText(title1);
			description.setText(text1);
			break;
		case 2:
			title2 = getResources().getString(R.string.pager_title2);
			text2 = getResources().getString(R.string.pager_description2);
			label.setText(title2);
			description.setText(text2);
			break;
		case 3:
			title3 = getResources().getString(R.string.pager_title3);
			text3 = getResources().getString(R.string.pager_description3);
			label.setText(title3);
			description.setText(text3);
			break;
		}
	}
}
