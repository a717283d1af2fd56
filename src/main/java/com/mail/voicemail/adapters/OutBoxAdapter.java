/*
 * Shows each outgoing message in Constants.outboxList as a row with its recipients' names, a
 * formatted date and time, and a red or empty selection mark taken from the parallel
 * Constants.checkListOutBox. It reuses the sent-box row layout, with the selection image always
 * shown and the attachment clip always hidden. Rows are recycled through a ViewHolder held in the
 * row tag.
 */
package com.mail.voicemail.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mail.voicemail.Constants;
import com.mail.voicemail.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OutBoxAdapter extends BaseAdapter {

	Activity mActivity;

	public OutBoxAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return Constants.outboxList.size();
	}

	@Override
	public Object getItem(int position) {
		return Constants.outboxList.get(position);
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

			// Set only at inflation, since no later code changes these two visibilities, so
			// recycled rows keep them.
			viewHolder.imgChcek.setVisibility(View.VISIBLE);
			viewHolder.imgPaperClip.setVisibility(View.GONE);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// The stored text must match "yyyy-MM-dd HH:mm:ss". It is shown again as day, short month
		// name and year, and as a 12-hour time with an AM/PM marker, and parse errors are caught
		// and printed.
		try {
			DateFormat formatterDest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDest = formatterDest.parse(Constants.outboxList.get(position).getDateTime());

			SimpleDateFormat sdDest = new SimpleDateFormat("dd MMM yyyy");
			SimpleDateFormat stDest = new SimpleDateFormat("h:mm a");

			viewHolder.txtDate.setText(sdDest.format(dDest));
			viewHolder.txtTime.setText(stDest.format(dDest));

		} catch (Exception e) {
			e.printStackTrace();
		}

		String strTo = "";

		// Recipient names are joined with ", ", so ["Ann", "Bo"] gives "Ann, Bo", and an empty
		// list leaves the name line blank.
		for (int i = 0; i < Constants.outboxList.get(position).getToName().size(); i++) {

			if (strTo.equals(""))
				strTo = Constants.outboxList.get(position).getToName().get(i);
			else
				strTo = strTo + ", "
						+ Constants.outboxList.get(position).getToName().get(i);
		}

		viewHolder.txtContactName.setText(strTo);

		// A flag of 0 means unselected, and any other value shows the red check.
		if (Constants.checkListOutBox.get(position) == 0)
			viewHolder.imgChcek.setImageResource(R.drawable.unselected);
		else
			viewHolder.imgChcek.setImageResource(R.drawable.selected_red);

		return convertView;
	}

	static class ViewHolder {
		ImageView imgChcek;
		ImageView imgPaperClip;
		public TextView txtContactName;
		public TextView txtDate;
		public TextView txtTime;

	}

}
