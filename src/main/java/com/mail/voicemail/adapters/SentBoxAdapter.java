/*
 * Shows the sent messages in Constants.sentboxList a few weeks at a time: getCount returns only
 * visibleCount, the number of leading items whose time lies within visibleWeekCount weeks of item
 * 0's time. calcVisibleCount moves that window forward, increaseVisibleWeek runs it and refreshes
 * the list, and setVisibleWeek sets the window before recomputing. Each row shows the recipients,
 * the date and time from calcDate, an edit check or an attachment clip, and a highlight for the
 * selected index.
 */
package com.mail.voicemail.adapters;

import android.app.Activity;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SentBoxAdapter extends BaseAdapter {

	Activity mActivity;
	boolean isEdit;
	/**
	 * A value of -1 means no row is highlighted.
	 */
	private int selectedIndex;
	int visibleCount;	
	int visibleWeekCount;
	
	/**
	 * This is 604,800,000 ms, which still fits in int arithmetic.
	 */
	long WEEK_MILISECOND = 7 * 24 * 3600 * 1000;			// one week at milisecond
	
	public SentBoxAdapter(Activity mActivity,boolean isSentBoxEdit) {
		
		this.mActivity = mActivity;
		this.isEdit = isSentBoxEdit;
		visibleCount = 0;
		visibleWeekCount = 1;
		selectedIndex = -1;
		
	}

	/**
	 * Returns 0 once every item is visible; otherwise it returns the week span of the items now
	 * shown, with visibleWeekCount already widened to reach the next item. For items 0, 3, 10 and
	 * 20 days older than item 0, the first call stops at index 2 (10 > 7 days), sets weeks to
	 * 10/7+1 = 2, shows 2 items and returns 1. The next call shows 3 and returns 2, and the third
	 * reaches the end and returns 0.
	 */
	public int calcVisibleCount()
	{
		int lastCount = visibleWeekCount;
		
		Date dFirst = calcDate(0);
		// With an empty list or an unparsable first date, both counters stay as they are and the
		// current week count is returned.
		if (dFirst != null) {
			long diffTime = 0;
			int index = visibleCount;
			lastCount = 0;
			
			// If the scan stops at once on the first hidden item, that item lies beyond the
			// window, so the window grows to its age and the scan repeats.
			while (visibleCount == index) {
				for (index = visibleCount; index < Constants.sentboxList.size(); ++index) {
					Date dItem = calcDate(index);
					diffTime = dFirst.getTime() - dItem.getTime();
					
					if (diffTime > WEEK_MILISECOND * visibleWeekCount)
						break;
				}
				
				if (index == Constants.sentboxList.size())
					break;
				 				
				lastCount = visibleWeekCount;
				// The division is on whole numbers, so an item 30 days older gives 30/7 + 1 = 5
				// weeks.
				visibleWeekCount = (int)(diffTime / WEEK_MILISECOND) + 1;
			}
			
			visibleCount = index;
		}
		
		return lastCount;
	}
	
	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
		
		this.notifyDataSetChanged();
	}
	
	public int increaseVisibleWeek()
	{
		int cnt = calcVisibleCount();
				
		this.notifyDataSetChanged();
		
		return cnt;
	}
	
	public void setVisibleWeek(int cnt)
	{
		visibleWeekCount = cnt;
		calcVisibleCount();
	}
	
	@Override
	public int getCount() {
		return visibleCount;
	}

	@Override
	public Object getItem(int position) {
		return Constants.sentboxList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_sent_box, null);
			viewHolder = new ViewHolder();
			viewHolder.txtContactName = (TextView) convertView
					.findViewById(R.id.textViewNameSentboxRow);
			viewHolder.txtDate = (TextView) convertView
					.findViewById(R.id.textViewDateSentbox);
			viewHolder.txtTime = (TextView) convertView
					.findViewById(R.id.textViewTimeSentbox);
			viewHolder.imgChcek = (ImageView) convertView
					.findViewById(R.id.imageViewSentboxRow);
			viewHolder.imgPaperClip = (ImageView) convertView
					.findViewById(R.id.imageViewSentboxPaperClip);
			viewHolder.relativeMain = (RelativeLayout) convertView
					.findViewById(R.id.subrow_sent_layout);
			
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		viewHolder.txtContactName.setVisibility(View.VISIBLE);
		viewHolder.txtDate.setVisibility(View.VISIBLE);
		viewHolder.txtTime.setVisibility(View.VISIBLE);
		
		// Edit mode shows the check image; otherwise the clip shows for any voice file name that
		// lacks ".wav".
		if (isEdit) {
			viewHolder.imgChcek.setVisibility(View.VISIBLE);
			viewHolder.imgPaperClip.setVisibility(View.GONE);
		} else {
			viewHolder.imgChcek.setVisibility(View.GONE);

			String fileName = Constants.sentboxList.get(position).getVoiceFile();

			if(fileName.toLowerCase().contains(".wav"))
				viewHolder.imgPaperClip.setVisibility(View.GONE);
			else
				viewHolder.imgPaperClip.setVisibility(View.VISIBLE);
			
		}
		
		// Every row sets its background, since a recycled row may have been the highlighted one.
		if (selectedIndex == -1 || position != selectedIndex)
			viewHolder.relativeMain.setBackgroundColor(Color.TRANSPARENT);
		else
			viewHolder.relativeMain.setBackgroundResource(R.drawable.listitem_background);
		
		Date dFinal = calcDate(position);
		
		SimpleDateFormat sdDest = new SimpleDateFormat("dd MMM yyyy");
		SimpleDateFormat stDest = new SimpleDateFormat("h:mm a");

		viewHolder.txtDate.setText(sdDest.format(dFinal));
		viewHolder.txtTime.setText(stDest.format(dFinal));

		String strTo = "";

		if(Constants.sentboxList.size()>0)
		{
			for (int i = 0; i < Constants.sentboxList.get(position).getToName().size(); i++) {

				if (strTo.equals(""))
					strTo = Constants.sentboxList.get(position).getToName().get(i);
				else
					strTo = strTo + ", "
							+ Constants.sentboxList.get(position).getToName().get(i);
			}
		}

		viewHolder.txtContactName.setText(strTo);

		if (Constants.checkListSentBox.get(position) == 0)
			
			viewHolder.imgChcek.setImageResource(R.drawable.unselected);
		else
			viewHolder.imgChcek.setImageResource(R.drawable.selected_red);

		return convertView;
	}
	
	private Date calcDate(int position)
	{
		// Returns null for a position past the end or for a date that fails to parse.
		if (Constants.sentboxList.size() <= position)
			return null;

		try {

			Calendar calendar = Calendar.getInstance();
			DateFormat formatterDest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatterDest.setTimeZone(calendar.getTimeZone());
			Date dDest = formatterDest.parse(Constants.sentboxList.get(position).getDateTime());
			
			// shift by the local zone offset plus seven hours
			TimeZone zone = TimeZone.getDefault();
			long addOffset = 3600 * 7 * 1000;
			// With a default zone offset of +2 hours, a parsed instant T becomes T + 9 hours.
			long diff = (zone.getOffset(dDest.getTime()) + addOffset) + dDest.getTime();
						
			return new Date(diff);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;		
	}

	static class ViewHolder {
		ImageView imgChcek;
		ImageView  imgPaperClip;
		public TextView txtContactName;
		public TextView txtDate;
		public TextView txtTime;
		public RelativeLayout relativeMain;

	}

}
