/*
 * Builds a horizontal row with one ImageView for each drawable in mImageIds. Tapping an image
 * stores its position in the array under "SELECTED_BACKGROUND" in the private "Share" preferences,
 * then closes the screen.
 */
package com.selvovel.iphone.slide.unlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the backgrounds in a row; tapping one stores its index, which MainActivity reads.
 */
public class ThemesActivity extends Activity {
	public static int[] mImageIds = {
			R.drawable.background_1, R.drawable.background_2, R.drawable.background_3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout row = new LinearLayout(this);
		for (int i = 0; i < mImageIds.length; i++) {
			// A final copy is needed so each anonymous listener captures its own iteration's
			// position rather than the loop variable.
			final int index = i;
			ImageView image = new ImageView(this);
			image.setImageResource(mImageIds[i]);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getSharedPreferences("Share", MODE_PRIVATE).edit().putInt("SELECTED_BACKGROUND", index).commit();
					finish();
				}
			});
			row.addView(image);
		}
		setContentView(row);
	}
}
