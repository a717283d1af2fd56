/*
 * Feeds a ListView with inbox rows, but shows only the leading items whose times fall within a
 * window of whole weeks counted back from the first item's time. calcVisibleCount moves that
 * window forward and sets the row count that getCount reports. Callers widen it through
 * increaseVisibleWeek, which also redraws, or through setVisibleWeek, which does not. Both getView
 * and the window math read item times through calcDate, which parses the stored string and shifts
 * it. In edit mode a selection mark, read from Constants.checkListInbox at the same position,
 * takes the place of the attachment clip.
 */
package com.mail.voicemail.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mail.voicemail.Constants;
import com.mail.voicemail.R;
import com.mail.voicemail.dao.Inbox;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SubInboxAdapter extends BaseAdapter {
    Activity mActivity;

    List<Inbox> listInbox;
    boolean isEdit;
    /**
     * One week in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000.
     */
    long WEEK_MILISECOND = (long) 1000 * 60 * 60 * 24 * 7; 
    
    /**
     * Number of leading items getCount reports; it starts at 0, so no rows show until
     * calcVisibleCount runs.
     */
    int visibleCount;
    /**
     * Window width in weeks back from item 0; after each calcVisibleCount it already holds the
     * width needed to reach the first hidden item.
     */
    int visibleWeekCount;
    
    private int selectedIndex;

    public SubInboxAdapter(Activity activity, List<Inbox> list, boolean isEdit) {
        mActivity = activity;

        listInbox = list;
        this.isEdit = isEdit;
        
        this.visibleCount = 0;
        this.visibleWeekCount = 1;
        
        selectedIndex = -1;
        
    }
    
    /**
     * Adds items from visibleCount onward while each is no more than visibleWeekCount weeks older
     * than item 0, stopping at the first that is older. If none was added, it widens the window to
     * reach that item and scans again. Returns the week count that was in force, or 0 once the
     * scan reaches the end. Example: items 0, 3 and 10 days old with a one-week window show two
     * rows, set the window to 2 and return 1; the next call shows all three and returns 0.
     */
    public int calcVisibleCount() {
    	Date dFirst = calcDate(0);
    	if (dFirst == null)return visibleWeekCount;
    	int retValue = 0;
    	int pos = visibleCount;
    	int nWeekCount = 0;
    	long time_deff = 0;
    	Date dCurrent;
    	
    	// Repeat while no further item has become visible
    	while (visibleCount == pos) {
	    	for (pos = visibleCount; pos < listInbox.size(); pos++) {
	    		dCurrent = calcDate(pos);
	    		time_deff = dFirst.getTime() - dCurrent.getTime();
	    		// Item pos is outside the window; pos keeps its index and time_deff keeps its age
	    		// for the widening below.
	    		if (time_deff > WEEK_MILISECOND * visibleWeekCount)
	    			break;
	    	}
	    	
	    	if (pos == listInbox.size())
	    		break;
	    	
	    	// Whole weeks between item 0 and the first item outside, plus one, give a window that
	    	// includes it: 10 days gives 1 and a new width of 2.
	    	nWeekCount = (int)(time_deff / WEEK_MILISECOND);
	    	retValue = visibleWeekCount;
	    	visibleWeekCount = nWeekCount + 1;

    	}
    	
    	visibleCount = pos; 							
    	return retValue;
    }
    
    /**
     * Shows the next block of items and redraws; the result is 0 once every item is visible.
     */
    public int increaseVisibleWeek() {
    	int cnt = calcVisibleCount();
    	notifyDataSetChanged();
    	
    	return cnt;
    }
    
    /**
     * Sets the window width and recounts the visible items, but does not call
     * notifyDataSetChanged.
     */
    public void setVisibleWeek(int cnt) {
    	visibleWeekCount = cnt;
    	calcVisibleCount();
    }
    
    public void setSelectedIndex(int ind) {
    	selectedIndex = ind;
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleCount;
    }

    @Override
    public Object getItem(int position) {
        return listInbox.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // ---get a View to display data(position) in the ListView---
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_sub_inbox, null);
            viewHolder = new ViewHolder();
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.textViewDateSubinboxRow);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.textViewTimeSubinboxRow);
            viewHolder.imgRead = (ImageView) convertView.findViewById(R.id.imageViewSubInbox);
            viewHolder.imgEdit = (ImageView) convertView.findViewById(R.id.imageViewInboxEdit);
            viewHolder.imgPaperClip = (ImageView) convertView.findViewById(R.id.imageViewPaperClip);
            viewHolder.relativeMain = (RelativeLayout) convertView.findViewById(R.id.subrow_layout);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.imgRead.setVisibility(View.VISIBLE);
        viewHolder.txtDate.setVisibility(View.VISIBLE);
        viewHolder.txtTime.setVisibility(View.VISIBLE);

        // In edit mode the selection mark replaces the clip; otherwise the clip shows only for
        // voice files whose name lacks ".wav".
        if (isEdit) {
            viewHolder.imgEdit.setVisibility(View.VISIBLE);
            viewHolder.imgPaperClip.setVisibility(View.GONE);
        } else {
            viewHolder.imgEdit.setVisibility(View.GONE);
            String fileName = listInbox.get(position).getVoiceFile();
            if (fileName.toLowerCase().contains(".wav"))
                viewHolder.imgPaperClip.setVisibility(View.GONE);
            else
                viewHolder.imgPaperClip.setVisibility(View.VISIBLE);

        }
        
        if (selectedIndex == -1 || position != selectedIndex) {
        	viewHolder.relativeMain.setBackgroundColor(Color.TRANSPARENT);
        }else
        	viewHolder.relativeMain.setBackgroundResource(R.drawable.listitem_background); 

        SimpleDateFormat sdDest;
        SimpleDateFormat stDest;
        
        // Uses the same shifted time as calcVisibleCount, formatted in the device's default zone.
        Date dFinal = calcDate(position);
        
        
        sdDest = new SimpleDateFormat("dd MMM yyyy");
        stDest = new SimpleDateFormat("h:mm a");
        viewHolder.txtDate.setText(sdDest.format(dFinal));
        viewHolder.txtTime.setText(stDest.format(dFinal));
        if (listInbox.get(position).getIsRead().equalsIgnoreCase("Y"))
            viewHolder.imgRead.setImageResource(R.drawable.ballon);
        else
            viewHolder.imgRead.setImageResource(R.drawable.ballon_1);

        // A value of 0 at this position means the row is not checked.
        if (Constants.checkListInbox.get(position) == 0)
            viewHolder.imgEdit.setImageResource(R.drawable.unselected);
        else
            viewHolder.imgEdit.setImageResource(R.drawable.selected_red);
        return convertView;

    }
    
    /**
     * Parses the stored "yyyy-MM-dd HH:mm:ss" string in the device zone, then adds that zone's
     * offset and seven hours. Example: a stored 10:00 on a device two hours ahead of UTC is shown
     * as 7:00 PM. Returns null if position is past the end or the string fails to parse.
     */
    private Date calcDate(int position) {
    	if (listInbox.size() <= position)
    		return null;

        try {        	
        	Calendar cal = Calendar.getInstance();

            DateFormat formatterDest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatterDest.setTimeZone(cal.getTimeZone());
           
            Date dDest = formatterDest.parse(listInbox.get(position).getDateTime());
            
            

            TimeZone tz = TimeZone.getDefault();
            
            
            // Shift by the local offset plus a fixed seven hours
            long nOffset = tz.getOffset(dDest.getTime());
            long nExtraDate = (long) 1000 * 3600 * 7;
            long nAdded = nOffset + nExtraDate;
            long nFinal = dDest.getTime() + nAdded;
            
            Date dFinal = new Date(nFinal);
           

            
            return dFinal;
            

        } catch (ParseException e) {

            e.printStackTrace();
        }
		return null;
    }

    // Holds the row's child views so they are looked up only once
    static class ViewHolder {
        public TextView txtTime;
        public TextView txtDate;
        ImageView imgRead;
        ImageView imgEdit;
        ImageView imgPaperClip;
        public RelativeLayout relativeMain;
    }

    /**
     * Subtracts the from-zone offset minus the to-zone offset at dt: with +2 h and -5 h the result
     * is seven hours earlier. Unrecognised zone IDs resolve to GMT.
     */
    public static Date convertFromOneTimeZoneToOhter(Date dt, String fromTimeZone, String toTimeZone) {
        // Source timezone
        TimeZone fromTimezone = TimeZone.getTimeZone(fromTimeZone);
        // destination timezone
        TimeZone toTimezone = TimeZone.getTimeZone(toTimeZone);
        // From TimeZone Date
        long fromTimezoneTime = fromTimezone.getOffset(dt.getTime());
        // TO TimeZone Date
        long toTimezoneTime = toTimezone.getOffset(dt.getTime());
        // Time Zone Difference
        long offset = fromTimezoneTime - toTimezoneTime;
        // Set Time Zone Difference
        long convertedTime = dt.getTime() - offset;
        Date convertedDate = new Date(convertedTime);

        return convertedDate;
    }

}
