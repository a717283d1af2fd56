package com.mail.voicemail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomListIndex extends Activity {

	private static final String TAG = CustomListIndex.class.getSimpleName();

	protected GestureDetector mGestureDetector;
	/**
	 * These are static, so the last touch position is shared by every instance.
	 */
	protected static float sideIndexX;
	protected static float sideIndexY;
	protected int totalListSize = 0;

	/**
	 * Set by getDisplayListOnChange and read by displayListItem, so that call must come first.
	 */
	private static String selected;
	protected int sideIndexHeight;
	private int indexListSize;
	private ArrayList<Object[]> indexList = null;
	private Dialog parent;
	
	protected List<Integer> dealList = new ArrayList<Integer>();
	protected List<Integer> dealListInvite = new ArrayList<Integer>();

	protected View.OnClickListener onClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parent = null;
		Log.i(TAG, TAG);
	}
	
    public void setParent(Dialog dialog) {
    	parent = dialog;
    }

	/**
	 * Puts a one-letter heading before each run of names with a new first letter, as the invite
	 * list does, and notes each heading in dealList. indexedValues gets the value for every row
	 * (the letter for a heading) and indexedChecks 0 for a name and -1 for a heading.
	 */
	protected ArrayList<String> getIndexedList(List<String> listNames, List<String> listValues,
			List<String> indexedValues, List<Integer> indexedChecks) {
		dealList.clear();
		indexedValues.clear();
		indexedChecks.clear();
		ArrayList<String> l = new ArrayList<String>();
		String idx2 = null;
		for (int i = 0; i < listNames.size(); i++) {
			String temp = listNames.get(i);
			String idx1 = temp.substring(0, 1).toLowerCase();
			if (!(idx1.equalsIgnoreCase(idx2))) {
				idx2 = idx1;
				l.add(idx1.toUpperCase());
				indexedValues.add(idx1.toUpperCase());
				indexedChecks.add(-1);
				dealList.add(i);
			}
			l.add(temp);
			indexedValues.add(listValues.get(i));
			indexedChecks.add(0);
		}
		return l;
	}

	/**
	 * Maps the last touch on the side index to a list row. Example: a height of 500 px with 20
	 * entries gives 25 px each, so y = 130 picks entry 5. The row is dealList.get(5) + 5, capped
	 * at totalListSize.
	 */
	public void displayListItem() {
		// compute number of pixels for every side index item
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
		
		// compute the item index for given event position belongs to
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
		if (selected.equalsIgnoreCase("VmailContacts")) {
			ListView lv;
			// With a dialog set, views are found in it rather than in this activity.
			if (parent!=null) {
				lv = (ListView)parent.findViewById(R.id.listViewAllContacts);
			} else {
				lv = (ListView) findViewById(R.id.listViewAllContacts);
				
			}
			
			if(itemPosition<0)
			{
				itemPosition=0;
			}else if(itemPosition>=dealList.size())
			{
				itemPosition=dealList.size()-1;
			}
			
			int listLocation=dealList.get(itemPosition)+ itemPosition;
			if(listLocation>totalListSize) {
				listLocation=totalListSize;
			}
			lv.setSelection(listLocation);

		} else {
			ListView lv;
			if (parent!=null) {
				lv = (ListView)parent.findViewById(R.id.listViewInviteContacts);
			} else {
				lv = (ListView) findViewById(R.id.listViewInviteContacts);
				
			}
			
			if(itemPosition<0)
			{
				itemPosition=0;
			}else if(itemPosition>=dealListInvite.size())
			{
				itemPosition=dealListInvite.size()-1;
			}

			int listLocation=dealListInvite.get(itemPosition)+ itemPosition;
			if(listLocation>totalListSize) {
				listLocation=totalListSize;
			}
			lv.setSelection(listLocation);
		}
	}


	/**
	 * Groups consecutive equal letters into {letter, first index, last index}. Example: A,A,B,C,C
	 * gives {A,0,1}, {B,2,2}, {C,3,4}. Equal letters must be adjacent or a letter appears twice;
	 * the comparison is case-sensitive.
	 */
	private ArrayList<Object[]> getListArrayIndex(String[] letters) {
		// List that holds the objects to return
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();

		// Temp object that holds one index item (String:text, int:listpos,
		// int:sectionpos)
		Object[] tmpIndexItem = null;

		// Lets temporary save the current saved letter
		String tmpLetter = "";

		// Keeps the last section "position"
		int tmpPos = 0;

		for (int j = 0; j < letters.length; j++) {
			String currentLetter = letters[j];

			if (!currentLetter.equals(tmpLetter)) {
				tmpIndexItem = new Object[] { tmpLetter, Integer
						.valueOf(tmpPos - 1), j - 1 };
				tmpLetter = currentLetter;
				tmpPos = j + 1;
				tmpIndexList.add(tmpIndexItem);
			}
		}
		tmpIndexItem = new Object[] { tmpLetter, Integer.valueOf(tmpPos - 1),
				letters.length - 1 };
		tmpIndexList.add(tmpIndexItem);

		if (tmpIndexList != null && tmpIndexList.size() > 0) {
			// Drops the placeholder entry that the first iteration adds for the empty starting
			// letter. With no letters, the result is empty.
			tmpIndexList.remove(0);
		}

		return tmpIndexList;
	}


	public void getDisplayListOnChange(List<String> listSelected, String selected) {
		CustomListIndex.selected = selected;
		
		LinearLayout sideIndex = null;
		if (selected.equalsIgnoreCase("VmailContacts")) {
			if (parent != null) {
			    sideIndex = (LinearLayout)parent.findViewById(R.id.sideIndex);
			} else {
			    sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
			}
		} else {
			if (parent != null) {
			    sideIndex = (LinearLayout)parent.findViewById(R.id.sideIndexInvite);
			} else {
			    sideIndex = (LinearLayout) findViewById(R.id.sideIndexInvite);
			}
		}
		
		sideIndexHeight = sideIndex.getHeight();
		Log.d("sideIndexHeight",""+sideIndexHeight);
		// The layout has no height before it is measured, so the display height minus a fixed
		// margin is used instead.
		if (sideIndexHeight == 0) {
			Display display = getWindowManager().getDefaultDisplay();
			if (parent!=null) {
				sideIndexHeight = display.getHeight()-100;
			} else {
				sideIndexHeight = display.getHeight()-180;
			}
		}
		// clear all layout
		sideIndex.removeAllViews();

		String[] letters = new String[listSelected.size()];
		int j = 0;
		for (String cName: listSelected) {
			// Each name must be non-empty, since substring(0, 1) throws otherwise.
			letters[j++] = cName.substring(0, 1);
		}
		
		indexList = getListArrayIndex(letters);
		indexListSize = indexList.size();
		int indexMaxSize = (int) Math.floor(sideIndexHeight / 25);
		int tmpIndexListSize = indexListSize;

		double delta = 0.0;
		if (indexListSize != 0) {
			// This is always 1 because both sizes are equal, so the loop adds one label per index
			// entry.
			delta = indexListSize / tmpIndexListSize;
		}
		double counter = 1.0;

		while (counter <= indexListSize) {

			String tmpLetter = indexList.get((int) counter - 1)[0].toString();
			TextView tmpTV = new TextView(this);
			tmpTV.setText(tmpLetter);
			Log.d("tmpLetter",tmpLetter);
			tmpTV.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			tmpTV.setLayoutParams(params);
			sideIndex.addView(tmpTV);

			counter += delta;
		}

		
		sideIndex.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// when the user scrolls within the side index,
				// compute the coordinates where the user has scrolled to
				sideIndexX = event.getX();
				sideIndexY = event.getY();

				// and display a proper item from the list
				displayListItem();

				// Taking the down event lets the moves of a drag follow.
				return true;
			}
		});


	}
}
