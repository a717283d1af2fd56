/*
 * Feeds a list view from the shared static TabDispActivity.displayNameList, drawing each
 * one-character entry as a grey section heading and every longer entry as a contact name row.
 * getCount and getItem read that list directly, so the adapter keeps no copy of its own, and
 * changes to the list show only after notifyDataSetChanged. getView reuses recycled rows through a
 * ViewHolder stored in each row's tag.
 */
package com.mail.voicemail.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mail.voicemail.R;
import com.mail.voicemail.TabDispActivity;

public class AllContactsAdapter extends BaseAdapter {

	/**
	 * Used only to get the layout inflater in getView.
	 */
	Activity mActivity;

	public AllContactsAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return TabDispActivity.displayNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return TabDispActivity.displayNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder = null;

		// A new row is inflated and its child views are looked up once; a recycled row brings
		// those lookups back through its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_all_contacts, null);
			viewHolder = new ViewHolder();
			viewHolder.txtContactName = (TextView) convertView
					.findViewById(R.id.textContactName);
			viewHolder.headingLL = (LinearLayout) convertView
					.findViewById(R.id.headingLL);
			viewHolder.nameLL = (RelativeLayout) convertView
					.findViewById(R.id.nameLL);
			viewHolder.headingTV = (TextView) convertView
					.findViewById(R.id.headingTV);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// A position at or past the end of the list gets the row back without any binding.
		if (position < TabDispActivity.displayNameList.size()) {

			// Both branches set both visibilities because a recycled row may last have shown the
			// other kind, so "B" shows as a heading and "Bob Lee" as a name row.
			if (TabDispActivity.displayNameList.get(position).length() == 1) {
				viewHolder.nameLL.setVisibility(View.GONE);
				viewHolder.headingLL.setVisibility(View.VISIBLE);
				viewHolder.headingTV
						.setText(TabDispActivity.displayNameList.get(position));
				viewHolder.headingLL.setBackgroundColor(Color
						.rgb(176, 186, 194));
			} else {
				viewHolder.nameLL.setVisibility(View.VISIBLE);
				viewHolder.headingLL.setVisibility(View.GONE);

				String dName = TextUtils.htmlEncode(TabDispActivity.displayNameList.get(position));
				// The name is escaped before it is parsed as HTML, so "&" or "<" in it shows as
				// typed.
				Spanned strDisp = Html.fromHtml("" + dName);

				if (dName.contains(" ")) {
					String dFname = dName.substring(0, dName.indexOf(" "));
					String lName = dName.substring(dName.indexOf(" "));

					strDisp = Html.fromHtml(dFname + lName);
				}
				viewHolder.txtContactName.setText(strDisp);
			}
		}

		return convertView;
	}

	static class ViewHolder {

		public TextView txtContactName;
		public TextView headingTV;

		RelativeLayout nameLL;

		LinearLayout headingLL;

	}

}
