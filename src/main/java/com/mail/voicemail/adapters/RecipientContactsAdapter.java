/*
 * Lists contacts to pick as recipients from Constants.receiptionNameList, taking the primary email
 * from Constants.receiptionPrimaryEmailList and the selection flag from
 * Constants.checkListRecipient at the same position. It reuses the invite-contacts row layout and
 * its view ids. One-character names are drawn as grey section headings, and the others as a name,
 * an email and a blue or empty check image. Rows are recycled through a ViewHolder in the view
 * tag.
 */
package com.mail.voicemail.adapters;

import android.app.Activity;
import android.graphics.Color;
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

public class RecipientContactsAdapter extends BaseAdapter {

	Activity mActivity;

	public RecipientContactsAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return Constants.receiptionNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return Constants.receiptionNameList.get(position);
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
			// This is the same layout as the invite list, so these ids must stay in step with it.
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

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// A position at or past the end of the name list gets the row back without binding.
		if (position < Constants.receiptionNameList.size()) {
			// Each branch sets both visibilities because a recycled row may have been the other
			// kind.
			if (Constants.receiptionNameList.get(position).length() == 1) {
				viewHolder.nameLL.setVisibility(View.GONE);
				viewHolder.headingLL.setVisibility(View.VISIBLE);
				viewHolder.headingTV.setText(Constants.receiptionNameList
						.get(position));
				viewHolder.headingLL.setBackgroundColor(Color.rgb(176, 186, 194));
			} else {
				viewHolder.nameLL.setVisibility(View.VISIBLE);
				viewHolder.headingLL.setVisibility(View.GONE);

				// The name is set as plain text here, with no HTML parsing and no bold first word.
				viewHolder.txtContactName.setText(Constants.receiptionNameList
						.get(position));
				viewHolder.txtContactEmailorPhone
						.setText(Constants.receiptionPrimaryEmailList
								.get(position));

				// A flag of 0 means unselected, and any other value shows the blue check. The
				// email and flag lists must cover every name position.
				if (Constants.checkListRecipient.get(position) == 0)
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
