/*
 * Shows the help screen in the privacy layout: the "how" shared value becomes HTML text, and
 * "how_videos" becomes a list of rows with a title and a play button. Back and the back button
 * both finish the screen with a fade.
 */
package com.prirara.teer;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class App_HowtoPlay extends App_Helper {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		findViewById(R.id.back).setOnClickListener(v -> goback());
		tv(R.id.live).setText(Html.fromHtml("Instructions"));
		tv(R.id.cntnt).setText(Html.fromHtml(getShared("how")));

		// Entries are separated by ";", and each entry is "title!url". An empty value still yields
		// one row with an empty title.
		String[] strings = getShared("how_videos").split(";");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout list = findViewById(R.id.ntcontainer);
		for (String str : strings) {
			View row = inflater.inflate(R.layout.row_ytvideos, null);
			TextView title = row.findViewById(R.id.title);
			title.setText(str.split("!")[0]);
			row.findViewById(R.id.play).setOnClickListener(v -> {
				try {
					// If an entry has no "!" part, indexing [1] throws and the exception is
					// swallowed, so that row's button does nothing.
					gotoUrl(str.split("!")[1]);
				} catch (Exception ignored) {
				}
			});
			list.addView(row);
		}
	}

	void goback() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		goback();
	}
}
