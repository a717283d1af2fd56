/*
 * Shows a window with no title bar holding a title, a progress bar, a "value/max" count and a
 * percent. The constructor inflates the layout and caches its views. setProgress and setMax each
 * store their number and redraw the texts using the other's last value, so they can be called in
 * either order.
 */
package com.netcompss.ffmpeg4android_client;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netcompss.ffmpeg4android.R;

public class MyProgressDialog extends Dialog {

    private TextView progress_count, progress_percent;
    private ProgressBar progress_status;
    private TextView progress_title;

    public Activity c;

    private OnClickListener cancel_listener = null;

    /**
     * These hold the last value and max, so each setter can redraw both texts.
     */
    private int cur_val = 0, cur_max = 0;

    public MyProgressDialog(Activity a) {
        super(a);
        c = a;

        // This has to come before setContentView, because Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.my_progress);

        progress_count = (TextView) findViewById(R.id.my_progress_count);
        progress_percent = (TextView) findViewById(R.id.my_progress_percent);
        progress_status = (ProgressBar) findViewById(R.id.my_progress_status);
        progress_title = (TextView) findViewById(R.id.my_progress_title);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitle(String text) {
        progress_title.setText(text);
    }

    public void setProgress(int value) {
        cur_val = value;
        progress_status.setProgress(value);
        // The percent is of the max, so 100 of 200 shows "50%".
        progress_percent.setText(String.format("%d%%", cur_max > 0 ? cur_val * 100 / cur_max : cur_val));
        progress_count.setText(String.format("%d/%d", cur_val, cur_max));
    }

    public void setMax(int value) {
        cur_max = value;
        progress_status.setMax(value);
        progress_count.setText(String.format("%d/%d", cur_val, cur_max));
        // This recomputes the percent against the new max, so a value of 50 followed by a max of
        // 200 shows "25%".
        setProgress(cur_val);
    }

}
