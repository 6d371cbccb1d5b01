/*
 * Inflated from layout XML through the two-argument constructor, the bar stays empty until
 * setActivityAndTitle adds its children: first the button wired to finish the given Activity, then
 * the title.
 */
package com.fenvarix.garubosalon.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a "Back" button that closes the screen, and its title.
 */
public class Header extends LinearLayout {

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Existing children are never removed, so a second call appends a second button and title.
	 */
	public void setActivityAndTitle(final Activity activity, String title) {
		Button back = new Button(getContext());
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		addView(back);
		addView(titleView);
	}
}
