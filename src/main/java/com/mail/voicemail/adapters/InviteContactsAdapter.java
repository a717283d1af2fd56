/*
 * Binds the rows of an invite picker from three index-parallel static lists in Constants:
 * inviteNameList gives the name, inviteNumberOrEmailList the second line, and checkLlist the
 * selection flag. One-character names become grey section headings, and other names show the name,
 * its phone or email, and a check image. Rows are recycled through a ViewHolder kept in the view
 * tag. The adapter reads the lists live, so changes show only after notifyDataSetChanged.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mail.voicemail.Constants;
import com.mail.voicemail.R;

public class InviteContactsAdapter extends BaseAdapter {

	Activity mActivity;

	public InviteContactsAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return Constants.inviteNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return Constants.inviteNameList.get(position);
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
			convertView = inflater.inflate(R.layout.row_invite_contacts, null);
			viewHolder = new ViewHolder();
			viewHolder.txtContactName = (TextView) convertView
					.findViewById(R.id.textViewNameInvite);
			viewHolder.txtContactEmailorPhone = (TextView) convertView
					.findViewById(R.id.textViewEmailInvite);
			viewHolder.imgChcek = (ImageView) convertView
					.findViewById(R.id.imageViewInvite);
			viewHolder.headingLL = (LinearLayout) convertView
					.findViewById(R.id.headingLL1);
			viewHolder.nameLL = (RelativeLayout) convertView
					.findViewById(R.id.nameLL1);
			viewHolder.headingTV = (TextView) convertView
					.findViewById(R.id.headingTV1);

			// The holder is kept in the tag so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		if (position < Constants.inviteNameList.size()) {

			// A recycled row may have been either kind before, so each branch sets the visibility
			// of both layouts.
			if (Constants.inviteNameList.get(position).length() == 1) {
				viewHolder.nameLL.setVisibility(View.GONE);
				viewHolder.headingLL.setVisibility(View.VISIBLE);
				viewHolder.headingTV.setText(Constants.inviteNameList
						.get(position));
				viewHolder.headingLL.setBackgroundColor(Color.rgb(176, 186, 194));
			} else {
				viewHolder.nameLL.setVisibility(View.VISIBLE);
				viewHolder.headingLL.setVisibility(View.GONE);

				// Escaped, so "&" or "<" in a name shows as typed.
				String dName = TextUtils.htmlEncode(Constants.inviteNameList.get(position));

				// With no space the whole name is bold, and the block below replaces this when
				// there is a space.
				String boldName = "<b>" + dName + "</b>";

				Spanned strDisp = Html.fromHtml("" + boldName);

				// Only the first word is bold, so "Ann Lee" becomes "<b>Ann</b> Lee", and lName
				// keeps its leading space. The split runs on the escaped text, and an escape such
				// as "&amp;" has no space in it, so none is cut in half.
				if (dName.contains(" ")) {
					String dFname = dName.substring(0, dName.indexOf(" "));
					String lName = dName.substring(dName.indexOf(" "));

					String boldFirstName = "<b>" + dFname + "</b>";
					strDisp = Html.fromHtml(boldFirstName + lName);
				}
				viewHolder.txtContactName.setText(strDisp);
				viewHolder.txtContactEmailorPhone
						.setText(Constants.inviteNumberOrEmailList
								.get(position));

				// A flag of 0 means unselected, and any other value shows the blue check. Both the
				// flag list and the number-or-email list must reach every non-heading position.
				if (Constants.checkLlist.get(position) == 0)
					viewHolder.imgChcek.setImageResource(R.drawable.unselected);
				else
					viewHolder.imgChcek
							.setImageResource(R.drawable.selected_blue);
			}

		}

		return convertView;
	}

	static class ViewHolder {
		ImageView imgChcek;
		public TextView txtContactName;
		public TextView txtContactEmailorPhone;
		public TextView headingTV;

		RelativeLayout nameLL;

		LinearLayout headingLL;

	}

}
